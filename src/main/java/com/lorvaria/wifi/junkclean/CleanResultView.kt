/*
 * Shows the result of a junk clean: it inflates a result layout, fills either a freed-size readout
 * or a "recently cleaned" line from fileSize and lastCleanTime, and logs an analytics event and a
 * page view whenever a result is shown. Callers set the public fields fileSize, lastCleanTime,
 * isOnekeyClean and operationAfterCompletion before calling initData or showNewResultView, because
 * both read them. loadAd stores the host activity, which the close button later finishes, and
 * builds a single native ad worker whose loaded data fills the ad card. showRewardBean parses a
 * JSON coin reward into the reward view, separately from the rest.
 */
package com.lorvaria.wifi.junkclean

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.lorvaria.wifi.R
import com.lorvaria.wifi.junkclean.bean.CleanResultDataBean
import com.lorvaria.wifi.main.result.view.CleanResultContainerView
import com.lorvaria.wifi.main.task.bean.CoinRewardResult
import com.lorvaria.wifi.main.task.view.RewardResultBeanView
import com.lorvaria.wifi.test.TestUtil
import com.lorvaria.wifi.utils.AppUtils
import com.lorvaria.wifi.utils.FileUtil
import com.lorvaria.wifi.utils.GsonUtil
import com.lorvaria.wifi.utils.PreferenceUtil
import com.lorvaria.wifi.utils.SensorDataUtils
import com.lorvaria.wifi.utils.TextViewUtils
import com.lorvaria.wifi.view.DelayClickListener
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xmiles.sceneadsdk.core.AdWorkerParams

import org.json.JSONException
import org.json.JSONObject

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import unnamed.AdClickHelper
import unnamed.AdWorker
import unnamed.AdWorkerListener

class CleanResultView : FrameLayout {
    /**
     * Every constructor runs init, so the layout is inflated whether the view is created in code
     * or from XML.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    /**
     * Destroys the ad worker and clears the field, so a later loadAd would build a new one.
     * Nothing happens if no worker exists.
     */
    protected fun onDestroy() {
        mAdWorker?.let {
            it.destroy()
            mAdWorker = null
        }
    }

    var beanData: String? = null
    /**
     * Picks the one-key-clean labels over the junk-clean ones in the analytics payload and page
     * name, and goes into the new result bean.
     */
    var isOnekeyClean = false
    private var mAdWorker: AdWorker? = null
    private var mTvCleanTip: TextView? = null
    private var mTvCleanNumber: TextView? = null
    private var mTvCleanUnit: TextView? = null
    private var mTvCleanRecentTip: TextView? = null
    private var mTvCleanRecent: TextView? = null
    private var mAdIconIv: ImageView? = null
    private var mAdImageIv: ImageView? = null
    private var mAdTitleTv: TextView? = null
    private var mAdTextTv: TextView? = null
    private var mAdSourceIv: ImageView? = null
    private var mRewardResultBeanView: RewardResultBeanView? = null
    private var mResultView: CleanResultContainerView? = null
    private var mOldResultView: ConstraintLayout? = null
    private var mAdCardLayout: RelativeLayout? = null
    private var mAdSpecialLayout: LinearLayout? = null
    private var mAdBtn: TextView? = null
    /**
     * Passed unchanged into CleanResultDataBean by showNewResultView and not read elsewhere in
     * this view.
     */
    var operationAfterCompletion = 0

    private fun init() {
        initView()
    }

