/*
 * Runs the junk-scan screen and then turns it into the result screen. The constructor inflates the
 * layout and, after the first layout pass, gives the scan circle's window centre to the ripple and
 * radar views. startAnim starts the ripple, a background loop that keeps changing the path text,
 * and a one-time background swap. updateJunkFileSize refreshes the size text as results arrive.
 * showScanResultView hides the scan widgets, stops their animations, slides the size container up
 * and brings in the cleaning list. The mIsScanFinish and mHasChangeBg flags are shared across
 * these steps.
 */
package com.lorvaria.wifi.junkclean.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lorvaria.wifi.R
import com.lorvaria.wifi.utils.FileUtil
import com.lorvaria.wifi.utils.ThreadUtils
import com.lorvaria.wifi.view.HeaderExpandableListView
import com.lorvaria.wifi.virus.view.RadarView

import java.util.UUID
import java.util.concurrent.Executors

class JunkCleanScanView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    var mScanPathView: TextView? = null
    var mRippleView: RippleView? = null

    private var mScanCircleView: ImageView? = null
    private var mScanJunkSizeView: TextView? = null
    private var mScanJunkSizeUnitView: TextView? = null
    private var mScanContainerView: FrameLayout? = null
    private var mScanCircleBgView: ImageView? = null
    private var mMemoryTextLayout: LinearLayout? = null
    private var mCleanMoveLayoutView: JunkCleanMoveLayoutView? = null
    private var mRadarView: RadarView? = null
    /**
     * Turns true once the background moves from the first scan image to the second. The one-second
     * timer in startAnim and the percentage animation both check it, so the swap happens at most
     * once.
     */
    var mHasChangeBg = false

    var mAllJunkFileSize: Long = 0
    var mPreJunkFileSize: Long = 0

    /**
     * Target value for startPercentageAnim, set by startAnim (default 0).
     */
    private var mJunkSize = 0f

    /**
     * Finds the container's centre in window coordinates. For example, a 600×600 container at (0,
     * 300) gives (300, 600).
     */
    private fun getScanCirclePoint() {
        val position = IntArray(2)
        mScanContainerView?.getLocationInWindow(position)
        position[0] += mScanContainerView?.let { it.width / 2 } ?: 0
        position[1] += mScanContainerView?.let { it.height / 2 } ?: 0
        // Without a drawable the width falls back to 0, so the start radius becomes the negative
        // of dist_24.
        mRippleView?.mStartRadius = (mScanCircleView?.drawable?.intrinsicWidth?.toFloat()
                ?: 0F) - resources.getDimensionPixelOffset(
                R.dimen.dist_24).toFloat()
        mRippleView?.mCirclePointArray = position
        // The radar takes only the vertical centre.
        mRadarView?.setCenterPosition(position[1])
    }

    fun setListener(listener: OnClickListener) {
        mCleanMoveLayoutView?.setMListener(listener)
    }

    fun getCleanFolderListView(): HeaderExpandableListView? = mCleanMoveLayoutView?.getMCleanFolderListView()

    fun updateJunkFileSize(fileSize: Long) {
        mAllJunkFileSize = fileSize
        // Index 0 holds the number text and index 1 holds the unit text, both computed to one
        // decimal place.
        var newSize = FileUtil.computeFileSizeAndUnit(mAllJunkFileSize, 1)
        mScanJunkSizeView?.text = newSize[0]
        mScanJunkSizeUnitView?.text = newSize[1]
        // After each update the two sizes are equal.
        mPreJunkFileSize = mAllJunkFileSize
    }

    internal fun setScanPathText(filePath: String) {
        val result: String = resources.getString(R.string.doing_scan_tip, filePath);
        mScanPathView?.text = result
    }

    init {
        // Inflating with a null root and then calling addView below makes the layout the only
        // child of this FrameLayout.
        val view = inflate(context, R.layout.clean_scan_view_layout, null)
        mScanCircleView = view.findViewById(R.id.iv_scan)
        mScanJunkSizeView = view.findViewById(R.id.tv_size)
        mScanJunkSizeUnitView = view.findViewById(R.id.tv_size_unit)
        mScanContainerView = view.findViewById(R.id.rl_container)
        mRippleView = view.findViewById(R.id.rv_view)
        mScanPathView = view.findViewById(R.id.tv_storage_path)
        mScanCircleBgView = view.findViewById(R.id.iv_circle_bg)
        mMemoryTextLayout = view.findViewById(R.id.ll_memory_text)
        mCleanMoveLayoutView = view.findViewById(R.id.jlv_view)
        mRadarView = view.findViewById(R.id.iv_light)

        val typeface: Typeface =
                Typeface.createFromAsset(view.context.assets, "DIN Alternate Bold.ttf")
        mScanJunkSizeView?.typeface = typeface
        mScanJunkSizeUnitView?.typeface = typeface

        setBackgroundResource(R.drawable.bg_clean_scan_begin_1)
        addView(view)
        // Deferred until after layout, because getLocationInWindow and the widths are zero before
        // then.
        post {
            getScanCirclePoint()
        }
    }

    fun startAnim(junkSize: Float=0F) {
        visibility = View.VISIBLE
        mJunkSize = junkSize
        mRippleView?.startAnim()
        // Starts a new background thread on every call.
        handleScanFilePath()
        // Swaps the background after 1000 ms unless the percentage animation already did it.
        postDelayed(
                {
                    if (!mHasChangeBg) {
                        setBackgroundResource(R.drawable.bg_clean_scan_begin_2)
                        mHasChangeBg = true
                    }
                }, 1000)
    }

    fun showScanResultView() {
        moveMemoryTextLayout()
    }

    fun stopAnim() {
        visibility = View.GONE
        // the hidden view's path loop ends too
        mIsScanFinish = true
    }

    /**
     * Read by the background path loop and set by stopAnim and stopScanAnim. Nothing here resets
     * it, so after a stop, a later startAnim's loop exits at its first check.
     */
    private var mIsScanFinish = false
    private fun stopScanAnim() {
        mRippleView?.stopAnim()
        mScanCircleView?.clearAnimation()
        mIsScanFinish = true
        mCleanMoveLayoutView?.clearAnim()
    }

    private fun moveMemoryTextLayout() {
        mScanCircleView?.visibility = View.GONE
        mScanCircleBgView?.visibility = View.GONE
        mScanPathView?.visibility = View.GONE
        mRippleView?.visibility = View.GONE
        mRadarView?.visibility = View.GONE
        stopScanAnim()
        // Runs after the scan widgets are hidden and their animations are cleared, so only the
        // container and the cleaning list move.
        mScanContainerView?.animate()
                ?.translationY(getCleanMoveLayoutPosition())
                ?.setDuration(500)?.start()
        mCleanMoveLayoutView?.visibility = View.VISIBLE
        transformAnim()
    }

    /**
     * Returns a negative Y translation that moves the container's centre to half of dist_200 from
     * the window top. For example, a centre at 900 px with dist_200 = 400 px gives -(900 - 400 +
     * 200) = -700.
     */
    private fun getCleanMoveLayoutPosition(): Float {
        val startPos = IntArray(2)
        mCleanMoveLayoutView?.getLocationInWindow(startPos)

        val endPos = IntArray(2)
        mScanContainerView?.getLocationInWindow(endPos)
        endPos[1] += mScanContainerView?.let { it.height / 2 } ?: 0
        val endOffset = resources.getDimensionPixelOffset(
                R.dimen.dist_200)
        return -(endPos[1] - endOffset + (endOffset / 2)).toFloat()
    }

    private fun transformAnim() {
        // Slides the view from twice its own height below its place up to its place over 500 ms.
        val animation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 2F,
                Animation.RELATIVE_TO_SELF, 0F)
        animation.repeatMode = Animation.REVERSE
        animation.duration = 500
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // The cleaning list's own animation starts only after this slide-in ends.
                mCleanMoveLayoutView?.startAnim()
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        mCleanMoveLayoutView?.animation = animation
    }

    /**
     * Spins the circle about its centre without end, one linear turn every 1200 ms.
     */
    private fun startScanCircleView() {
        val rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.repeatCount = -1
        rotateAnimation.duration = 1200
        mScanCircleView?.animation = rotateAnimation
    }

    private fun startPercentageAnim() {
        // Given a single value, the animator counts from 0 up to mJunkSize.
        val percentageAnim = ValueAnimator.ofFloat(mJunkSize)
        // The range is inclusive, so the run lasts between 4 and 6 seconds.
        percentageAnim.duration = (4000..6000).random().toLong();

        percentageAnim.addUpdateListener { animation ->
            mScanJunkSizeView?.apply {
                // Shows one decimal place, so 12.34 becomes "12.3".
                text = String.format("%.1f", animation.animatedValue)
            }
            if (!mHasChangeBg) {
                // Swaps the background once 30% of the count has passed, if the timer has not
                // swapped it yet.
                if (animation.animatedFraction >= 0.3f) {
                    setBackgroundResource(R.drawable.bg_clean_scan_begin_2)
                    mHasChangeBg = true
                }
            }
        }
        percentageAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        });

        percentageAnim.start()
    }

    // Shows random placeholder paths every 100 ms until the scan finishes
    private fun handleScanFilePath() {
        // Each call creates its own single-thread executor; the loop stops only through
        // mIsScanFinish.
        val service = Executors.newSingleThreadExecutor()
        val pattern = Regex("-")
        service.execute {
            while (!mIsScanFinish) {
                // Picks 2, 3 or 4.
                val randomPos = (Math.random() * 3).toInt() + 2
                var fileStr = pattern.replace(UUID.randomUUID().toString(), "")
                // The UUID without dashes has 32 characters, so divisor 2 shows 16, divisor 3
                // shows 20 (32/3 = 10, times 2) and divisor 4 shows 24.
                var showLen = fileStr.length / randomPos * (randomPos - 1)
                val showStr = fileStr.substring(0, showLen)
                // Posts to the UI thread, because views may only be changed there.
                ThreadUtils.runInUIThread {
                    setScanPathText("/storage/emulated/0/.../.../$showStr")
                }
                // An interrupt is printed and the loop goes on; only the flag ends it.
                try {
                    Thread.sleep(100);
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }


}
