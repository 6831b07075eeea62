package com.lorvaria.wifi.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.lorvaria.wifi.R;

/** Builds the app's service notifications on one low-importance channel. */
public class NotificationUtils {
    /**
     * The system keeps the user's channel settings under this id, so changing it creates a new
     * channel.
     */
    private static final String CHANNEL_ID = "cleaner_service";

    public static Notification createNotification(Context context, String title, String text, int smallIcon,
                                                  RemoteViews contentView, PendingIntent contentIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists is harmless. After the first creation, its
            // importance is left as the user set it.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_service), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        if (contentView != null) {
            // contentView replaces the standard title and text layout.
            builder.setContent(contentView);
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        return builder.build();
    }
}
