/*
 * Shows the boost result number, unit and caption, and first grows the whole group from nothing to
 * full size about its centre. showTextAnim drives mScale from 0 to 1 over 500 ms, and dispatchDraw
 * applies it to every child, so nothing shows until that animation starts. textFlyUpAnim and then
 * textScrollUpAnim take a fraction from 0 to 1 and move each value in a straight line from its
 * original value in the base class to a target read in onFinishInflate. setText centres the number
 * row and caption across the screen once the new text has been laid out.
 */
package com.lorvaria.wifi.boost.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.anim.BaseResultTextAnimView;

/**
 * 手机加速结果页，结果动画文本
 */
public class BoostResultTextAnimView2 extends BaseResultTextAnimView {

    public BoostResultTextAnimView2(Context context) {
        super(context);
    }

    public BoostResultTextAnimView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoostResultTextAnimView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected int mText1FlyUpAnimMarginTop;
    protected int mNumberFlyUpAnimMarginTop;

    protected float mNumberScrollTextSize;
    protected float mText1ScrollTextSize;
    protected float mMBScrollTextSize;

    protected int mNumberScrollMarginLeft;
    protected int mText1ScrollMarginLeft;

    protected int mNumberScrollMarginTop;

    protected int mNumberMarginLeft;

    /**
     * Starts at 0, so children are drawn at zero size until showTextAnim raises it.
     */
    private float mScale = 0.0f;

    @Override
    public void init() {

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // The pivot is the view's centre, found by integer division, so the content grows outward
        // from the middle.
        canvas.scale(mScale, mScale, getWidth() / 2, getHeight() / 2);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // These targets are read once here, so the animation methods must not run before inflation
        // finishes.
        mText1FlyUpAnimMarginTop = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_clean_margin_top2);
        mNumberFlyUpAnimMarginTop = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_number_margin_top2);

        mNumberScrollTextSize = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_number_text_size2);
        mText1ScrollTextSize = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_clean_text_size2);
        mMBScrollTextSize = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_mb_text_size2);

        mNumberScrollMarginLeft = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_clean_margin_left2);
        mNumberScrollMarginTop = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_number_margin_top3);

        // Puts the caption 40 pixels right of its original left margin.
        mText1ScrollMarginLeft = mText1OriginalMarginLeft + 40;

        mNumberMarginLeft = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_clean_margin_left4);
    }

    @Override
    public void showTextAnim() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    @Override
    public void textFlyUpAnim(float fraction) {
        final RelativeLayout.LayoutParams text1Params = (RelativeLayout.LayoutParams) mText1.getLayoutParams();
        // The margin moves linearly and is cut to an int, e.g. original 100, target 40 and
        // fraction 0.5 give 100 + (40 - 100) * 0.5 = 70.
        text1Params.topMargin = (int) (mText1OriginalMarginTop + (mText1FlyUpAnimMarginTop - mText1OriginalMarginTop) * fraction);
        mText1.setLayoutParams(text1Params);


        final RelativeLayout.LayoutParams numberParams = (RelativeLayout.LayoutParams) mNumberLayout.getLayoutParams();
        numberParams.topMargin = (int) (mNumberLayoutOriginalMarginTop + (mNumberFlyUpAnimMarginTop - mNumberLayoutOriginalMarginTop) * fraction);
        mNumberLayout.setLayoutParams(numberParams);
    }

    @Override
    public void textScrollUpAnim(float fraction) {

        mNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNumberOrignalTextSize + (mNumberScrollTextSize - mNumberOrignalTextSize) * fraction);

        mText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText1OriginalTextSize + (mText1ScrollTextSize - mText1OriginalTextSize) * fraction);

        mMB.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMBOriginalTextSize + (mMBScrollTextSize - mMBOriginalTextSize) * fraction);

        final RelativeLayout.LayoutParams numberLayoutParams = (RelativeLayout.LayoutParams) mNumberLayout.getLayoutParams();
        numberLayoutParams.leftMargin = (int) (mNumberLayoutOriginalMarginLeft + (mNumberScrollMarginLeft - mNumberLayoutOriginalMarginLeft) * fraction);
        // The top margin starts from the fly-up target, not the original, so this stage carries on
        // from where textFlyUpAnim ended at fraction 1.
        numberLayoutParams.topMargin = (int) (mNumberFlyUpAnimMarginTop + (mNumberScrollMarginTop - mNumberFlyUpAnimMarginTop) * fraction);
        mNumberLayout.setLayoutParams(numberLayoutParams);

        final RelativeLayout.LayoutParams text1LayoutParams = (RelativeLayout.LayoutParams) mText1.getLayoutParams();

        // Places the caption to the right of the number block: the number's target left margin,
        // plus its current width, plus the gap mNumberMarginLeft. The width is read on each frame,
        // so it follows the number as its text shrinks.
        text1LayoutParams.leftMargin = (int) (mText1OriginalMarginLeft + (mNumberScrollMarginLeft + mNumberLayout.getWidth() + mNumberMarginLeft - mText1OriginalMarginLeft) * fraction);
        mText1.setLayoutParams(text1LayoutParams);
    }

    public void setText(String number, String unit) {
        mNumber.setText(number);
        mMB.setText(unit);

        // Runs after the next layout pass, so getWidth sees the size of the new text. For example,
        // a 1080 px screen and a 300 px row give 540 - 150 = 390, and the caption gets the same
        // left edge.
        mNumberLayout.post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = ScreenUtils.getScreenWidth();
                int width = mNumberLayout.getWidth();
                int centerX = screenWidth / 2 - width / 2;

                final RelativeLayout.LayoutParams numberLayoutParams = (RelativeLayout.LayoutParams) mNumberLayout.getLayoutParams();
                numberLayoutParams.leftMargin = centerX;
                mNumberLayout.setLayoutParams(numberLayoutParams);
                mNumberLayout.requestLayout();

                final RelativeLayout.LayoutParams text1LayoutParams = (RelativeLayout.LayoutParams) mText1.getLayoutParams();
                text1LayoutParams.leftMargin = centerX;
                mText1.setLayoutParams(text1LayoutParams);
                mText1.requestLayout();
            }
        });

    }

    public void hideNumber() {
        // GONE hides the number and unit and also removes the space they took in the layout.
        mNumber.setVisibility(GONE);
        mMB.setVisibility(GONE);
    }

    public void setText1(int resId) {
        mText1.setText(resId);
    }
}
