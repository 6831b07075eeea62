package com.lorvaria.wifi.duplicate;

/**
 * 重复照片组中的一张照片
 */
public class ImageHolder {
    private final String imagePath;
    private final long size;
    /**
     * Starts unselected; DuplicateAdapterManager.addSection selects all but a group's first photo.
     * Size is the file length in bytes.
     */
    private boolean selected;

    public ImageHolder(String imagePath, long size) {
        this.imagePath = imagePath;
        this.size = size;
    }

    public String getImagePath() {
        return imagePath;
    }

    public long getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
