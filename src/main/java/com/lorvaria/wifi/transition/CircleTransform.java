package com.lorvaria.wifi.transition;

import android.animation.Animator;
import android.app.Activity;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

/**
 * 圆形展开的进场动画：共享元素转场时由 Transition 执行；没有共享元素转场时，setup 在视图布局
 * 完成后直接从中心圆形展开。
 */
public class CircleTransform extends Transition {

    private static final long DURATION = 400;
    private static final String PROP_BOUNDS = "circle_transform:bounds";

    public static void setup(Activity activity, final View view) {
        if (activity == null || view == null) {
            return;
        }
        // Sets the shared-element entry transition; the posted reveal below also runs, once the
        // view has been laid out.
        activity.getWindow().setSharedElementEnterTransition(new CircleTransform());
        view.post(new Runnable() {
            @Override
            public void run() {
                // A detached or unmeasured view cannot be revealed, and starting a circular reveal
                // on a detached view throws.
                if (view.isAttachedToWindow() && view.getWidth() > 0 && view.getHeight() > 0) {
                    createReveal(view).start();
                }
            }
        });
    }

    private static Animator createReveal(View view) {
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        // The radius reaches from the centre to a corner, so the circle covers the whole view. For
        // example, 600x800 gives cx 300, cy 400 and radius 500.
        float radius = (float) Math.hypot(cx, cy);
        Animator animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, radius);
        animator.setDuration(DURATION);
        return animator;
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    private void captureValues(TransitionValues values) {
        // createAnimator reads the size from the view itself, not from this value.
        values.values.put(PROP_BOUNDS, values.view.getWidth() + "x" + values.view.getHeight());
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // Returning null means no animation; a zero-sized view has nothing to reveal.
        if (endValues == null || endValues.view.getWidth() <= 0 || endValues.view.getHeight() <= 0) {
            return null;
        }
        return createReveal(endValues.view);
    }
}
