package unnamed;

import android.content.Context;

import com.veltatro.appmonitor.AppMonitorService;
import com.veltatro.daemon.LockDaemonService;
import com.veltatro.lock.LockService;

/** Turns the app lock on (and its monitor with it) or off. */
public class LockFeatureHelper {
    private static final String KEY_ENABLED = "lock_enabled";

    /**
     * Defaults to true, so the lock stays on until disable() has stored false.
     */
    public static boolean isEnabled(Context context) {
        return LockSettings.prefs(context).getBoolean(KEY_ENABLED, true);
    }

    public static void enable(Context context) {
        LockSettings.prefs(context).edit().putBoolean(KEY_ENABLED, true).apply();
        AppMonitorService.startSafely(context);
        if (!LockDaemonService.isDaemonRunning(context)) {
            LockDaemonService.startDaemon(context);
        }
    }

    /**
     * Only stores false and hides a showing lock; the monitor and the daemon started by enable()
     * keep running.
     */
    public static void disable(Context context) {
        LockSettings.prefs(context).edit().putBoolean(KEY_ENABLED, false).apply();
        LockService.hideLock(context);
    }
}
