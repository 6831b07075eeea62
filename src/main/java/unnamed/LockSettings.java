package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The lock screen's settings and secrets, in the "app_lock" preferences that LockDataManager,
 * LockConfig and LockFeatureHelper share. Lock mode 1 is the 4-digit PIN, 0 the pattern.
 */
public class LockSettings {
    static final String PREFS = "app_lock";
    static final String KEY_LOCK_MODE = "lock_mode";
    static final String KEY_PASSWORD = "password";
    static final String KEY_PATTERN = "pattern";
    static final String KEY_STEALTH = "stealth_mode";
    static final String KEY_RANDOM_KEYBOARD = "random_keyboard";
    static final String KEY_TACTILE = "tactile_feedback";
    static final String KEY_SHOWN_COUNT = "lock_shown_count";
    static final String KEY_QUESTION = "security_question";
    static final String KEY_ANSWER = "security_answer";
    public static final int MODE_PATTERN = 0;
    public static final int MODE_PASSWORD = 1;

    private static LockSettings instance;
    private final Context context;
    private final SharedPreferences prefs;

    private LockSettings(Context context) {
        this.context = context.getApplicationContext();
        prefs = prefs(context);
    }

    /**
     * Always the application's "app_lock" file, whatever context is passed in.
     */
    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized LockSettings getInstance(Context context) {
        // A new application (as each test has) gets its own settings.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LockSettings(context);
        }
        return instance;
    }

    public int getLockMode() {
        // With no stored mode the lock uses the pattern.
        return prefs.getInt(KEY_LOCK_MODE, MODE_PATTERN);
    }

    public boolean isTactileFeedbackEnabled() {
        // Tactile feedback defaults to on; random keyboard and stealth default to off.
        return prefs.getBoolean(KEY_TACTILE, true);
    }

    public boolean isRandomKeyboard() {
        return prefs.getBoolean(KEY_RANDOM_KEYBOARD, false);
    }

    public void setRandomKeyboard(boolean random) {
        prefs.edit().putBoolean(KEY_RANDOM_KEYBOARD, random).apply();
    }

    public boolean isStealthMode() {
        return prefs.getBoolean(KEY_STEALTH, false);
    }

    public void setStealthMode(boolean stealth) {
        prefs.edit().putBoolean(KEY_STEALTH, stealth).apply();
    }

    public String getPassword() {
        return prefs.getString(KEY_PASSWORD, "");
    }

    public void setPassword(String password) {
        prefs.edit().putString(KEY_PASSWORD, password).apply();
    }

    public String getPattern() {
        return prefs.getString(KEY_PATTERN, "");
    }

    public void setPattern(String pattern) {
        prefs.edit().putString(KEY_PATTERN, pattern).apply();
    }

    /** Whether a secret exists for the current mode; without one the lock asks to create it. */
    public boolean hasSecret() {
        // Only the current mode's secret counts: a stored pattern does not count while the mode is
        // PASSWORD.
        return !TextUtils.isEmpty(getLockMode() == MODE_PASSWORD ? getPassword() : getPattern());
    }

    /** Counts the times a real lock screen was shown. */
    public void onLockShown() {
        // Starts from 0 when nothing is stored, so the first call stores 1.
        prefs.edit().putInt(KEY_SHOWN_COUNT, prefs.getInt(KEY_SHOWN_COUNT, 0) + 1).apply();
    }

    public String getSecurityQuestion() {
        return prefs.getString(KEY_QUESTION, "");
    }

    public boolean checkSecurityAnswer(String answer) {
        String saved = prefs.getString(KEY_ANSWER, "");
        // An empty saved answer never matches, so with no question set every answer fails. The
        // input is trimmed the same way the stored answer was. Case still matters.
        return !TextUtils.isEmpty(saved) && saved.equals(answer == null ? null : answer.trim());
    }

    public void setSecurityQuestion(String question, String answer) {
        // answer must not be null. It is stored trimmed so that checkSecurityAnswer can compare it
        // with trimmed input.
        prefs.edit().putString(KEY_QUESTION, question).putString(KEY_ANSWER, answer.trim()).apply();
    }
}
