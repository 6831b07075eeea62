/*
 * Draws one expanding, fading ring that repeats for as long as the animator runs. A repeating 0→1
 * animator stores its progress and redraws, and onDraw maps that progress to the ring's radius and
 * alpha. The centre comes from mCirclePointArray when the host has set it.
 */
package com.lorvaria.wifi.junkclean.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.lorvaria.wifi.R

class RippleView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatImageView(context, attrs, defStyleAttr) {
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)
    constructor(context: Context) : this(context, null)


    var mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var mProgress = 0f
    var mRadiusRange = 200f
    /**
     * Runs 1500 ms per cycle and repeats without end until stopAnim or detach cancels it.
     */
    var mAnim: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
    var mStartRadius = 100f

    var mCirclePointArray:IntArray? = null;

    init {
        mPaint.color = Color.parseColor("#ededed");
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = resources.getDimension(R.dimen.dist_0_5)
        mAnim.duration = 1500
        mAnim.repeatCount = -1
        mAnim.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            mProgress = animation.animatedValue as Float
            invalidate()
        })
    }

    fun startAnim() {
        mAnim.start()
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnim()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Alpha falls from 255 to 0 as progress rises. With the default values, progress 0.5 gives
        // alpha 127 and radius 100 + 0.5 × 200 = 200.
        mPaint.alpha = ((1 - mProgress) * 255).toInt();
        // mCirclePointArray holds window coordinates from the host, used here as canvas
        // coordinates. If it is unset, the ring is centred on this view.
        val x = mCirclePointArray?.get(0)?.toFloat() ?: (width/2f);
        val y = mCirclePointArray?.get(1)?.toFloat() ?: (height/2f);
        canvas?.drawCircle(x, y, mStartRadius + mProgress * mRadiusRange, mPaint);
    }

    fun stopAnim() {
        mAnim.cancel()
    }

}
