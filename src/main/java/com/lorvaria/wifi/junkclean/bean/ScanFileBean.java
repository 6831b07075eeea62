/*
 * Groups the results of one scan for a single junk type: a timestamp, the top-level entries shown
 * in the list, and a map from each top-level entry to the child entries shown when it is tapped.
 * The map is keyed by JunkCleanInfo, which compares by identity, so a lookup must use the same
 * instance that is stored in the item list.
 */
package com.lorvaria.wifi.junkclean.bean;

import com.lorvaria.wifi.junkclean.IJunkType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能描述：扫描到的文件结构
 *          一级目录结构为显示在页面上的结构，二级目录结构为点击第一级项目之后显示的子项目
 */
public class ScanFileBean {
    //时间戳
    private long mScanTime;
    //垃圾类型
    private IJunkType mJunkType;
    //一级项目目录
    private ArrayList<JunkCleanInfo> mItemList;
    //二级项目目录
    private HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> mSecondItemList;

    public long getScanTime() {
        return this.mScanTime;
    }

    public void setScanTime(long scanTime) {
        this.mScanTime = scanTime;
    }

    public IJunkType getJunkType() {
        return this.mJunkType;
    }

    public void setJunkType(IJunkType junkType) {
        this.mJunkType = junkType;
    }

    /**
     * Returns the stored list reference, and it is null until setItemList is called.
     */
    public ArrayList<JunkCleanInfo> getItemList() {
        return this.mItemList;
    }

    public void setItemList(ArrayList<JunkCleanInfo> itemList) {
        this.mItemList = itemList;
    }

    public HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> getSecondItemList() {
        return this.mSecondItemList;
    }

    public void setSecondItemList(HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondItemList) {
        this.mSecondItemList = secondItemList;
    }
}
