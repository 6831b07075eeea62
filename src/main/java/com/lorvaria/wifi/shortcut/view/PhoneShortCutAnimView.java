/*
 * Shortcut animation in which a UFO rises inside a circular window, lights up, draws in streams of
 * light points, and then leaves. Building it with bounds runs initView, which loads the drawables.
 * The first draw runs init, which places everything, lifts the UFO 20 px and sends out six fixed
 * points. When that lift ends, the light appears and a background thread keeps posting
 * randomProduce to the handler until isProduce is false. onBoostEnd stops the points, moves the
 * UFO out and then calls the listener. dispatchDraw scales the whole picture by mScale, which
 * closeAnimView animates down to zero.
 */
package com.lorvaria.wifi.shortcut.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.anim.AnimDrawable;

import java.util.Random;

/**
 * 带飞碟、亮光和光点的快捷方式动画 View
 */
public class PhoneShortCutAnimView extends BaseShortCutAnimView {

    /**
     * 伸缩效果动画
     */
    private float mScale = 1.0f;

    /**
     * 飞船居中时的X坐标
     */
    private float mCenterX;
    /**
     * Top offset of the background, set to 10 in init.
     */
    private float mTop;
    /**
     * 飞船居中时的Y坐标
     */
    private float mCenterY;
    /**
     * 发光效果
     */
    private AnimDrawable mLight;

    /**
     * Tied to the looper of the thread that builds the view. randomProduce and onBoostEnd post
     * through it, so their changes to mPoints and the drawables happen on that thread and not on
     * the producer thread.
     */
    private Handler mHandler = new Handler();

    public PhoneShortCutAnimView(Context context, Rect bounds) {
        super(context, bounds);
    }

