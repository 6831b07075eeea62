/*
 * Lists running apps before Android 7.0 by reading /proc, where each numeric directory is a pid.
 * Each pid is wrapped in AndroidAppProcess, converted to a process entry and merged by package
 * through the base class, with the listener told after each full batch. Liveness is judged by
 * whether any stored pid still has a /proc directory.
 */
package com.lorvaria.wifi.boost.strategy;

import android.content.Context;

import com.lorvaria.wifi.boost.data.BoostAppInfo;
import com.lorvaria.wifi.boost.data.BoostDataParser;
import com.lorvaria.wifi.boost.data.BoostProcessInfo;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.util.ArrayList;

/**
 * 7.0以下手机加速运行时策略类
 */

public class BelowAndroidNRunningStrategy extends BaseBoostRunningStrategy {

    public BelowAndroidNRunningStrategy(Context context) {
        super(context);
    }

    /**
     * 加载正在运行的app进程数据
     */
    @Override
    public ArrayList<BoostAppInfo> loadRunningAppInfos(int batchSize, OnBatchLoadListener listener) {
        // Returns the merged list. That same object is the one handed to every onBatchLoad call
        // during the scan.
        ArrayList<BoostAppInfo> boostAppInfoList = new ArrayList<>();
        final File procDir = new File("/proc");
        final File[] procFiles = procDir.listFiles();
        int batchCount = 0;
        for (final File file : procFiles) {
            if (file.isDirectory()) {
                try {
                    // Names such as "self" or "net" make parseInt throw, and the catch below skips
                    // them, so only pid directories go further.
                    int pid = Integer.parseInt(file.getName());
                    //拿到进程对象
                    AndroidAppProcess androidAppProcess = new AndroidAppProcess(pid);
                    // Any exception while reading or converting one process is printed, and that
                    // pid is skipped.
                    BoostProcessInfo boostProcess = BoostDataParser.createBoostProcessInfoFromAndroidAppProcess(mContext, androidAppProcess);
                    if (boostProcess != null) {
                        super.combineProcessToApp(boostProcess, boostAppInfoList);
                        batchCount++;
                    }
                    // The listener fires each time batchSize more processes have merged. Leftovers
                    // after the last full batch are only in the return value.
                    if (batchSize > 0 && batchCount >= batchSize) {
                        batchCount = 0;
                        if (listener != null) {
                            listener.onBatchLoad(boostAppInfoList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return boostAppInfoList;
    }

    /**
     * Checks only the pids stored on the app, not its package name. It returns true as soon as one
     * /proc/<pid> directory exists, and false for a null app or an empty process list.
     */
    @Override
    public boolean checkAppRunning(BoostAppInfo boostAppInfo) {
        if (boostAppInfo == null) {
            return false;
        }
        ArrayList<BoostProcessInfo> boostProcessInfoList = boostAppInfo.getBoostProcessInfos();
        if (boostProcessInfoList == null || boostProcessInfoList.isEmpty()) {
            return false;
        }
        for (BoostProcessInfo item : boostProcessInfoList) {
            File procFile = new File("/proc/" + item.getPid());
            if (procFile.exists()) {
                return true;
            }
        }
        return false;
    }
}
