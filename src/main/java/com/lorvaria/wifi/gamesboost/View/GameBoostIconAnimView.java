/*
 * Draws an app icon inside a stroked circle, with a caption, and moves through drawing states that
 * are driven by 500 ms animators. startAnim grows the circle around a fixed icon, and when it ends
 * the view switches to a still frame and calls onScaleEnd. startScaleIconAnim enlarges the circle
 * and icon, then calls onAlphaRunning and fades the icon out at 2.5x before settling in the
 * caption-only state. onDraw chooses a drawing method from mState, and the animated ones
 * invalidate on every frame until the state changes.
 */
package com.lorvaria.wifi.gamesboost.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.lorvaria.wifi.R;

/**
 * 绘制游戏icon界面：依次绘制circle，circle-icon,icon,标题
 */
public class GameBoostIconAnimView extends View {
    /**
     * 绘制圆圈
     */
    public static final int STATE_DRAW_CIRCLE = 2;
    /**
     * 绘制圆圈和icon
     */
    public static final int STATE_DRAW_CIRCLE_AND_ICON = 1;

    /**
     * 零时状态 绘制icon，不做动画
     */

    public static final int STATE_DRAW_STAIC = 3;

    /**
     * 绘制 icon的缩放与透明动画
     */
    public static final int STATE_DRAW_ALPHA = 4;


    /**
     * 绘制 text 进入动画
     */
    public static final int STATE_DRAW_ENTER_GAME = 5;
    /**
     * 当前状态
     */
    private int mState = STATE_DRAW_CIRCLE;

    /**
     * 圆圈paint
     */
    private Paint mCirclePaint;

    /**
     * 画笔
     */
    private Paint mIconPaint;

    /**
     * 游戏icon
     */
    private Bitmap mAppIcon;

    /**
     * 游戏icon 的 drawable
     */
    private Drawable mAppIconDrawable;

    /**
     * 文字 paint
     */
    private TextPaint mTextPaint;

    /**
     * icon的高度
     */
    private float mIconHeight;

    /**
     * 进度距离icon的padding值
     */
    private float mCirclePadding;

    /**
     * 进度条的半径
     */
    private float mRadius;
    /**
     * 动画时间
     */

    public static final int ANIMATION_TIME = 500;

    /**
     * 圆心坐标
     */
    private float x, y;
    /**
     * 绘制circle的动画
     */
    private ValueAnimator scaleCircleAnim = ValueAnimator.ofFloat(0.0f, 1.0f);

    /**
     * 绘制circle和icon的动画
     */
    private ValueAnimator scaleCircleAndIconAnim = ValueAnimator.ofFloat(0.0f, 1.0f);

    /**
     * 绘制透明度的动画
     */
    private ValueAnimator alphaAnim = ValueAnimator.ofFloat(0.0f, 1.0f);

    /**
     * 缩放结束监听
     */
    private onScaleAndAlphaEndListener mOnScaleListener;

    /**
     * 绘制进度的动画
     */
    private ValueAnimator clipAnim = ValueAnimator.ofFloat(0.0f, 1.0f);

    /**
     * 绘制静态 icon的动画
     */
    private ValueAnimator staticAnim = ValueAnimator.ofFloat(0.0f, 1.0f);

    /**
     * 游戏标题
     */
    private String mBoostText;

    public String getmBoostText() {
        return mBoostText;
    }

    public void setmBoostText(String mBoostText) {
        this.mBoostText = mBoostText;
    }

    public int getmState() {
        return mState;
    }

    /**
     * Only changes what onDraw draws next; it starts no animator and requests no redraw.
     */
    public void setmState(int mState) {
        this.mState = mState;
    }

    public onScaleAndAlphaEndListener getmOnScaleListener() {
        return mOnScaleListener;
    }

    /**
     * Must be set before startAnim or startScaleIconAnim, because the end callbacks call it
     * without a null check.
     */
    public void setmOnScaleListener(onScaleAndAlphaEndListener mOnScaleListener) {
        this.mOnScaleListener = mOnScaleListener;
    }

    public ValueAnimator getStaticAnim() {
        return staticAnim;
    }

    /**
     * A replacement animator does not get the duration or the end listener that setStaticAnim
     * installed at construction.
     */
    public void setStaticAnim(ValueAnimator staticAnim) {
        this.staticAnim = staticAnim;
    }

    public ValueAnimator getScaleCircleAndIconAnim() {
        return scaleCircleAndIconAnim;
    }

    public GameBoostIconAnimView(Context context) {
        super(context);
        init();
    }

    public GameBoostIconAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Bitmap getmAppIcon() {
        return mAppIcon;
    }

