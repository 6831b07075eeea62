package com.lorvaria.wifi.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Ring that fills clockwise from the top by progress / max progress; the widgets draw it into a
 * bitmap. The line colour is given as a colour resource.
 */
public class CircleProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMaxProgress = 100;
    private int mProgress;
    /**
     * In pixels, since Paint stroke widths are in pixels.
     */
    private int mStrokeWidth = 4;
    private int mLineColor = Color.parseColor("#2E7DFF");

    public CircleProgressBar(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMaxProgress(int maxProgress) {
        // At least 1, so onDraw never divides by zero.
        mMaxProgress = Math.max(maxProgress, 1);
        invalidate();
    }

    public void setCircleLineStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
        invalidate();
    }

    /**
     * Takes a colour resource id, not a colour value.
     */
    public void setLineColor(int colorRes) {
        mLineColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..max against the current max.
        mProgress = Math.max(0, Math.min(progress, mMaxProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mStrokeWidth / 2f;
        // Inset by half the stroke so the ring stays inside the view. For example, a stroke of 4
        // on a 100×100 view gives a rect from 2 to 98.
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(Color.parseColor("#E5E7EB"));
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(mLineColor);
        // -90 starts at the top. For example, progress 25 of 100 sweeps 90 degrees clockwise.
        canvas.drawArc(mRect, -90, 360f * mProgress / mMaxProgress, false, mPaint);
    }
}
