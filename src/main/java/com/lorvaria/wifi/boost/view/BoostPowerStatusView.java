/*
 * Draws an enabled or disabled status drawable beneath the ImageView's own image and slides it
 * vertically in an endless loop. startAnimation drives mAnimationValue from 1 to 0 every two
 * seconds, each frame requests a redraw, and onDraw turns the value into an offset. The animator
 * is cancelled on detach and restarts from the beginning on reattach.
 */
package com.lorvaria.wifi.boost.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorvaria.wifi.R;

public class BoostPowerStatusView extends ImageView {

    /**
     * Milliseconds, the unit ValueAnimator's duration takes.
     */
    private final int ANIMATION_TIME = 2000;

    private boolean mEnable = true;

    private Drawable mEnableDrawable;
    private Drawable mDisableDrawable;

    private float mAnimationValue = 1f;

    private ValueAnimator mAnimator;

    public BoostPowerStatusView(Context context) {
        super(context);
        init();
    }

    public BoostPowerStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BoostPowerStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Resources resources = getResources();
        mEnableDrawable = resources.getDrawable(R.drawable.boost_power_boost_dialog_status_enable_animation);
        // Bounds sit at the origin at intrinsic size, so onDraw places each drawable by
        // translating the canvas.
        mEnableDrawable.setBounds(0, 0, mEnableDrawable.getIntrinsicWidth(), mEnableDrawable.getIntrinsicHeight());

        mDisableDrawable = resources.getDrawable(R.drawable.boost_power_boost_dialog_status_disable_animation);
        mDisableDrawable.setBounds(0, 0, mDisableDrawable.getIntrinsicWidth(), mDisableDrawable.getIntrinsicHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();

        canvas.save();

        if (mEnable) {
            // Rotation is about the top-left corner, and the right-aligning x offset applies in
            // that rotated frame.
            canvas.rotate(45f);

            int x = width - mEnableDrawable.getIntrinsicWidth();
            // With a 300-pixel drawable in a 100-pixel view, y runs from -200, bottom edges
            // aligned, to 0, top edges aligned.
            float y = -(mEnableDrawable.getIntrinsicHeight() - height) * mAnimationValue;
            canvas.translate(x,
                    y);
            mEnableDrawable.draw(canvas);
        } else {
            canvas.translate((width - mDisableDrawable.getIntrinsicWidth()) / 2,
                    -(mDisableDrawable.getIntrinsicHeight() - height) * mAnimationValue);
            mDisableDrawable.draw(canvas);
        }

        // Restoring first lets super.onDraw paint the image unrotated on top.
        canvas.restore();
        super.onDraw(canvas);
    }

    public boolean isEnable() {
        return mEnable;
    }

    /**
     * Does not redraw; the change shows on the next frame.
     */
    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public void startAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimationValue = 1f;

        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAnimationValue = (float) animation.getAnimatedValue();

                postInvalidate();
            }
        });
        animator.setDuration(ANIMATION_TIME);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator = animator;
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled animator reports not started, so this resumes the loop that detaching
        // stopped.
        if (mAnimator != null && !mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void stopAnimation() {

    }
}
