/*
 * Fills the whole view with a diagonal three-colour linear gradient, running from the top-left to
 * the bottom-right corner. The shader is rebuilt on each size change so the gradient always spans
 * the current bounds.
 */
package com.lorvaria.wifi.junkclean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class LinearGradientBg extends View {

    private Paint mPaint;

    private int mWidth;

    private int mHeight;

    private int mColorStart;

    private int mColorCenter;

    private int mColorEnd;

    public LinearGradientBg(Context context) {
        super(context);
        init();
    }

    public LinearGradientBg(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinearGradientBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        // All three are opaque ARGB values.
        mColorStart = 0XFF1B7FFF;
        mColorCenter = 0XFF1C7EFF;
        mColorEnd = 0XFF394CFF;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        // With null positions, the colours are spaced evenly, at 0, 0.5 and 1 along the line from
        // (0,0) to (w,h). For a 1080×1920 view, the centre colour falls at (540,960).
        LinearGradient gradient = new LinearGradient(0, 0, w, h, new int[]{mColorStart, mColorCenter, mColorEnd}, null, Shader.TileMode.CLAMP);
        mPaint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first onSizeChanged, the width and height are 0 and no shader is set, so the
        // rectangle is empty.
        if (mPaint == null) {
            return;
        }
        canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
    }
}
