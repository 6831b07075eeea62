package com.lorvaria.wifi.imageloader;

/**
 * 全局唯一的 IImageLoader（基于 Universal Image Loader）。
 */
public class ImageLoaderSingleton {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final ImageLoaderSingleton INSTANCE = new ImageLoaderSingleton();

    /**
     * Every caller shares this one UniversalImageLoader instance.
     */
    private final IImageLoader mImageLoader = new UniversalImageLoader();

    private ImageLoaderSingleton() {
    }

    public static ImageLoaderSingleton getInstance() {
        return INSTANCE;
    }

    public IImageLoader getImageLoader() {
        return mImageLoader;
    }
}
