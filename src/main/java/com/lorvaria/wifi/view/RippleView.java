package com.lorvaria.wifi.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A row container that answers a touch with a ripple spreading from the touch point.
 */
public class RippleView extends RelativeLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mX;
    private float mY;
    private float mRadius;
    private ValueAnimator mAnimator;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The ripple colour is fixed here; no attribute changes it.
     */
    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.parseColor("#1F000000"));
        setWillNotDraw(false);
        // Being clickable makes the super call accept ACTION_DOWN, so the rest of the gesture
        // still reaches this view.
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A ripple starts only on ACTION_DOWN and only when enabled; a new touch cancels the
        // running one and restarts from the new point.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isEnabled()) {
            mX = event.getX();
            mY = event.getY();
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            // The radius reaches the farthest corner so the circle covers the whole view. Example:
            // in 100x40 with a touch at (30,10), hypot(70,30) ≈ 76.2.
            float max = (float) Math.hypot(Math.max(mX, getWidth() - mX), Math.max(mY, getHeight() - mY));
            mAnimator = ValueAnimator.ofFloat(0, max);
            mAnimator.setDuration(300);
            mAnimator.addUpdateListener(a -> {
                mRadius = (float) a.getAnimatedValue();
                // At the end the radius drops to 0, so dispatchDraw stops drawing the circle.
                if (a.getAnimatedFraction() >= 1f) {
                    mRadius = 0;
                }
                invalidate();
            });
            mAnimator.start();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the ripple over them.
        super.dispatchDraw(canvas);
        if (mRadius > 0) {
            canvas.drawCircle(mX, mY, mRadius, mPaint);
        }
    }
}
