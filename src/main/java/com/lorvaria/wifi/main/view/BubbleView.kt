/*
 * Shows a floating bubble with an icon, a title and an optional badge, which opens a routed page
 * when tapped. The bubble can also swap its title for a per-second countdown. Layout attributes
 * set the first values, and setTitleView later switches between a fixed title and the countdown.
 * While the countdown runs, countDownRunnable reposts itself every second and keeps clicks off. At
 * zero, onComplete restores the title, turns clicks back on and notifies the listener.
 */
package com.lorvaria.wifi.main.view

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.lorvaria.wifi.R
import com.lorvaria.wifi.utils.SensorDataUtils

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone


class BubbleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr){

    private var title : String? = ""
    private var action : String? = ""
    private var badge = 0
    private var headImage = 0
    private lateinit var headView : ImageView
    private lateinit var headTitleView: TextView
    private lateinit var badgeTitleView: TextView
    var canClick = false        //控制是否可以点击

    /**
     * Milliseconds left in the countdown; each tick of countDownRunnable takes 1000 off.
     */
    private var remainTimestamp = 0L   /*剩余时间(用于倒计时)*/
    var style = STYLE_NORMAL       /*显示样式*/
    var isFinish = false
    var onCompleteListener : OnCompleteListener? = null


    companion object {
        const val STYLE_NORMAL = 0
        const val STYLE_COUNT_DOWN = 1
    }


    init {
        canClick = true

        val typeArr = context.obtainStyledAttributes(attrs, R.styleable.BubbleView)
        // 属性下标：0 点击动作，1 角标，2 头像，3 样式，4 标题
        headImage = typeArr.getResourceId(2, R.drawable.app_icon)
        action = typeArr.getString(0)
        title = typeArr.getString(4)
        badge = typeArr.getInt(1, 0)
        style = typeArr.getInt(3, STYLE_NORMAL)

        typeArr.recycle()

        val view = View.inflate(context, R.layout.layout_bubble_view, null)
        headView = view.findViewById(R.id.iv_head)!!
        headTitleView = view.findViewById(R.id.tv_title)!!
        badgeTitleView = view.findViewById(R.id.tv_badge)!!


        headView.setImageResource(headImage)
        headTitleView.setText(title)

        if (badge > 0) {
            badgeTitleView.visibility = View.VISIBLE
            badgeTitleView.setText(badge.toString())
        }

        headTitleView.isSelected = (style == STYLE_COUNT_DOWN)

        // The listener sits on the inflated child, not on this FrameLayout; taps are ignored
        // during a countdown or when no action is set.
        view.setOnClickListener {
            if (TextUtils.isEmpty(action) || !canClick) return@setOnClickListener

            ARouter.getInstance()
                .build(Uri.parse(action))
                .navigation()
            SensorDataUtils.trackEventCleanPhoneDraw("首页悬浮球", title)
        }

        addView(view, ViewGroup.LayoutParams(resources.getDimensionPixelOffset(R.dimen.dist_72), ViewGroup.LayoutParams.WRAP_CONTENT))

    }
    /**
     * 设置角标数量
     */
    fun setBadgeView(count: Int) {
        badge = count
        // A count of 0 or 1 hides the badge, so only 2 and up are shown, unlike the init block,
        // which shows any count above 0.
        if (badge > 1) {
            badgeTitleView.visibility = View.VISIBLE
            badgeTitleView.setText(badge.toString())
        } else {
            badgeTitleView.visibility = View.GONE
        }
    }

    fun setTitleView(name: String, style: Int = STYLE_NORMAL, remainTimestamp: Long) {
        title = name
        this.remainTimestamp = remainTimestamp
        // The style argument shadows the property, so the public style field is left unchanged
        // here.
        headTitleView.isSelected = (style == STYLE_COUNT_DOWN)

        if (style == STYLE_COUNT_DOWN) {
            canClick = false
            beginCountDown()
        } else {
            // Drops any pending tick so it cannot overwrite the fixed title.
            removeCallbacks(countDownRunnable)
            headTitleView.setText(title)
            canClick = true
        }
    }

    /**
     * 开始倒计时
     */
    private fun beginCountDown() {
        // Removing first keeps at most one tick chain alive, so a restart does not count down
        // twice as fast.
        removeCallbacks(countDownRunnable)
        post(countDownRunnable)
    }

    private var countDownRunnable = object : Runnable {
        override fun run() {
            // Shows the value before subtracting: 2500 ms shows 00:02, then 00:01, then 00:00,
            // after which the remaining -500 triggers onComplete.
            headTitleView.setText(transformTime(remainTimestamp))
            remainTimestamp -= 1000

            if (remainTimestamp <= 0L) {
                onComplete()
            } else {
                canClick = false
                postDelayed(this, 1000)
            }
        }
    }

    /**
     * 时间转换
     */
    private fun transformTime(timestamp: Long) : String{
        val simpleDataFormat = SimpleDateFormat("mm:ss", Locale.getDefault())
        // 按时长格式化，不受时区偏移影响
        simpleDataFormat.timeZone = TimeZone.getTimeZone("UTC")
        return simpleDataFormat.format(timestamp)
    }

    /**
     * Public, so callers can end the countdown early; it does not remove a pending tick itself.
     */
    fun onComplete() {
        canClick = true
        headTitleView.setText(title)
        isFinish = true
        onCompleteListener?.onComplete()
    }

    fun setClickAction(action: String) {
        this.action = action
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Marks the bubble finished without calling onComplete, so the listener is not told when
        // detaching cuts a countdown short.
        isFinish = true
        clearAnimation()
        removeCallbacks(countDownRunnable)
    }

    fun startFloatAnimation() {
        if (visibility != View.VISIBLE) return

        clearAnimation()

        val animationSet = AnimationSet(true)
        // Moves the view down by a tenth of its own height over one second, then reverses, slowing
        // down each way, forever.
        val translate = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.1f)
        translate.duration = 1000
        translate.repeatCount = Animation.INFINITE
        translate.interpolator = DecelerateInterpolator()
        translate.repeatMode = Animation.REVERSE
        animationSet.addAnimation(translate)

        animation = animationSet
    }


    interface OnCompleteListener {
        fun onComplete()
    }

}
