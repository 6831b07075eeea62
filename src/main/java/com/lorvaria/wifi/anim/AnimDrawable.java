package com.lorvaria.wifi.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture drawn by hand on a view's canvas and moved by animators: position (top-left
 * corner), scale and rotation about its centre, and alpha. Animators made by the get...Anim
 * factories change these values; play/playTogether/playSequentially queue them and startAnim()
 * runs what was queued since the last start. cleanAnim() stops everything that runs.
 * isNeedDraw() is a flag for the caller (for example "this piece is in flight").
 */
public class AnimDrawable {

    protected Drawable mDrawable;
    protected float mTransX;
    protected float mTransY;
    protected float mScale = 1f;
    protected float mRotate;
    protected int mAlpha = 255;
    private boolean mNeedDraw;
    /**
     * Collects play calls until startAnim() hands this set off and replaces it.
     */
    private AnimatorSet mPendingSet = new AnimatorSet();
    /**
     * Tracks whether anything was queued since the last start.
     */
    private boolean mPendingEmpty = true;
    /**
     * Sets started and not yet ended, kept so cleanAnim() can cancel them.
     */
    private final List<AnimatorSet> mRunningSets = new ArrayList<>();

    public AnimDrawable(Context context, int resId) {
        this(context, ContextCompat.getDrawable(context, resId));
    }

    public AnimDrawable(Context context, Drawable drawable) {
        // mutate() keeps alpha changes from reaching other users of the same drawable resource.
        mDrawable = drawable == null ? null : drawable.mutate();
        if (mDrawable != null) {
            // Drawn at its intrinsic size from the origin; the position comes from the canvas
            // translation in draw().
            mDrawable.setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
        }
    }

    public int getIntrinsicWidth() {
        // Drawables without an intrinsic size report -1, which is clamped to 0 here.
        return mDrawable == null ? 0 : Math.max(0, mDrawable.getIntrinsicWidth());
    }

    public int getIntrinsicHeight() {
        return mDrawable == null ? 0 : Math.max(0, mDrawable.getIntrinsicHeight());
    }

    public void draw(Canvas canvas) {
        // Nothing is drawn when fully transparent or scaled to zero or below.
        if (mDrawable == null || mAlpha <= 0 || mScale <= 0) {
            return;
        }
        float cx = getIntrinsicWidth() / 2f;
        float cy = getIntrinsicHeight() / 2f;
        canvas.save();
        // Translating first makes rotation and scale pivot on the drawable's centre at its current
        // position.
        canvas.translate(mTransX, mTransY);
        canvas.rotate(mRotate, cx, cy);
        canvas.scale(mScale, mScale, cx, cy);
        mDrawable.setAlpha(mAlpha);
        mDrawable.draw(canvas);
        canvas.restore();
    }

    public void setPosition(float x, float y) {
        mTransX = x;
        mTransY = y;
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public float getScale() {
        return mScale;
    }

    public void setRotate(float degrees) {
        mRotate = degrees;
    }

    public void setAlpha(int alpha) {
        // Clamped to 0..255, the range Drawable.setAlpha takes.
        mAlpha = Math.max(0, Math.min(255, alpha));
    }

    public int getAlpha() {
        return mAlpha;
    }

    public boolean isNeedDraw() {
        return mNeedDraw;
    }

    public void setNeedDraw(boolean needDraw) {
        mNeedDraw = needDraw;
    }

    /** Moves the top-left corner from (fromX, fromY) to (toX, toY). */
    public ValueAnimator getTranslateAnim(float fromX, float toX, float fromY, float toY, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            mTransX = fromX + (toX - fromX) * f;
            mTransY = fromY + (toY - fromY) * f;
        });
        return animator;
    }

    public ValueAnimator getScaleAnimator(float from, float to, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> mScale = (float) a.getAnimatedValue());
        return animator;
    }

    public ValueAnimator getAlphaAnimator(float from, float to, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        // from and to are alpha values in 0..255, rounded (127.6 becomes 128) and clamped by
        // setAlpha.
        animator.addUpdateListener(a -> setAlpha(Math.round((Float) a.getAnimatedValue())));
        return animator;
    }

    /** One full turn about the centre. */
    public ValueAnimator getRotateSelfAnim(long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> mRotate = (float) a.getAnimatedValue());
        return animator;
    }

    public void play(Animator animator) {
        mPendingSet.play(animator);
        mPendingEmpty = false;
    }

    public void playTogether(Animator... animators) {
        mPendingSet.playTogether(animators);
        mPendingEmpty = false;
    }

    public void playSequentially(Animator... animators) {
        mPendingSet.playSequentially(animators);
        mPendingEmpty = false;
    }

    public void startAnim() {
        startAnim(null);
    }

    /** Starts what was queued since the last start; the listener hears about this run. */
    public void startAnim(Animator.AnimatorListener listener) {
        // The queue is swapped first, so play calls made from the listener, or later, go to the
        // next run.
        final AnimatorSet set = mPendingSet;
        boolean empty = mPendingEmpty;
        mPendingSet = new AnimatorSet();
        mPendingEmpty = true;
        if (listener != null) {
            set.addListener(listener);
        }
        if (empty) {
            // An empty run still gets a zero-length child, so the set has something to play and
            // the listener hears the run end.
            set.play(ValueAnimator.ofFloat(0f, 1f).setDuration(0));
        }
        set.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRunningSets.remove(set);
            }
        });
        mRunningSets.add(set);
        set.start();
    }

    public void removeListenerAdapter(Animator.AnimatorListener listener) {
        // Iterates a copy so the list may change during the loop.
        for (AnimatorSet set : new ArrayList<>(mRunningSets)) {
            set.removeListener(listener);
        }
        mPendingSet.removeListener(listener);
    }

    /** Stops all running animations and drops the queued ones; values stay where they are. */
    public void cleanAnim() {
        for (AnimatorSet set : new ArrayList<>(mRunningSets)) {
            // Listeners are removed before cancel, so callers' end callbacks do not fire for a
            // cancelled run.
            set.removeAllListeners();
            set.cancel();
        }
        mRunningSets.clear();
        // Queued animators are dropped without ever starting.
        mPendingSet = new AnimatorSet();
        mPendingEmpty = true;
    }
}
