package com.lorvaria.wifi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.lorvaria.wifi.gamesboost.data.GameBoostAppInfo;

import java.util.ArrayList;

/**
 * Drawable / 资源转 Bitmap，及游戏加速快捷方式图标（最多四个游戏图标拼成 2x2）。
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap createBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Returns the drawable's own bitmap rather than a new one.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as colours and shapes, are rendered at 96x96 px.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 96;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 96;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap resIDToBitmap(int resId) {
        return createBitmapFromDrawable(ContextCompat.getDrawable(AppUtils.getApplication(), resId));
    }

    public static Bitmap drawShortcutBitmap(Context context, ArrayList<GameBoostAppInfo> gameList) {
        int size = DrawUtils.dip2px(48);
        int gap = size / 16;
        // At density 3: size 144, gap 9, and cell (144 - 27) / 2 = 58. Rounding leaves 1px of
        // slack on the far edge.
        int cell = (size - gap * 3) / 2;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(Color.parseColor("#CC2F3542"));
        canvas.drawRoundRect(new RectF(0, 0, size, size), size / 5f, size / 5f, bg);
        // Only the first four games are drawn; with none, just the rounded background remains.
        int count = gameList == null ? 0 : Math.min(4, gameList.size());
        for (int i = 0; i < count; i++) {
            Drawable icon = AppUtils.getAppIcon(context, gameList.get(i).getPackageName());
            // i % 2 picks the column and i / 2 the row: 0 top-left, 1 top-right, 2 bottom-left, 3
            // bottom-right.
            int left = gap + (i % 2) * (cell + gap);
            int top = gap + (i / 2) * (cell + gap);
            icon.setBounds(left, top, left + cell, top + cell);
            icon.draw(canvas);
        }
        return bitmap;
    }
}
