package unnamed;

import android.content.Context;

/**
 * Decides which foreground app gets the lock screen: a locked app, while the feature is on,
 * unless it was just unlocked. Leaving an unlocked app locks it again.
 */
public class LockManager {
    private static LockManager instance;
    private final Context context;
    private String unlockedPkg;
    /**
     * Volatile because the shown package is read and written outside the synchronized methods.
     */
    private volatile String shownPkg;

    private LockManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LockManager getInstance(Context context) {
        // A different application context gets a new instance, so a stale context is never kept.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LockManager(context);
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /** Reads the locked apps again (after a change of the list or of the remote control). */
    public void refresh() {
        LockDataManager.getInstance(context).reloadLockList();
    }

    /**
     * Must see every foreground change: the call itself clears an earlier unlock when pkg differs.
     */
    public synchronized boolean needLock(String pkg) {
        if (pkg == null) {
            return false;
        }
        // Any other package ends the unlock, so leaving an unlocked app and coming back locks it
        // again.
        if (!pkg.equals(unlockedPkg)) {
            unlockedPkg = null;
        }
        return unlockedPkg == null && LockFeatureHelper.isEnabled(context)
                && LockDataManager.getInstance(context).isLocked(pkg);
    }

    public synchronized void onUnlocked(String pkg) {
        unlockedPkg = pkg;
    }

    /** The package the lock screen covers now, or null. */
    public String getShownPackage() {
        return shownPkg;
    }

    public void setShownPackage(String pkg) {
        shownPkg = pkg;
    }
}
