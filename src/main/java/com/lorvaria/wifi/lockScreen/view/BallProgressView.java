package com.lorvaria.wifi.lockScreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 锁屏上的手机加速球：圆内的水位高度表示评分（0~1）。
 */
public class BallProgressView extends View {

    private final Paint mBallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWaterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private float mProgress;

    public BallProgressView(Context context) {
        this(context, null);
    }

    public BallProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBallPaint.setColor(0x33FFFFFF);
        mWaterPaint.setColor(0xFF3D8BFF);
    }

    public void setProgress(float progress) {
        // Clamped to the range 0 to 1: for example, 1.4 draws a full ball and -0.2 an empty one.
        mProgress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so a 200x120 view draws a 60 px ball centred at
        // (100, 60).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, mBallPaint);
        mClip.reset();
        mClip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        // The water top is cy + radius - 2*radius*progress; with radius 60 and progress 0.25 it
        // sits 30 px above the bottom. The circle clip rounds the rectangle.
        canvas.drawRect(cx - radius, cy + radius - 2 * radius * mProgress, cx + radius, cy + radius, mWaterPaint);
        canvas.restore();
    }
}
