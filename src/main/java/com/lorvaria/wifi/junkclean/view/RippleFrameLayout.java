/*
 * A FrameLayout that clips its children to a rounded rectangle with a separate radius for each
 * corner, and can draw a growing translucent white circle from its centre on top of them. The
 * constructor reads the radii, onSizeChanged builds the clip path, and dispatchDraw draws the path
 * into one layer and the children into a second layer whose paint uses SRC_IN. startRipple starts
 * a 700 ms animator that repeats forever and grows the radius from 0 to the view width. Window
 * focus changes pause and restart that animator, and detaching cancels it.
 */
package com.lorvaria.wifi.junkclean.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvaria.wifi.R;

public class RippleFrameLayout extends FrameLayout {

    private final Paint mSrcPaint = new Paint();

    private final Paint mDstPaint = new Paint();

    /**
     * 水波纹的半径
     */
    private float radius = -1;

    /**
     * 水波纹路径属性动画
     */
    private ValueAnimator valueAnimator;

    /**
     * 是否开始水波纹
     */
    private boolean isStartRipple;

    private Paint ripplePaint = new Paint();


    private boolean hasWindowFocus;

    private RadialGradient radialGradient;

    /**
     * 当前的x坐标
     */
    private int currentX;

    /**
     * 当前的y坐标
     */
    private int currentY;

    float mRadius;

    float mTopLeftRadius;

    float mTopRightRadius;

    float mBottomLeftRadius;

    float mBottomRightRadius;

    private Path mPath;

    private RectF mRectF;

    private float[] mRadiis;



    public RippleFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public RippleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ripplePaint.setAntiAlias(true);

        // Reads attribute indexes 1 to 5 of the RippleFrameLayout styleable. Each corner falls
        // back to the shared radius, which falls back to 0.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleFrameLayout);

        mRadius = mTypedArray.getDimension(3, 0);
        mTopLeftRadius = mTypedArray.getDimension(4, mRadius);
        mTopRightRadius = mTypedArray.getDimension(5, mRadius);
        mBottomLeftRadius = mTypedArray.getDimension(1, mRadius);
        mBottomRightRadius = mTypedArray.getDimension(2, mRadius);
        mTypedArray.recycle();

        mPath = new Path();
        mRectF = new RectF();
        // Path.addRoundRect takes x/y pairs clockwise from top-left, so bottom-right comes
        // before bottom-left.
        mRadiis = new float[]{mTopLeftRadius, mTopLeftRadius, mTopRightRadius, mTopRightRadius,
                mBottomRightRadius, mBottomRightRadius, mBottomLeftRadius, mBottomLeftRadius};

        mSrcPaint.setAntiAlias(true);
        mSrcPaint.setDither(true);
        mSrcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mDstPaint.setAntiAlias(true);
        mDstPaint.setDither(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is rebuilt on every size change so the clip follows the new bounds. Before the
        // first size change mRectF is empty.
        mRectF.set(0, 0, w, h);
        mPath.reset();
        mPath.addRoundRect(mRectF, mRadiis, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        canvas.saveLayer(mRectF, mDstPaint, Canvas.ALL_SAVE_FLAG);
        //裁切图片
        canvas.drawPath(mPath, mDstPaint);
        canvas.saveLayer(mRectF, mSrcPaint, Canvas.ALL_SAVE_FLAG);
        //清屏
        canvas.drawColor(Color.TRANSPARENT);

        // 把下面的试图画到当前画布上
        super.dispatchDraw(canvas);
        // The ripple needs startRipple to have created the animator and a radius strictly between
        // 0 and the measured width.
        if (valueAnimator != null && radius > 0 && radius < getMeasuredWidth()) {
            // Both gradient colours are the same, so the circle is a flat half-transparent white
            // fill. The gradient is rebuilt each frame to match the current radius.
            radialGradient = new RadialGradient(currentX, currentY, radius, 0x80ffffff, 0x80ffffff, Shader.TileMode.CLAMP);
            ripplePaint.setShader(radialGradient);
            //计算水波纹透明度
            int alpha = (int) ((1 - (radius / getMeasuredWidth())) * 255);
            ripplePaint.setAlpha(alpha);
            canvas.drawCircle(currentX, currentY, radius, ripplePaint);
        }

        canvas.restore();
    }

    /**
     * 开始显示水波纹
     */
    public void startRipple() {
        // Posted so it runs after layout, when the measured size used for the centre and the end
        // radius is known.
        post(() -> {
            radius = 1;
            currentX = getMeasuredWidth() / 2;
            currentY = getMeasuredHeight() / 2;
            startRippleAni(getMeasuredWidth());
        });
    }

    /**
     * 创建平面波纹动画
     *
     * @param width 控件宽
     */
    private void startRippleAni(int width) {

        // With a zero width no animator is created, so dispatchDraw never draws a ripple.
        if (width > 0) {
            valueAnimator = ValueAnimator.ofFloat(0, width);
            valueAnimator.addUpdateListener(animation -> {
                radius = (float) valueAnimator.getAnimatedValue();
                // At the final value the radius equals the width, so it resets to 1.
                // postInvalidate can be called from any thread.
                if (radius >= width) {
                    radius = 1;
                }
                postInvalidate();
            });

            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setDuration(700);
            valueAnimator.start();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus pauses the running ripple, and regaining focus calls start on the same
        // animator.
        if (valueAnimator != null) {
            if (hasFocus) {
                valueAnimator.start();
            } else {
                valueAnimator.pause();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }
}
