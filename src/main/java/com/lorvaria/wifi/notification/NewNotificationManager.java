package com.lorvaria.wifi.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.CommonSettingConfig;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.widget.CleanWidget3x1View;

/**
 * Posts and refreshes the resident notification (NotificationViewNew). The widgets refresh it
 * every 10 seconds; junk clean and phone boost refresh it when they finish.
 */
public class NewNotificationManager {
    /**
     * A fixed id means every refresh replaces the same notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 2001;
    private static final String CHANNEL_ID = "resident";
    private static final NewNotificationManager INSTANCE = new NewNotificationManager();

    public static NewNotificationManager getInstance() {
        return INSTANCE;
    }

    public void notificationNotify() {
        Context context = AppUtils.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again adds no second channel, so this can run on every
            // refresh.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "常驻通知栏", NotificationManager.IMPORTANCE_LOW));
        }
        // setOnlyAlertOnce keeps the 10-second refreshes silent. setOngoing stops the user swiping
        // the notification away.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setCustomContentView(new NotificationViewNew(context))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    /** A feature of the given JUMP_TO type has just run; a finished boost lowers the memory use shown. */
    public void notificationNotifyByType(int type) {
        // The boost time is recorded before notificationNotify, so the view built there already
        // shows the lowered percentage.
        if (type == CleanWidget3x1View.PHONE_BOOST) {
            PreferenceUtil.setBoostPreCleanTime(System.currentTimeMillis());
            CommonSettingConfig.getInstance().autoUpdateBellowUsePercentage();
        }
        notificationNotify();
    }
}
