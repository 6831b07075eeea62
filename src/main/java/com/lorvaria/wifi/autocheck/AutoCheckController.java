/*
 * Schedules daily reminder checks for memory use and junk files, and posts a notification when a
 * check finds something worth acting on. startAlarm sets two one-shot RTC_WAKEUP alarms that
 * broadcast "cleaner_check_memory_use" and "cleaner_check_junk_size". checkMemoryUse and
 * checkJunkSize start the actual checks, and each re-arms its own alarm, so the chain continues
 * only while those methods keep being called. Results come back asynchronously to one shared
 * Handler: BoostManager delivers RAM figures and JunkCleanBusiness delivers the scan-complete
 * message. Two boolean flags record which check is pending, so a result that arrives without a
 * request from this class produces no notification.
 */
package com.lorvaria.wifi.autocheck;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.boost.BoostActivity;
import com.lorvaria.wifi.boost.BoostManager;
import com.lorvaria.wifi.boost.consts.IBoostConsts;
import com.lorvaria.wifi.junkclean.IJunkCleanConsts;
import com.lorvaria.wifi.junkclean.IJunkType;
import com.lorvaria.wifi.junkclean.JunkCleanActivity;
import com.lorvaria.wifi.junkclean.JunkCleanUtils;
import com.lorvaria.wifi.junkclean.business.JunkCleanBusiness;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.utils.PreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AutoCheckController {
    private final String NOTIFICATION_MODEL_TAG = "auto_check_notification";
    private final int NOTIFICATION_MEMORY = 0;
    private final int NOTIFICATION_JUNK_CLEAN = 1;
    /**
     * These millisecond constants turn a wall-clock hour and minute into an offset from midnight.
     */
    private final long HOUR_MILLSECONDS = 60 * 60 * 1000;
    private final long MINUTE_MILLSECONDS = 60 * 1000;
    private final int HOUR_12 = 12;
    private final int HOUR_18 = 18;
    private final int HOUR_21 = 21;
    /**
     * This action is set on the intents that open BoostActivity or JunkCleanActivity from the
     * reminder notifications.
     */
    private final static String CLEAR_NOTI_ACTION = "com.sec.android.app.simrecord.CLEAR_NOTI_ACTION";
    private final static String CHANNEL_ID = "auto_check_reminder";

    private Context mContext;
    /**
     * getInstance creates this lazily, and the first caller's Context is the one kept for all
     * later calls.
     */
    private static AutoCheckController mInstance;
    private Handler mHandler;

    /**
     * Set when a memory check is requested and cleared once its RAM result is handled; the junk
     * flag below works the same way for a junk scan.
     */
    private boolean mIsHandleMemoryUser = false;
    private boolean mIsHandleJunkClean = false;

    public static AutoCheckController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AutoCheckController(context);
        }
        return mInstance;
    }

    /**
     * Called only from getInstance. On Android O and later a notification on CHANNEL_ID is shown
     * only if the channel exists, so the channel is created here first.
     */
    private AutoCheckController(Context context) {
        mContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel_reminder), NotificationManager.IMPORTANCE_DEFAULT));
        }
        initHandler();
    }

    /**
     * Calling this again replaces the pending alarms instead of adding more, because each alarm
     * reuses the same PendingIntent identity.
     */
    public void startAlarm() {
        startMemoryUseAlarm();

        startJunkCleanAlarm();
    }

    private void startMemoryUseAlarm() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        long startTime;
        // Picks the next of the two daily check times, 12:00 or 18:00, by subtracting the time
        // since midnight from the target. At 09:30 the offset is 12h - 9.5h = 2.5h; at 14:10 it is
        // 18h - 14h10m = 3h50m. Seconds are ignored, so the alarm fires up to 59 seconds after the
        // hour.
        if (hour < HOUR_12) {
            long trigger_time = hour * HOUR_MILLSECONDS + minute * MINUTE_MILLSECONDS;
            startTime = HOUR_12 * HOUR_MILLSECONDS - trigger_time;
        } else if (hour < HOUR_18) {
            long trigger_time = hour * HOUR_MILLSECONDS + minute * MINUTE_MILLSECONDS;
            startTime = HOUR_18 * HOUR_MILLSECONDS - trigger_time;
        } else {
            // next day at 12:00
            long trigger_time = hour * HOUR_MILLSECONDS + minute * MINUTE_MILLSECONDS;
            // 36 hours after midnight is tomorrow's 12:00, so at 20:15 the offset is 36h - 20.25h
            // = 15.75h.
            startTime = 36 * HOUR_MILLSECONDS - trigger_time;
        }
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Both alarms use request code 0, so this action string is what keeps this PendingIntent
        // apart from the junk one.
        Intent intent = new Intent("cleaner_check_memory_use");
        PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // FLAG_NO_CREATE returns the existing broadcast PendingIntent for this intent, or null.
        // Any alarm still tied to it is cancelled, so only one memory alarm is pending at a time.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_NO_CREATE);
        if (sender != null) {
            am.cancel(sender);
        }
        // This is a one-shot wake-up alarm; it repeats only because checkMemoryUse calls this
        // method again.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + startTime, pi);
    }

    private void startJunkCleanAlarm() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        long startTime;
        // Uses the same offset calculation with a single target of 21:00. 45 hours after midnight
        // is tomorrow's 21:00, so at 22:00 the offset is 45h - 22h = 23h.
        if (hour < HOUR_21) {
            long trigger_time = hour * HOUR_MILLSECONDS + minute * MINUTE_MILLSECONDS;
            startTime = HOUR_21 * HOUR_MILLSECONDS - trigger_time;
        } else {
            // next day at 21:00
            long trigger_time = hour * HOUR_MILLSECONDS + minute * MINUTE_MILLSECONDS;
            startTime = 45 * HOUR_MILLSECONDS - trigger_time;
        }

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("cleaner_check_junk_size");
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_NO_CREATE);
        if (sender != null) {
            am.cancel(sender);
        }
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + startTime, pi);
    }

    private void initHandler() {
        // The no-argument Handler binds to the calling thread's Looper, so getInstance must first
        // run on a thread that has one. This single handler receives both the RAM result and the
        // junk scan result.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // RAM size result
                    case IBoostConsts.What.WHAT_GET_RAM_AND_ROM_INFO_FINISH:
                        if (mIsHandleMemoryUser) {
                            HashMap<String, Long> map = (HashMap<String, Long>) msg.obj;
                            long totalMemory = map.get("key_total_memory");
                            long avaMemory = map.get("key_avail_memory");
                            // Used RAM as a fraction: a total of 4000 with 1000 available gives
                            // (4000 - 1000) / 4000 = 0.75. That value is compared with the stored
                            // threshold and shown as "75%".
                            float percent = (float) (totalMemory - avaMemory) / totalMemory;
                            if (PreferenceUtil.getRamOverSize(mContext) <= percent) {
                                showNotificationMemoryUser((int)(percent * 100) + "%");
                            }
                            // Cleared whether or not a notification was shown, so a later RAM
                            // result that this class did not request is ignored.
                            mIsHandleMemoryUser = false;
                        }
                        // falls through to the junk check
                    // junk scan finished
                    case IJunkCleanConsts.SCAN_TASKS_COMPLETE:
                        // Fall-through from the RAM case also reaches this case. Whenever the junk
                        // flag is set, either message reads the total junk size and clears the
                        // flag.
                        if (mIsHandleJunkClean) {
                            long allJunkSize =
                                    JunkCleanBusiness.getInstance(mContext).getAllJunkSize();
                            // No notification is posted when the junk size is zero.
                            if (allJunkSize > 0) {
                                showNotificationJunkSize(allJunkSize);
                            }
                            mIsHandleJunkClean = false;
                        }
                        break;
                }
            }
        };
        // Registers only for the RAM/ROM result. The junk scan result reaches this handler because
        // checkJunkSize passes it to startScanFileTask.
        BoostManager.getInstance(mContext).addCallBackHandler(
                IBoostConsts.What.WHAT_GET_RAM_AND_ROM_INFO_FINISH, mHandler);
    }

    /**
     * Requests RAM figures only when the memory reminder is enabled. The alarm is re-armed either
     * way, so checks resume if the setting is turned on later.
     */
    public void checkMemoryUse() {
        if (PreferenceUtil.isShowMemoryReminder(mContext)) {
            BoostManager.getInstance(mContext).getRamAndRomInfo();
            mIsHandleMemoryUser = true;
        }
        startMemoryUseAlarm();
    }

    /**
     * Scans for junk when the reminder is enabled and either no previous check date is stored or
     * at least getJunkCleanFrequency whole days have passed since it. The alarm is re-armed in
     * every case that does not throw. A ParseException propagates if the stored date is not in
     * yyyy-MM-dd form.
     */
    public void checkJunkSize() throws ParseException {
        if (PreferenceUtil.isShowJunkCleanReminder(mContext)) {
            String preAutoCheckTimeString =
                    PreferenceUtil.getJunkPreAutoCheckTime(mContext);
            SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
            String nowTimeString = dff.format(new Date());
            // Formatting and then parsing truncates the current time to local midnight, so the
            // difference below counts calendar days.
            Date nowDate = dff.parse(nowTimeString);
            if (preAutoCheckTimeString == null) {
                List<IJunkType> totalCategoryData =
                        JunkCleanUtils.getJunkTypeList(mContext);
                JunkCleanBusiness.getInstance(mContext).startScanFileTask(
                        mHandler, totalCategoryData);
                PreferenceUtil.setJunkPreAutoCheckTime(mContext, nowTimeString);
                mIsHandleJunkClean = true;
            } else {
                Date preDate = dff.parse(preAutoCheckTimeString);
                // Whole days between the two midnights: a check stored three days ago gives 3,
                // which starts a scan when the frequency is 3 or less.
                int dif = (int) ((nowDate.getTime() - preDate.getTime())
                        / (24 * 60 * 60 * 1000));

                if (dif >= PreferenceUtil.getJunkCleanFrequency(mContext)) {
                    List<IJunkType> totalCategoryData =
                            JunkCleanUtils.getJunkTypeList(mContext);
                    JunkCleanBusiness.getInstance(mContext).startScanFileTask(
                            mHandler, totalCategoryData);
                    // The date is saved when the scan starts, not when it finishes. With a
                    // frequency of 1 or more, another call on the same day does not start a second
                    // scan.
                    PreferenceUtil.setJunkPreAutoCheckTime(mContext, nowTimeString);
                    mIsHandleJunkClean = true;
                }
            }
        }
        startJunkCleanAlarm();
    }

    /**
     * Builds a custom-layout notification that shows the used-memory percentage and opens
     * BoostActivity when tapped.
     */
    private void showNotificationMemoryUser(String memorySize) {
        NotificationManager mManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        RemoteViews remoteViews = new RemoteViews(
                mContext.getPackageName(), R.layout.setting_reminder_result);
        remoteViews.setImageViewResource(
                R.id.reminder_result_icon, R.drawable.setting_notification_phone_boost);
        // The resource string is formatted with the percentage text and parsed as HTML, so the
        // title can carry styled text.
        remoteViews.setTextViewText(
                R.id.reminder_result_title,
                Html.fromHtml(String.format(mContext.getString(R.string.main_activity_side_setting_auto_check_memory), memorySize)));

        mBuilder.setContent(remoteViews);

        remoteViews.setTextViewText(R.id.reminder_result_button, mContext.getString(R.string.boost_boost));

        Intent intent = new Intent(mContext, BoostActivity.class);
        intent.setAction(CLEAR_NOTI_ACTION);
        // Request code 0 and no flags are used here. The memory and junk intents target different
        // activities, so they yield separate PendingIntents.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        mBuilder.setSmallIcon(R.drawable.app_icon)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContent(remoteViews)
                .setContentIntent(pIntent);
        // Uses the same tag as the junk notification but a different id, so both can be shown at
        // once and each new one replaces the earlier one of its kind.
        mManager.notify(NOTIFICATION_MODEL_TAG, NOTIFICATION_MEMORY, mBuilder.build());
    }

    /**
     * Mirrors the memory notification but shows the junk size and opens JunkCleanActivity.
     */
    private void showNotificationJunkSize(long junkSize) {
        NotificationManager mManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);

        RemoteViews remoteViews = new RemoteViews(
                mContext.getPackageName(), R.layout.setting_reminder_result);
        remoteViews.setImageViewResource(
                R.id.reminder_result_icon, R.drawable.setting_notification_junk_clean);

        // FileUtil.computeFileSize turns junkSize into the text that is inserted into the
        // formatted HTML title.
        remoteViews.setTextViewText(
                R.id.reminder_result_title,
                Html.fromHtml(String.format(mContext.getString(R.string.main_activity_side_setting_auto_check_junk_clean), FileUtil.computeFileSize(junkSize))));

        mBuilder.setContent(remoteViews);

        remoteViews.setTextViewText(R.id.reminder_result_button, mContext.getString(R.string.notification_junk_clean_button));
        Intent intent = new Intent(mContext, JunkCleanActivity.class);
        intent.setAction(CLEAR_NOTI_ACTION);
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        mBuilder.setSmallIcon(R.drawable.app_icon)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContent(remoteViews)
                .setContentIntent(pIntent);
        // Uses id NOTIFICATION_JUNK_CLEAN, so this notification replaces only an earlier junk
        // reminder.
        mManager.notify(NOTIFICATION_MODEL_TAG, NOTIFICATION_JUNK_CLEAN, mBuilder.build());
    }
}
