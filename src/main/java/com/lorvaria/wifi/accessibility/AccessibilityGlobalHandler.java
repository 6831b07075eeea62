package com.lorvaria.wifi.accessibility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lorvaria.wifi.R;

/**
 * 主线程上的无障碍引导：跳到系统无障碍设置后，提示用户在列表里找到本应用并开启。
 */
public class AccessibilityGlobalHandler extends Handler {

    /** 等系统设置页打开后再提示 */
    private static final long GUIDE_DELAY = 500;
    /**
     * Holds only the application context, so this static instance does not keep an activity alive.
     */
    private static AccessibilityGlobalHandler sSelf;
    private final Context mContext;

    private AccessibilityGlobalHandler(Context context) {
        // Bound to the main looper, so the toast is shown on the UI thread whichever thread calls.
        super(Looper.getMainLooper());
        mContext = context.getApplicationContext();
    }

    public static synchronized AccessibilityGlobalHandler getInstance(Context context) {
        if (sSelf == null) {
            sSelf = new AccessibilityGlobalHandler(context);
        }
        return sSelf;
    }

    /** 显示开启无障碍权限的引导 */
    public void showGuideAddPermissonPager() {
        // The tip text is formatted with the app name. Each call posts one more delayed toast.
        postDelayed(() -> Toast.makeText(mContext, mContext.getString(R.string.accessibility_guide_tip,
                mContext.getString(R.string.app_name)), Toast.LENGTH_LONG).show(), GUIDE_DELAY);
    }
}
