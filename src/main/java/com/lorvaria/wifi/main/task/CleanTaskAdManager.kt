package com.lorvaria.wifi.main.task

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.lorvaria.wifi.main.task.Process.ProcessScheduleListener
import com.lorvaria.wifi.main.task.bean.CoinRewardResult
import com.lorvaria.wifi.utils.CommonSettingConfig
import com.lorvaria.wifi.utils.PreferenceUtil
import com.xmiles.sceneadsdk.core.AdWorkerParams
import unnamed.AdWorker

/**
 * 清理完成后的任务与广告：审核模式下走旧的视频广告流程，否则提交任务领取现金豆
 */
object CleanTaskAdManager {
    private var mAdWorker: AdWorker? = null

    /** 预加载结果页的信息流广告到 container */
    fun preInitAd(activity: Activity, container: ViewGroup?) {
        // The previous worker is destroyed, so only one preloaded ad is held.
        mAdWorker?.destroy()
        val params = AdWorkerParams()
        params.bannerContainer = container
        mAdWorker = AdWorker(activity, "945", params, null).apply { load() }
    }

    fun proceedAdTask(activity: Activity, view: View, listener: ProcessScheduleListener, taskKey: String) {
        // With a finishing activity, or while getKeyIsShowTab is false, no request is sent and the
        // old flow runs.
        if (activity.isFinishing || !PreferenceUtil.getKeyIsShowTab(activity)) {
            listener.onOldProcessBegin()
            return
        }
        // Delegation forwards onProcessBegin and onOldProcessBegin unchanged; only onProcessEnd is
        // wrapped.
        Process(activity.applicationContext).start(taskKey, object : ProcessScheduleListener by listener {
            override fun onProcessEnd(result: CoinRewardResult?) {
                // Stored even if the page has gone, so the reward is still available later.
                CommonSettingConfig.getInstance().taskRewardResult = result
                // Passed on only while the page is still showing.
                if (result != null && !activity.isFinishing && view.isAttachedToWindow) {
                    listener.onProcessEnd(result)
                }
            }
        })
    }
}
