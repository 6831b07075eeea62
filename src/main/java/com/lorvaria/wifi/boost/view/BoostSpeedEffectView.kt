/*
 * Draws an endless stream of falling streaks over the screen. Each streak is a thin child view,
 * set a random distance in from the left or right edge. It slides down the screen height while
 * fading out over one second. Once it has moved its own height, it starts the next streak, so
 * streaks chain for as long as the view stays visible. start() shows the view and starts the
 * chain, and stop() hides it and clears the streaks.
 */
package com.lorvaria.wifi.boost.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.blankj.utilcode.util.ScreenUtils
import com.lorvaria.wifi.R
import kotlin.random.Random

class BoostSpeedEffectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * 初始化加速网格
     */
    private fun initSpeedGrid() = View(context).apply {
        // Each streak is dp_3 by dp_144.
        layoutParams = LayoutParams(
            resources.getDimensionPixelOffset(R.dimen.dp_3),
            resources.getDimensionPixelOffset(R.dimen.dp_144)
        ).also {
            // The offset is drawn from dp_53 up to, but not including, dp_107.
            val translationX = Random.nextInt(
                resources.getDimensionPixelOffset(R.dimen.dp_53),
                resources.getDimensionPixelOffset(R.dimen.dp_107)
            ).toFloat()
            // With LEFT gravity a positive shift moves the streak right, and with RIGHT gravity a
            // negative shift moves it left. Either way it sits inward from the edge it is pinned
            // to.
            if (Random.nextBoolean()) {
                this.translationX = translationX
                it.gravity = Gravity.LEFT
            } else {
                this.translationX = -translationX
                it.gravity = Gravity.RIGHT
            }
        }
        setBackgroundResource(R.drawable.boots_water_drop)
    }

    /**
     * transTargetBlock runs at most once per streak, when the streak's translationY first reaches
     * dp_144, its own height.
     */
    private fun speedGridAni(target: View, transTargetBlock: () -> Unit) {
        val aniList = arrayListOf<Animator>()
        val scrAni = ValueAnimator.ofFloat(0f, ScreenUtils.getAppScreenHeight().toFloat()).also {
            it.addUpdateListener {
                target.translationY = it.animatedValue as Float
            }
            // This flag belongs to this one animator, so each streak can trigger the next streak
            // only once, although the listener fires on every frame after the threshold.
            var hasAddNext = false
            it.addUpdateListener {
                if (hasAddNext.not() && target.translationY >= resources.getDimensionPixelOffset(R.dimen.dp_144)) {
                    hasAddNext = true
                    transTargetBlock()
                }
            }
            // The streak is attached when its animation starts and detached when it ends, so the
            // streak lives only as long as its animation.
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                    super.onAnimationStart(animation, isReverse)
                    addView(target)
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    removeView(target)
                }
            })
        }
        aniList.add(scrAni)
        val alphaAni = ValueAnimator.ofFloat(1f, 0f).also {
            it.addUpdateListener {
                target.alpha = it.animatedValue as Float
            }
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                    super.onAnimationStart(animation, isReverse)
                    target.alpha = 1f
                }

            })
        }
        aniList.add(alphaAni)
        AnimatorSet().also {
            // This one-second duration covers both the fall and the fade, so a streak is fully
            // clear when it reaches the bottom.
            it.duration = 1000
            it.playTogether(aniList)
            it.start()
        }
    }

    fun start() {
        visibility = View.VISIBLE
        startAni()
    }

    fun stop() {
        visibility = View.INVISIBLE
        // Any streaks still falling are detached at once.
        removeAllViews()
    }

    private fun startAni() {
        // The next call is made from an update listener, not directly, so the chain does not
        // deepen the call stack. It ends once stop() has hidden the view.
        speedGridAni(initSpeedGrid()) {
            if (visibility == View.VISIBLE) startAni()
        }
    }
}
