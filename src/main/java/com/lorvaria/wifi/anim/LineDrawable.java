/*
 * Models one light streak for a boost animation. The factory methods pick a random start either
 * along the top edge or at the right edge, then start a 500 ms animation that moves the streak
 * left and down, and set the ended flag when that animation finishes. Callers draw the streak each
 * frame and can poll isEnd() to drop finished ones. A streak either wraps an AnimDrawable that
 * runs its own translate animation, or is a plain semi-transparent line whose start point the
 * animator rewrites on each update.
 */
package com.lorvaria.wifi.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import com.lorvaria.wifi.R;

import java.util.Random;

public class LineDrawable {

    private Paint mPaint;
    private float mStartX;
    private float mStartY;
    private float mEndX;
    private float mEndY;
    private float mRotate;
    private float mLength;

    private AnimDrawable lineDrawable;

    private static final int[]sLightings = new int[]{
            R.drawable.boost_anim_lighting_1,
            R.drawable.boost_anim_lighting_2,
            R.drawable.boost_anim_lighting_3,
            R.drawable.boost_anim_lighting_4,
            R.drawable.boost_anim_lighting_5,
            R.drawable.boost_anim_lighting_6
    };

    private boolean isEnd;

    public LineDrawable(){
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#7fffffff"));
        mPaint.setAntiAlias(true);
    }

    /**
     * Picks one of the six lighting drawables at random and hands it to the AnimDrawable overload.
     */
    public static LineDrawable prduceLineDrawableForBoost(Context context, int width, int height, final boolean fromTop){
        Random random = new Random();
        AnimDrawable animDrawable = new AnimDrawable(context,sLightings[random.nextInt(sLightings.length)]);
        return prduceLineDrawableForBoost(animDrawable, width, height, fromTop);
    }

    public static LineDrawable prduceLineDrawableForBoost(AnimDrawable animDrawable, int width, int height, final boolean fromTop){
        Random random = new Random();
        final LineDrawable result = new LineDrawable();
        result.lineDrawable = animDrawable;
        // From the top, x is random across the width and y starts one drawable height above the
        // view, so the streak enters from offscreen; otherwise x is the right edge and y is
        // shifted down by a random amount up to the width.
        if(fromTop) {
            result.mStartX = width * random.nextFloat();
            result.mStartY = - result.lineDrawable.getIntrinsicHeight();
        }else{
            result.mStartX = width;
            result.mStartY = - result.lineDrawable.getIntrinsicHeight() + width * random.nextFloat();
        }

        // √3 ≈ 1.732 acts as a slope: the drawable moves width to the left and √3 × width down, a
        // fall of 60° below horizontal.
        result.mRotate = (float) Math.sqrt(3);
        ValueAnimator valueAnimator = result.lineDrawable.getTranslateAnim(result.mStartX, result.mStartX - width, result.mStartY, result.mStartY + result.mRotate * width, 500);
        // Random scale in the range 0.5 to just under 1.0.
        result.lineDrawable.setScale(random.nextFloat() * 0.5f + 0.5f);
        result.lineDrawable.play(valueAnimator);
        result.lineDrawable.startAnim(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                result.isEnd = true;
            }
        });
        return result;
    }

    public static LineDrawable prduceLineDrawable(int width, int height, boolean fromTop) {
        LineDrawable result = new LineDrawable();

        Random random = new Random();

        // Length is 10% to under 30% of the width; stroke width is 6 to under 11 px.
        result.mLength = (random.nextFloat() * 0.2f + 0.1f) * width;
        result.mPaint.setStrokeWidth(random.nextFloat() * 5f + 6);
        if (fromTop) {
            result.mStartX = width * random.nextFloat();
            result.mStartY = 0;
        } else {
            result.mStartX = width;
            result.mStartY = random.nextFloat() * height;
        }

        // A plain line keeps mRotate at 0, so startAnim moves it the same distance left and down.
        result.startAnim(width, height);

        return result;
    }

    public void startAnim(final int width, final int height){
        // The start point is captured once because the listener overwrites mStartX and mStartY
        // each frame; interpolating from the live fields would compound the movement.
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);

        final float startX = mStartX;
        final float startY = mStartY;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // Horizontal travel is width + mLength, so the line's full length passes the left
                // edge; e.g. width 1000, length 200 and progress 0.5 move it 600 px left.
                mStartX = startX - (width + mLength) * progress;
                // With a nonzero mRotate, only the length term of the vertical travel is scaled,
                // not the width.
                if(mRotate == 0) {
                    mStartY = startY + (width + mLength) * progress;
                }else{
                    mStartY = startY + (width + mLength * mRotate) * progress;
                }
            }
        });

        va.setDuration(500);
        va.setRepeatCount(0);
        va.setInterpolator(new LinearInterpolator());

        AnimatorSet as = new AnimatorSet();
        as.play(va);
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isEnd = true;
            }
        });
        as.start();
    }

    public boolean isEnd(){
        return isEnd;
    }

    /**
     * save and restore keep changes made while drawing from leaking to the caller; the plain line
     * runs from the start point up and to the right at 45°, mLength along each axis.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        if(lineDrawable == null) {
            canvas.drawLine(mStartX, mStartY, mStartX + mLength, mStartY - mLength, mPaint);
        }else{
            lineDrawable.draw(canvas);
        }
        canvas.restore();

    }
}
