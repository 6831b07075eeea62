package com.lorvaria.wifi.virus.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 扫描时的雷达光：以给定高度为圆心旋转的扇形扫光，铺满整个视图宽度。
 */
public class RadarView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mAngle;
    private int mCenterY = -1;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 雷达圆心的纵坐标（本视图内的像素） */
    public void setCenterPosition(int y) {
        // The shader is dropped so onDraw rebuilds it around the new centre.
        mCenterY = y;
        mPaint.setShader(null);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // One full turn every 2 seconds at constant speed, repeated until detach. A new animator
        // is made on each attach.
        mAnimator = ValueAnimator.ofFloat(0, 360);
        mAnimator.setDuration(2000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(a -> {
            mAngle = (float) a.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = mCenterY >= 0 ? mCenterY : getHeight() / 2f;
        // Built lazily, because the centre depends on the view's size.
        if (mPaint.getShader() == null) {
            // Transparent for the first three quarters of the turn, then fading up to the end
            // colour, so the bright edge trails the rotation.
            mPaint.setShader(new SweepGradient(cx, cy, new int[]{Color.TRANSPARENT, Color.TRANSPARENT, 0x99FFFFFF},
                    new float[]{0f, 0.75f, 1f}));
        }
        canvas.save();
        canvas.rotate(mAngle, cx, cy);
        // The radius is half the width, so the sweep spans the full width whatever the centre
        // height.
        canvas.drawCircle(cx, cy, getWidth() / 2f, mPaint);
        canvas.restore();
    }
}
