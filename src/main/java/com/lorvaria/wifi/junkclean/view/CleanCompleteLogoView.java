/*
 * Draws three copies of one star bitmap over a logo, with each star growing from nothing to full
 * size and shrinking back in an endless loop. The stars start 0, 300 and 600 ms apart. Their sizes
 * and centres come from a design 202 units wide and are scaled to the view's width on the first
 * non-zero size. A showStar call made before that size is known is saved in mWaitLayout and
 * replayed in onSizeChanged. The animator listeners only move the destination rects, and draw
 * paints the stars and calls invalidate to keep the frames coming.
 */
package com.lorvaria.wifi.junkclean.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.lorvaria.wifi.R;

/**
 * 清理完成logo view
 */
public class CleanCompleteLogoView extends View {

    private Rect mStarSrcRect;
    private Paint mPaint;
    private Bitmap mStarBitmap;

    public CleanCompleteLogoView(Context context) {
        super(context);
        init();
    }

    public CleanCompleteLogoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CleanCompleteLogoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_cleam_complete_star);
        // The source rect covers the whole bitmap, so the full star is scaled into each
        // destination rect.
        mStarSrcRect = new Rect(0,0,mStarBitmap.getWidth(),mStarBitmap.getHeight());
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(false);
    }

    private int mStar1Width;
    private int mStar1CenterX;
    private int mStar1CenterY;
    private Rect mStar1Rect;
    private ValueAnimator mStar1Anim;

    private int mStar2Width;
    private int mStar2CenterX;
    private int mStar2CenterY;
    private Rect mStar2Rect;
    private ValueAnimator mStar2Anim;

    private int mStar3Width;
    private int mStar3CenterX;
    private int mStar3CenterY;
    private Rect mStar3Rect;
    private ValueAnimator mStar3Anim;

    /**
     * mHasLayout becomes true once, after the first non-zero size. mWaitLayout records a showStar
     * request made before that point.
     */
    private boolean mHasLayout;
    private boolean mWaitLayout;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout is computed only once, so later size changes keep the first star positions
        // and sizes.
        if(mHasLayout) return;
        if(w > 0 && h > 0){
            initLayout(w);
            mHasLayout = true;
            if(mWaitLayout){
                startStarAnim();
                mWaitLayout = false;
            }
        }
    }

    private void initLayout(int logoWidth){
        // Every value scales linearly with the width. For example, a width of 404 gives a ratio of
        // 2, so star 1 is 34 wide at (160,144), and stars 2 and 3 are (int)17.52 = 17 wide.
        float commonRatio = logoWidth * 1f/202 ;
        mStar1Width = (int) (17* commonRatio);
        mStar2Width = mStar3Width = (int) (8.76 * commonRatio);
        mStar1CenterX = (int) (80 * commonRatio);
        mStar1CenterY = (int) (72 * commonRatio);

        mStar2CenterX = (int) (61 * commonRatio);
        mStar2CenterY = (int) (86 * commonRatio);

        mStar3CenterX = (int) (147 * commonRatio);
        mStar3CenterY = (int) (117 * commonRatio);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animators repeat forever, so they are cancelled here to stop updates after the view
        // leaves the window.
        if(mStar1Anim != null){
            mStar1Anim.cancel();
            mStar1Anim = null;
        }

        if(mStar2Anim != null){
            mStar2Anim.cancel();
            mStar2Anim= null;
        }

        if(mStar3Anim != null){
            mStar3Anim.cancel();
            mStar3Anim = null;
        }
    }

    public void showStar(){
        if(mHasLayout){
            startStarAnim();
        }else{
            mWaitLayout = true;
        }
    }

    private void startStarAnim(){
        // The values 0,1,0 make each 800 ms cycle grow the star from 0 to full width and back to
        // 0. A repeat count of -1 is ValueAnimator.INFINITE.
        mStar1Anim = ValueAnimator.ofFloat(0,1,0);
        mStar1Anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                // The animated fraction scales the full width. For example, with a fraction of 0.5
                // and mStar1Width of 34, the rect is 17 wide.
                int width = (int) (mStar1Width * percent);
                if(mStar1Rect == null){
                    mStar1Rect = new Rect();
                }
                transformRect(mStar1Rect,width,mStar1CenterX,mStar1CenterY);
            }
        });
        mStar1Anim.setRepeatCount(-1);
        mStar1Anim.setDuration(800);
        mStar1Anim.start();


        mStar2Anim = ValueAnimator.ofFloat(0,1,0);
        mStar2Anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                int width = (int) (mStar2Width * percent);
                if(mStar2Rect == null){
                    mStar2Rect = new Rect();
                }
                transformRect(mStar2Rect,width,mStar2CenterX,mStar2CenterY);
            }
        });
        mStar2Anim.setRepeatCount(-1);
        mStar2Anim.setDuration(800);
        // The start delays of 300 ms here and 600 ms for star 3 stagger the three pulses.
        mStar2Anim.setStartDelay(300);
        mStar2Anim.start();

        mStar3Anim = ValueAnimator.ofFloat(0,1,0);
        mStar3Anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                int width = (int) (mStar3Width * percent);
                if(mStar3Rect == null){
                    mStar3Rect = new Rect();
                }
                transformRect(mStar3Rect,width,mStar3CenterX,mStar3CenterY);
            }
        });
        mStar3Anim.setRepeatCount(-1);
        mStar3Anim.setDuration(800);
        mStar3Anim.setStartDelay(600);
        mStar3Anim.start();
    }

    private void transformRect(Rect rect, int rectSize, int centerX, int centerY) {
        Rect tempRect = rect != null ? rect : new Rect();
        // Integer halving makes an odd size one pixel smaller. A size of 17 gives a half of 8, so
        // the rect is 16 wide and centred on (centerX, centerY).
        int half =  rectSize/2;
        tempRect.set(centerX - half,centerY-half,centerX + half,centerY + half);
    }




    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Nothing is drawn before layout. Each rect stays null until its animator's first update,
        // so no star appears before showStar takes effect.
        if(!mHasLayout) return;

        if(mStar1Rect != null){
            canvas.drawBitmap(mStarBitmap,mStarSrcRect,mStar1Rect,mPaint);
        }

        if(mStar2Rect != null){
            canvas.drawBitmap(mStarBitmap,mStarSrcRect,mStar2Rect,mPaint);
        }

        if(mStar3Rect != null){
            canvas.drawBitmap(mStarBitmap,mStarSrcRect,mStar3Rect,mPaint);
        }
        // Calling invalidate inside draw asks for another frame every time, which lets the rects
        // moved by the animators appear on screen even though the listeners never invalidate.
        invalidate();
    }
}
