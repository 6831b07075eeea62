package com.veltatro.appmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import com.veltatro.lock.LockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

import unnamed.LockDataManager;
import unnamed.LockFeatureHelper;
import unnamed.LockManager;
import unnamed.MonitorManager;

/** The foreground-app monitors hand the app in front to MonitorManager, which asks for the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundMonitorTest {
    private static final String PKG = "com.example.bank";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(info);
        LockDataManager.getInstance(app).setLocked(PKG, true);
    }

    /** The package of the next lock-screen request to LockService, or null; "" for a hide request. */
    private String nextLockRequest() {
        // Consumes and skips starts of other services, such as the monitor, up to the first
        // LockService request.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (LockService.class.getName().equals(i.getComponent().getClassName())) {
                String pkg = i.getStringExtra("lock_pkg");
                // A hide request carries no lock_pkg. Mapping it to "" keeps it apart from null,
                // which means no request.
                return pkg == null ? "" : pkg;
            }
        }
        return null;
    }

    @Test
    public void usageStatsOfTheAppInFrontBringUpTheLock() throws Exception {
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        // A daily usage entry last used now makes PKG the app in front when the monitor polls.
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(PKG).setFirstTimeStamp(now - 60_000).setLastTimeStamp(now).setLastTimeUsed(now).build());
        AppMonitorService.startSafely(app);
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<AppMonitorService> monitor = Robolectric.buildService(AppMonitorService.class, start)
                .create().startCommand(0, 1);
        String requested = null;
        // The monitor polls off the main thread, so this waits in real time, at most 100 × 50 ms,
        // about 5 s, before the assertion fails.
        for (int i = 0; i < 100 && requested == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            requested = nextLockRequest();
        }
        monitor.destroy();
        assertEquals(PKG, requested);
    }

    @Test
    public void accessibilityWindowChangeBringsUpTheLockButNotForThisApp() {
        ApplockerAccessibilityService service = Robolectric.buildService(ApplockerAccessibilityService.class).create().get();
        AccessibilityEvent own = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        own.setPackageName(app.getPackageName());
        // Events from this app's own package must produce no lock request.
        service.onAccessibilityEvent(own);
        assertNull(nextLockRequest());
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(PKG);
        service.onAccessibilityEvent(event);
        assertEquals(PKG, nextLockRequest());
    }

    @Test
    public void onlyALockedAppLocksAndAnUnlockedOneStaysOpenUntilLeft() {
        MonitorManager monitor = MonitorManager.getInstance(app);
        LockManager lock = LockManager.getInstance(app);
        monitor.onForegroundPackage("com.example.notes");
        assertNull("an app not on the list", nextLockRequest());
        monitor.onForegroundPackage(PKG);
        assertEquals(PKG, nextLockRequest());
        // Marks PKG as already covered, so another foreground report for PKG is ignored.
        lock.setShownPackage(PKG);
        monitor.onForegroundPackage(PKG);
        assertNull("already covered", nextLockRequest());
        // After an unlock, PKG stays open while it remains in front. Only leaving for another app
        // and coming back re-arms the lock.
        lock.onUnlocked(PKG);
        lock.setShownPackage(null);
        monitor.onForegroundPackage(PKG);
        assertNull("just unlocked", nextLockRequest());
        monitor.onForegroundPackage("com.example.notes");
        monitor.onForegroundPackage(PKG);
        assertEquals("left and came back", PKG, nextLockRequest());
        lock.setShownPackage(PKG);
        // Another app coming to the front while PKG is covered sends a hide request.
        monitor.onForegroundPackage("com.example.notes");
        assertEquals("another app takes the lock away", "", nextLockRequest());
        lock.setShownPackage(null);
        LockFeatureHelper.disable(app);
        // Discards any request made while disabling, so the next check sees only what the
        // foreground report caused.
        nextLockRequest();
        monitor.onForegroundPackage(PKG);
        assertNull("the feature is off", nextLockRequest());
    }
}
