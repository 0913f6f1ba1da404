/*
 * Keeps a process-wide stack of live activities so any code can find the newest one, close
 * activities one at a time or by exact class, or close them all. All state lives in the static
 * stack, which addActivity creates lazily, so addActivity must have run at least once before any
 * other method touches it. clearApp and reLogin both go through finishAllActivity, and clearApp
 * then ends the process.
 */
package com.dortavel.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity管理类
 */
public class AppManage {
    /**
     * The newest activity sits at the end, so lastElement is the current one.
     */
    private static Stack<Activity> acivityStack;// 线程安全的集合，栈
    private static AppManage instance;

    private AppManage() {
    }

    /**
     * 单例模式
     * 
     * @return
     */
    public static synchronized AppManage getAppManager() {
        if (instance == null) {
            instance = new AppManage();
        }
        return instance;
    }

    /**
     * 添加Activity到堆
     * 
     * @param activity
     */
    public void addActivity(Activity activity) {
        if (acivityStack == null)
            acivityStack = new Stack<Activity>();
        acivityStack.add(activity);
    }

    /**
     * 从堆中移除已销毁的Activity
     */
    public void removeActivity(Activity activity) {
        // Stack.remove drops only the first equal entry, so an activity added twice leaves one
        // copy behind.
        acivityStack.remove(activity);
    }

    /**
     * 获取当前Activity（堆中最后一个压入的）
     * 
     * @return Activity
     */
    public Activity currentActivity() {
        // Throws NoSuchElementException when the stack is empty.
        return acivityStack.lastElement();
    }

    /**
     * 结束指定的Activity(重载)
     * 
     * @param activity 指定的Activity
     */
    public void finishActivity(Activity activity) {
        // A null activity is ignored: nothing is removed and nothing is finished.
        if (activity != null) {
            // Removed first, so the stack drops the entry before finish starts closing the
            // activity.
            acivityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束当前Activity（堆中最后一个压入的）
     */
    public void finishActivity() {
        // Peeks without popping; the overload it calls removes the activity from the stack and
        // then finishes it.
        Activity activity = acivityStack.lastElement();
        finishActivity(activity);
    }

    /**
     * 结束指定类名的Activity
     * 
     * @param cls
     */
    public void finishActivity(Class<?> cls) {

        // 遍历副本，避免在遍历时从栈中移除元素
        for (Activity activity : new ArrayList<Activity>(acivityStack)) {

            // Matches the exact runtime class only, so a subclass of cls is not finished.
            if (activity.getClass().equals(cls)) {

                finishActivity(activity);
            }
        }
    }

    /**
     * 弹出所有的Activity
     */
    public void finishAllActivity() {
        // Size is read once before the loop. Any exception from finish is swallowed so that the
        // remaining activities still close, and clear then empties the stack.
        int size = acivityStack.size();
        for (int i = 0; i < size; i++) {
            if (null != acivityStack.get(i)) {
                try {
                    acivityStack.get(i).finish();
                } catch (Exception e) {

                }
            }
        }
        acivityStack.clear();
    }

    /**
     * 退出应用程序
     */
    public void clearApp() {
        try {
            // Activities are finished and the stack emptied before the process is killed.
            finishAllActivity();
            // 退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新登录
     */
    public void reLogin() {
        try {
            // Unlike clearApp, the process keeps running after every activity is finished.
            finishAllActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
