package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltatro.global.AppLockCallBackManager;
import com.veltatro.setting.data.LockSettingPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The stored lock data: the locked apps, the lock settings and the passcode of the current mode.
 * A change of the locked apps is announced as 10021 on channel 10000 (MainService passes it on to
 * LockService as 15021).
 */
public class LockDataManager {
    private static final String KEY_LOCKED_APPS = "locked_apps";
    private static LockDataManager instance;
    private final Context context;
    private final SharedPreferences prefs;
    private Set<String> lockedApps;

    private LockDataManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = LockSettings.prefs(context);
        // Loads the locked set at once, so isLocked works before any explicit reload.
        reloadLockList();
    }

    public static synchronized LockDataManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LockDataManager(context);
        }
        return instance;
    }

    public void saveSettings(LockSettingPreferences settings) {
        if (settings == null) {
            return;
        }
        // apply() writes to disk in the background, but the values read back at once from the same
        // preferences.
        prefs.edit().putInt(LockSettings.KEY_LOCK_MODE, settings.lockMode)
                .putBoolean(LockSettings.KEY_STEALTH, settings.stealthMode)
                .putBoolean(LockSettings.KEY_RANDOM_KEYBOARD, settings.randomKeyboard)
                .putBoolean(LockSettings.KEY_TACTILE, settings.tactileFeedback).apply();
    }

    public LockSettingPreferences getLockSettings() {
        LockSettings settings = LockSettings.getInstance(context);
        LockSettingPreferences prefs = new LockSettingPreferences();
        prefs.lockMode = settings.getLockMode();
        prefs.stealthMode = settings.isStealthMode();
        prefs.randomKeyboard = settings.isRandomKeyboard();
        prefs.tactileFeedback = settings.isTactileFeedbackEnabled();
        return prefs;
    }

    private String secretKey() {
        // The key follows the current mode, so a later mode change points to the other secret.
        return LockSettings.getInstance(context).getLockMode() == LockSettings.MODE_PASSWORD
                ? LockSettings.KEY_PASSWORD : LockSettings.KEY_PATTERN;
    }

    /** Stores the passcode as the secret of the current lock mode. */
    public void setPasscode(String passcode) {
        if (passcode != null) {
            prefs.edit().putString(secretKey(), passcode).apply();
        }
    }

    /** Removes the secret of the current lock mode when it is this passcode. */
    public void removePasscode(String passcode) {
        // Removes nothing unless passcode matches the stored secret exactly; a null never matches.
        if (passcode != null && passcode.equals(prefs.getString(secretKey(), ""))) {
            prefs.edit().remove(secretKey()).apply();
        }
    }

    public synchronized void reloadLockList() {
        // Copied, because the set getStringSet returns must not be changed.
        lockedApps = new HashSet<>(prefs.getStringSet(KEY_LOCKED_APPS, new HashSet<String>()));
    }

    public synchronized boolean isLocked(String pkg) {
        return pkg != null && lockedApps.contains(pkg);
    }

    public synchronized Set<String> getLockedApps() {
        // Callers get a copy and cannot change the cached set.
        return new HashSet<>(lockedApps);
    }

    public void setLocked(String pkg, boolean locked) {
        synchronized (this) {
            // add or remove returning false means no change, so nothing is written and no event is
            // sent.
            if (pkg == null || (locked ? !lockedApps.add(pkg) : !lockedApps.remove(pkg))) {
                return;
            }
            // A fresh copy is stored, so the cached set is never the object handed to the
            // preferences.
            prefs.edit().putStringSet(KEY_LOCKED_APPS, new HashSet<>(lockedApps)).apply();
        }
        // Dispatched outside the lock, so callbacks that call back into this object don't run
        // under it.
        AppLockCallBackManager.getInstance().dispatch(10000, 10021);
    }
}
