package com.lorvaria.wifi.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * 存储容量。
 */
public class RomRamUtils {

    private RomRamUtils() {
    }

    /** 内部存储（data 分区）总字节数 */
    public static long getTotalRom() {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
