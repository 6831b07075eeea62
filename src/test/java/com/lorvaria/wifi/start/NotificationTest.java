package com.lorvaria.wifi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvaria.server.CleanerServer;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.main.CleanerADStartActivity;
import com.lorvaria.wifi.notification.NewNotificationManager;
import com.lorvaria.wifi.widget.CleanWidget1x1Widget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CleanerServer server;

    @Before
    public void setUp() throws Exception {
        // Frame callbacks are paused, so drawing work waits for the looper clock instead of
        // running by itself.
        ShadowChoreographer.setPaused(true);
        server = Flow.server();
        // Permissions are granted up front, so each splash a tap opens runs through to its feature
        // instead of stopping at the first-run dialog.
        Flow.grantStartPermissions();
    }

    @After
    public void tearDown() {
        Flow.settle();
        server.stop();
    }

    @Test
    public void widgetRefreshPostsTheResidentNotificationWhoseTapsGoThroughTheSplash() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 250 of 1000 bytes free means 75% in use, and the boost item must show that figure.
        memory.totalMem = 1000;
        memory.availMem = 250;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        // A home-screen widget refreshes every ten seconds, and the notification with it.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(CleanWidget1x1Widget.class, R.layout.widget_clean_1x1);
        Flow.waitUntil(() -> shadowOf(manager).getNotification(NewNotificationManager.NOTIFICATION_ID) != null);
        Notification notification = shadowOf(manager).getNotification(NewNotificationManager.NOTIFICATION_ID);
        // The resident notification must carry the ongoing flag.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The RemoteViews are inflated into a throwaway parent, so the test can read and click the
        // real views.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("75%", ((TextView) view.findViewById(R.id.tv_boost)).getText().toString());

        // features and items pair by index. Each item's tap must reach the splash with the
        // notification as its source, and the splash must end on that feature's screen.
        String[] features = {"BoostActivity", "JunkCleanActivity", "PowerBoostShortcutActivity"};
        int[] items = {R.id.ll_boost, R.id.ll_junk, R.id.ll_power};
        for (int i = 0; i < items.length; i++) {
            view.findViewById(items[i]).performClick();
            Intent tap = Flow.nextIntent();
            assertNotNull(tap);
            assertEquals(CleanerADStartActivity.JUMP_FROM_TYPE_NOTIFICATION, tap.getIntExtra(CleanerADStartActivity.JUMP_FROM, -1));
            assertTrue(features[i], Flow.splash(tap).contains(features[i]));
        }
    }
}
