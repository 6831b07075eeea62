/*
 * Dispatches the app's own broadcast actions to JunkCleanBusiness and AutoCheckController.
 * Handling UPLOAD_JUNK_INFO_ACTION also sets alarms for the folder upload after 1 minute, the junk
 * update after 2 minutes and itself again after 8 hours. This makes a repeating chain that keeps
 * going as long as the receiver stays registered. Actions that match none of the constants are
 * ignored.
 */
package com.lorvaria.wifi.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvaria.wifi.autocheck.AutoCheckController;
import com.lorvaria.wifi.junkclean.business.JunkCleanBusiness;
import com.lorvaria.wifi.utils.PreferenceUtil;

import java.text.ParseException;

public class CleanerJunkReceiver extends BroadcastReceiver {

    //初始化设备信息
    public static final String JUNK_INIT_INFO_ACTION = "cleaner_junk_init_info";

    //上传垃圾信息
    public static final String UPLOAD_JUNK_INFO_ACTION =
            "cleaner_upload_junk_info";

    //上传应用文件夹信息
    public static final String UPLOAD_APP_FOLDER_INFO_ACTION = "cleaner_upload_app_folder_info";

    //更新垃圾
    public static final String GAIN_APP_JUNK_INFO_ACTION =
            "cleaner_gain_app_junk_info";

    //检查内存使用情况
    public static final String CHECK_MEMORY_USE = "cleaner_check_memory_use";

    //检查垃圾大小
    public static final String CHECK_JUNK_SIZE = "cleaner_check_junk_size";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        if (intentAction.equals(JUNK_INIT_INFO_ACTION)) {
            JunkCleanBusiness.getInstance(context).uploadSdCardPath();
            // Saving this flag makes CleanerMainService.startTimerTask stop scheduling the init
            // alarm.
            PreferenceUtil.setIsInitJunkData(context,true);
        } else if (intentAction.equals(UPLOAD_JUNK_INFO_ACTION)) {

            //上传垃圾信息
            JunkCleanBusiness.getInstance(context).gainAppRootFolder();
            // The three alarms all use request code 0. Their intents differ by action, so they are
            // separate PendingIntents, and FLAG_CANCEL_CURRENT replaces only an earlier alarm with
            // the same action.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            long currentTimeMillis = System.currentTimeMillis();
            //下次8小时之后
            alarmManager.set(AlarmManager.RTC_WAKEUP, currentTimeMillis + 8 * 60 * 60 * 1000, PendingIntent.getBroadcast(context, 0, new Intent(UPLOAD_JUNK_INFO_ACTION), PendingIntent.FLAG_CANCEL_CURRENT));

            //一分钟后上传APP文件夹
            alarmManager.set(AlarmManager.RTC_WAKEUP, currentTimeMillis + 1 * 60 * 1000,
                    PendingIntent.getBroadcast(context, 0, new Intent(UPLOAD_APP_FOLDER_INFO_ACTION), PendingIntent.FLAG_CANCEL_CURRENT));

            //两分钟后更新APP文件夹
            alarmManager.set(AlarmManager.RTC_WAKEUP, currentTimeMillis + 2 * 60 * 1000,
                    PendingIntent.getBroadcast(context, 0, new Intent(GAIN_APP_JUNK_INFO_ACTION), PendingIntent.FLAG_CANCEL_CURRENT));


            // startTimerTask later reads this time to work out how much of the 8-hour interval
            // remains.
            PreferenceUtil.setUpdateJunkDataTime(context);
        } else if (intentAction.equals(UPLOAD_APP_FOLDER_INFO_ACTION)) {
            JunkCleanBusiness.getInstance(context).uploadAppsFolderContent();
        } else if (intentAction.equals(GAIN_APP_JUNK_INFO_ACTION)) {
            JunkCleanBusiness.getInstance(context).gainAppFolderJunkContent();
        } else if (intentAction.equals(CHECK_MEMORY_USE)) {
            AutoCheckController.getInstance(context).checkMemoryUse();
        } else if (intentAction.equals(CHECK_JUNK_SIZE)) {
            // A ParseException from the check is printed and the check is skipped until its next
            // broadcast.
            try {
                AutoCheckController.getInstance(context).checkJunkSize();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
