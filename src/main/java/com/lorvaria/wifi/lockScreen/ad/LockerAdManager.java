package com.lorvaria.wifi.lockScreen.ad;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 锁屏广告用的 Activity（广告 SDK 需要 Activity 才能加载），弱引用保存。
 */
public class LockerAdManager {

    public static final LockerAdManager INSTANCE = new LockerAdManager();
    private WeakReference<Activity> mActivity;

    private LockerAdManager() {
    }

    public void setActivity(Activity activity) {
        // Weak reference: the Activity can still be garbage-collected, and getActivity then
        // returns null.
        mActivity = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        // Null before setActivity is called or after the Activity has been collected.
        return mActivity != null ? mActivity.get() : null;
    }
}
