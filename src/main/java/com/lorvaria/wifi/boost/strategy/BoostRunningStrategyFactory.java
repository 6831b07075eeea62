/*
 * Picks the strategy by API level: devices below Android 7.0 get the /proc scan, and 7.0 and above
 * get the usage/service-based strategy.
 */
package com.lorvaria.wifi.boost.strategy;

import android.content.Context;
import android.os.Build;

public class BoostRunningStrategyFactory {

    public static IBoostRunningStrategy getBoostStrategy(Context context) {
        //低于android7.0适用的方法
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return new BelowAndroidNRunningStrategy(context);
        } else {
            return new AboveAndroidNRunningStrategy(context);
        }
    }
}
