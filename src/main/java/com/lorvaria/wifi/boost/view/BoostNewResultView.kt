/*
 * Inflates the boost result layout, preloads a video ad and, from show(), runs a chained
 * animation: the logo grows in, then slides up while the result panel fades in beneath it. When
 * the panel animation ends, CleanTaskAdManager takes over and calls back through
 * ProcessScheduleListener, which sends the hosting BoostActivity either to its flow ad page or to
 * its reward result. The older path plays the video ad, with a ten-second fallback to the flow
 * page. hasShowAd, hasShowFlowResult and isDetachedFromWindow are the state that these callbacks
 * share. destroy() and detaching both stop the running animations.
 */
package com.lorvaria.wifi.boost.view

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import com.lorvaria.wifi.R
import com.lorvaria.wifi.boost.BoostActivity
import com.lorvaria.wifi.main.ad.VideoAdWorker
import com.lorvaria.wifi.main.task.CleanTaskAdManager
import com.lorvaria.wifi.main.task.Process.ProcessScheduleListener
import com.lorvaria.wifi.main.task.bean.CoinRewardResult
import com.lorvaria.wifi.test.TestUtil
import com.lorvaria.wifi.utils.CommonSettingConfig
import com.lorvaria.wifi.utils.FileUtil
import com.lorvaria.wifi.utils.GsonUtil
import com.lorvaria.wifi.utils.LogUtils
import com.lorvaria.wifi.utils.PreferenceUtil
import com.lorvaria.wifi.utils.SensorDataUtils
import com.lorvaria.wifi.utils.ThreadUtils
import kotlinx.android.synthetic.main.view_result_new_boost.view.*
import org.json.JSONException
import org.json.JSONObject
import unnamed.AdEventListener

/**
 * 加速结果页
 */
