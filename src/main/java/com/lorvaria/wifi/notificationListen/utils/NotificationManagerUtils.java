/*
 * Checks whether this app holds notification-listener access and, if it does, makes the system
 * rebind the listener service by switching its component off and then on again. isEnabled parses
 * the secure setting itself, while isNotificationListenerEnabled asks the support library for the
 * same answer. restartNotificationMonitor uses isEnabled as its guard, so it does nothing while
 * access is missing.
 */
package com.lorvaria.wifi.notificationListen.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.lorvaria.wifi.notificationListen.service.NotificationMonitor;
import com.lorvaria.wifi.utils.LogUtils;

import java.util.Set;

/**
 * NotificationManager工具类
 */

public class NotificationManagerUtils {
    public static final String NEED_MANAGE = "need_manage";
    public static final String FIRST_MANAGE = "first_manage";
    public static final String FIRST_USER_NOTIFICATION_MANAGE = "first_user_notification_manage";
    public static final String FIRST_USER_NOTIFICATION_LOCK = "first_user_notification_lock";
    /**
     * Key of the secure setting that isEnabled reads: a colon-separated list of flattened listener
     * component names.
     */
    public static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";


    /**
     * 判断是否有通知使用权
     */
    public static boolean isEnabled(Context context){
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            // For example "a.b/.X:c.d/.Y" yields two entries, each of the form package/class.
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Malformed entries unflatten to null and are skipped rather than ending the
                // search.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    // The match is on package only, so any listener component of this app counts
                    // as enabled.
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断通知权限是否开启，注意与isEnabled区分开，这里用系统原生的方式判断NotificationListenerService是否开启
     */
    public boolean isNotificationListenerEnabled(Context context) {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        if (packageNames.contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * 重启通知监听服务
     */
    public static void restartNotificationMonitor(Context context){
        if(!isEnabled(context))
            return;
        LogUtils.Logger(context.getClass().getSimpleName() + " restartNotificationMonitor");
        PackageManager pm = context.getPackageManager();
        // Disabling first and then enabling makes the system unbind and rebind the listener, and
        // DONT_KILL_APP keeps the process alive in between; doing only the enable step would leave
        // the existing binding unchanged.
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationMonitor.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationMonitor.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
