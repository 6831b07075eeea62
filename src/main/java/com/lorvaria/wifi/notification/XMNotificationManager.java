package com.lorvaria.wifi.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Holds what the app's notifications show; its receiver takes the monitor's foreground-app reports. */
public class XMNotificationManager {
    /**
     * Written from onReceive. It is volatile so readers on other threads see the latest package.
     */
    private static volatile String foregroundPackage;

    /** Extra "action": "action_float_ball" carries the foreground package in extra "packageName". */
    public static class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other action values are ignored. A matching broadcast without packageName sets this
            // to null.
            if ("action_float_ball".equals(intent.getStringExtra("action"))) {
                foregroundPackage = intent.getStringExtra("packageName");
            }
        }
    }
}
