/*
 * Stacks a background, six junk views and the icon view, and runs them as one sequence. startAnim
 * grows the icon's circle, and onScaleEnd then starts the junk views one at a time through a
 * Handler. enterGamesAnim removes the junk views and enlarges the icon, and onAlphaRunning starts
 * the background, whose end is reported to the AnimationListener.
 */
package com.lorvaria.wifi.gamesboost.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Random;

/**
 * 游戏加速结果界面
 */
public class GameBoostResultView extends FrameLayout implements GameBoostIconAnimView.onScaleAndAlphaEndListener {
    private AnimationListener mListener;
    private GameBoostIconAnimView mAnimView;
    private GameBoostBackgroundView mGameBoostBackgroundView;
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * The child index that the runnable advances before starting each junk view.
     */
    private int count = 0;

    public AnimationListener getmListener() {
        return mListener;
    }

    public void setmListener(AnimationListener mListener) {
        this.mListener = mListener;
    }

    public GameBoostResultView(Context context) {
        super(context);
        init();
    }

    public GameBoostResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setIconBitmap(Bitmap bitmap) {
        mAnimView.setmAppIcon(bitmap);
        // The icon is rescaled only when the icon view's size changes, in its resetLayoutSize.
        requestLayout();
    }

    public void init() {
        // Bound to the Looper of the creating thread, so the runnable runs on that thread.
        mHandler = new Handler();
        mGameBoostBackgroundView = new GameBoostBackgroundView(getContext());
        mAnimView = new GameBoostIconAnimView(getContext());
        mAnimView.setmOnScaleListener(this);
        mGameBoostBackgroundView.getmAnimator().addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                requestLayout();
                // mListener must be set before the background animation ends, because it is called
                // without a null check.
                mListener.onAnimationEnd();
            }
        });
        addView(mGameBoostBackgroundView);
        addView(mAnimView);

        Random mRandom = new Random();
        for (int i = 0; i < 6; i++) {
            GameBoostJunkView junkView = new GameBoostJunkView(getContext());
            // Values from 0 to 359 are passed on to Math.cos and Math.sin, which read them as
            // radians.
            junkView.setmAngle(mRandom.nextInt(360));
            addView(junkView);
        }

        mRunnable = new Runnable() {
            @Override
            public void run() {
                count++;
                // The children are ordered as background (0), six junk views (1..6), and the icon
                // view (7). count starts at 0 and increments first, so junk views 1..6 are started
                // 750 ms apart. The chain stops at count 7.
                if (count >= getChildCount() - 1) {
                    return;
                }
                ((GameBoostJunkView) getChildAt(count)).startAnim();
                mHandler.postDelayed(mRunnable, 750);
            }
        };
        // Moving the icon view to the end draws it above the junk views and leaves them at indices
        // 1 to 6, which the runnable reads by position.
        removeView(mAnimView);
        addView(mAnimView);
    }

    public void startAnim() {
        // Only the circle phase starts here; the junk chain begins when the icon view calls
        // onScaleEnd.
        mAnimView.startAnim();
    }

    /**
     * 进入游戏的动画
     */
    public void enterGamesAnim() {
        // Stops and drops all junk views, leaving only the background and the icon view. The
        // pending runnable is then cancelled so it does not reach for missing children.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof GameBoostJunkView) {
                ((GameBoostJunkView) getChildAt(i)).stopAnim();
            }
        }
        // The background and the icon view return at indices 0 and 1.
        removeAllViews();
        addView(mGameBoostBackgroundView);
        addView(mAnimView);
        mAnimView.startScaleIconAnim();
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onScaleEnd() {
        // The first run moves count to 1 and starts the first junk view immediately.
        mHandler.post(mRunnable);
    }

    @Override
    public void onAlphaRunning() {
        //进入游戏的背景动画
        mGameBoostBackgroundView.startAnim();
    }

    public interface AnimationListener {
        /**
         * 动画结束
         */
        void onAnimationEnd();
    }
}
