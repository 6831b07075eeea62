/*
 * Holds one junk entry found by a scan as a plain mutable record: its type, name, icon, file size,
 * advice text, package name, path and network icon. It also holds flags for whether the entry is
 * chosen, finished scanning, expanded or a system item. Each field has its own getter and setter
 * that store the value as given, with no checks. It keeps Object's identity-based equals and
 * hashCode, so two entries with equal fields are still different map keys.
 */
package com.lorvaria.wifi.junkclean.bean;

import com.lorvaria.wifi.junkclean.IJunkType;

import java.io.Serializable;

/**
 * 功能描述：垃圾信息实体类
 */
public class JunkCleanInfo implements Serializable {
    /**
     * This field is not transient, so serializing an instance throws NotSerializableException if
     * the stored IJunkType object is not itself Serializable.
     */
    private IJunkType mType;
    private String mName;
    private int mIcon;
    private long mFileSize;
    private String mAdvice;
    /**
     * Java starts this flag as false until setIsChoosed is called; the class keeps no link between
     * it and the expand or scan-finish flags.
     */
    private boolean mIsChoosed;
    /**
     * Stays false until setIsScanFinish(true) is called, and mIsSystem below defaults to false in
     * the same way.
     */
    private boolean mIsScanFinish = false;
    private String mPackageName;
    private String mPath;
    private boolean mIsExpand;
    private boolean mIsSystem = false;
    private String mNetIcon;

    public IJunkType getType() {
        return this.mType;
    }

    public void setType(IJunkType type) {
        this.mType = type;
    }

    public String getName() {
        return this.mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getIcon() {
        return this.mIcon;
    }

    public void setIcon(int icon) {
        this.mIcon = icon;
    }

    public long getFileSize() {
        return this.mFileSize;
    }

    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    public String getAdvice() {
        return this.mAdvice;
    }

    public void setAdvice(String advice) {
        this.mAdvice = advice;
    }

    public boolean isChoosed() {
        return this.mIsChoosed;
    }

    public void setIsChoosed(boolean isChoosed) {
        this.mIsChoosed = isChoosed;
    }

    public boolean isScanFinish() {
        return this.mIsScanFinish;
    }

    public void setIsScanFinish(boolean isScanFinish) {
        this.mIsScanFinish = isScanFinish;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public boolean isExpand() {
        return mIsExpand;
    }

    public void setIsExpand(boolean isExpand) {
        this.mIsExpand = isExpand;
    }

    public boolean isSystem() {
        return mIsSystem;
    }

    public void setIsSystem(boolean isSyetem) {
        this.mIsSystem = isSyetem;
    }

    public String getNetIcon() {
        return mNetIcon;
    }

    public void setNetIcon(String netIcon) {
        this.mNetIcon = netIcon;
    }
}
