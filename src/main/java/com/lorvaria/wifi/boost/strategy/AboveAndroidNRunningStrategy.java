/*
 * Builds the list of apps to boost on Android 7.0 and later, merged per package through the base
 * class. From API 23 on, it takes installed non-system apps from AppManager and keeps only
 * packages reported inactive in the last 8 seconds when usage access is granted. It then caps how
 * many it takes at a random count and gives each app a randomly generated memory size. Below API
 * 23 it builds entries from running services instead. Both paths notify the listener each time
 * batchSize more processes have been merged, and checkAppRunning scans running services for the
 * package name.
 */
package com.lorvaria.wifi.boost.strategy;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.boost.data.BoostAppInfo;
import com.lorvaria.wifi.boost.data.BoostDataParser;
import com.lorvaria.wifi.boost.data.BoostProcessInfo;
import com.lorvaria.wifi.utils.PermissionUtil;
import com.lorvaria.wifi.utils.VBoostUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 7.0及以上手机加速运行时策略类
 */

public class AboveAndroidNRunningStrategy extends BaseBoostRunningStrategy {

    public AboveAndroidNRunningStrategy(Context context) {
        super(context);
    }

    /**
     * Returns null, not an empty list, when the app or service source is null or empty. The same
     * list object is passed to every onBatchLoad call and is finally returned, so listeners see it
     * keep growing.
     */
    @Override
    public ArrayList<BoostAppInfo> loadRunningAppInfos(int batchSize, OnBatchLoadListener listener) {
        ArrayList<BoostAppInfo> boostAppInfoList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断android6.0以上，使用AppManager获取运行中的应用

            AppManager appManager = AppManager.getInstance(mContext);
            ArrayList<AppInfoBean> appList = appManager.loadInstallAppInThread(false, false, false, true);
            // An empty result here returns null before any usage data is queried.
            if (appList == null || appList.isEmpty()) {
                return null;
            }
            int batchCount = 0;
            //记录处于非活跃状态的应用
            HashMap<String, String> appInactiveMap = new HashMap<>();
            //只统计最近8秒内的使用记录
            if (PermissionUtil.checkUsagePermission(mContext)) {
                // Without usage access the map stays empty, and the filter below is then skipped,
                // so every non-system app qualifies.
                UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
                final long MILS_OF_8 = 8000;
                long now = System.currentTimeMillis();
                // Only packages that appear in stats for the last 8000 ms and that isAppInactive
                // reports as inactive go into the map.
                List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - MILS_OF_8, now);
                if (usageStatsList != null) {
                    for (UsageStats usageStats : usageStatsList) {
                        if (usageStatsManager.isAppInactive(usageStats.getPackageName())) {
                            appInactiveMap.put(usageStats.getPackageName(), usageStats.getPackageName());
                        }
                    }
                }
            }

            //假数据
            int size = appList.size();
            Random random = new Random();
            // The cap depends on how many apps were loaded. For example, 25 apps give 2 to 5, 60
            // apps give 4 to 11, and 150 apps give 6 to 17, from nextInt(n) plus an offset.
            if (size < 30) {
                size = random.nextInt(4) + 2;
            } else if (size < 100) {
                size = random.nextInt(8) + 4;
            } else {
                size = random.nextInt(12) + 6;
            }

            // The sizes are indexed below by appCount - 1, and the cap check keeps that index
            // between 0 and size - 1.
            float[] randomCleanSize = VBoostUtils.getRamdomCleanSizeNoInit(size);
            int appCount = 0;
            for (AppInfoBean app : appList) {
                if (app == null) {
                    continue;
                }
                if (app.isSystemApp()) {
                    continue;
                }

                // The inactive filter only applies when at least one inactive package was found.
                if(!appInactiveMap.isEmpty()){
                    if (!appInactiveMap.containsKey(app.getPackageName())) {
                        continue;
                    }
                }

                // Every app that passes the filters counts toward the cap, including one whose
                // process info comes back null or throws. Such an app still uses up a slot.
                appCount++;
                if (appCount > size) {
                    break;
                }

                try {
                    BoostProcessInfo boostProcess = BoostDataParser.createBoostProcessInfoFromAppInfoBean(mContext, app);
                    if (boostProcess != null) {
                        // The random value is truncated to a long and becomes this process's
                        // memory size before the merge adds it to the app total.
                        float memSize = randomCleanSize[appCount - 1];
                        boostProcess.setMemorySize((long) memSize);
                        super.combineProcessToApp(boostProcess, boostAppInfoList);
                        batchCount++;
                    }
                    // With batchSize 3, the listener fires after the 3rd, 6th and later merged
                    // processes. Processes after the last full batch reach the caller only through
                    // the return value.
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


        } else {
            //低于6.0的手机，使用ActivityManager获取运行中的service进程

            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service without a limit.
            List<ActivityManager.RunningServiceInfo> mainTask = am.getRunningServices(Integer.MAX_VALUE);

            if (mainTask == null || mainTask.isEmpty()) {
                return null;
            }
            int batchCount = 0;
            for (ActivityManager.RunningServiceInfo task : mainTask) {
                try {
                    BoostProcessInfo boostProcess = BoostDataParser.createBoostProcessInfoFromRunningServiceInfo(mContext, task);
                    if (boostProcess != null) {
                        super.combineProcessToApp(boostProcess, boostAppInfoList);
                        batchCount++;
                    }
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
     * Matches by package name only, returning true at the first running service whose package
     * equals the app's. The stored process pids are not consulted.
     */
    @Override
    public boolean checkAppRunning(BoostAppInfo boostAppInfo) {
        if (mContext == null) {
            return false;
        }
        //利用ActivityManager获取服务列表
        //如果包名等于传入包名存在于列表则表示进程还存在
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);


        List<ActivityManager.RunningServiceInfo> mainTask = am.getRunningServices(Integer.MAX_VALUE);

        if (mainTask == null || mainTask.isEmpty()) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : mainTask) {
            if (info.service != null && info.service.getPackageName() != null) {
                String packageName = info.service.getPackageName();
                if (packageName.equals(boostAppInfo.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

}
