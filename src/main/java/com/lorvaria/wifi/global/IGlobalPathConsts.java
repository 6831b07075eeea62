package com.lorvaria.wifi.global;

import android.os.Environment;

/**
 * 全局路径常量。
 */
public interface IGlobalPathConsts {

    /** 外部存储根目录 */
    String PATH_SDCARD = Environment.getExternalStorageDirectory().getPath();
}
