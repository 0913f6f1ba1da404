/*
 * Reformats a UTC timestamp from the server into the device's local time zone, returning the input
 * unchanged when it cannot be parsed.
 */
package com.dortavel.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * 服务器的 UTC 时间（如 2016-05-01T12:00:00，可带小数秒）转为本地时间 yyyy-MM-dd HH:mm:ss；
     * 无法解析时原样返回
     */
    public static String ConvertFromUTCToLocalTime(String utcTime) {
        try {
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // parse 只读到秒，忽略后面的小数秒或时区后缀
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(utc.parse(utcTime.replace('T', ' ')));
        } catch (Exception e) {
            // A null input also throws inside the try, so it comes back as null.
            return utcTime;
        }
    }
}
