package com.lorvaria.wifi.anim;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives the result screens' requests by intent. ACTION_HIDEFLOATVIEW (sent when the user
 * presses back on a floating result) closes the floating result window and tells the screens
 * that started it (AnimateManager's MSG_BACK_BTN).
 */
public class AnimateService extends Service {

    public static final String ACTION_HIDEFLOATVIEW = "com.lorvaria.wifi.main.CleanerMainService.ACTION_HIDEFLOATVIEW";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_HIDEFLOATVIEW.equals(intent.getAction())) {
            AnimateManager manager = AnimateManager.getInstance(this);
            // With no result shown, no back message is sent.
            if (manager.isFloatViewShowing()) {
                manager.notifyBackBtn();
                manager.hideFloatView();
            }
        }
        // Stops after each command. START_NOT_STICKY means the system does not restart the service
        // after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
