package com.lorvaria.wifi.autocheck;

import static com.lorvaria.wifi.junkclean.JunkTestEnv.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorvaria.wifi.boost.BoostActivity;
import com.lorvaria.wifi.junkclean.JunkCleanActivity;
import com.lorvaria.wifi.junkclean.JunkTestEnv;
import com.lorvaria.wifi.main.CleanerJunkReceiver;
import com.lorvaria.wifi.main.CleanerMainService;
import com.lorvaria.wifi.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The memory and junk reminders that the main service's alarms trigger. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        JunkTestEnv.reset();
        notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(CleanerMainService.class).create();
        // A 5 MB file under GoneGame, which the clean_app_basepath row ties to com.gone.game,
        // gives the junk check something to find.
        JunkTestEnv.file("GoneGame/save/data.bin", 5 * 1024 * 1024);
        JunkTestEnv.table("clean_app_basepath", JunkTestEnv.BASE, "com.gone.game", "GoneGame", "[\"GoneGame\"]");
        // 400 of 4000 free means 90% in use, the share the memory test compares against.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000;
        memory.availMem = 400;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    private Notification reminder(int id) {
        return shadowOf(notifications).getNotification("auto_check_notification", id);
    }

    /**
     * Cancelling the alarm first means a later rescheduled() proves the receiver set it again, not
     * that an earlier alarm was left over.
     */
    private void check(String action) {
        ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
                .cancel(PendingIntent.getBroadcast(app(), 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE));
        assertFalse(rescheduled(action));
        app().sendBroadcast(new Intent(action));
    }

    private boolean rescheduled(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return true;
        }
        return false;
    }

    /**
     * Uses the same yyyy-MM-dd form as the stored check date. The long literal keeps days times a
     * day out of int overflow.
     */
    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - days * 86_400_000L));
    }

    @Test
    public void theChecksPostRemindersThatOpenBoostAndJunkClean() throws Exception {
        check(CleanerJunkReceiver.CHECK_JUNK_SIZE);
        // The junk reminder posts under id 1 and the memory reminder under id 0.
        JunkTestEnv.waitUntil(() -> reminder(1) != null, 20000);
        Notification junk = reminder(1);
        assertEquals("auto_check_reminder", junk.getChannelId());
        Intent open = shadowOf(junk.contentIntent).getSavedIntent();
        assertEquals(JunkCleanActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(rescheduled(CleanerJunkReceiver.CHECK_JUNK_SIZE));

        check(CleanerJunkReceiver.CHECK_MEMORY_USE);
        JunkTestEnv.waitUntil(() -> reminder(0) != null, 10000);
        assertEquals(BoostActivity.class.getName(),
                shadowOf(reminder(0).contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(rescheduled(CleanerJunkReceiver.CHECK_MEMORY_USE));
        assertEquals("auto_check_reminder", notifications.getNotificationChannel("auto_check_reminder").getId());
    }

    @Test
    public void theJunkCheckWaitsForItsDaysAndItsSwitch() throws Exception {
        // Every 3 days, last checked 2 days ago: too early for a reminder, yet the alarm is still
        // set again.
        PreferenceUtil.setJunkCleanFrequency(app(), 3);
        PreferenceUtil.setJunkPreAutoCheckTime(app(), daysAgo(2));
        check(CleanerJunkReceiver.CHECK_JUNK_SIZE);
        JunkTestEnv.runFor(3000);
        assertNull(reminder(1));
        assertTrue(rescheduled(CleanerJunkReceiver.CHECK_JUNK_SIZE));

        // The check is due now, but the reminder switch is off.
        PreferenceUtil.setIsShowJunkCleanReminder(app(), false);
        PreferenceUtil.setJunkPreAutoCheckTime(app(), daysAgo(3));
        check(CleanerJunkReceiver.CHECK_JUNK_SIZE);
        JunkTestEnv.runFor(3000);
        assertNull(reminder(1));

        PreferenceUtil.setIsShowJunkCleanReminder(app(), true);
        check(CleanerJunkReceiver.CHECK_JUNK_SIZE);
        JunkTestEnv.waitUntil(() -> reminder(1) != null, 20000);
        // A posted reminder records today as the last check date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), PreferenceUtil.getJunkPreAutoCheckTime(app()));
    }

    @Test
    public void theMemoryReminderNeedsTheSetShareInUse() throws Exception {
        // A 95% threshold is above the 90% in use, so no reminder. At 90% the share reaches the
        // threshold and a reminder follows.
        PreferenceUtil.setRamOverSize(app(), 0.95f);
        check(CleanerJunkReceiver.CHECK_MEMORY_USE);
        JunkTestEnv.runFor(2000);
        assertNull(reminder(0));
        PreferenceUtil.setRamOverSize(app(), 0.9f);
        check(CleanerJunkReceiver.CHECK_MEMORY_USE);
        JunkTestEnv.waitUntil(() -> reminder(0) != null, 10000);
    }
}
