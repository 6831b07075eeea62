package com.lorvaria.wifi.appmanager.data;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.content.Context;

/**
 * 一个应用的最近使用记录：Android 5.0以上来自UsageStats，以下来自最近任务（只知道最近用过）
 */
public class AppUsageInfo {

    private final String packageName;
    private final long lastTimeUsed;

    public AppUsageInfo(Context context, UsageStats usageStats) {
        packageName = usageStats.getPackageName();
        lastTimeUsed = usageStats.getLastTimeUsed();
    }

    public AppUsageInfo(Context context, ActivityManager.RecentTaskInfo taskInfo) {
        // The base intent may have no component, so the package name can be null and callers must
        // allow it.
        packageName = taskInfo.baseIntent.getComponent() != null ? taskInfo.baseIntent.getComponent().getPackageName() : null;
        // Recent tasks carry no time, so these entries sort with never-used apps under
        // UninstallFreqComparator.
        lastTimeUsed = 0;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getLastTimeUsed() {
        return lastTimeUsed;
    }
}
