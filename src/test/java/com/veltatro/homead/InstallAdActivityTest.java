package com.veltatro.homead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.veltatro.appmonitor.AppMonitorService;
import com.veltatro.lock.LockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Set;

import unnamed.LockDataManager;
import unnamed.MonitorManager;

/** UninstallAppReceiver (registered by WifiApplication) opens the install prompt, where a new app can be locked. */
@RunWith(RobolectricTestRunner.class)
public class InstallAdActivityTest {
    private static final String PKG = "com.example.newapp";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        // The prompt title is built from this label through install_ad_installed.
        info.applicationInfo.nonLocalizedLabel = "新应用";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Sends the package broadcast and waits for the prompt the receiver starts from its background task. */
    private Intent prompt(String action) throws InterruptedException {
        // Package broadcasts name the app in a "package:" data URI.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + PKG)));
        // The receiver starts the prompt from a background task, so this idles and sleeps for up
        // to 100 × 20 ms, about 2 s. It returns null if no activity was started.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private String nextLockRequest() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (LockService.class.getName().equals(i.getComponent().getClassName())) {
                return i.getStringExtra("lock_pkg");
            }
        }
        return null;
    }

    @Test
    public void installingAnAppOpensThePromptWithoutTheAd() throws Exception {
        Intent started = prompt(Intent.ACTION_PACKAGE_ADDED);
        assertNotNull(started);
        assertEquals(InstallAdActivity.class.getName(), started.getComponent().getClassName());
        // flag 1 marks an install and 0 a removal. name carries the package.
        assertEquals(1, started.getIntExtra("flag", -1));
        assertEquals(PKG, started.getStringExtra("name"));
        Activity screen = Robolectric.buildActivity(InstallAdActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.install_ad_installed, "新应用"),
                ((TextView) screen.findViewById(R.id.install_title)).getText().toString());
        // On an install the ad container stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.install_ad_container).getVisibility());
        screen.findViewById(R.id.install_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAppLockedFromThePromptIsStoredLocksAndLeavesTheListWhenUninstalled() throws Exception {
        Activity screen = Robolectric.buildActivity(InstallAdActivity.class,
                new Intent(app, InstallAdActivity.class).putExtra("flag", 1).putExtra("name", PKG)).setup().get();
        screen.findViewById(R.id.install_lock).performClick();
        assertTrue(screen.isFinishing());
        // Locking from the prompt writes straight to the "locked_apps" set in the "app_lock"
        // preferences.
        Set<String> stored = app.getSharedPreferences("app_lock", Context.MODE_PRIVATE).getStringSet("locked_apps", null);
        assertTrue(stored.contains(PKG));
        Intent monitorStart = shadowOf(app).getNextStartedService();
        assertEquals("the monitor runs at once", AppMonitorService.class.getName(), monitorStart.getComponent().getClassName());
        // With no secret set, the lock is requested at once, before any foreground report.
        assertEquals("no secret yet: the lock asks for one now", PKG, nextLockRequest());
        MonitorManager.getInstance(app).onForegroundPackage(PKG);
        assertEquals(PKG, nextLockRequest());

        ServiceController<AppMonitorService> monitor = Robolectric.buildService(AppMonitorService.class,
                monitorStart).create().startCommand(0, 1);
        Intent removed = prompt(Intent.ACTION_PACKAGE_REMOVED);
        monitor.destroy();
        assertFalse(LockDataManager.getInstance(app).isLocked(PKG));
        assertEquals(0, removed.getIntExtra("flag", -1));
        Activity gone = Robolectric.buildActivity(InstallAdActivity.class, removed).setup().get();
        // For a removed app the prompt hides the lock button.
        assertEquals(View.GONE, gone.findViewById(R.id.install_lock).getVisibility());
    }
}
