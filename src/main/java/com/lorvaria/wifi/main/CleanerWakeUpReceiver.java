/*
 * Starts CleanerMainService with ACTION_APPONCREATE on every broadcast it receives, so the service
 * runs again with its onCreate setup.
 */
package com.lorvaria.wifi.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 保活接收器
 */
public class CleanerWakeUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startMainService(context);
    }

    private void startMainService(Context context){
        try {
            Intent intent = new Intent();
            intent.setClass(context.getApplicationContext(),CleanerMainService.class);
            intent.setAction(CleanerMainService.ACTION_APPONCREATE);
            // onStartCommand does nothing extra for this action. Any exception from startService
            // is swallowed.
            context.startService(intent);
        } catch (Exception e) {

        }
    }
}
