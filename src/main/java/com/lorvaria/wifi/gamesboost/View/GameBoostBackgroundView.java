/*
 * Draws a circle that shrinks linearly from half the view width to nothing over one second. The
 * circle and a bitmap are drawn with XOR, then a white rectangle covering the whole view is drawn
 * with DST_ATOP. onSizeChanged sets the centre and scales the bitmap, and startAnim runs the
 * animator. onDraw reads the animator's fraction and invalidates itself each frame.
 */
package com.lorvaria.wifi.gamesboost.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lorvaria.wifi.R;

/**
 * 开启加速动画的背景动画
 */
public class GameBoostBackgroundView extends View {
    private Paint mPaint;

    private Bitmap backgroundBitmap;

    private float x, y;

    /**
     * Runs from 0 to 1 and is read directly in onDraw; GameBoostResultView also listens on it for
     * the end of the whole sequence.
     */
    private ValueAnimator mAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);

    private PorterDuffXfermode mXopMode, mDstATOPMode;

    private long ANIM_TIME = 1000;

    public ValueAnimator getmAnimator() {
        return mAnimator;
    }

    /**
     * A replacement is used as given: init set the duration and the linear interpolator only on
     * the animator held at construction.
     */
    public void setmAnimator(ValueAnimator mAnimator) {
        this.mAnimator = mAnimator;
    }

    public GameBoostBackgroundView(Context context) {
        super(context);
        init();
    }

    public GameBoostBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.game_boost_anim_bg);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xffffffff);
        mAnimator.setDuration(ANIM_TIME);
        mAnimator.setInterpolator(new LinearInterpolator());
        mXopMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        mDstATOPMode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
    }

    public void startAnim() {
        mAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Scales to a w by w square, so the bitmap's aspect ratio is not kept, and each later
        // resize starts from the previously scaled copy.
        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, w, w, true);
        // With w = 1080 and h = 1920 the centre is (540, 768); the integer division happens before
        // the conversion to float.
        x = w / 2;
        y = h * 2 / 5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float fraction = mAnimator.getAnimatedFraction();

        mPaint.setXfermode(mXopMode);

        // At fraction 0.5 with x = 540 the radius is 270.
        canvas.drawCircle(x, y, x * (1 - fraction), mPaint);

        canvas.save();
        canvas.translate(x, y);
        canvas.drawBitmap(backgroundBitmap, -backgroundBitmap.getWidth() / 2, -backgroundBitmap.getHeight() / 2, mPaint);
        canvas.restore();


        // With DST_ATOP and an opaque white source, pixels already drawn are kept and fully
        // transparent ones become white.
        mPaint.setXfermode(mDstATOPMode);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        // Requests another frame on every draw, even before startAnim and after the animator has
        // ended.
        invalidate();
    }

    private void drawBackground(Canvas canvas) {
        canvas.save();
        canvas.translate(x, y * 2.0f / 5);
        canvas.drawBitmap(backgroundBitmap, -backgroundBitmap.getWidth() / 2, -backgroundBitmap.getHeight() / 2, mPaint);
        canvas.restore();
    }
}
