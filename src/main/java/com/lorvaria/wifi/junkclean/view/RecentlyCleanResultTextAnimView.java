/*
 * Shows the clean-result text group. It grows from nothing to full size about its centre over half
 * a second when showTextAnim runs. textFlyUpAnim and textScrollUpAnim each get a fraction from the
 * caller and set child top margins by linear interpolation between cached start and end positions.
 * The first fly-up call also reveals the tick, starts its animation and pops the three stars. The
 * scroll-up moves the number on to its final margin while fading the text and tick.
 * onFinishInflate must run before these, since it finds the child views and caches the margins
 * they read.
 */
package com.lorvaria.wifi.junkclean.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.anim.BaseResultTextAnimView;

public class RecentlyCleanResultTextAnimView extends BaseResultTextAnimView {


    protected int mTickFlyUpAnimMarginTop;
    protected int mText1FlyUpAnimMarginTop;
    protected int mNumberFlyUpAnimMarginTop;
    //结束动画开始位置参数
    protected int mTickOriginalMarginTop;
    protected int mTickOriginalMarginLeft;
    //滚动后的文字大小
    protected float mNumberScrollTextSize;
    protected float mText1ScrollTextSize;
    protected float mMBScrollTextSize;
    //结束动画结束位置参数
    protected int mNumberScrollMarginLeft;
    protected int mNumberScrollMarginTop;
    protected int mText1ScrollMarginLeft;
    protected int mNumberMarginLeft;
    private ImageView star_1;
    private ImageView star_2;
    private ImageView star_3;
    private RelativeLayout tickLayout;
    private TickAnimView tickImage;

    public RecentlyCleanResultTextAnimView(Context context) {
        super(context);
    }

    public RecentlyCleanResultTextAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecentlyCleanResultTextAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Save and restore keep the scale from leaking into anything drawn on this canvas after
        // this view.
        canvas.save();
        //以视图中心按mScale缩放
        canvas.scale(mScale, mScale, getWidth() / 2, getHeight() / 2);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
    @Override
    public void init() {

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        tickImage = (TickAnimView) findViewById(R.id.iv_tick);
        star_1 = (ImageView) findViewById(R.id.star_1);
        star_2 = (ImageView) findViewById(R.id.star_2);
        star_3 = (ImageView) findViewById(R.id.star_3);
        tickLayout = (RelativeLayout) findViewById(R.id.tickLayout);

        // These margins are read from the inflated layout before any animation changes them, so
        // they mark where the fly-up starts.
        mTickOriginalMarginTop = ((RelativeLayout.LayoutParams) tickLayout.getLayoutParams()).topMargin;
        mTickOriginalMarginLeft = ((RelativeLayout.LayoutParams) tickLayout.getLayoutParams()).leftMargin;

        // Fly-up targets, converted from dp resources to whole pixels.
        mTickFlyUpAnimMarginTop = getResources().getDimensionPixelSize(R.dimen.dimen_60dp);
        mText1FlyUpAnimMarginTop = getResources().getDimensionPixelSize(R.dimen.dimen_90dp);
        mNumberFlyUpAnimMarginTop = getResources().getDimensionPixelSize(R.dimen.dimen_122dp);

        mNumberScrollTextSize = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_number_text_size2);
        mText1ScrollTextSize = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_clean_text_size2);
        mMBScrollTextSize = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_mb_text_size2);

        mNumberScrollMarginLeft = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_clean_margin_left2);
        mNumberScrollMarginTop = getResources().getDimensionPixelSize(R.dimen.dimen_60dp);
        // A fixed 40-pixel offset from the text's original left margin.
        mText1ScrollMarginLeft = mText1OriginalMarginLeft + 40;
        mNumberMarginLeft = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_clean_margin_left4);
    }
    /**
     * Guards the one-time tick and star start in textFlyUpAnim.
     */
    private boolean isFirst = true;
    @Override
    public void showTextAnim() {
        //文字出现动画
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // dispatchDraw reads mScale, and invalidate forces a redraw on each frame so the
                // growth is visible.
                mScale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Runs 0 to 1 over 500 ms with the default interpolator.
        anim.setDuration(500);
        anim.start();

    }
    /**
     * Starts at 0, so the children are drawn at zero size, and thus not seen, until showTextAnim
     * runs.
     */
    private float mScale = 0.0f;

    @Override
    public void textFlyUpAnim(float interpolation) {

        //cleanPass文字，tick图案飞出动画效果
        RelativeLayout.LayoutParams mText1LayoutParams = (RelativeLayout.LayoutParams) mText1.getLayoutParams();
        // Linear interpolation from the original margin to the target. For example, with an
        // original of 200 px, a target of 90 px and interpolation 0.5: 200 + (90 - 200) * 0.5 =
        // 145. The int cast truncates toward zero.
        mText1LayoutParams.topMargin = (int) (mText1OriginalMarginTop + (mText1FlyUpAnimMarginTop - mText1OriginalMarginTop) * interpolation);
        mText1.setLayoutParams(mText1LayoutParams);
        RelativeLayout.LayoutParams mTickLayoutParams = (RelativeLayout.LayoutParams) tickLayout.getLayoutParams();
        mTickLayoutParams.topMargin = (int) (mTickOriginalMarginTop + (mTickFlyUpAnimMarginTop - mTickOriginalMarginTop) * interpolation);
        tickLayout.setLayoutParams(mTickLayoutParams);

        RelativeLayout.LayoutParams mNumberLayoutParams = (RelativeLayout.LayoutParams) mNumberLayout.getLayoutParams();
        mNumberLayoutParams.topMargin = (int) (mNumberLayoutOriginalMarginTop + (mNumberFlyUpAnimMarginTop - mNumberLayoutOriginalMarginTop) * interpolation);
        mNumberLayout.setLayoutParams(mNumberLayoutParams);

        // 每次进来都会执行,仅仅第一次才需要启动动画,否则动画在头两个阶段会重复启动
            if(isFirst){
                tickLayout.setVisibility(VISIBLE);
                tickImage.startAnimation();
                //设置动画，第二组动画函数(透明度和缩放)，star
                final AnimationSet animationSet_first= new AnimationSet(true);
                final AlphaAnimation aa=new AlphaAnimation(0.2f,1.0f);
                aa.setDuration(500);
                final ScaleAnimation sa=new ScaleAnimation(0.2f,1.f,0.2f,1.f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                sa.setDuration(500);
                animationSet_first.addAnimation(aa);
                animationSet_first.addAnimation(sa);
                star_3.setAnimation(animationSet_first);
                star_1.setAnimation(animationSet_first);
                star_2.setAnimation(animationSet_first);
                animationSet_first.start();
                isFirst = false;
            }
    }

    @Override
    public void textScrollUpAnim(float interpolation) {
        //number上移，cleanPass文字和tick淡出效果
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mNumberLayout.getLayoutParams();
        // Starts from the fly-up target, so at interpolation 0 the number sits where textFlyUpAnim
        // left it at 1, and it moves to mNumberScrollMarginTop.
        layoutParams1.topMargin = (int) (mNumberFlyUpAnimMarginTop + (mNumberScrollMarginTop - mNumberFlyUpAnimMarginTop) * interpolation);
        mNumberLayout.setLayoutParams(layoutParams1);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mText1.getLayoutParams();
        mText1.setLayoutParams(layoutParams2);

        // Alpha is 1 at interpolation 0 and 0 at 1, so the text and tick fade out as the number
        // rises.
        mText1.setAlpha(1 - interpolation);
        tickLayout.setAlpha(1 -interpolation);

    }
    /**
     * The first string goes to mNumber and the second to mMB.
     */
    public void setText(String text, String text1) {
        mNumber.setText(text);
        mMB.setText(text1);
    }
    /**
     * GONE takes both views out of layout, so they free their space as well as being hidden.
     */
    public void hideNumber() {
        mNumber.setVisibility(GONE);
        mMB.setVisibility(GONE);
    }
    public void setText1(int messageResId) {
        mText1.setText(messageResId);
    }
}
