package com.lorvaria.wifi.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 尺寸换算；resetIfCache 用给定 context 的显示参数刷新缓存（默认用系统的）。
 */
public class DrawUtils {

    /**
     * Null until resetIfCache runs; until then the system metrics are used.
     */
    private static DisplayMetrics sMetrics;

    private DrawUtils() {
    }

    public static void resetIfCache(Context context) {
        if (context != null) {
            sMetrics = context.getResources().getDisplayMetrics();
        }
    }

    private static DisplayMetrics metrics() {
        return sMetrics != null ? sMetrics : Resources.getSystem().getDisplayMetrics();
    }

    public static int dip2px(float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3dp at density
        // 1.5 is 4.5, which gives 5.
        return (int) (dip * metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /** 可用于全屏悬浮窗的高度 */
    public static int getScreenViewHeight() {
        return metrics().heightPixels;
    }
}
