package com.lorvaria.wifi.appmanager.data;

import com.lorvaria.wifi.utils.FileUtil;

/**
 * 已安装应用的信息：包信息来自PackageManager，id、白名单和通知监听标记来自appinfo表，
 * 大小、垃圾和使用时间由AppManager加载后填入。
 */
public class AppInfoBean {

    private long id;
    private String appName;
    private String packageName;
    private long versionCode;
    private String versionName;
    private boolean systemApp;
    private long firstInstallTime;
    private long lastUpdateTime;
    private boolean inWhiteList;
    private long inWhiteListUpdateTime;
    /**
     * This defaults to true, like the table default need_listen_notification = 1. A bean built
     * from PackageManager therefore listens until a row says otherwise.
     */
    private boolean needListenNotification = true;
    private long appSize;
    private String appSizeString;
    /** {数字, 单位}，大小加载前为null */
    private String[] appSizeStrings;
    private long junkSize;
    /** 0 表示从未使用 */
    private long lastTimeUsed;
    private boolean recentApp;
    private boolean select;
    /**
     * sortLetters is only stored here and is never derived from appName in this class.
     */
    private String sortLetters;

    /**
     * 用新读取的包信息覆盖本对象，保留id、白名单和通知监听标记
     */
    public void copyWithoutIdAndWhiteList(AppInfoBean src) {
        appName = src.appName;
        packageName = src.packageName;
        versionCode = src.versionCode;
        versionName = src.versionName;
        systemApp = src.systemApp;
        firstInstallTime = src.firstInstallTime;
        lastUpdateTime = src.lastUpdateTime;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public long getVersionCode() { return versionCode; }
    public void setVersionCode(long versionCode) { this.versionCode = versionCode; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public boolean isSystemApp() { return systemApp; }
    public void setSystemApp(boolean systemApp) { this.systemApp = systemApp; }
    public long getFirstInstallTime() { return firstInstallTime; }
    public void setFirstInstallTime(long firstInstallTime) { this.firstInstallTime = firstInstallTime; }
    public long getLastUpdateTime() { return lastUpdateTime; }
    public void setLastUpdateTime(long lastUpdateTime) { this.lastUpdateTime = lastUpdateTime; }
    public boolean isInWhiteList() { return inWhiteList; }
    public void setInWhiteList(boolean inWhiteList) { this.inWhiteList = inWhiteList; }
    public long getInWhiteListUpdateTime() { return inWhiteListUpdateTime; }
    public void setInWhiteListUpdateTime(long time) { this.inWhiteListUpdateTime = time; }
    public boolean isNeedListenNotification() { return needListenNotification; }
    public void setNeedListenNotification(boolean needListen) { this.needListenNotification = needListen; }

    public long getAppSize() { return appSize; }

    /**
     * The two display strings are recomputed on every call. Until this runs they are null, and
     * appSize is 0, so unsized apps sort last by size.
     */
    public void setAppSize(long appSize) {
        this.appSize = appSize;
        appSizeString = FileUtil.computeFileSize(appSize);
        appSizeStrings = FileUtil.computeFileSizeAndUnit(appSize);
    }

    public String getAppSizeString() { return appSizeString; }
    public String[] getAppSizeStrings() { return appSizeStrings; }
    public long getJunkSize() { return junkSize; }
    public void setJunkSize(long junkSize) { this.junkSize = junkSize; }
    public long getLastTimeUsed() { return lastTimeUsed; }
    public void setLastTimeUsed(long lastTimeUsed) { this.lastTimeUsed = lastTimeUsed; }
    public boolean isRecentApp() { return recentApp; }
    public void setRecentApp(boolean recentApp) { this.recentApp = recentApp; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
    public String getSortLetters() { return sortLetters; }
    public void setSortLetters(String sortLetters) { this.sortLetters = sortLetters; }
}
