package com.lorvaria.wifi.notificationListen.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通用的SharedPreferences读写工具，所有值存在同一个文件里
 */
public class SharedPreferencesUtils {
    public static final String FILE_NAME = "cleaner_common_sp";

    private static SharedPreferences sp(Context context) {
        // Any Context works here, because the file is always opened through the application
        // context.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // Reading a key that was stored with another type throws ClassCastException.
        return sp(context).getBoolean(key, defValue);
    }

    public static void commitBoolean(Context context, String key, boolean value) {
        // commit blocks the caller until the value is written to disk, unlike apply.
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static void commitLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void commitString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }
}
