package unnamed;

import android.content.Context;

import com.veltatro.lock.LockService;

/**
 * Gets each new foreground app from the monitors (AppMonitorService, ApplockerAccessibilityService)
 * and shows the lock screen over a locked one, or takes it away when another app comes up.
 */
public class MonitorManager {
    private static MonitorManager instance;
    private final Context context;

    private MonitorManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MonitorManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MonitorManager(context);
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public void onForegroundPackage(String pkg) {
        LockManager lockManager = LockManager.getInstance(context);
        // needLock also clears an earlier unlock when the package changed, so it is called for
        // every report.
        if (lockManager.needLock(pkg)) {
            // The lock is not started again while it already covers this package.
            if (!pkg.equals(lockManager.getShownPackage())) {
                LockService.showLock(context, pkg);
            }
        } else if (lockManager.getShownPackage() != null) {
            LockService.hideLock(context);
        }
    }
}
