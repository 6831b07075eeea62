/*
 * Orders BoostAppInfo entries with recommended-whitelist apps after all others, and by descending
 * memory size within each group.
 */
package com.lorvaria.wifi.boost.data;

import java.util.Comparator;

/**
 * <p>
 * BoostMemorySizeComparator
 * </p>
 * 内存排序器
 */
public class BoostMemorySizeComparator implements Comparator<BoostAppInfo> {

    @Override
    public int compare(BoostAppInfo lhs, BoostAppInfo rhs) {
        if (lhs.isRecWhite() == rhs.isRecWhite()) {
            return Long.compare(rhs.getMemorySize(), lhs.getMemorySize());
        } else {
            return lhs.isRecWhite() ? 1 : -1;
        }
    }

}
