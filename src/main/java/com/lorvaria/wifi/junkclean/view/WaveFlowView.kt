/*
 * Draws a filled wave that scrolls sideways without end. onSizeChanged must run before onDraw: it
 * creates the path, sets the centre line a third of the way down and works out how many
 * wavelengths cover the width. onDraw draws those wavelengths shifted right by mOffset and closes
 * the shape along the bottom edge, so everything below the wave is filled. start() moves mOffset
 * from 0 to one wavelength again and again, and detach and attach cancel and resume that animator.
 */
package com.lorvaria.wifi.junkclean.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import com.lorvaria.wifi.R

class WaveFlowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): View(context, attrs, defStyleAttr) {


    private var mScreenWidth : Int = 0   /*视图宽度*/
    private var mScreenHeight : Int = 0  //视图高度
    private var mCenterY: Int = 0     //波形中线的Y坐标，波形将围绕它上下起伏
    private var mOffset = 0     /*波形偏移量*/

    private var mWaveLength = 800 /*波长*/

    private var mValueAnimatior : ValueAnimator? = null   /*波形平移动画*/
    private var mPaint : Paint? = null
    private var mPath : Path? = null
    private var mDuration: Long = 1500

    private var mWaveCount = 0  //波形条数


    init {
        attrs?.let {
            init(context, it)
        }
    }

    /**
     * Reads the styleable attributes only when the view is inflated from XML. In code-built views
     * the wavelength stays 800 and the duration stays 1500 ms.
     */
    private fun init(context: Context, attrs: AttributeSet) {
        val typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.WaveFlowView)
        mWaveLength = 800

        // 属性下标：0 颜色，1 动画时长，2 波长
        mWaveLength = typedArray.getInteger(2, 800)

        val waveColor = typedArray.getColor(0, Color.LTGRAY)

        mDuration = typedArray.getInteger(1, 1500).toLong()

        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint?.style = Paint.Style.FILL_AND_STROKE
        mPaint?.strokeWidth = 8.0f
        mPaint?.color = waveColor

        typedArray.recycle()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        mPath = Path()

        mScreenHeight = h
        mScreenWidth = w
        mCenterY = mScreenHeight / 3

        // Integer division comes before the rounding: width 1080 and wavelength 800 give 1080/800
        // = 1, then 1 + 1.5 = 2.5, which rounds to 3, so onDraw draws indices -1 to 2.
        mWaveCount = Math.round(mScreenWidth / mWaveLength + 1.5).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Throws if onDraw runs before the first onSizeChanged, because only onSizeChanged creates
        // mPath.
        mPath!!.run {
            reset()

            moveTo(-mWaveLength.toFloat(), mCenterY.toFloat()) // 起点移到左侧波形中线处，向右不断画贝塞尔曲线直到铺满宽度，最后从右下角至左下角，形成封闭的图形，用于上色
            // Starting one wavelength left of zero keeps the left edge filled while mOffset shifts
            // the wave up to a full wavelength right.
            var i = -1
            while (i < mWaveCount) {
                // Each pass draws one wavelength: a trough 60 px below the centre line, then a
                // crest 60 px above it, ending on the centre line at mWaveLength*i plus the
                // offset.
                quadTo((-mWaveLength * 3 / 4 + mWaveLength * i).toFloat() + mOffset, mCenterY + 60f, (-mWaveLength / 2 + mWaveLength * i).toFloat() + mOffset, mCenterY.toFloat())
                quadTo((-mWaveLength / 4 + mWaveLength * i).toFloat() + mOffset, mCenterY - 60f, (mWaveLength * i).toFloat() + mOffset, mCenterY.toFloat())
                i++
            }

            lineTo(mScreenWidth.toFloat(), mScreenHeight.toFloat())
            lineTo(0f, mScreenHeight.toFloat())
            close()// 形成封闭
        }

        mPaint?.let { paint -> mPath?.let { canvas.drawPath(it, paint) } }
    }


    fun start() {
        // Cancelling first stops repeated calls from leaving several animators writing mOffset at
        // once.
        mValueAnimatior?.cancel()
        // The shape repeats every wavelength, so the jump from mWaveLength back to 0 on each
        // repeat leaves no visible seam.
        mValueAnimatior = ValueAnimator.ofInt(0, mWaveLength)
        mValueAnimatior?.apply {
            duration = mDuration
            interpolator = LinearInterpolator()   // 匀速线性插值器
            repeatCount = ValueAnimator.INFINITE  // 无限循环
            addUpdateListener {
                // 更新波形偏移量
                mOffset = it.animatedValue as Int
                // 刷新界面
                postInvalidate()
            }
        }?.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only resumes an animator that start() already created; before the first start() nothing
        // runs.
        mValueAnimatior?.let { if (!it.isStarted) it.start() }
    }

    override fun onDetachedFromWindow() {
        mValueAnimatior?.cancel()
        super.onDetachedFromWindow()
    }

}
