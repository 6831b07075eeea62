package com.lorvaria.wifi.appmanager.data;

import java.util.Comparator;

/**
 * 按占用大小排序，大的在前
 */
public class UninstallCachesizeComparator implements Comparator<AppInfoBean> {

    @Override
    public int compare(AppInfoBean lhs, AppInfoBean rhs) {
        // The arguments are reversed so the largest app comes first. Apps not yet sized read 0 and
        // come last.
        return Long.compare(rhs.getAppSize(), lhs.getAppSize());
    }
}
