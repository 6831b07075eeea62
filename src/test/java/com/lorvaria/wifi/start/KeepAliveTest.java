package com.lorvaria.wifi.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lorvaria.wifi.keepalive.KeepAliveService;
import com.lorvaria.wifi.main.CleanerMainService;
import com.lorvaria.wifi.main.WifiApplication;
import com.lorvaria.wifi.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    @After
    public void tearDown() {
        Flow.settle();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keepAliveAndWakeUpStartTheMainService() {
        // The application starts the keep-alive service once the user has agreed.
        PreferenceUtil.setIsAgreeUserProtocol(app, true);
        // Robolectric created the application before the agreement was set, so onCreate is run
        // again.
        app.onCreate();
        // Takes the start off the queue; the next call sees only later starts.
        Intent keepAlive = shadowOf(app).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), keepAlive.getComponent().getClassName());

        // create() alone is enough to start the main service with ACTION_KEEPALIVE.
        Robolectric.buildService(KeepAliveService.class, keepAlive).create();
        assertEquals(CleanerMainService.ACTION_KEEPALIVE, shadowOf(app).getNextStartedService().getAction());

        // A boot broadcast wakes the app; one round of the main looper delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Flow.waitUntil(() -> true);
        Intent woken = shadowOf(app).getNextStartedService();
        assertEquals(CleanerMainService.class.getName(), woken.getComponent().getClassName());
        assertEquals(CleanerMainService.ACTION_APPONCREATE, woken.getAction());
    }
}
