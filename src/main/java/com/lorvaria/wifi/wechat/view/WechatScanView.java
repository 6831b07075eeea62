/*
 * Draws a radar-style scan indicator: two ringed discs and a white center disc, all concentric in
 * the view, with a rotating half-disc wedge drawn between them while scanning. setState switches
 * modes. Entering SCANING starts a looping animator whose updates store an angle in mAngle and
 * trigger a redraw, and onDraw reads mAngle to rotate the wedge. One Paint is shared by all draw
 * steps, so each step resets it before setting its own style.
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

public class WechatScanView extends View {

    private static final String TAG = "WechatScanView";
    /**
     * 雷达起始角度
     */
    private int mStartAngle = 90;
    /**
     * Degrees of arc drawn from mStartAngle; 180 makes the wedge a half disc.
     */
    private int mSweepAngle = 180;
    /**
     * Current rotation in degrees, 0 to 360, written by the animator and read in drawArc.
     */
    private int mAngle = 0;
    private ValueAnimator mValueAnimator;
    /**
     * Starts at 0, which equals State.IDLE, so a new view draws no wedge until
     * setState(State.SCANING) is called.
     */
    private int mState;
    private Paint mPaint;

    /**
     * Values accepted by setState; any value other than SCANING is treated as idle.
     */
    public interface State {

        /** 空闲状态， 无搜索状态  */
        int IDLE     = 0;
        /** 正在搜索 */
        int SCANING  = 0X1;
    }

    public WechatScanView(Context context) {
        this(context, null);
    }

    public WechatScanView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WechatScanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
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

        // The wedge goes after the two ringed discs so it paints over them, and before drawCircle3
        // so the opaque center disc covers the wedge's point.
        if (mState == State.SCANING) {

            drawArc(canvas);
        }

        drawCircle3(canvas);
    }

    /**
     * Outer ring: a 1-pixel outline at 97dp with a fill at 96dp inside it, both centered on the
     * view.
     */
    private void drawCircle1(Canvas canvas) {

        // Reset clears whatever the previous step left, including the shader set in drawArc.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor( Color.parseColor("#d1fbe1"));

        float width = getWidth();
        float height = getHeight();
        int radius = DrawUtils.dip2px(97);

        canvas.drawCircle( width / 2, height / 2, radius, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor( Color.parseColor("#1affffff"));

        canvas.drawCircle( width / 2, height / 2, DrawUtils.dip2px(96), mPaint);
    }

    /**
     * Same as drawCircle1 at a smaller size: outline at 81dp, fill at 80dp.
     */
    private void drawCircle2(Canvas canvas) {

        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor( Color.parseColor("#d1fbe1"));

        float width = getWidth();
        float height = getHeight();
        int radius = DrawUtils.dip2px(81);

        canvas.drawCircle( width / 2, height / 2, radius, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor( Color.parseColor("#1affffff"));

        canvas.drawCircle( width / 2, height / 2, DrawUtils.dip2px(80), mPaint);
    }

    /**
     * Solid center disc of 56dp radius, drawn last.
     */
    private void drawCircle3(Canvas canvas) {

        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor( Color.parseColor("#ffffff"));

        float width = getWidth();
        float height = getHeight();
        int radius = DrawUtils.dip2px(56);

        canvas.drawCircle( width / 2, height / 2, radius, mPaint);
    }

    /**
     * The wedge radius of 97dp matches the outer ring's outline, so the sweep reaches that ring.
     */
    private void drawArc(Canvas canvas) {

        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);

        float width = getWidth();
        float height = getHeight();
        int radius = DrawUtils.dip2px(97);

        // Sweep gradient around the center, so the wedge fades from fully transparent to opaque as
        // the angle grows. The gradient lives in canvas coordinates and therefore turns with the
        // rotation below.
        SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2, Color.parseColor("#00ffffff"),
                Color.parseColor("#ffffffff"));

        mPaint.setShader(sweepGradient);

        RectF rectF = new RectF(width / 2 - radius, height / 2 - radius, (width / 2 + radius), (height / 2 + radius));
        // The rotation is not restored afterwards; drawCircle3 still looks the same because it is
        // a circle around the same pivot. E.g. mAngle 90 turns the wedge, which starts at 90
        // degrees, a further quarter turn.
        canvas.rotate(  mAngle , width / 2, height / 2 );
        // useCenter true closes the arc through the center, giving a filled wedge rather than a
        // thin arc.
        canvas.drawArc(rectF, mStartAngle, mSweepAngle, true, mPaint);
    }

    /**
     * Stores the state, then starts or stops the animation to match; the stored value itself
     * decides whether onDraw adds the wedge.
     */
    public void setState(int state) {
        mState = state;
        if (mState == State.SCANING) {
            startAnimator();
        } else {
            stopAnimator();
        }
    }

    /**
     * Built once and reused; later calls only start it again. Values go linearly from 0 to 360 in
     * 1000 ms and restart forever, so the wedge makes one full turn per second.
     */
    private void startAnimator() {
        if (mValueAnimator == null) {

            mValueAnimator = ValueAnimator.ofInt(0, 360);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.setDuration(1000);
            mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame stores the new angle and requests a redraw, which calls onDraw
                    // with the updated rotation.
                    mAngle = (int) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
        }

        mValueAnimator.start();
    }

    /**
     * Cancel stops the angle updates. The invalidate redraws once, so the wedge disappears because
     * mState is no longer SCANING.
     */
    private void stopAnimator() {

        if (mValueAnimator != null) {

            mValueAnimator.cancel();
        }

        invalidate();
    }
}
