package com.lorvaria.wifi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvaria.wifi.main.WifiApplication;

import java.util.Random;

/**
 * 首页各卡片的"加速后"状态：上次加速的时间和清理的应用数、上次降温，以及由它们推出的、
 * 随时间减少的已释放内存。
 */
public class VBoostUtils {

    private static final String SP_NAME = "vboost_sp";
    /** 加速或降温后，这段时间内卡片显示完成状态 */
    private static final long BOOST_INTERVAL = 3 * 60 * 1000;
    /** 加速释放的内存在这段时间里逐渐回落到 0 */
    private static final long CLEAN_MEMORY_KEEP_TIME = 30 * 60 * 1000;
    private static final long MB = 1024 * 1024;

    private static long sUsedMemory;
    private static float sCleanMemory;

    private static SharedPreferences sp() {
        return WifiApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** num 个应用各自的内存大小（字节），30MB~150MB 之间随机 */
    public static float[] getRamdomCleanSizeNoInit(int num) {
        Random random = new Random();
        float[] sizes = new float[Math.max(num, 0)];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = (30 + random.nextInt(121)) * MB;
        }
        return sizes;
    }

    public static void setCleanAppNum(int num) {
        sp().edit().putInt("clean_app_num", num).apply();
    }

    /** 记录加速时间 */
    public static void updatePreTime(long time) {
        sp().edit().putLong("pre_time", time).apply();
    }

    public static boolean isCanBoost() {
        return System.currentTimeMillis() - sp().getLong("pre_time", 0) > BOOST_INTERVAL;
    }

    /** 记录降温后的温度和降温时间 */
    public static void setCoolNum(float temp) {
        sp().edit().putFloat("cool_num", temp).putLong("cool_time", System.currentTimeMillis()).apply();
    }

    public static boolean isCanBoostCPU() {
        return System.currentTimeMillis() - sp().getLong("cool_time", 0) > BOOST_INTERVAL;
    }

    public static void setUsedMemory(long usedMemory) {
        sUsedMemory = usedMemory;
    }

    /**
     * 按当前已用内存算出上次加速仍算作释放的内存：每个清理的应用算已用内存的 2%（最多 10 个），
     * 在 CLEAN_MEMORY_KEEP_TIME 内线性回落到 0。
     */
    public static void startRun() {
        long passed = System.currentTimeMillis() - sp().getLong("pre_time", 0);
        if (passed < 0 || passed >= CLEAN_MEMORY_KEEP_TIME) {
            sCleanMemory = 0;
            return;
        }
        int apps = Math.min(sp().getInt("clean_app_num", 0), 10);
        sCleanMemory = sUsedMemory * apps * 0.02f * (1 - passed / (float) CLEAN_MEMORY_KEEP_TIME);
    }

    public static float getCleanMemory() {
        return sCleanMemory;
    }

    /** 清理掉的重复相片数 */
    public static int getPhotoNum() {
        return sp().getInt("photo_num", 0);
    }

    public static void setPhotoNum(int num) {
        sp().edit().putInt("photo_num", num).apply();
    }
}
