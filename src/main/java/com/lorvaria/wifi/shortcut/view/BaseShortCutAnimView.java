/*
 * Base View for the shortcut animations: it draws a background, then clips to mPath and draws the
 * live points, subclass extras and the rocket inside that clip. Subclasses must set mBG, mRocket
 * and mPath, and supply init. init is called from dispatchDraw until isInit becomes true, once the
 * view has a width. A point is dropped from mPoints on the first draw where its isNeedDraw is
 * false.
 */
package com.lorvaria.wifi.shortcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorvaria.wifi.anim.AnimDrawable;
import com.lorvaria.wifi.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷方式飞船动画的基类, 其他的View 可以通过继承此类进行实现
 */
public class BaseShortCutAnimView extends View {
    /**
     * 裁剪用的地平线
     */
    protected Path mPath = new Path();

    /**
     * Drawn unclipped on every frame, so a subclass must set it before the first draw.
     */
    protected AnimDrawable mBG;

    /**
     * Drawn inside the clip, so any part outside mPath is hidden.
     */
    protected AnimDrawable mRocket;
    /**
     * 存放光点的Drawable
     */
    protected List<AnimDrawable> mPoints = new ArrayList<AnimDrawable>();

    protected Paint mPaint = new Paint();

    /**
     * The base class never sets this. init must set it to true, or it runs again on every draw.
     */
    protected boolean isInit = false;

    /**
     * Loop flag for subclasses that keep producing points. Setting it to false ends their
     * production.
     */
    protected boolean isProduce = true;

    private Handler mHandler = new Handler();


    public BaseShortCutAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseShortCutAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only this constructor calls initView. Views built from XML attributes get no layout params
     * or drawables from the base class.
     */
    public BaseShortCutAnimView(Context context, Rect bounds) {
        super(context);
        initView(bounds);
    }

    protected void initView(Rect bounds) {
        // Sizes the view to the bounds. The top margin is bounds.top minus the status bar height:
        // top 300 with a 60 px bar gives a margin of 240.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bounds.width(), bounds.height());
        layoutParams.leftMargin = bounds.left;
        layoutParams.topMargin = bounds.top - ScreenUtils.getStatusBarHeight(getContext());
        setLayoutParams(layoutParams);
        mPaint.setColor(Color.parseColor("#7f00ff00"));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Deferred to the first draw with a non-zero width, because the positions computed in init
        // depend on getWidth and getHeight.
        if (!isInit && getWidth() != 0) {
            init();
        }
        mBG.draw(canvas);
        // 进行裁剪
        canvas.save();
        canvas.clipPath(mPath);
        AnimDrawable point;
        for (int i = 0; i < mPoints.size(); i++) {
            point = mPoints.get(i);
            if (point.isNeedDraw()) {
                point.draw(canvas);
            } else {
                // Removing shifts later points down by one. i-- makes the loop visit the element
                // that moved into slot i: with three points, removing index 1 checks the old index
                // 2 next.
                mPoints.remove(point);
                i--;
            }
        }
        // 在裁剪过后的区域绘制
        drawInClipPath(canvas);
        mRocket.draw(canvas);

        canvas.restore();
    }

    /**
     * Hook drawn after the points and before the rocket, still inside the clip.
     */
    protected void drawInClipPath(Canvas canvas) {
    }

    /**
     * 初始化动画
     */
    protected void init() {
    }

    /**
     * Hook for adding one random point; it does nothing here.
     */
    protected void randomProduce() {

    }

    /**
     * 加速结束时调用, 由子类实现结束动画
     */
    public void onBoostEnd(BoostEndListener listener) {

    }

    /**
     * Called by subclasses when their end-of-boost animation has finished.
     */
    public interface BoostEndListener {
        /**
         * 动画结束的回调
         */
        public void onAnimEnd();
    }
}
