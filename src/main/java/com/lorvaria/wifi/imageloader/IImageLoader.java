package com.lorvaria.wifi.imageloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载接口。
 */
public interface IImageLoader {

    /**
     * Implementations load into imageView using the settings held in imageOptions.
     */
    void loadImage(ImageView imageView, ImageOptions imageOptions, Context context);

    /**
     * Shorter form that takes only an image address, with no ImageOptions.
     */
    void loadImage(ImageView imageView, String imgUrl, Context context);
}
