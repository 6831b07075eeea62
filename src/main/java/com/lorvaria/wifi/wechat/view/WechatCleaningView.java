/*
 * Draws a scanning indicator: a faint outer disc, a green disc with a thin light ring, and a white
 * gradient arc that spins around the centre. start builds, on its first call, a looping 0 to 360
 * ValueAnimator that completes one turn per second. Each update stores the angle and requests a
 * redraw, and onDraw rotates the canvas by that angle before drawing the arc. stop cancels the
 * animator and redraws, so the arc stays at its last angle. Sizes are fixed in dp and centred, so
 * the outer disc needs about 140 dp in both width and height to show whole.
 */
package com.lorvaria.wifi.wechat.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.lorvaria.wifi.utils.DrawUtils;

public class WechatCleaningView extends View {
    private Paint mPaint;
    /**
     * Android arc angles run clockwise from three o'clock, so the arc starts at the bottom and
     * covers half the circle.
     */
    private int mStartAngle = 90;
    private int mSweepAngle = 180;
    /**
     * Current rotation in degrees, written by the animator and read in onDraw.
     */
    private int mAngle = 0;
    private ValueAnimator mValueAnimator;
    private static final String TAG = "WechatCleaningView";
    private int mState;

    public WechatCleaningView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WechatCleaningView(Context context) {
        this(context, null);
    }

    public WechatCleaningView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        DrawUtils.resetIfCache(getContext());
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircle1(canvas);
        drawCircle2(canvas);
        drawArc(canvas);

    }

    private void drawCircle1(Canvas canvas) {
        // Each drawing step resets the shared paint, because the previous step may have left a
        // stroke, shader or colour set.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#1affffff"));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, DrawUtils.dip2px(70f), mPaint);
    }


    private void drawCircle2(Canvas canvas) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#2cc766"));
        float width = getWidth();
        float height = getHeight();
        float radius = DrawUtils.dip2px(60f);
        canvas.drawCircle(width / 2f, height / 2f, radius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        mPaint.setColor(Color.parseColor("#d1fbe1"));
        // A ring of radius 61 dp, drawn with a 1 px stroke, sits just outside the 60 dp green
        // disc.
        canvas.drawCircle(width / 2f, height / 2f, DrawUtils.dip2px(61f), mPaint);
    }

    private void drawArc(Canvas canvas) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DrawUtils.dip2px(5f));
        float width = getWidth();
        float height = getHeight();
        float radius = DrawUtils.dip2px(65f);
        // The sweep runs from transparent to opaque white, clockwise from zero degrees around the
        // centre. The canvas rotation also turns the shader, so the fade moves with the arc.
        SweepGradient sweepGradient = new SweepGradient(width / 2f, height / 2f, Color.parseColor("#00ffffff"), Color.parseColor("#ffffffff"));
        mPaint.setShader(sweepGradient);
        RectF oval = new RectF(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius);
        // The rotation is applied last, so the circles drawn before it are unaffected. For
        // example, at mAngle 90 the arc covers 180 to 360 degrees on screen.
        canvas.rotate(mAngle, width / 2f, height / 2f);
        canvas.drawArc(oval, mStartAngle, mSweepAngle, false, mPaint);
    }

    public void start() {
        startAnimator();
    }

    public void stop() {
        stopAnimator();
    }

    private void startAnimator() {
        // The animator is built once and reused, so later start calls restart the same instance.
        if (mValueAnimator == null) {
            mValueAnimator = ValueAnimator.ofInt(0, 360);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.setDuration(1000);
            // -1 is ValueAnimator.INFINITE, so the animator loops until cancelled.
            mValueAnimator.setRepeatCount(-1);
            mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mAngle = (int) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
        }
        mValueAnimator.start();
    }

    private void stopAnimator() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        // mAngle is not reset, so this redraw keeps the arc where it stopped.
        invalidate();
    }

}
