package com.lorvaria.wifi.googleanalytics;

import android.content.Context;
import android.util.Log;

/**
 * 页面浏览统计。Google Analytics 不在本构建中，只写日志。
 */
public class GoogleAnalyticsUtils {

    private GoogleAnalyticsUtils() {
    }

    /**
     * Only the screen name is logged, at debug level.
     */
    public static void sendScreenView(String screenName, Context context) {
        Log.d("GoogleAnalyticsUtils", "screen view: " + screenName);
    }
}
