package com.lorvaria.wifi.floatball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The boost dial of the floating panel: a ring with the memory use in its middle. setState(2)
 * plays the boost sweep; when it ends the view reports to the finish listener.
 */
public class NewFloatBoostView extends View {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_FINISHED = 1;
    public static final int STATE_BOOSTING = 2;
    private static final long BOOST_DURATION = 2000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress;
    private float mSweep;
    private int mState = STATE_NORMAL;
    private ValueAnimator mAnimator;
    private OnClickListener mFinishListener;

    public NewFloatBoostView(Context context) {
        this(context, null);
    }

    public NewFloatBoostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setFinishListener(OnClickListener listener) {
        mFinishListener = listener;
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setState(int state) {
        if (mAnimator != null) {
            // The previous animator is cancelled first, so only one sweep runs and a replaced
            // sweep never reports finished.
            mAnimator.cancel();
        }
        mState = state;
        if (state == STATE_BOOSTING) {
            // 0 to 720 degrees over 2000 ms: two full turns at 360 degrees per second.
            mAnimator = ValueAnimator.ofFloat(0, 720);
            mAnimator.setDuration(BOOST_DURATION);
            mAnimator.addUpdateListener(a -> {
                mSweep = (float) a.getAnimatedValue();
                invalidate();
            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                // cancel() also calls onAnimationEnd, so this flag keeps a cancelled sweep from
                // setting STATE_FINISHED or calling the listener.
                private boolean mCancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mCancelled) {
                        mState = STATE_FINISHED;
                        invalidate();
                        if (mFinishListener != null) {
                            mFinishListener.onClick(NewFloatBoostView.this);
                        }
                    }
                }
            });
            mAnimator.start();
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            // Stops updates to a detached view; as a cancel, it does not call the finish listener.
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a sixteenth of the width, e.g. 10 px on a 160 px view, and the arc rect is
        // inset by it.
        float stroke = getWidth() / 16f;
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.parseColor("#33FFFFFF"));
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(mProgress >= 70 ? Color.parseColor("#FF3434") : Color.parseColor("#2EE6A6"));
        if (mState == STATE_BOOSTING) {
            // A 90 degree arc whose start follows mSweep, beginning at the top, since -90 is
            // twelve o'clock.
            canvas.drawArc(mRect, mSweep - 90, 90, false, mPaint);
        } else {
            // 3.6 degrees per percent: 100 fills the ring and 50 draws half.
            canvas.drawArc(mRect, -90, 3.6f * mProgress, false, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(getHeight() / 5f);
        String text = mState == STATE_BOOSTING ? "加速中" : (int) mProgress + "%";
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f + mPaint.getTextSize() / 3, mPaint);
    }
}
