package com.lorvaria.wifi.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorvaria.wifi.main.WifiApplication;
import com.lorvaria.wifi.main.home.bean.HomeDataBean;
import com.lorvaria.wifi.main.task.bean.CoinRewardResult;

import java.util.Random;

/**
 * 跨页面共享的设置：小工具上的垃圾数、内存占用百分比（存在 SharedPreferences），以及服务器下发的
 * 配置（加速任务、任务奖励、首次清理路径，只在内存里）。
 */
public class CommonSettingConfig {

    private static final String PREF_NAME = "common_setting_config";
    private static final String KEY_JUNK_CLEAN_NUM = "junk_clean_num";
    private static final String KEY_USE_PERCENTAGE = "use_percentage";
    /** 加速后这段时间内保持加速后的百分比 */
    private static final long BOOSTED_KEEP_TIME = 3 * 60 * 1000L;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile CommonSettingConfig sInstance;

    private boolean mIsNewUserDialogShowing;
    private HomeDataBean.PhoneSpeedTask mPhoneSpeedTask;
    private CoinRewardResult mTaskRewardResult;
    private int mFirstCleanPathType = 1;

    private CommonSettingConfig() {
    }

    public static CommonSettingConfig getInstance() {
        if (sInstance == null) {
            synchronized (CommonSettingConfig.class) {
                if (sInstance == null) {
                    sInstance = new CommonSettingConfig();
                }
            }
        }
        return sInstance;
    }

    private SharedPreferences sp() {
        return WifiApplication.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setIsNewUserDialogShowing(boolean showing) {
        mIsNewUserDialogShowing = showing;
    }

    public double getJunkCleanNum() {
        // The double is stored as its raw long bits because SharedPreferences has no double type;
        // the default is the bits of 0.0.
        return Double.longBitsToDouble(sp().getLong(KEY_JUNK_CLEAN_NUM, Double.doubleToLongBits(0)));
    }

    public void setJunkCleanNum(double junkCleanNum) {
        sp().edit().putLong(KEY_JUNK_CLEAN_NUM, Double.doubleToLongBits(junkCleanNum)).apply();
    }

    public int getUsePercentage() {
        // -1 means nothing has been stored yet, so the first read measures memory and saves the
        // result.
        int value = sp().getInt(KEY_USE_PERCENTAGE, -1);
        if (value < 0) {
            value = readMemoryUsePercentage();
            sp().edit().putInt(KEY_USE_PERCENTAGE, value).apply();
        }
        return value;
    }

    /** 刷新为当前真实内存占用；刚加速过时保留加速后的值 */
    public void autoUpdateUsePercentage() {
        // Within 3 minutes of the last boost, a stored value is kept, so the lowered figure is not
        // replaced by a fresh reading. With nothing stored, it measures anyway.
        if (System.currentTimeMillis() - PreferenceUtil.getBoostPreCleanTime() < BOOSTED_KEEP_TIME
                && sp().contains(KEY_USE_PERCENTAGE)) {
            return;
        }
        sp().edit().putInt(KEY_USE_PERCENTAGE, readMemoryUsePercentage()).apply();
    }

    /** 加速之后：占用降到当前值以下 5~15 个百分点 */
    public void autoUpdateBellowUsePercentage() {
        // nextInt(11) gives 0 to 10, so the drop is 5 to 15 points. For example, a reading of 62
        // gives 47 to 57, and the result is floored at 10.
        int value = readMemoryUsePercentage() - 5 - new Random().nextInt(11);
        sp().edit().putInt(KEY_USE_PERCENTAGE, Math.max(value, 10)).apply();
    }

    private int readMemoryUsePercentage() {
        ActivityManager am = (ActivityManager) WifiApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (am != null) {
            // Without an ActivityManager, info stays zeroed and the totalMem check below returns
            // 0.
            am.getMemoryInfo(info);
        }
        if (info.totalMem <= 0) {
            return 0;
        }
        // Multiplying before dividing keeps the long arithmetic exact. For example, 4 GB total
        // with 1 GB available gives 75.
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    public HomeDataBean.PhoneSpeedTask getPhoneSpeedTask() {
        return mPhoneSpeedTask;
    }

    public void setPhoneSpeedTask(HomeDataBean.PhoneSpeedTask phoneSpeedTask) {
        mPhoneSpeedTask = phoneSpeedTask;
    }

    public CoinRewardResult getTaskRewardResult() {
        return mTaskRewardResult;
    }

    public void setTaskRewardResult(CoinRewardResult taskRewardResult) {
        mTaskRewardResult = taskRewardResult;
    }

    /** 首次清理的展示路径（服务器配置）：1 默认，2 直接信息流广告，4 直接结果 */
    public int getFirstCleanPathType() {
        return mFirstCleanPathType;
    }

    public void setFirstCleanPathType(int type) {
        mFirstCleanPathType = type;
    }
}
