/*
 * Orders BoostAppInfo entries with non-system apps before system apps, and by descending memory
 * size within each group.
 */
package com.lorvaria.wifi.boost.data;

import java.util.Comparator;

/**
 * <p>
 * CPUMemorySizeComparator
 * </p>
 * CPU排序器
 */
public class CPUMemorySizeComparator implements Comparator<BoostAppInfo> {

    @Override
    public int compare(BoostAppInfo lhs, BoostAppInfo rhs) {
        // XOR is false when both flags are equal, so only same-kind pairs are compared by memory.
        if (!(lhs.isSystemApp() ^ rhs.isSystemApp())) {
            return Long.compare(rhs.getMemorySize(), lhs.getMemorySize());

        } else {
            return lhs.isSystemApp() ? 1 : -1;
        }
    }

}
