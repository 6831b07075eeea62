/*
 * A NotificationListenerService that, while management is on, sweeps the active notifications and
 * cancels each clearable one from an app the shared NotificationListenManger marks for listening,
 * handing it to the manager first. A sweep runs when a clearable notification is posted, and when
 * handler messages report the loaded app list or changed selections. onCreate registers a
 * main-looper handler and then requests the installed-app list; onDestroy sets the destroyed flag,
 * drops queued messages and cancels the tagged notification with id 0. On API 24 and up every post
 * and removal is logged.
 */
package com.lorvaria.wifi.notificationListen.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.lorvaria.wifi.notificationListen.INotificationManageConsts;
import com.lorvaria.wifi.notificationListen.NotificationListenManger;
import com.lorvaria.wifi.utils.LogUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationMonitor extends NotificationListenerService {
    private static final String POST = "post";
    private static final String REMOVE = "remove";
    /**
     * Reset in onCreate and set in onDestroy; handleMessage checks it so messages arriving after
     * destruction do nothing.
     */
    private boolean mIsDestory = false;
    private NotificationListenManger notificationListenManger;
    private CallBackHandler callBackHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.Logger("NLS onCreate()");
        notificationListenManger = NotificationListenManger.getInstance(getApplicationContext());
        callBackHandler = new CallBackHandler(Looper.getMainLooper());
        // The handler is registered before loadInstallApp so the load's completion message reaches
        // this service.
        if (notificationListenManger != null) {
            notificationListenManger.addCallBackHandler(callBackHandler);
            notificationListenManger.loadInstallApp();
        }
        mIsDestory = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.Logger("NLS onBind()");
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.Logger("NLS onDestroy()");
        mIsDestory = true;
        if (callBackHandler != null) {
            callBackHandler.removeCallbacksAndMessages(null);
            callBackHandler = null;
        }
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification shown under the tag notification_listen_manager_tag with id 0
        // when the listener goes away.
        manager.cancel("notification_listen_manager_tag", 0);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Matches logNotification's @RequiresApi(N), which is API 24.
        if (Build.VERSION.SDK_INT >= 24) {
            logNotification(sbn, POST);
        }
        // Only a clearable post with management on triggers a sweep; the sweep rechecks every
        // active notification, not just this one, so earlier ones still showing are handled too.
        if (!sbn.isClearable() || !notificationListenManger.isNeedManage()) {
            return;
        }
        updateCurrentNotifications();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (Build.VERSION.SDK_INT >= 24) {
            logNotification(sbn, REMOVE);
        }
    }

    private void updateCurrentNotifications() {
        StatusBarNotification[] notifications = getActiveNotifications();
        // A null array ends the sweep without action.
        if (notifications == null) return;
        for (StatusBarNotification statusBarNotification : notifications) {

            // Notifications from unmarked apps and non-clearable ones stay in the status bar.
            if (!notificationListenManger.needListenFromApp(statusBarNotification.getPackageName())
                    ||
                    !statusBarNotification.isClearable()) {
                continue;
            }
            // The notification is handed to the manager before it is cancelled.
            notificationListenManger.addMessage(statusBarNotification.getPackageName(), statusBarNotification);
            // Key-based cancellation exists from API 21; older releases need package, tag and id.
            if (Build.VERSION.SDK_INT >= 21) {
                cancelNotification(statusBarNotification.getKey());
            } else {
                cancelNotification(statusBarNotification.getPackageName(), statusBarNotification.getTag(), statusBarNotification.getId());
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void logNotification(StatusBarNotification sbn, String from) {
        // Bundle.getString returns null when the stored title or text is a CharSequence other than
        // a String, so such values log as null.
        LogUtils.Logger(from + "\n" +
                "pkgName:" + sbn.getPackageName() + "\n" +
                "title:" + sbn.getNotification().extras.getString(Notification.EXTRA_TITLE) + "\n" +
                "content:" + sbn.getNotification().extras.getString(Notification.EXTRA_TEXT) + "\n" +
                "groupKey:" + sbn.getGroupKey() + "\n" +
                "key:" + sbn.getKey() + "\n" +
                "id:" + sbn.getId() + "\n" +
                "tag:" + sbn.getTag() + "\n" +
                "isOngoing:" + sbn.isOngoing() + "\n" +
                "isGroup:" + sbn.isGroup() + "\n" +
                "isClearable:" + sbn.isClearable() + "\n" +
                "isNeedCancel:" + notificationListenManger.needListenFromApp(sbn.getPackageName())
        );
    }

    class CallBackHandler extends Handler {
        CallBackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Stops any sweep once the service has been destroyed.
            if (mIsDestory) return;
            switch (msg.what) {
                case 20101: // 安装列表加载完成（启动时请求的）
                case 60200:
                case INotificationManageConsts.What.WHAT_UPDATE_DEFAULT:
                case INotificationManageConsts.What.WHAT_UPDATE_NEED_LISTEN:
                    // 只在管理开启时清扫
                    if (notificationListenManger.isNeedManage()) updateCurrentNotifications();
                    break;
            }
        }
    }
}
