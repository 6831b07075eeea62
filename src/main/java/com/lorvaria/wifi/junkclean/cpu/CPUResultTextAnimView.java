/*
 * Drives the text of a CPU result screen through three stages: showTextAnim grows the whole view
 * from nothing to full size by scaling the canvas in dispatchDraw, textFlyUpAnim moves mText1 and
 * mNumberLayout from their original top margins to fly-up margins, and textScrollUpAnim then
 * resizes the three texts and shifts both views from the fly-up positions to the scroll positions.
 * Target sizes and margins are read from dimension resources in onFinishInflate, while the
 * starting values come from the inherited original-value fields. Both stage methods interpolate
 * linearly by percent, where 0 gives the start and 1 the target.
 */
package com.lorvaria.wifi.junkclean.cpu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.anim.BaseResultTextAnimView;

public class CPUResultTextAnimView extends BaseResultTextAnimView {

    protected int mNumberFlyUpAnimMarginTop;// 动画第一阶段，三个文本向上漂浮，此时顶部边距

    protected float mText1ScrollTextSize;// ‘加速’字号
    protected float mMBScrollTextSize;// MB字号
    protected float mNumberScrollTextSize;// *.*字号

    protected int mText1ScrollMarginLeft;// ‘加速’左边边距
    protected int mText1ScrollMarginTop;// ‘加速’顶部边距
    protected int mNumberScrollMarginLeft;// *.*左边边距
    protected int mNumberScrollMarginTop;// *.*顶部边距
    protected int mText1FlyUpAnimMarginTop;// 动画第一阶段，三个文本向上漂浮，此时顶部边距

    /**
     * Canvas scale used in dispatchDraw; it starts at the float default of 0, so the children draw
     * collapsed to the center until showTextAnim updates it.
     */
    private float mScale;

    public CPUResultTextAnimView(Context context) {
        super(context);
    }

    public CPUResultTextAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CPUResultTextAnimView(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Scaling about the view's center makes the growth symmetric, and save/restore keeps the
        // scale from affecting later drawing.
        canvas.scale(mScale, mScale, getWidth() / 2, getHeight() / 2);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // All values are pixel sizes; the text sizes are later applied with COMPLEX_UNIT_PX, so no
        // further density conversion happens.
        mText1FlyUpAnimMarginTop = getResources().getDimensionPixelSize(R.dimen.cpu_anim_text_margin_top2);
        mNumberFlyUpAnimMarginTop = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_clean_margin_top2);
        mNumberScrollTextSize = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_number_text_size2);
        mText1ScrollTextSize = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_clean_text_size2);
        mMBScrollTextSize = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_mb_text_size2);

        mNumberScrollMarginLeft = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_clean_margin_left2);
        mNumberScrollMarginTop = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_number_margin_top3);
        // A fixed 40 px to the right of the original left margin rather than a resource value, so
        // this offset does not scale with screen density.
        mText1ScrollMarginLeft = mText1OriginalMarginLeft + 40;
        mText1ScrollMarginTop = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_number_margin_top4);
    }

    @Override
    public void init() {

    }

    @Override
    public void showTextAnim() {
        // Animates mScale from 0 to 1 over 500 ms; every frame calls invalidate so dispatchDraw
        // redraws at the new scale.
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(0, 1);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        scaleAnim.setDuration(500);
        scaleAnim.start();
    }

    @Override
    public void textFlyUpAnim(float percent) {
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mText1.getLayoutParams();
        // With an original top of 100, a fly-up top of 40 and percent 0.5 the margin is 100 + (40
        // - 100) * 0.5 = 70; the int cast truncates toward zero.
        mParams.topMargin = (int) (mText1OriginalMarginTop + (mText1FlyUpAnimMarginTop - mText1OriginalMarginTop) * percent);
        mText1.setLayoutParams(mParams);

        RelativeLayout.LayoutParams mNumberLayoutParams = (RelativeLayout.LayoutParams) mNumberLayout.getLayoutParams();
        mNumberLayoutParams.topMargin = (int) (mNumberLayoutOriginalMarginTop +
                (mNumberFlyUpAnimMarginTop - mNumberLayoutOriginalMarginTop) * percent);
        mNumberLayout.setLayoutParams(mNumberLayoutParams);
    }

    @Override
    public void textScrollUpAnim(float percent) {
        // Each text size moves from its inherited original toward its scroll size, set in pixels.
        mNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mNumberOrignalTextSize + (mNumberScrollTextSize - mNumberOrignalTextSize) * percent);
        mText1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mText1OriginalTextSize + (mText1ScrollTextSize - mText1OriginalTextSize) * percent);
        mMB.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mMBOriginalTextSize + (mMBScrollTextSize - mMBOriginalTextSize) * percent);

        RelativeLayout.LayoutParams mNumberLayoutParams = (RelativeLayout.LayoutParams) mNumberLayout.getLayoutParams();
        mNumberLayoutParams.leftMargin = (int) (mNumberLayoutOriginalMarginLeft +
                (mNumberScrollMarginLeft - mNumberLayoutOriginalMarginLeft) * percent);
        // Top margins start from the fly-up targets, not the originals, so at percent 0 this
        // matches the end of textFlyUpAnim; if the fly-up stage has not reached 1, the views jump
        // to that position.
        mNumberLayoutParams.topMargin = (int) (mNumberFlyUpAnimMarginTop +
                (mNumberScrollMarginTop - mNumberFlyUpAnimMarginTop) * percent);
        mNumberLayout.setLayoutParams(mNumberLayoutParams);

        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mText1.getLayoutParams();
        // mText1 moves right by at most the 40 px offset: at percent 0.25 its left margin is the
        // original plus 10.
        mParams.leftMargin = (int) (mText1OriginalMarginLeft + (mText1ScrollMarginLeft - mText1OriginalMarginLeft) * percent);
        mParams.topMargin = (int) (mText1FlyUpAnimMarginTop + (mText1ScrollMarginTop - mText1FlyUpAnimMarginTop) * percent);
        mText1.setLayoutParams(mParams);
    }

    /**
     * Changes only the number and unit strings; sizes and positions are left to the animation
     * methods.
     */
    public void setText(String number, String mb) {
        mNumber.setText(number);
        mMB.setText(mb);
    }
}
