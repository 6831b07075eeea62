package com.lorvaria.wifi.utils;

import android.util.Log;

import com.lorvaria.wifi.test.TestUtil;

/**
 * 日志：调试开关打开时输出到 logcat。
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "Cleaner";

    private LogUtils() {
    }

    public static void Logger(String msg) {
        Logger(DEFAULT_TAG, msg);
    }

    public static void Logger(String tag, String msg) {
        if (TestUtil.isDebug()) {
            // String.valueOf turns a null msg into the text "null", so Log.d never receives null.
            Log.d(tag, String.valueOf(msg));
        }
    }
}