    public PhoneShortCutAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneShortCutAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Rect bounds) {
        // Called from the base constructor before this class's field initializers run. mScale and
        // mHandler get their values only afterwards, while mRocket, mLight and mBG have no
        // initializers, so the values set here are kept.
        super.initView(bounds);
        mRocket = new AnimDrawable(getContext(), R.drawable.short_cut_anim_ufo);
        mLight = new AnimDrawable(getContext(), R.drawable.short_cut_anim_ufo_light);
        // The light starts at scale 0 and stays invisible until the UFO finishes rising.
        mLight.setScale(0);
        mBG = new AnimDrawable(getContext(), R.drawable.short_cut_anim_bg3);
    }

    /**
     * 初始化动画
     */
    @Override
    protected void init() {
        isInit = true;
        mTop = 10;
        // Centres the background horizontally at y = mTop. With width 400 and a 300-wide
        // background, x is 50.
        mBG.setPosition(getWidth() / 2 - mBG.getIntrinsicWidth() / 2.0f, mTop);
        // The clip circle sits at the background's centre with a radius of half its width. With
        // the numbers above, that is centre (200, 160) and radius 150 for a 300-high background.
        mPath.addCircle(getWidth() / 2, mBG.getTransY() + mBG.getIntrinsicHeight() / 2.0f,
                mBG.getIntrinsicWidth() / 2.0f, Path.Direction.CW);
        mCenterX = getWidth() / 2 - mRocket.getIntrinsicWidth() / 2.0f;
        mCenterY = mTop + mBG.getIntrinsicHeight() / 2.0f
                - mRocket.getIntrinsicHeight() / 2.0f;

        mRocket.setPosition(mCenterX, mCenterY);
        // After a 300 ms delay, lifts the centred UFO 20 px over 300 ms.
        ValueAnimator translateAnim = mRocket.getTranslateAnim(mCenterX, mCenterX, mCenterY, mCenterY
                - 20, 300);
        translateAnim.setStartDelay(300);
        mRocket.play(translateAnim);

        // The six fixed points start at the same moment as the UFO's lift.
        producePoint();

        mRocket.startAnim(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLight.setPosition(getWidth() / 2 - mLight.getIntrinsicWidth() / 2.0f, mTop
                        + mBG.getIntrinsicHeight() / 2.0f);
                mLight.setScale(1);
                // Each pass posts one random point to the handler, then sleeps 50 to 150 ms, so
                // points arrive a few times per second until isProduce turns false.
                new Thread() {
                    public void run() {
                        Random random = new Random();
                        while (isProduce) {
                            //需要在主线程中进行
                            randomProduce();
                            try {
                                sleep((long) (random.nextFloat() * 100 + 50));
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }.start();
            }
        });
    }

    @Override
    public void onBoostEnd(final BoostEndListener listener) {
        //1.5s 后 停止生成光点
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isProduce = false;
                // 设置 400ms 后再进行下落
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLight.setScale(0);
                        mRocket.cleanAnim();
                        // Moves the UFO from its lifted spot to mTop minus its own height, which
                        // ends fully above the background's top edge.
                        ValueAnimator trans = mRocket.getTranslateAnim(mCenterX, mCenterX, mCenterY - 20,
                                mTop - mRocket.getIntrinsicHeight(), 200);
                        mRocket.play(trans);
                        mRocket.startAnim(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // A null listener is allowed; the animation still runs.
                                if (listener != null) {
                                    listener.onAnimEnd();
                                }
                            }
                        });
                    }
                }, 400);
            }
        }, 1500);
    }

    /**
     * 在裁剪后的Canvas 上制造一些光点
     */
    private void producePoint() {
        // 光点1
        producePoint(getWidth() * 0.3f, getHeight() * 0.13f, 0.9f, getWidth() * 0.1f, getHeight() * 0.6f);
        //光点2
        producePoint(getWidth() * 0.63f, getHeight() * 0.13f, 0.4f, getWidth() * 0.9f, getHeight() * 0.6f);
        //光点3
        producePoint(getWidth() * 0.25f, getHeight() * 0.44f, 0.35f, getWidth() * 0.1f, getHeight() * 0.8f);
        //光点4
        producePoint(getWidth() * 0.65f, getHeight() * 0.44f, 0.7f, getWidth(), getHeight() * 0.8f);
        //光点5
        producePoint(getWidth() * 0.4f, getHeight() * 0.55f, 0.9f, getWidth() * 0.2f, getHeight());
        //光点6
        producePoint(getWidth() * 0.55f, getHeight() * 0.5f, 0.3f, getWidth() * 0.8f, getHeight());
    }

    private void producePoint(float startX, float startY, float scale, float endX, float endY) {
        final AnimDrawable point = new AnimDrawable(getContext(), R.drawable.short_cut_anim_ufo_point);
        point.setPosition(startX, startY);
        point.setNeedDraw(true);
        point.setScale(scale);
        mPoints.add(point);

        // Moves for 600 ms after a 300 ms delay. At the end the point is marked not to draw, and
        // the base draw then removes it.
        ValueAnimator translateAnim = point.getTranslateAnim(startX, endX, startY, endY, 600);
        translateAnim.setStartDelay(300);
        point.play(translateAnim);

        point.startAnim(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                point.setNeedDraw(false);
            }
        });
    }

    public void closeAnimView() {
        // Shrinks mScale from 1 to 0 over 500 ms at a constant rate. canvas.scale has no pivot, so
        // the picture shrinks toward the top-left corner.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScale = (float) animation.getAnimatedValue();
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.setRepeatCount(0);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(mScale, mScale);
        super.dispatchDraw(canvas);
        // mLight is null for views built from XML, because those constructors never call initView.
        if (mLight != null) {
            mLight.draw(canvas);
        }
        canvas.restore();
        // Asks for another frame on every draw, so changes such as mScale show up without their
        // own invalidate calls.
        invalidate();
    }

    @Override
    protected void randomProduce() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Random random = new Random();

                final AnimDrawable point = new AnimDrawable(getContext(),
                        R.drawable.short_cut_anim_ufo_point);
                mPoints.add(point);
                // Scale is random in 0.5 to 1.5. The start y is the background height plus the
                // point height, and the start x is random across the width: width 400 with a
                // random value of 0.25 gives x 100.
                point.setScale(random.nextFloat() * 1f + 0.5f);
                float startY = mBG.getIntrinsicHeight() + point.getIntrinsicHeight();

                float startX = getWidth() * random.nextFloat();
                float endX = getWidth() / 2 - point.getIntrinsicWidth() / 2.0f;
                float endY = mLight.getTransY();

                // Each point flies to the horizontal centre at the light's y in 100 to 400 ms. It
                // is drawn only while its animation runs.
                ValueAnimator translateAnim = point.getTranslateAnim(startX, endX, startY, endY,
                        (int) (random.nextFloat() * 300 + 100));
                point.play(translateAnim);
                point.startAnim(new AnimatorListenerAdapter() {


                    @Override
                    public void onAnimationStart(Animator animation) {
                        point.setNeedDraw(true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        point.setNeedDraw(false);
                    }
                });
            }
        });
    }
}
