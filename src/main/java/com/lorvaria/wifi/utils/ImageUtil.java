package com.lorvaria.wifi.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 把（未挂到窗口的）View 按给定尺寸画成 Bitmap，供 RemoteViews 使用。
 */
public class ImageUtil {

    private ImageUtil() {
    }

    public static Bitmap convertViewToBitmap(View view, int width, int height) {
        // createBitmap throws for a width or height of zero or less, so both are raised to at
        // least 1.
        width = Math.max(width, 1);
        height = Math.max(height, 1);
        // EXACTLY makes the view take the given size whatever its layout params say.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // A view that is not attached to a window has no size until layout runs, so layout must
        // come before draw.
        view.layout(0, 0, width, height);
        // ARGB_8888 takes 4 bytes per pixel. For example, 200×100 uses 80,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
