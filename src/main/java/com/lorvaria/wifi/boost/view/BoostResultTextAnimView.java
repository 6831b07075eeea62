/*
 * Shows the boost text layer: the freed number and unit, a progress counter, a power-boosting
 * label and a result line for how many apps were freed. setCount and setProgress fill it during
 * the boost. showTextAnim enlarges the number block and swaps the progress text for the result
 * line. textFlyUpStart and then textScrollUpAnim move the number block up as a layout rises over
 * the screen.
 */
package com.lorvaria.wifi.boost.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.anim.BaseResultTextAnimView;
import com.lorvaria.wifi.utils.FileUtil;

public class BoostResultTextAnimView extends BaseResultTextAnimView {

    /**
     * Set only in textFlyUpStart and read by textScrollUpAnim, so the fly-up start must come
     * before any scroll update.
     */
    private AnimateAnchor mTrans3;

    private float mScale = 1f;
    TextView mProgressText;
    TextView mResultText;
    RelativeLayout mNumberLayout2;
    TextView mPowerBoosting;

    public BoostResultTextAnimView(Context context) {
        super(context);
    }

    public BoostResultTextAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoostResultTextAnimView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Children are scaled around the view's centre by mScale, which is 1 unless changed.
        canvas.scale(mScale, mScale, getWidth() / 2, getHeight() / 2);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public void onFinishInflate() {
        mText1 = (TextView) findViewById(R.id.boost_text);
        mProgressText = (TextView) findViewById(R.id.text_progress);
        mResultText = (TextView) findViewById(R.id.boost_detail);
        mNumber = (TextView) findViewById(R.id.number_text);
        mNumberLayout2 = (RelativeLayout) findViewById(R.id.number_layout);
        mMB = (TextView) findViewById(R.id.number_text2);
        mText1OriginalMarginTop = getResources().getDimensionPixelSize(R.dimen.boost_anim_text_clean_margin_top1);
        mPowerBoosting = (TextView) findViewById(R.id.text_power_boosting);
    }

    @Override
    public void showTextAnim() {
        // The number block grows to 1.25 scale about its centre and, with fillAfter, stays
        // enlarged after the 500 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.25f,
                1f, 1.25f, mNumberLayout2.getWidth() / 2, mNumberLayout2.getHeight() / 2);
        int time = 500;
        scaleAnimation.setDuration(time);
        scaleAnimation.setFillAfter(true);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        mNumberLayout2.startAnimation(animationSet);

        float top = getResources().getDimensionPixelSize(R.dimen.boost_anim_text_number_margin_top1);
        // The translation target is the margin_top1 offset from the block's current top, divided
        // by the same 1.25 factor.
        ObjectAnimator oa = ObjectAnimator.ofFloat(mNumberLayout2, "translationY", (top - mNumberLayout2.getTop()) / 1.25f);
        oa.setDuration(time);
        oa.start();

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setFillAfter(true);
        int alphaTime = 500;
        alphaAnimation.setDuration(alphaTime);
        mProgressText.startAnimation(alphaAnimation);
        // One fade-out instance is started on both the progress text and the power-boosting label,
        // so they fade together.
        findViewById(R.id.text_power_boosting).startAnimation(alphaAnimation);

        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0f, 1f);
        alphaAnimation2.setDuration(time);
        alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mResultText.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {}
        });
        // With no freed apps the result line is never faded in. Otherwise it becomes visible on
        // start and sits one number-block height lower until textFlyUpStart moves it back to 0.
        if(mCount != 0) {
            mResultText.startAnimation(alphaAnimation2);
            mResultText.setTranslationY(mNumberLayout2.getHeight());
        }
    }

    @Override
    public void textFlyUpStart() {
        // The start and end offsets come from the margin_top2 and margin_top3 dimensions and are
        // divided by 1.25 like the offset in showTextAnim.
        float keepTopStartY = (getResources().getDimensionPixelSize(R.dimen.boost_anim_text_number_margin_top2)
                - mNumberLayout2.getTop()) / 1.25f;
        ObjectAnimator oa = ObjectAnimator.ofFloat(mNumberLayout2, "translationY", keepTopStartY);
        int time = 500;
        oa.setDuration(time);
        oa.start();

        mTrans3 = new AnimateAnchor();
        mTrans3.startX = keepTopStartY;

        float end = (getResources().getDimensionPixelSize(R.dimen.boost_anim_text_number_margin_top3)
                - mNumberLayout2.getTop()) / 1.25f;
        mTrans3.endX = end;

        ObjectAnimator mResultTextAnim = ObjectAnimator.ofFloat(mResultText, "translationY", 0);
        mResultTextAnim.setDuration(time);
        mResultTextAnim.start();
    }

    @Override
    public void textScrollUpAnim(float percent) {
        // percent comes from onADLayoutScroll, and the anchor gives the translation between the
        // two offsets stored by textFlyUpStart.
        float t = mTrans3.getCurrentX(percent);
        mNumberLayout2.setTranslationY(t);
    }

    public void setText(String number, String MB) {
        mNumber.setText(number);
        mMB.setText(MB);
    }

    public void hideNumber() {
        // Hides the number, unit and boost label for the fully-boosted case; the number layout
        // itself stays for the fully-boosted text.
        mNumber.setVisibility(GONE);
        mMB.setVisibility(GONE);
        mText1.setVisibility(GONE);
    }

    public void setFullyBoosted() {
        mNumberLayout2.setVisibility(VISIBLE);
        findViewById(R.id.boost_fully).setVisibility(VISIBLE);
    }

    public void setProgress(int position, long size, int itemCount) {
        // Uses the total from setCount, for example position 3 of 8 shows "3/8"; before setCount
        // it shows "/0".
        mProgressText.setText(position + "/" + mCount);
        String[] s = FileUtil.computeFileSizeAndUnit(size, 1);
        setText(s[0], s[1]);
        mNumberLayout2.setVisibility(VISIBLE);
        findViewById(R.id.text_power_boosting).setVisibility(VISIBLE);
    }

    private int mCount;

    public void setCount(int count) {
        mCount = count;
        // The count is put into the boost_apps_was_fress format string; showTextAnim also uses the
        // stored count to decide whether to show this line.
        mResultText.setText(String.format(getResources().getString(R.string.boost_apps_was_fress), count));
    }

    public void setIsPower(boolean isPower) {
        // Chooses between the two power-boosting label strings.
        if(isPower) {
            mPowerBoosting.setText(R.string.boost_power_boosting);
        } else {
            mPowerBoosting.setText(R.string.boost_power_boosting2);
        }
    }

    @Override
    public void init() {}

    @Override
    public void textFlyUpAnim(float percent) {}
}
