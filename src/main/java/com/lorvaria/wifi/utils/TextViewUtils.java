package com.lorvaria.wifi.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

/**
 * 数字字体（assets 里的 DIN Alternate Bold）与文字尺寸测量。
 */
public class TextViewUtils {

    private static final String ALTERNATE_FONT = "DIN Alternate Bold.ttf";
    private static Typeface sAlternateTypeface;

    private TextViewUtils() {
    }

    public static void setTextAlternateFont(TextView textView) {
        if (textView == null) {
            return;
        }
        if (sAlternateTypeface == null) {
            try {
                sAlternateTypeface = Typeface.createFromAsset(textView.getContext().getAssets(), ALTERNATE_FONT);
            } catch (Exception e) {
                Log.w("TextViewUtils", "font missing: " + ALTERNATE_FONT, e);
                sAlternateTypeface = Typeface.DEFAULT_BOLD;
            }
        }
        textView.setTypeface(sAlternateTypeface);
    }

    public static void setTextRegular(TextView textView) {
        if (textView != null) {
            textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        }
    }

    public static int getTextWidth(TextView textView) {
        Paint paint = textView.getPaint();
        return (int) Math.ceil(paint.measureText(String.valueOf(textView.getText())));
    }

    public static int getTextHeight(TextView textView) {
        Paint.FontMetrics fm = textView.getPaint().getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }
}
