package com.xmiles.outsidesdk.utils;

import android.content.res.Resources;

/*
 * Stand-in for the xmiles outside-SDK display helper (the SDK is not available; see the README).
 */
public class DisplayUtils {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
