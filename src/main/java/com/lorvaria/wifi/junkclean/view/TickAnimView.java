/*
 * Shows a tick icon that is revealed from left to right. init decodes the bitmap, and the view
 * always measures to the bitmap's size. startAnimation moves left from 1 to the view width over
 * 500 ms. onDraw keeps only the part of the tick that lies under a black rectangle left pixels
 * wide, using SRC_IN in an offscreen layer.
 */
package com.lorvaria.wifi.junkclean.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.lorvaria.wifi.R;

public class TickAnimView extends View {

    /**
     * Revealed width in pixels. Below 1, onDraw draws nothing, so the tick stays hidden until
     * startAnimation runs.
     */
    private int left = 0;

    private PorterDuffXfermode porterDuffXfermode;

    private Bitmap tickBitmap;

    private int mWidth, mHeight;

    private Paint mPaint;
    public TickAnimView(Context context) {
        super(context);
        init();
    }

    public TickAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TickAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TickAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        tickBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tick);
        mWidth = tickBitmap.getWidth();
        mHeight = tickBitmap.getHeight();
        mPaint = new Paint();
        porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view is always exactly the tick bitmap's
        // size.
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Builds an opaque rectangle used as the reveal mask. A new bitmap is made on every frame,
     * sized to the current left.
     */
    private Bitmap makeSrc(int width, int height) {
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#000000"));
        canvas.drawRect(0, 0, width, height, paint);
        return bm;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (left < 1) {
            return;
        }
        // The offscreen layer makes SRC_IN blend only against the mask, not against whatever is
        // already drawn under the view.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);

        // The mask is drawn with no xfermode, because the previous frame reset mPaint's xfermode
        // to null.
        canvas.drawBitmap(makeSrc(left, getHeight()), 0, 0, mPaint);

        //设置混合模式
        mPaint.setXfermode(porterDuffXfermode);
        //绘制勾选图标
        canvas.drawBitmap(tickBitmap, 0, 0, mPaint);
        //清除混合模式
        mPaint.setXfermode(null);
        canvas.restoreToCount(sc);
    }


    public void startAnimation() {
        // Reads getWidth, so it must be called after layout. The final value equals the width,
        // which leaves the whole tick shown.
        ValueAnimator animator = ValueAnimator.ofInt(1, getWidth());
        animator.setDuration(500);
        animator.addUpdateListener(animation -> {
            left = (int) animator.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

}
