package com.lorvaria.wifi.boost.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvaria.wifi.R;

/**
 * 手机加速页的火箭：扫描时火箭上下浮动，加速时下落的光线（BoostSpeedEffectView）衬出火箭在飞，
 * 最后火箭冲出屏幕顶部，再回调结果。
 */
public class BoostNewRocketRocketView extends FrameLayout {

    private final BoostSpeedEffectView mSpeedEffectView;
    private final ImageView mRocket;
    private ObjectAnimator mFloatAnimator;
    private AnimatorSet mAccelerateAnimator;
    private Runnable mCallback;

    public BoostNewRocketRocketView(Context context) {
        this(context, null);
    }

    public BoostNewRocketRocketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpeedEffectView = new BoostSpeedEffectView(context);
        addView(mSpeedEffectView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRocket = new ImageView(context);
        mRocket.setImageResource(R.drawable.boost_anim_rocket);
        addView(mRocket, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** 扫描中：火箭上下浮动 */
    public void scan() {
        cancelAll();
        mFloatAnimator = ObjectAnimator.ofFloat(mRocket, View.TRANSLATION_Y, 0, -getResources().getDimension(R.dimen.dp_30), 0);
        mFloatAnimator.setDuration(1000);
        mFloatAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mFloatAnimator.start();
    }

    /** 加速动画，duration 毫秒后调用 callback */
    public void startToAccelerate(int duration, Runnable callback) {
        cancelAll();
        mCallback = callback;
        mSpeedEffectView.start();
        ObjectAnimator shake = ObjectAnimator.ofFloat(mRocket, View.TRANSLATION_X, 0, -6, 6, -6, 6, 0);
        shake.setDuration(duration * 7 / 10);
        ObjectAnimator fly = ObjectAnimator.ofFloat(mRocket, View.TRANSLATION_Y, 0, -getResources().getDisplayMetrics().heightPixels);
        fly.setInterpolator(new AccelerateInterpolator());
        fly.setDuration(duration * 3 / 10);
        mAccelerateAnimator = new AnimatorSet();
        mAccelerateAnimator.playSequentially(shake, fly);
        mAccelerateAnimator.start();
        postDelayed(mEndRunnable, duration);
    }

    private final Runnable mEndRunnable = new Runnable() {
        @Override
        public void run() {
            mSpeedEffectView.stop();
            Runnable callback = mCallback;
            mCallback = null;
            if (callback != null) {
                callback.run();
            }
        }
    };

    /** 停止所有动画，不再回调 */
    public void cancelAll() {
        removeCallbacks(mEndRunnable);
        mCallback = null;
        if (mFloatAnimator != null) {
            mFloatAnimator.cancel();
        }
        if (mAccelerateAnimator != null) {
            mAccelerateAnimator.cancel();
        }
        mSpeedEffectView.stop();
        mRocket.setTranslationX(0);
        mRocket.setTranslationY(0);
    }
}
