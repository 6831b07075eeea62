/*
 * Draws two copies of a randomly chosen junk bitmap that fly in opposite directions from a point
 * at two fifths of the height, spinning and repeating every second. init chooses the bitmap's size
 * class, and onSizeChanged sets the centre, the travel distance and the scaled side. startAnim
 * loops the animator and picks a new angle on each repeat. onDraw reads the fraction and
 * invalidates on every frame.
 */
package com.lorvaria.wifi.gamesboost.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.lorvaria.wifi.R;

import java.util.Random;

/**
 * 绘制飞舞的障碍物
 */
public class GameBoostJunkView extends ImageView {
    /**
     * 画笔
     */
    private Paint mPaint;

    /**
     * 障碍物bitmap
     */
    private Bitmap mJunkBitmap;

    /**
     * 圆心坐标
     */
    private float x, y;

    /**
     * 杂物角度
     */
    private float mAngle;

    /**
     * 杂物的移动距离
     */
    private float mDistance;

    /**
     * 杂物移动动画
     */
    private ValueAnimator mJunkViewAnim = ValueAnimator.ofFloat(0.0f, 1.0f);

    /**
     * 杂物bitmap的边长
     */
    private int mBitmapHeight;

    public float getmAngle() {
        return mAngle;
    }

    /**
     * The angle goes to Math.cos and Math.sin, so it is read as radians whatever range the caller
     * uses.
     */
    public void setmAngle(float mAngle) {
        this.mAngle = mAngle;
    }

    public float getmDistance() {
        return mDistance;
    }

    public void setmDistance(float mDistance) {
        this.mDistance = mDistance;
    }

    public GameBoostJunkView(Context context) {
        super(context);
        init();
    }

    public GameBoostJunkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameBoostJunkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //随机生成 杂物
        int random = new Random(System.currentTimeMillis()).nextInt(100);

        // nextInt(100) gives 0 to 99: the 50 even values choose small, the 17 odd multiples of 3
        // (3, 9 … 99) choose medium, and the other 33 choose large. Views created in the same
        // millisecond get the same seed and so the same class.
        if (random % 2 == 0) {
            mJunkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.game_boost_junk_small);
        } else if (random % 3 == 0) {
            mJunkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.game_boost_junk_medium);
        } else {
            mJunkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.game_boost_junk_large);
        }
    }

    /**
     * Each call adds one more repeat listener to the same animator.
     */
    public void startAnim() {
        mJunkViewAnim.setDuration(1000);
        mJunkViewAnim.setInterpolator(new LinearInterpolator());
        mJunkViewAnim.setRepeatMode(ValueAnimator.RESTART);
        mJunkViewAnim.setRepeatCount(ValueAnimator.INFINITE);
        mJunkViewAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationRepeat(Animator animation) {
                //每次动画重复，重新得到随机的角度
                Random random = new Random();
                // nextInt() can return any int, so each repeat starts along an unrelated
                // direction.
                setmAngle(random.nextInt());
            }
        });
        mJunkViewAnim.start();
    }

    public void stopAnim() {
        // Hiding the view stops drawing, which onDraw would otherwise keep requesting.
        setVisibility(GONE);
        mJunkViewAnim.cancel();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float fraction = mJunkViewAnim.getAnimatedFraction();
        canvas.save();
        canvas.translate(x, y);
        // The bitmap moves from the centre along the angle by mDistance times the fraction: with
        // mDistance = 1920 and fraction 0.25 it is 480 px out.
        canvas.translate((float) (mDistance * fraction * Math.cos(mAngle)), (float) (mDistance * fraction * Math.sin(mAngle)));
        // One full turn per cycle.
        float degree = 360 * fraction;
        canvas.rotate(degree);
        canvas.drawBitmap(mJunkBitmap, -mBitmapHeight / 2, -mBitmapHeight / 2, mPaint);
        canvas.restore();

        //反方向绘制另一个
        canvas.save();
        canvas.translate(x, y);
        // Adding PI sends the twin the same distance in the opposite direction.
        canvas.translate((float) (mDistance * fraction * Math.cos(mAngle + Math.PI)), (float) (fraction * mDistance * Math.sin(mAngle + Math.PI)));
        canvas.rotate(degree);
        canvas.drawBitmap(mJunkBitmap, -mBitmapHeight / 2, -mBitmapHeight / 2, mPaint);
        canvas.restore();

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        x = w / 2;
        y = h * 2 / 5;
        // The travel distance equals the view height.
        mDistance = h;
        resetBitmapHeight(w);
    }

    private void resetBitmapHeight(int w) {
        Random random = new Random();
        int height = random.nextInt(10);
        // nextInt(10) values 0 to 7 give divisor 7, while 8 and 9 give themselves, so the side is
        // width / 7 in 8 of 10 cases. For w = 1080 the side is 154, 135 or 120 px.
        mBitmapHeight = w / (height > 6 ? height : 7);
        // Scales the bitmap already held, so repeated resizes start from the previous copy. A
        // width under 7 px gives a side of 0, which createScaledBitmap rejects with an exception.
        mJunkBitmap = Bitmap.createScaledBitmap(mJunkBitmap, mBitmapHeight, mBitmapHeight, true);
    }
}
