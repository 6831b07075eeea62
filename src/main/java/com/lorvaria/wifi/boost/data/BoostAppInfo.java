/*
 * Per-app record for the boost list. It holds a display name, a system flag, a memory size in
 * bytes with two cached text forms, selection and recommended-whitelist flags, and the list of
 * BoostProcessInfo entries behind the app. The package name is derived from the stored PackageInfo
 * rather than kept as its own field.
 */
package com.lorvaria.wifi.boost.data;

import android.content.pm.PackageInfo;

import com.lorvaria.wifi.utils.FileUtil;

import java.util.ArrayList;

/**
 *
 * <p>
 * BoostAppInfo
 * </p>
 */
public class BoostAppInfo {

    private String appName;
    private boolean isSystemApp;
    private long memorySize;
    private String memorySizeString;
    private String[] memorySizeStrings;
    private PackageInfo packageInfo;
    private boolean isSelect;
    private boolean isRecWhite;

    /**
     * Null until setBoostProcessInfos is called. The list is stored by reference, so later changes
     * the caller makes to it are visible here.
     */
    private ArrayList<BoostProcessInfo> boostProcessInfos;

    public BoostAppInfo() {

    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public void setSystemApp(boolean isSystemApp) {
        this.isSystemApp = isSystemApp;
    }

    public long getMemorySize() {
        return memorySize;
    }

    /**
     * This is the only setter that keeps memorySize, memorySizeString and memorySizeStrings in
     * step. setMemorySizeString replaces just the single string and leaves the other two fields as
     * they were.
     */
    public void setMemorySize(long memorySize) {
        this.memorySize = memorySize;
        memorySizeString = FileUtil.computeFileSize(memorySize);
        // Produces the split value/unit form that getMemorySizeStrings returns; the single-string
        // form is computed on the line above.
        memorySizeStrings =  FileUtil.computeFileSizeAndUnit(memorySize, 1);
    }

    public String[] getMemorySizeStrings(){
        return memorySizeStrings;
    }

    public String getMemorySizeString() {
        return memorySizeString;
    }

    public void setMemorySizeString(String memorySizeString) {
        this.memorySizeString = memorySizeString;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    /**
     * Returns "" instead of null when no PackageInfo is set or its packageName is null, so callers
     * can compare or concatenate without a null check.
     */
    public String getPackageName() {
        String packageName = packageInfo != null ? packageInfo.packageName : null;
        return packageName == null ? "" : packageName;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public ArrayList<BoostProcessInfo> getBoostProcessInfos() {
        return boostProcessInfos;
    }

    public void setBoostProcessInfos(ArrayList<BoostProcessInfo> boostProcessInfos) {
        this.boostProcessInfos = boostProcessInfos;
    }

    /**
     * 推荐白名单
     */
    public boolean isRecWhite() {
        return isRecWhite;
    }

    /**
     * 设置推荐白名单
     */
    public void setRecWhite(boolean recWhite) {
        isRecWhite = recWhite;
    }
}
