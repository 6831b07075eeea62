/*
 * Abstract base for a result view that animates a title text and a number-with-unit group. After
 * inflation it finds those child views and records their original top and left margins and text
 * sizes. Subclasses can then interpolate from these starting values in the scroll-up and fly-up
 * steps, which are driven by a progress fraction. The nested anchor class gives a point linearly
 * between a start and an end position.
 */
package com.lorvaria.wifi.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;

public abstract class BaseResultTextAnimView extends RelativeLayout{

    public TextView mText1;
    protected TextView mNumber;
    public RelativeLayout mNumberLayout;
    protected TextView mMB;
    protected int mText1OriginalMarginTop;
    protected int mNumberLayoutOriginalMarginTop;
    protected int mText1OriginalMarginLeft;
    protected int mNumberLayoutOriginalMarginLeft;
    protected float mMBOriginalTextSize;
    protected float mText1OriginalTextSize;
    protected float mNumberOrignalTextSize;

    /**
     * Only this constructor calls init(); the two constructors used by inflation do not call it,
     * so a subclass that needs init work on the XML path must do it elsewhere.
     */
    public BaseResultTextAnimView(Context context) {
        super(context);
        init();
    }

    public BaseResultTextAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseResultTextAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mText1 = (TextView) findViewById(R.id.boost_text);
        mNumber = (TextView) findViewById(R.id.number_text);
        mNumberLayout = (RelativeLayout) findViewById(R.id.number_layout);
        mMB = (TextView) findViewById(R.id.number_text2);

        // These casts require both children to sit directly in a RelativeLayout; LayoutParams of
        // any other type throw ClassCastException here.
        mText1OriginalMarginTop = ((RelativeLayout.LayoutParams) mText1.getLayoutParams()).topMargin;
        mText1OriginalMarginLeft= ((RelativeLayout.LayoutParams) mText1.getLayoutParams()).leftMargin;
        mNumberLayoutOriginalMarginTop = ((RelativeLayout.LayoutParams) mNumberLayout.getLayoutParams()).topMargin;
        mNumberLayoutOriginalMarginLeft= ((RelativeLayout.LayoutParams) mNumberLayout.getLayoutParams()).leftMargin;
        mMBOriginalTextSize = mMB.getTextSize();
        mText1OriginalTextSize = mText1.getTextSize();
        mNumberOrignalTextSize = mNumber.getTextSize();
    }

    protected abstract void init();

    /**
     * 文字上移
     */
    protected abstract void textScrollUpAnim(float progress);

    protected abstract void textFlyUpAnim(float progress);

    public void setProgress(int percentNum, long totalMemory){}

    protected abstract void showTextAnim();

    public void textFlyUpStart() {
    }

    public class AnimateAnchor {
        public float startX;
        public float startY;

        public float endX;
        public float endY;

        /**
         * Linear interpolation: with startX 10, endX 50 and progress 0.25 it returns 10 + 40 ×
         * 0.25 = 20; progress outside 0..1 goes past the ends.
         */
        public float getCurrentX(float progress) {
            float offset = endX - startX;
            return startX + offset * progress;
        }

        public float getCurrentY(float progress) {
            float offset = endY - startY;
            return startY + offset * progress;
        }

    }
}
