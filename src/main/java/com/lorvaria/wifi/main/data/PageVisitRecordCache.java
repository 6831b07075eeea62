package com.lorvaria.wifi.main.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvaria.wifi.main.WifiApplication;

/**
 * 各功能页最近一次使用的时间（毫秒），存在 SharedPreferences，供小工具和首页判断是否需要再次清理。
 */
public class PageVisitRecordCache {

    private static final String PREF_NAME = "page_visit_record";
    private static final String KEY_GAME_ACCELERATE = "last_game_accelerate_time";
    private static final String KEY_JUNK_CLEAN = "last_junk_clean_time";
    private static final String KEY_PHONE_BOOT = "last_phone_boot_time";
    private static final String KEY_APP_MANAGER = "last_app_manager_time";
    private static final String KEY_POWER_SAVING = "last_user_power_saving_time";

    private static final PageVisitRecordCache INSTANCE = new PageVisitRecordCache();

    private PageVisitRecordCache() {
    }

    public static PageVisitRecordCache getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on each call, so WifiApplication.getContext() must already be set before any
     * method here is used.
     */
    private SharedPreferences sp() {
        return WifiApplication.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void put(String key, long time) {
        // apply() writes to disk in the background. A read in the same process right after still
        // sees the new value.
        sp().edit().putLong(key, time).apply();
    }

    public void setLastGameAccelerateTime(long time) {
        put(KEY_GAME_ACCELERATE, time);
    }

    public void setLastJunkCleanTime(long time) {
        put(KEY_JUNK_CLEAN, time);
    }

    public void setLastPhoneBootTime(long time) {
        put(KEY_PHONE_BOOT, time);
    }

    public void setLastAppManagerTime(long time) {
        put(KEY_APP_MANAGER, time);
    }

    public long getLastUserPowerSavingTime() {
        // Returns 0 when no time has been saved yet.
        return sp().getLong(KEY_POWER_SAVING, 0);
    }

    public void setLastUserPowerSavingTime(long time) {
        put(KEY_POWER_SAVING, time);
    }
}