    /**
     * The bitmap is drawn offset by half of mIconHeight, so it is centred only if it is an
     * mIconHeight square; resetLayoutSize rescales whatever bitmap is held when the size changes.
     */
    public void setmAppIcon(Bitmap mAppIcon) {
        this.mAppIcon = mAppIcon;
    }

    public Drawable getmAppIconDrawable() {
        return mAppIconDrawable;
    }

    public void setmAppIconDrawable(Drawable mAppIconDrawable) {
        this.mAppIconDrawable = mAppIconDrawable;
    }

    private void init() {
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(getResources().getColor(R.color.game_boost_anim_circle_color));
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(getResources().getDimension(R.dimen.game_boost_circle_width));

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.dimen_16sp));

        mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This is the default icon until setmAppIcon replaces it; it is decoded at resource size
        // and scaled later in resetLayoutSize.
        mAppIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);

        mCirclePadding = getResources().getDimension(R.dimen.dimen_16dp);
        mBoostText = getResources().getString(R.string.games_boost_animation_text);
        // The listeners are attached once here, so each phase is already chained to the next
        // before any start call.
        initAnimator();
    }

    private void initAnimator() {
        setScaleCircleAnim();
        setScaleCircleAndIconAnim();
        setAlphaAnim();
        setClipAnim();
        setStaticAnim();
    }

    /**
     * Resetting mState lets a second call restart from the growing circle.
     */
    public void startAnim() {
        mState = STATE_DRAW_CIRCLE;
        scaleCircleAnim.start();
    }

    /**
     * Skips the circle growth and enters the enlarging phase from whatever frame is currently
     * shown.
     */
    public void startScaleIconAnim() {
        mState = STATE_DRAW_CIRCLE_AND_ICON;
        scaleCircleAndIconAnim.start();
    }

    private void setScaleCircleAnim() {
        scaleCircleAnim.setDuration(ANIMATION_TIME);
        scaleCircleAnim.setInterpolator(new DecelerateInterpolator());
        scaleCircleAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Forces a draw in the new state; drawStatic requests no further frames, so the
                // view then stays still.
                mState = STATE_DRAW_STAIC;
                mOnScaleListener.onScaleEnd();
                invalidate();
            }
        });
    }

    /**
     * 绘制 icon和circle的缩放
     */
    private void setScaleCircleAndIconAnim() {
        scaleCircleAndIconAnim.setDuration(ANIMATION_TIME);
        // Because the interpolator accelerates, the enlargement starts slowly and ends fast.
        scaleCircleAndIconAnim.setInterpolator(new AccelerateInterpolator());
        scaleCircleAndIconAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAlphaRunning fires at the hand-off, before alphaAnim has drawn its first
                // frame.
                mState = STATE_DRAW_ALPHA;
                mOnScaleListener.onAlphaRunning();
                alphaAnim.start();
            }
        });
    }

    /**
     * 绘制透明度缩放动画
     */
    private void setAlphaAnim() {
        alphaAnim.setDuration(ANIMATION_TIME);
        alphaAnim.setInterpolator(new AccelerateInterpolator());
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // In this state onDraw shows only the caption, with no icon or circle.
                mState = STATE_DRAW_ENTER_GAME;
            }
        });
    }

    /**
     * 绘制 circle 进度的动画
     */
    private void setClipAnim() {
        clipAnim.setDuration(1200);
        clipAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
    }

    private void setStaticAnim() {
        staticAnim.setDuration(ANIMATION_TIME);
        staticAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When it ends, it makes the same transition that startScaleIconAnim makes.
                mState = STATE_DRAW_CIRCLE_AND_ICON;
                scaleCircleAndIconAnim.start();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //圆圈半径
        mRadius = getWidth() / 6 - mCirclePadding;
        // The caption is drawn in every state; in STATE_DRAW_ENTER_GAME it is drawn a second time
        // at the same spot.
        drawText(canvas);
        // An mState value that matches none of the five constants draws only the caption.
        switch (mState) {
            case STATE_DRAW_CIRCLE_AND_ICON:
                drawCircleAndIcon(canvas);
                break;
            case STATE_DRAW_CIRCLE:
                drawCircle(canvas);
                break;
            case STATE_DRAW_STAIC:
                drawStatic(canvas);
                break;
            case STATE_DRAW_ALPHA:
                drawScaleAndAlphaView(canvas);
                break;
            case STATE_DRAW_ENTER_GAME:
                drawText(canvas);
                break;
        }
    }

    private void drawCircle(Canvas canvas) {
        float fraction = scaleCircleAnim.getAnimatedFraction();

        canvas.save();
        canvas.translate(x, y);
        // The radius grows from 0 to mRadius with deceleration, so most of the growth happens
        // early, while the icon stays at full size.
        canvas.drawCircle(0, 0, mRadius * fraction, mCirclePaint);
        canvas.restore();
        drawIcon(canvas);

        invalidate();
    }

    /**
     * Draws one frame without invalidating, so nothing is redrawn until a redraw is requested from
     * elsewhere.
     */
    private void drawStatic(Canvas canvas) {
        canvas.save();
        canvas.translate(x, y);
        canvas.drawCircle(0, 0, mRadius, mCirclePaint);
        canvas.restore();

        drawIcon(canvas);
    }

    private void drawIcon(Canvas canvas) {
        canvas.save();
        canvas.translate(x, y);
        // Offsets of half of mIconHeight centre the bitmap on (x, y) in the translated frame.
        canvas.drawBitmap(mAppIcon, -mIconHeight / 2, -mIconHeight / 2, mCirclePaint);
        canvas.restore();
    }

    private void drawCircleAndIcon(Canvas canvas) {
        float fraction = scaleCircleAndIconAnim.getAnimatedFraction();

        canvas.save();
        canvas.translate(x, y);
        // The circle scales from 1x to 5x and the icon from 1x to 3x; at fraction 0.5 these are 3x
        // and 2x. Canvas scaling also widens the circle's stroke by the same factor.
        float circle = 1 + 4 * fraction;
        canvas.scale(circle, circle);
        canvas.drawCircle(0, 0, mRadius, mCirclePaint);
        canvas.restore();

        float fraction2 = 1 + 2 * fraction;
        canvas.save();
        canvas.translate(x, y);
        canvas.scale(fraction2, fraction2);
        canvas.drawBitmap(mAppIcon, -mIconHeight / 2, -mIconHeight / 2, mIconPaint);
        canvas.restore();
        invalidate();
    }

    /**
     * 绘制 view缩放 并且透明度渐变
     *
     * @param canvas
     */
    private void drawScaleAndAlphaView(Canvas canvas) {
        float fraction = alphaAnim.getAnimatedFraction();
        // Alpha falls from 255 to 0; at fraction 0.5, 255 - 127.5 is truncated to 127. The icon
        // scale stays fixed at 2.5x throughout.
        mIconPaint.setAlpha((int) (255 - fraction * 255));
        canvas.save();
        canvas.translate(x, y);
        canvas.scale(2.5f, 2.5f);
        canvas.drawBitmap(mAppIcon, -mIconHeight / 2, -mIconHeight / 2, mIconPaint);
        canvas.restore();
        invalidate();
    }

    private void drawText(Canvas canvas) {
        canvas.save();
        canvas.translate(x, y);
        Rect textBound = new Rect();
        mTextPaint.getTextBounds(mBoostText, 0, mBoostText.length(), textBound);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // This equals y - (top + bottom) / 2, the baseline that centres the glyph box on y.
        // Because the canvas is already translated by y, the caption ends up centred on 2y in view
        // coordinates, and horizontally on x through CENTER alignment. For example, y = 768, top =
        // -50 and bottom = 13 give 786.5, which puts the baseline at 1554.5 and centres the text
        // on 1536.
        float centerY = (2 * y - mTextPaint.getFontMetrics().bottom + mTextPaint.getFontMetrics().top) / 2 - mTextPaint.getFontMetrics().top;

        canvas.drawText(mBoostText, 0, centerY, mTextPaint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The centre is at half the width and two fifths of the height, and the icon side is one
        // sixth of the width, all computed with integer division before conversion to float.
        x = w / 2;
        y = h * 2 / 5;
        mIconHeight = w / 6;
        // Has to come after mIconHeight is updated, because resetLayoutSize scales the icon to
        // that size.
        resetLayoutSize();
        Log.i("boostview", "onSizeChanged: ");
    }

    public void resetLayoutSize() {
        // Pins the view to its current pixel size through FrameLayout parameters, which match the
        // FrameLayout parent that GameBoostResultView provides.
        setLayoutParams(new FrameLayout.LayoutParams(getWidth(), getHeight()));
        if (null != mAppIcon) {
            // Scales the bitmap already held rather than the resource. A width under 6 px makes
            // mIconHeight 0, and createScaledBitmap rejects that with an exception.
            mAppIcon = Bitmap.createScaledBitmap(mAppIcon, (int) mIconHeight, (int) mIconHeight, true);
        }

    }

    /**
     * 缩放与透明度动画结束
     */
    public interface onScaleAndAlphaEndListener {
        /**
         * 缩放动画结束
         */
        void onScaleEnd();

        /**
         * 透明度改变进行背景动画
         */
        void onAlphaRunning();
    }
}
