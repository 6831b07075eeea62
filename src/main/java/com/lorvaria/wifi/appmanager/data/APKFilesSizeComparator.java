package com.lorvaria.wifi.appmanager.data;

import java.util.Comparator;

/**
 * 安装包按文件大小排序，大的在前
 */
public class APKFilesSizeComparator implements Comparator<APKFileInfo> {

    @Override
    public int compare(APKFileInfo lhs, APKFileInfo rhs) {
        // The arguments are reversed so the largest file comes first. Long.compare avoids the
        // overflow that subtracting sizes could cause.
        return Long.compare(rhs.getSize(), lhs.getSize());
    }
}
