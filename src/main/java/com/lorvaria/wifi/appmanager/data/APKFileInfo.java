package com.lorvaria.wifi.appmanager.data;

import com.lorvaria.wifi.utils.FileUtil;

/**
 * sdcard上的一个.apk文件；无法解析的安装包只有路径、大小和修改时间，名称、版本和包名为null。
 */
public class APKFileInfo {

    /**
     * sizeString and sizeStrings are set only in setSize, so they always match size. Both stay
     * null until setSize is called.
     */
    private String path;
    private String packageName;
    private String appName;
    private String versionName;
    private long versionCode;
    private long size;
    private String sizeString;
    private String[] sizeStrings;
    private long lastModifiedTime;
    /**
     * install and installVersionCode are filled only by createAPKFileInfoFromPath(Context,
     * String), and only when the package name could be read.
     */
    private boolean install;
    /**
     * installVersionCode is an int, while versionCode is a long.
     */
    private int installVersionCode;
    private boolean select;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public long getVersionCode() { return versionCode; }
    public void setVersionCode(long versionCode) { this.versionCode = versionCode; }
    public long getSize() { return size; }

    /**
     * Both display strings are recomputed here on every call, so size must not be changed any
     * other way.
     */
    public void setSize(long size) {
        this.size = size;
        sizeString = FileUtil.computeFileSize(size);
        sizeStrings = FileUtil.computeFileSizeAndUnit(size);
    }

    public String getSizeString() { return sizeString; }
    /** {数字, 单位}，未设置大小时为null */
    public String[] getSizeStrings() { return sizeStrings; }
    public long getLastModifiedTime() { return lastModifiedTime; }
    public void setLastModifiedTime(long time) { this.lastModifiedTime = time; }
    public boolean isInstall() { return install; }
    public void setInstall(boolean install) { this.install = install; }
    public int getInstallVersionCode() { return installVersionCode; }
    public void setInstallVersionCode(int installVersionCode) { this.installVersionCode = installVersionCode; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
}
