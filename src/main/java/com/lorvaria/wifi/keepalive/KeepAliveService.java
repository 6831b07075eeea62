/*
 * Starts the app's main service whenever the system creates this service, tagging the intent with
 * a keep-alive action and logging any failure; binding is refused, so it works only as a started
 * service.
 */
package com.lorvaria.wifi.keepalive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorvaria.wifi.main.CleanerMainService;

public class KeepAliveService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        startMainService();
    }

    private void startMainService() {
        try {
            Intent intent = new Intent(KeepAliveService.this, CleanerMainService.class);
            intent.setAction("com.lorvaria.wifi.main.CleanerMainService.ACTION_KEEPALIVE");
            // Started rather than bound, so CleanerMainService does not depend on this service
            // staying alive.
            startService(intent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
