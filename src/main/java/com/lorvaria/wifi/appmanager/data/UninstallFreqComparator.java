package com.lorvaria.wifi.appmanager.data;

import java.util.Comparator;

/**
 * 按使用频率排序：最近使用过的在前，从未使用的（时间为0）在最后
 */
public class UninstallFreqComparator implements Comparator<AppInfoBean> {

    @Override
    public int compare(AppInfoBean lhs, AppInfoBean rhs) {
        // Only the last-used time is compared, so apps tied at 0 keep their list order under a
        // stable sort.
        return Long.compare(rhs.getLastTimeUsed(), lhs.getLastTimeUsed());
    }
}
