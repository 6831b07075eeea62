package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Feature switches of the app lock kept with its data ("app_lock" preferences). */
public class LockConfig {
    private static final String KEY_BAD_EGG = "bad_egg_enabled";
    private static LockConfig instance;
    private final Context context;
    private final SharedPreferences prefs;

    private LockConfig(Context context) {
        this.context = context.getApplicationContext();
        // Uses the same preferences as LockSettings, so this switch is stored alongside the lock
        // data.
        prefs = LockSettings.prefs(context);
    }

    public static synchronized LockConfig getInstance(Context context) {
        // A different application context gets a new instance bound to it.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LockConfig(context);
        }
        return instance;
    }

    /** Whether unlocking this app itself opens the disguise screen (NewBadEggActivity); off by default. */
    public boolean isBadEggEnabled() {
        return prefs.getBoolean(KEY_BAD_EGG, false);
    }
}
