/*
 * Implements IImageLoader in two ways. The String overload passes the URL and view to the
 * Universal Image Loader singleton. The ImageOptions overload can resize the view, then sets the
 * view's drawable to the app icon that AppUtils returns for options.path.
 */
package com.lorvaria.wifi.imageloader;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvaria.wifi.utils.AppUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UniversalImageLoader implements IImageLoader {


    @Override
    public void loadImage(ImageView imageView, ImageOptions imageOptions, Context context){

        // Any null argument, a null Options object or a null path turns the call into a silent
        // no-op.
        if (imageView == null || imageOptions == null || context == null) {
            return;
        }
        ImageOptions.Options options = imageOptions.getOptions();
        if (options == null) {
            return;
        }

        if (options.path != null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();


            if (options.placeHolderResId != null) {
                builder.showImageOnLoading(options.placeHolderResId);
            } else if (options.placeHolderDrawable != null) {
                builder.showImageOnLoading(options.placeHolderDrawable);
            }

            if (options.errResId != null) {
                builder.showImageOnFail(options.errResId);
            } else if (options.errDrawable != null) {
                builder.showImageOnFail(options.errDrawable);
            }

            if (!options.memoryCache) {
                builder.cacheInMemory(false);
            }

            if (!options.diskCache) {
                builder.cacheOnDisk(false);
            }

            // The view's existing LayoutParams are changed in place, so the view must already have
            // them; requestLayout makes the new width and height take effect.
            if (options.imageSize != null) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = options.imageSize.width;
                params.height = options.imageSize.height;
                imageView.requestLayout();
            }

            builder.build();
            // The image shown is whatever AppUtils.getAppIcon returns for options.path, looked up
            // with the view's own context rather than the context argument.
            imageView.setImageDrawable(AppUtils.getAppIcon(imageView.getContext(), options.path));

        }
    }

    @Override
    public void loadImage(ImageView imageView, String imgUrl, Context context) {
        // Unlike the other overload, this one does no null checks, and the context argument is not
        // used.
        ImageLoader.getInstance().displayImage(imgUrl,imageView);
    }
}
