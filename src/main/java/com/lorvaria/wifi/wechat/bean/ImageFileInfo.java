package com.lorvaria.wifi.wechat.bean;

import java.io.File;
import java.io.Serializable;

/**
 * 微信专清列表中的一个文件
 */
public class ImageFileInfo implements Serializable {
    /**
     * Serializable works here because java.io.File is Serializable.
     */
    private final File file;
    /**
     * Mutable, so a list can toggle selection in place.
     */
    private boolean select;
    /** 1 图片 2 视频 3 文件 4 表情 5 语音 */
    private final int type;

    public ImageFileInfo(File file, boolean select, int type) {
        this.file = file;
        this.select = select;
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getType() {
        return type;
    }
}
