package com.lorvaria.wifi.lockScreen;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvaria.wifi.main.WifiApplication;
import com.lorvaria.wifi.utils.PreferenceUtil;

/**
 * 锁屏的开关与锁屏上三个球（手机加速、垃圾清理、省电）最近一次点击的记录。
 */
public class LockScreenUtils {

    private static final String SP_NAME = "lock_screen_sp";
    /** 锁屏广告流的轮播间隔（秒） */
    private static final int LOCK_FLOW_AD_LOOP_SECONDS = 5;
    /**
     * Holds only the application context, so keeping it in a static field does not pin an
     * Activity.
     */
    private static LockScreenUtils sIns;
    private final Context mContext;

    private LockScreenUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * synchronized so that concurrent first calls create a single instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized LockScreenUtils getIns(Context context) {
        if (sIns == null) {
            sIns = new LockScreenUtils(context);
        }
        return sIns;
    }

    /** 打开或关闭锁屏（设置页"锁屏"开关读的同一个值） */
    public void changeLockScreenSwitch(boolean open) {
        PreferenceUtil.setChargeScreen(mContext, open);
    }

    /**
     * The static methods use WifiApplication's context and their own file "lock_screen_sp", not
     * the instance or PreferenceUtil.
     */
    private static SharedPreferences sp() {
        return WifiApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static int getLockFlowAdLoopSeconds() {
        return LOCK_FLOW_AD_LOOP_SECONDS;
    }

    /**
     * Returns 0 when nothing has been saved; the value is stored exactly as the caller gave it.
     */
    public static long getLastClickBootTime() {
        return sp().getLong("last_click_boot_time", 0);
    }

    public static int getLastClickBootPercent() {
        return sp().getInt("last_click_boot_percent", 0);
    }

    /** 记录点击手机加速的时间和点击后的评分 */
    public static void saveLastClickBootTime(long time, int percent) {
        // Time and percent go into one edit and one apply, so they are saved together.
        sp().edit().putLong("last_click_boot_time", time).putInt("last_click_boot_percent", percent).apply();
    }

    public static long getLastClickJunkTime() {
        return sp().getLong("last_click_junk_time", 0);
    }

    public static void saveLastClickJunkTime(long time) {
        sp().edit().putLong("last_click_junk_time", time).apply();
    }

    public static long getLastClickPowerTime() {
        return sp().getLong("last_click_power_time", 0);
    }

    public static void saveLastClickPowerTime(long time) {
        sp().edit().putLong("last_click_power_time", time).apply();
    }
}
