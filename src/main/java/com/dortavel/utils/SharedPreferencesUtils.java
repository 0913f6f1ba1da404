/*
 * Wraps one private preferences file named config with typed getters and setters, plus storage of
 * an address list as a Base64 string of its Java serialization. Every write uses commit, so it is
 * written synchronously before the method returns. GetAddress reads back what SaveAddress wrote
 * under the same key.
 */
package com.dortavel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dortavel.bean.SearchAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 应用唯一的配置文件读写。未保存的键：getString 返回 ""，getBoolean 返回 false，getInt 返回 0。
 */
public class SharedPreferencesUtils {
    private static final String NAME = "config";

    /**
     * Looks up the file on every call; this class keeps no instance of it.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).commit();
    }

    /**
     * 读取保存的地址列表（Java 序列化后 Base64 保存），未保存时返回 null
     */
    @SuppressWarnings("unchecked")
    public static List<SearchAddress> GetAddress(Context context, String key)
            throws IOException, ClassNotFoundException {
        String value = getString(context, key);
        // An absent key reads as an empty string through getString, so both a missing value and an
        // empty value return null here.
        if (value.length() == 0) {
            return null;
        }
        // Decoding uses the same DEFAULT flags that SaveAddress encodes with. A string that is not
        // valid Base64, or is not a serialized stream, makes the decode or the stream constructor
        // throw.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
                Base64.decode(value, Base64.DEFAULT)));
        try {
            // The cast is unchecked, so element types are not verified until the elements are
            // used.
            return (List<SearchAddress>) in.readObject();
        } finally {
            in.close();
        }
    }

    public static void SaveAddress(Context context, String key, List<SearchAddress> list)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(list);
        // Closing flushes the object stream's buffered bytes into the array; reading toByteArray
        // before this could miss data.
        out.close();
        putString(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
    }
}
