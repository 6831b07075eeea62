/*
 * Lists the kinds of junk a clean can report, each with a fixed index from 100 to 600, in steps of
 * 100, that getIndex returns.
 */
package com.lorvaria.wifi.junkclean;

/**
 * 可清理文件的类型
 */
public enum IJunkType {
    /** 缓存文件 */
     CACHE(100),
    /** 残留文件 */
     RESIDUAL_FILE(200),
    /** 广告文件 */
     AD_JUNK(300),
    /** APK文件 */
     APK_FILE(400),
    /** 手机内存的占用情况 */
     MEMORY(500),
    /** 大文件 */
     BIG_FILE(600);

    /**  编号 */
    private int mIndex;

    IJunkType(int index) {
        this.mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }
}
