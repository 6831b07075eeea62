package com.veltatro.daemon;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.veltatro.applocker.MainService;
import com.veltatro.appmonitor.AppMonitorService;

/** Keeps the app lock up: each start brings up MainService (the lock relay) and the foreground-app monitor. */
public class LockDaemonService extends Service {

    public static boolean isDaemonRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (LockDaemonService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void startDaemon(Context context) {
        try {
            context.startService(new Intent(context, LockDaemonService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            MainService.launch(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!AppMonitorService.isServiceRunning(this)) {
            AppMonitorService.startSafely(this);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
