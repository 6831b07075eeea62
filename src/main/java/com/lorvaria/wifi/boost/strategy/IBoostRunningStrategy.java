/*
 * Contract for strategies that list running apps and report whether a given app is still running.
 * The listener receives the list as it grows during loading.
 */
package com.lorvaria.wifi.boost.strategy;

import com.lorvaria.wifi.boost.data.BoostAppInfo;

import java.util.ArrayList;

/**
 * 加速运行时搜索策略接口
 */

public interface IBoostRunningStrategy {
    interface OnBatchLoadListener {
        void onBatchLoad(ArrayList<BoostAppInfo> boostAppInfoList);
    }

    /**
     * 查找正在运行的app
     *
     * @param batchSize 每批数量，累计达到该数量时回调给界面做个刷新动作，小于等于0时不回调
     * @param listener  回调器
     * @return 返回全部查找到的手机中正在运行的app集合
     */
    ArrayList<BoostAppInfo> loadRunningAppInfos(int batchSize, OnBatchLoadListener listener);

    /**
     * 查找本app相关的app，用于检测是否被一键加速app
     */
    boolean checkAppRunning(BoostAppInfo boostAppInfo);
}