    private fun initView() {
        // Passing this as the root attaches the layout to this FrameLayout and returns this view,
        // so the lookups below search the inflated children.
        val rootView = inflate(context, R.layout.activity_clean_result, this)
        if (rootView != null) {
            mTvCleanTip = rootView.findViewById(R.id.tv_clean_tip)
            mTvCleanNumber = rootView.findViewById(R.id.tv_clean_number)
            TextViewUtils.setTextAlternateFont(mTvCleanNumber)
            mTvCleanUnit = rootView.findViewById(R.id.tv_clean_unit)
            mTvCleanRecentTip = rootView.findViewById(R.id.tv_clean_recent_tip)
            mTvCleanRecent = rootView.findViewById(R.id.tv_clean_recent)
            mAdIconIv = rootView.findViewById(R.id.ad_icon_iv)
            mAdImageIv = rootView.findViewById(R.id.ad_image_iv)
            mAdTextTv = rootView.findViewById(R.id.ad_text_tv)
            mAdTitleTv = rootView.findViewById(R.id.ad_title_tv)
            mAdSourceIv = rootView.findViewById(R.id.iv_ad_source)
            TextViewUtils.setTextRegular(mAdTitleTv)
            mAdCardLayout = rootView.findViewById(R.id.ad_layout)
            mAdBtn = rootView.findViewById(R.id.ad_btn)
            mAdSpecialLayout = rootView.findViewById(R.id.ad_special_layout)
            mRewardResultBeanView = rootView.findViewById(R.id.rrb_view)
            mResultView = rootView.findViewById(R.id.ccv_view)
            mOldResultView = rootView.findViewById(R.id.ctl_old)
            // The ad button below forwards its clicks to this same card through
            // AdClickHelper.performClick.
            mAdCardLayout?.setOnClickListener(SensorsDataAutoTrackHelper::trackViewOnClick)
            mAdBtn?.setOnClickListener(object : DelayClickListener() {
                override fun onDelayClick(v: View) {
                    AdClickHelper.performClick(mAdCardLayout)
                }
            })
            // Finishes the activity stored by loadAd. Before loadAd runs, activity is null and a
            // tap does nothing.
            rootView.findViewById<View>(R.id.btn_close)?.setOnClickListener(object : DelayClickListener() {
                override fun onDelayClick(v: View) {
                    if (activity != null) {
                        activity!!.finish()
                    }
                }

            })
        }
    }

    /**
     * Previous clean time in epoch milliseconds, or 0 or less when there is none. initData
     * measures elapsed time against System.currentTimeMillis.
     */
    var lastCleanTime: Long = 0

    /**
     * Hides the legacy layout and hands the current field values to the newer result container in
     * one bean. It then logs the same analytics as initData.
     */
    fun showNewResultView() {
        mOldResultView?.visibility = View.GONE
        mResultView?.showResult(
            CleanResultDataBean(
                fileSize,
                lastCleanTime,
                isOnekeyClean,
                operationAfterCompletion
            )
        )
        sensorData()
    }

    /**
     * Fills the legacy layout, so the fields must be set first. The !! lookups assume initView
     * found every view.
     */
    fun initData() {
        // Only a positive size is passed to PreferenceUtil.addCleanFileSize.
        if (fileSize > 0) {
            PreferenceUtil.addCleanFileSize(fileSize)
        }
        //判断是否有清理垃圾
        if (fileSize > 0 && lastCleanTime <= 0) {
            // A clean with no earlier timestamp shows the large number and unit.
            mTvCleanTip!!.visibility = View.VISIBLE
            mTvCleanNumber!!.visibility = View.VISIBLE
            mTvCleanUnit!!.visibility = View.VISIBLE
            // Index 0 of the result is shown as the number and index 1 as the unit.
            val size = FileUtil.computeFileSizeAndUnit(fileSize, 1)
            mTvCleanNumber!!.text = size[0]
            mTvCleanUnit!!.text = size[1]
        } else {
            // All other cases, meaning an earlier clean time exists or nothing was freed, share
            // the single recent-text line.
            mTvCleanRecentTip!!.visibility = View.VISIBLE
            mTvCleanRecent!!.visibility = View.VISIBLE
            if (fileSize > 0) {
                val size = FileUtil.computeFileSizeAndUnit(fileSize, 1)
                var time = ""
                if (lastCleanTime > 0) {
                    // Despite its name, this holds elapsed seconds until it is divided by 60
                    // below; for example, 125 s becomes "2分5秒前".
                    var minute = (System.currentTimeMillis() - lastCleanTime) / 1000L
                    // Up to 60 seconds stays in seconds, so exactly 60 s reads "60秒前". 120 s gives
                    // "2分前" because a zero remainder drops the seconds part.
                    time = if (minute > 60) {
                        val second = minute % 60
                        minute /= 60
                        minute.toString() + "分" + (if (second != 0L) second.toString() + "秒前" else "前")
                    } else {
                        minute.toString() + "秒前"
                    }
                }
                // The elapsed prefix, the fixed text, the number and the unit are joined with no
                // spaces.
                mTvCleanRecent!!.text = time + "已为您清理了" + size[0] + size[1]
            } else {
                // When nothing was freed, only "恭喜您" is shown, whatever lastCleanTime holds.
                mTvCleanRecent!!.text = "恭喜您"
            }
            //需要显示上次清理文件和时间
        }
        sensorData()
    }

