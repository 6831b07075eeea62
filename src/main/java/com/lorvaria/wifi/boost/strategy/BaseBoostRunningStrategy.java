/*
 * Shared base for the running-app strategies. It holds an application context and merges
 * individual process entries into per-package app entries, which subclasses do by calling
 * combineProcessToApp for each process they find.
 */
package com.lorvaria.wifi.boost.strategy;

import android.content.Context;

import com.lorvaria.wifi.boost.data.BoostAppInfo;
import com.lorvaria.wifi.boost.data.BoostDataParser;
import com.lorvaria.wifi.boost.data.BoostProcessInfo;

import java.util.ArrayList;

/**
 * 加速运行时搜索策略基类
 */

public abstract class BaseBoostRunningStrategy implements IBoostRunningStrategy {
    protected Context mContext;

    public BaseBoostRunningStrategy(Context context) {
        // Keeps the application context instead of the one passed in, so the strategy does not
        // hold a shorter-lived context.
        mContext = context.getApplicationContext();
    }

    /**
     * 进程组装成app集合
     */
    protected void combineProcessToApp(BoostProcessInfo boostProcessInfo, ArrayList<BoostAppInfo> boostAppInfoList) {
        // If the first app with an equal package is found, the process is appended to that app and
        // its size is added to the app's memory. Otherwise a new app is built from the process,
        // unless the package is this app's own. For example, processes of one package sized 10 and
        // 20 end up as a single app of size 30 holding two processes.
        if (boostProcessInfo == null || boostAppInfoList == null) {
            return;
        }

        boolean isInApp = false;
        for (BoostAppInfo app : boostAppInfoList) {
            String appPackage = app.getPackageName();
            String processPackage = boostProcessInfo.getPackageName();
            if (appPackage != null) {
                if (appPackage.equals(processPackage)) {
                    ArrayList<BoostProcessInfo> boostProcessList = app.getBoostProcessInfos();
                    if (boostProcessList == null) {
                        boostProcessList = new ArrayList<>();
                    }
                    boostProcessList.add(boostProcessInfo);
                    app.setBoostProcessInfos(boostProcessList);
                    app.setMemorySize(app.getMemorySize() + boostProcessInfo.getMemorySize());
                    isInApp = true;
                    break;
                }
            }
        }
        if (!isInApp) {
            BoostAppInfo boostApp = BoostDataParser.createBoostAppInfoByBoostProcessInfo(boostProcessInfo);
            if (boostApp != null && !boostApp.getPackageName().equals(mContext.getPackageName())){//排除本应用自身
                boostAppInfoList.add(boostApp);
            }
        }
    }
}
