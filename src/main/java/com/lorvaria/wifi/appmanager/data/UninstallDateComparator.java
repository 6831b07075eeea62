package com.lorvaria.wifi.appmanager.data;

import java.util.Comparator;

/**
 * 按安装日期排序，最近安装的在前
 */
public class UninstallDateComparator implements Comparator<AppInfoBean> {

    @Override
    public int compare(AppInfoBean lhs, AppInfoBean rhs) {
        // The arguments are reversed so the latest firstInstallTime comes first.
        return Long.compare(rhs.getFirstInstallTime(), lhs.getFirstInstallTime());
    }
}