class BoostNewResultView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
  /**
   * Built on first access, which is the preLoad call in init, using the activity resolved from
   * this view's context and the slot id "109".
   */
  private val mAdWorker by lazy { VideoAdWorker(ActivityUtils.getActivityByContext(context), "109") }
  var hasShowAd: Boolean = false
  /**
   * Only the ten-second fallback below reads this, and nothing in this class sets it, so a caller
   * must set it to stop that fallback from opening the flow page.
   */
  var hasShowFlowResult: Boolean = false
  /**
   * Set by destroy() or by detaching, and checked before the video ad is shown, so a view that is
   * already gone goes straight to the flow page.
   */
  private var isDetachedFromWindow: Boolean = false
  /**
   * Keeps the logo's end handler to one run, so the star effect and the second animation stage
   * cannot start twice.
   */
  private var mIsLogoScaleFinish: Boolean = false

  init {
    View.inflate(context, R.layout.view_result_new_boost, this)
    mAdWorker.preLoad()
    if (PreferenceUtil.getKeyIsShowTab(context)) {
      tv_tip_video.visibility = View.VISIBLE
    } else {
      tv_tip_video.visibility = View.INVISIBLE
    }
    // An earned task reward overrides the preference above and hides the video tip.
    if (CommonSettingConfig.getInstance().taskRewardResult != null && CommonSettingConfig.getInstance().taskRewardResult.isEarnCoin) {
      tv_tip_video.visibility = View.INVISIBLE
    }
  }

  /**
   * Does the same as detaching, for callers that tear the view down while it is still attached.
   */
  fun destroy() {
    isDetachedFromWindow = true
    iv_complete_logo.clearAnimation()
    layout_result_complete.clearAnimation()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    isDetachedFromWindow = true
    iv_complete_logo.clearAnimation()
    layout_result_complete.clearAnimation()
  }

  fun show(boostActivity: BoostActivity, shortTime: Boolean, totalSize: Long) {

    val ss = FileUtil.computeFileSizeAndUnit(totalSize, 1)
    // computeFileSizeAndUnit gives a value and a unit, which are appended only for a positive
    // size; a size of 0 or less shows the plain message.
    tv_result_memory_complete.text = if (totalSize <= 0) "已为您释放内存" else "已为您释放内存" + ss[0] + ss[1]

    // Starts the logo invisible and at zero scale, so it grows from nothing after a 100 ms delay.
    iv_complete_logo.alpha = 0f
    iv_complete_logo.scaleX = 0f
    iv_complete_logo.scaleY = 0f
    iv_complete_logo.visibility = View.VISIBLE
    iv_complete_logo.animate().scaleX(1f)
    .scaleY(1f)
    .alpha(1f)
    .setStartDelay(100)
    .setDuration(200)
    .setListener(object : Animator.AnimatorListener {
      override fun onAnimationStart(animation: Animator) {

      }

      override fun onAnimationEnd(animation: Animator) {
        if (mIsLogoScaleFinish) {
          return
        }
        mIsLogoScaleFinish = true
        iv_complete_logo.showStar()

        val findViewLocation = IntArray(2)
        iv_complete_logo.getLocationInWindow(findViewLocation)
        // For example, a logo top at y=800 px in the window with dp_116=348 px gives an offset of
        // 452, which lifts the logo 452 px so that its top ends dp_116 below the window top.
        val offsetY = findViewLocation.get(1) - resources
        .getDimensionPixelSize(R.dimen.dp_116) - 0
        iv_complete_logo.animate()
        .translationY(-(offsetY).toFloat())
        .setDuration(200)
        .start()

        layout_result_complete.alpha = 0f
        // Moves the panel by the same lift less dp_30, for example -452+90 = -362 px, so the panel
        // settles below the logo.
        layout_result_complete.animate()
        .translationY((-(offsetY).toFloat() + resources
        .getDimensionPixelSize(R.dimen.dp_30)).toFloat())
        .alpha(1f)
        .setDuration(200)
        .setStartDelay(0)
        .setListener(object : Animator.AnimatorListener {
          override fun onAnimationStart(animation: Animator) {
            // Becomes visible as the fade starts, so the fade from alpha 0 can be seen.
            layout_result_complete.visibility = View.VISIBLE
          }

          override fun onAnimationEnd(animation: Animator) {

            // The cast requires this view's context to be an Activity.
            CleanTaskAdManager.proceedAdTask(context as Activity, this@BoostNewResultView, object : ProcessScheduleListener {
              override fun onProcessBegin() {
                boostActivity.showFlowAdPage()
              }

              override fun onProcessEnd(coinRewardResult: CoinRewardResult?) {
                // The reward result is serialized with Gson before it reaches the activity, and it
                // may be null.
                boostActivity.showRewardResult(GsonUtil.toJson(coinRewardResult))
              }

              override fun onOldProcessBegin() {
                mAdWorker.setAdListener(object : AdEventListener() {
                  override fun onAdShowed() {
                    super.onAdShowed()
                    // Hides the result content behind the playing ad, and marks the ad as shown so
                    // the fallback does nothing.
                    layout_result_complete.visibility = View.INVISIBLE
                    iv_complete_logo.visibility = View.INVISIBLE
                    hasShowAd = true
                  }

                  override fun onAdClosed() {
                    super.onAdClosed()
                    boostActivity.showFlowAdPage()
                  }

                  override fun onAdFailed(msg: String?) {
                    super.onAdFailed(msg)
                    //广告展位失败后，也跳转流量页面
                    boostActivity.showFlowAdPage()
                    if (TestUtil.isDebug()) {
                      Toast.makeText(context, "加载视频广告失败" + msg, Toast.LENGTH_SHORT).show()
                    }
                  }
                })
                // The video plays only when the tab preference is on and the view is still
                // attached; in every other case the flow page opens at once.
                if (PreferenceUtil.getKeyIsShowTab(context) && !isDetachedFromWindow) {
                  try {
                    val jsonObject = JSONObject()
                    jsonObject.put("clean_type", "手机加速")
                    jsonObject.put("doing_state", "清理完成后开始视频")
                    SensorDataUtils.trackEvent("cleaning", jsonObject)
                    LogUtils.Logger("BoostSensorEvent", "清理完成后开始视频")
                  } catch (e: JSONException) {
                    e.printStackTrace()
                  }

                  mAdWorker.show()
                  // After 10000 ms this opens the flow page only if no ad was shown and no flow
                  // result was flagged, which covers an ad that never loads.
                  ThreadUtils.runInUIThreadDelay(Runnable {
                    if (!hasShowAd && !hasShowFlowResult) {
                      boostActivity.showFlowAdPage()
                    }
                  }, 1000 * 10)
                  //如果广告没有加载成功，10秒后跳转流量页面
                } else {
                  //不展示视频或视图已移除时，直接加载流量页面
                  boostActivity.showFlowAdPage()
                }
              }

            }, "task_memory_boost")
          }

          override fun onAnimationCancel(animation: Animator) {

          }

          override fun onAnimationRepeat(animation: Animator) {

          }
        })
        .start()

      }

      override fun onAnimationCancel(animation: Animator) {

      }

      override fun onAnimationRepeat(animation: Animator) {

      }
    })
    .start()
  }


}
