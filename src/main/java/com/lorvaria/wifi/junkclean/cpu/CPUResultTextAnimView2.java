/*
 * Animates the CPU result text with view transforms instead of margins: showTextAnim enlarges
 * mNumberLayout2 by 1.25 and slides it toward one resource top, textFlyUpStart slides it to a
 * second top, fades in mResultText and records the range for the scroll stage in mTrans3, and
 * textScrollUpAnim moves it along that range by percent. setText switches between a size display
 * and a temperature display when no unit is given. textFlyUpStart must run before
 * textScrollUpAnim, because mTrans3 is only created there.
 */
package com.lorvaria.wifi.junkclean.cpu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.anim.BaseResultTextAnimView;
import com.lorvaria.wifi.main.task.view.RewardResultBeanView;

public class CPUResultTextAnimView2 extends BaseResultTextAnimView {
    TextView mResultText;
    RelativeLayout mNumberLayout2;
    public RewardResultBeanView mRewardResultView;
    private int mCount;

    private AnimateAnchor mTrans3;
    /**
     * Stays 1 in this class, so the scale in dispatchDraw leaves the children at normal size.
     */
    private float mScale = 1;

    public CPUResultTextAnimView2(Context context) {
        super(context);
    }

    public CPUResultTextAnimView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CPUResultTextAnimView2(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(mScale, mScale, getWidth() / 2, getHeight() / 2);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Points the inherited text fields at this layout's ids; the number container is kept in
        // mNumberLayout2, separate from the inherited mNumberLayout.
        mText1 = (TextView) findViewById(R.id.boost_text);
        mResultText = (TextView) findViewById(R.id.boost_detail);
        mNumber = (TextView) findViewById(R.id.number_text);
        mNumberLayout2 = (RelativeLayout) findViewById(R.id.number_layout);
        mRewardResultView = (RewardResultBeanView) findViewById(R.id.rrb_view);
        mMB = (TextView) findViewById(R.id.number_text2);

        mText1OriginalMarginTop = getResources().getDimensionPixelSize(R.dimen.boost_anim_text_clean_margin_top1);

    }

    @Override
    public void init() {

    }

    @Override
    public void showTextAnim() {
        // The pivot is the layout's center in its own pixels; if it has not been laid out yet,
        // width and height are 0 and it scales from its top-left corner. Fill-after on both the
        // scale and its set keeps the 1.25 size after the 500 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.25f, 1.0f, 1.25f, mNumberLayout2.getWidth() / 2, mNumberLayout2.getHeight() / 2);
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(true);
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(scaleAnimation);
        animation.setFillAfter(true);
        mNumberLayout2.startAnimation(animation);
        int newTopNumber = getResources().getDimensionPixelSize(R.dimen.boost_anim_text_number_margin_top1);
        // Animates translationY from its current value to the gap between the resource top and the
        // current top divided by 1.25: a top of 200 and a resource value of 100 give -80.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mNumberLayout2,
                "translationY", new float[]{(newTopNumber - mNumberLayout2.getTop()) / 1.25f});
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public void textFlyUpStart() {
        int newTopNumber = getResources().getDimensionPixelSize(R.dimen.boost_anim_text_number_margin_top2);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mNumberLayout2,
                "translationY", new float[]{(newTopNumber - mNumberLayout2.getTop()) / 1.25f});

        animator2.setDuration(500);
        animator2.start();

        mTrans3 = new AnimateAnchor();
        // The start equals the value animator2 is heading to, so the scroll stage continues from
        // where the fly-up ends.
        mTrans3.startX = (newTopNumber - mNumberLayout2.getTop()) / 1.25f;

        newTopNumber = getResources().getDimensionPixelSize(R.dimen.boost_anim_text_number_margin_top3);
        // getTop() ignores translationY, so both ends are measured from the same layout position
        // even while animator2 runs.
        mTrans3.endX = (newTopNumber - mNumberLayout2.getTop()) / 1.25f;
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // mResultText becomes visible as soon as the 500 ms fade begins.
                mResultText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        mResultText.startAnimation(alphaAnimation);
    }

    @Override
    public void textFlyUpAnim(float percent) {

    }

    public void textScrollUpAnim(float percent) {
        // Sets the translation directly instead of starting an animator, so the caller's percent
        // fully drives the motion.
        mNumberLayout2.setTranslationY(mTrans3.getCurrentX(percent));
    }

    public void setText(String number, String mb) {
        // A null unit means the number is a temperature: mText1 is hidden, the good-state message
        // is shown and the unit becomes ℃.
        if (mb == null) {
            showCPUState(number);
            mMB.setText("℃");
        } else {
            mNumber.setText(number);
            mMB.setText(mb);
        }
    }

    public void setCount(int count) {
        this.mCount = count;
        // The count is inserted into the boost_apps_was_fress format string and replaces whatever
        // mResultText showed, including the message from showCPUState.
        mResultText.setText(String.format(getResources().getString(R.string.boost_apps_was_fress), count));
    }

    private void showCPUState(String temperature) {
        mText1.setVisibility(View.GONE);
        mResultText.setText(getContext().getResources().getString(R.string.cpu_boost_good_state));
        mNumber.setText(temperature);
    }

}
