package com.lorvaria.wifi.push;

import android.app.Activity;

/**
 * The app's entry to its push service. No push SDK is part of this build (none is served), so
 * there is nothing to register with: both calls leave the app without push messages.
 */
public class CleanPushManager {
    private static final CleanPushManager INSTANCE = new CleanPushManager();

    public static CleanPushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing. Any number of calls leaves no state behind.
     */
    public void registerPushOnMainActivity(Activity activity) {
    }

    /**
     * Does nothing, like registerPushOnMainActivity.
     */
    public void updatePushID() {
    }
}
