package com.lorvaria.wifi.appmanager.data;

/**
 * 今日使用时长统计中的一个应用
 */
public class AppUsageDataBean {

    private String appName;
    private String packageName;
    /**
     * Both times are only stored here. Their units and starting point come from whoever fills the
     * bean.
     */
    private long lastUsageTime;
    private long totalUsageTime;

    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public long getLastUsageTime() { return lastUsageTime; }
    public void setLastUsageTime(long lastUsageTime) { this.lastUsageTime = lastUsageTime; }
    public long getTotalUsageTime() { return totalUsageTime; }
    public void setTotalUsageTime(long totalUsageTime) { this.totalUsageTime = totalUsageTime; }
}
