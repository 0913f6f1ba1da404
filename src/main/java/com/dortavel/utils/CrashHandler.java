/*
 * Installs a single process-wide uncaught-exception handler that logs each crash with its thread
 * name and then forwards it to the handler that was the default before init ran.
 */
package com.dortavel.utils;

import android.content.Context;
import android.util.Log;

import com.dortavel.log.LogCat;

/**
 * 未捕获异常处理：记录日志后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 重复 init 时不能把自己当作原处理器，否则会无限递归
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(LogCat.TAG, "crash in thread " + thread.getName(), ex);
        // This is null before init, or when no earlier default handler existed; in that case the
        // crash is only logged and not forwarded.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
