package com.lorvaria.wifi.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops repeated taps: a click within DELAY_TIME ms of the last accepted
 * one is ignored, so a double tap cannot start the same action twice.
 */
public abstract class DelayClickListener implements View.OnClickListener {

    public static final long DELAY_TIME = 500;
    private long mLastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < DELAY_TIME && mLastClickTime != 0) {
            return;
        }
        mLastClickTime = now;
        onDelayClick(v);
    }

    public abstract void onDelayClick(View v);
}
