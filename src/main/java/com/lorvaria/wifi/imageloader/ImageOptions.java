package com.lorvaria.wifi.imageloader;

import android.graphics.drawable.Drawable;

/**
 * IImageLoader 的加载参数。
 */
public class ImageOptions {

    /**
     * Each ImageOptions owns one mutable Options, and callers fill its public fields directly.
     */
    private final Options mOptions = new Options();

    public Options getOptions() {
        return mOptions;
    }

    public static class Options {
        /** 图片地址（UniversalImageLoader 当作包名，显示该应用图标） */
        public String path;
        public Integer placeHolderResId;
        public Drawable placeHolderDrawable;
        public Integer errResId;
        public Drawable errDrawable;
        /**
         * Both caches default to on; set either to false to skip it for this load.
         */
        public boolean memoryCache = true;
        public boolean diskCache = true;
        /**
         * When null, no target size is given.
         */
        public ImageSize imageSize;
    }

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