    /**
     * Sends the "cleaning" event with empty ram, result and time fields plus the entry name, then
     * a page view named by isOnekeyClean. A JSONException skips only the event, not the page view.
     */
    private fun sensorData() {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("clean_ram", "")
            jsonObject.put("clean_resule", "")
            jsonObject.put("clean_time", "")
            jsonObject.put("clean_type", if (isOnekeyClean) "一键清理" else "垃圾清理")
            jsonObject.put("doing_state", "清理结果页")
            jsonObject.put("open_entrance", SensorDataUtils.getEntryName())
            SensorDataUtils.trackEvent("cleaning", jsonObject)
            // When TestUtil.isDebug is set, a toast echoes the entry name, clean type and page on
            // screen.
            if(TestUtil.isDebug){
                Toast.makeText(context,"${SensorDataUtils.getEntryName()}:${if (isOnekeyClean) "一键清理" else "垃圾清理"}: 清理结果页",Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        SensorDataUtils.trackEventPageView(if (isOnekeyClean) "一键清理结果页" else "垃圾清理结果页")
    }

    /**
     * Empty input is ignored. Otherwise the JSON is parsed as a CoinRewardResult and shown with 0
     * as the second argument. The parameter shadows the beanData field, which is not read here.
     */
    fun showRewardBean(beanData: String) {
        if (!TextUtils.isEmpty(beanData)) {
            mRewardResultBeanView!!.show(
                GsonUtil.fromJson(
                    beanData,
                    CoinRewardResult::class.java
                ), 0
            )
        }
    }

    /**
     * Freed size that FileUtil formats. Zero or less counts as nothing cleaned.
     */
    var fileSize: Long = 0
    var activity: Activity? = null
    /**
     * The worker is created only once, and later calls only replace the stored activity. The ad
     * card serves as the banner container and also receives the native ad's content.
     */
    fun loadAd(activity: Activity) {
        this.activity = activity
        if (mAdWorker == null) {
            val params = AdWorkerParams()
            params.bannerContainer = mAdCardLayout
            mAdWorker = AdWorker(activity, "108", params, object : AdWorkerListener() {
                override fun onAdLoaded() {
                    //先判断当前页面是否被销毁
                    if (activity.isDestroyed) {
                        // The callback can arrive after the activity is destroyed, so it returns
                        // before touching views or starting Glide loads.
                        return
                    }
                    // A null payload leaves the card as it was.
                    val data = mAdWorker!!.getNativeADData()
                    if (data != null) {
                        mAdBtn!!.visibility = View.VISIBLE
                        // Glide is bound to this view so the request follows its lifecycle. The
                        // icon is cropped to a circle.
                        Glide.with(this@CleanResultView)
                            .load(data.iconUrl)
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .into(mAdIconIv!!)
                        // On Wi-Fi, an ad-supplied view replaces the static image, and the
                        // container is emptied first so repeated callbacks don't stack views.
                        // Otherwise the first image URL, if any, goes into the image view.
                        if (AppUtils.isWifi(context) && data.advancedView != null) {
                            mAdSpecialLayout!!.visibility = View.VISIBLE
                            mAdImageIv!!.visibility = View.GONE
                            mAdSpecialLayout!!.removeAllViews()
                            mAdSpecialLayout!!.addView(data.advancedView)
                        } else {
                            mAdSpecialLayout!!.visibility = View.GONE
                            mAdImageIv!!.visibility = View.VISIBLE
                            val imageList = data.imageUrlList
                            if (imageList != null && imageList.isNotEmpty()) {
                                Glide.with(this@CleanResultView)
                                    .load(imageList[0])
                                    .into(mAdImageIv!!)
                            }
                        }
                        mAdTitleTv!!.text = data.title
                        mAdTextTv!!.text = data.description
                        // The card is passed both as the container and as the clickable view.
                        data.registerView(mAdCardLayout!! as ViewGroup, mAdCardLayout!!)
                        // 0 is not a valid resource id, so the source badge is set and shown only
                        // for a nonzero tag.
                        if (data.adTag != 0) {
                            mAdSourceIv?.setImageResource(data.adTag)
                            mAdSourceIv?.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onAdShowFailed() {}
                override fun onAdClicked() {}
                override fun onAdFailed(msg: String?) {}
                override fun onAdClosed() {
                    super.onAdClosed()
                }

                override fun onVideoFinish() {
                    super.onVideoFinish()
                }
            })
            // Loading starts once, right after construction, inside the null check.
            mAdWorker!!.load()
        }
    }
}
