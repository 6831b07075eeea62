package com.lorvaria.wifi.dialog;

import android.content.Context;

import com.lorvaria.wifi.main.WifiApplication;
import com.lorvaria.wifi.utils.PreferenceUtil;

/**
 * When the app's prompt dialogs may be shown.
 */
public class DialogManager {

    /** The "open the float ball" prompt is shown at most this many times. */
    public static final int OPEN_FLOAT_BALL_DIALOG_MAX_COUNT = 3;
    /** ... and at most once in this period. */
    public static final long OPEN_FLOAT_BALL_DIALOG_INTERVAL = 24 * 60 * 60 * 1000L;

    private DialogManager() {
    }

    /** True when the prompt has been shown fewer than 3 times, the last time a day or more ago. */
    public static boolean shouldShowOpenFloatBallDialog() {
        Context context = WifiApplication.getContext();
        // The count cap is checked first, so after three showings the stored time is never read.
        if (PreferenceUtil.getOpenFloatBallDialogCount(context) >= OPEN_FLOAT_BALL_DIALOG_MAX_COUNT) {
            return false;
        }
        long last = PreferenceUtil.getOpenFloatBallDialogTime(context);
        // A clock set back before the stored time gives a negative difference, so the prompt stays
        // hidden until the clock passes it again.
        return System.currentTimeMillis() - last >= OPEN_FLOAT_BALL_DIALOG_INTERVAL;
    }
}
