package com.lorvaria.wifi.bean;

/**
 * 一个应用的存储占用（字节）。
 */
public class CleanerPackageStats {
    public String packageName;
    /**
     * Unset sizes are 0, so an unmeasured package reads as using nothing.
     */
    public long cacheSize;
    public long codeSize;
    public long dataSize;
}
