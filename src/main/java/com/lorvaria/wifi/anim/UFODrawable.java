package com.lorvaria.wifi.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * The flying saucer of the junk-clean result: it drops in from above the view to the upper
 * middle and hovers there, then flies off to the upper right.
 */
public class UFODrawable extends AnimDrawable {

    public UFODrawable(Context context, int resId) {
        super(context, resId);
    }

    /** Queues the entrance and the hover; the caller starts them with startAnim(). */
    public void startEnterAnim(int width, int height) {
        // Centred horizontally, with the vertical centre at 30% of the height. Example: height
        // 1000 and a 200 px saucer give y = 200.
        float x = (width - getIntrinsicWidth()) / 2f;
        float y = height * 0.3f - getIntrinsicHeight() / 2f;
        // Starts just above the top edge, out of sight.
        setPosition(x, -getIntrinsicHeight());
        ValueAnimator enter = getTranslateAnim(x, x, -getIntrinsicHeight(), y, 600);
        enter.setInterpolator(new DecelerateInterpolator());
        // Bobs by 8% of its height plus 1 px: 9 px for a 100 px saucer, and at least 1 px.
        float hoverY = getIntrinsicHeight() * 0.08f + 1;
        ValueAnimator hover = getTranslateAnim(x, x, y, y - hoverY, 600);
        // The hover repeats forever, so this set never ends on its own; cleanAnim() stops it.
        hover.setRepeatCount(ValueAnimator.INFINITE);
        hover.setRepeatMode(ValueAnimator.REVERSE);
        playSequentially(enter, hover);
    }

    /** Flies off the top right corner, shrinking; starts at once. */
    public void startExitAnim1(int width, int height) {
        // Moves from the current position until the top-left corner reaches the right edge, just
        // above the top.
        ValueAnimator fly = getTranslateAnim(getTransX(), width, getTransY(), -getIntrinsicHeight(), 500);
        fly.setInterpolator(new AccelerateInterpolator());
        playTogether(fly, getScaleAnimator(getScale(), 0.3f, 500));
        startAnim();
    }
}
