/*
 * Shows a non-cancelable first-launch dialog that asks the user to grant every permission except
 * location, in one of two layouts. The isMarket flag is set once in the constructor, and
 * getLayoutResource, setWindowParams and init all read it. In the market layout, granting only
 * goes ahead once the privacy checkbox is ticked. The other layout has a welcome title, linked
 * agreement text, a close button that reports result 2 to the callback, and a grant button with no
 * checkbox. On grant, both layouts dismiss the dialog and hand off to PermissionManagement with
 * the same callback.
 */
package com.lorvaria.wifi.permission

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.lorvaria.wifi.R
import com.lorvaria.wifi.dialog.AnimationFullDialog
import com.lorvaria.wifi.utils.AppUtils
import com.lorvaria.wifi.utils.ChannelUtils
import com.lorvaria.wifi.utils.GotoUtils
import com.lorvaria.wifi.utils.PreferenceUtil
import com.lorvaria.wifi.utils.SensorDataUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * 描述：首次弹出应用时的权限授权对话框，有需求只显示非定位相关权限时，使用该样式
 */
class FirstStartPermissionStyle2Dialog(private val activity: FragmentActivity, private val permissionCallBack: PermissionManagement.PermissionCallBack) : AnimationFullDialog(activity) {

    /**
     * True only when the show-tab preference is false and the channel is a market channel; in
     * every other case it stays false and the style-2 layout is used.
     */
    protected var isMarket: Boolean = false

    init {
        // 渠道判断，市场渠道，全部覆盖
        if (!PreferenceUtil.getKeyIsShowTab(activity)) {
            if (ChannelUtils.isMarketChannel(context)) {
                isMarket = true;
            }
        }
        // The back key and outside taps cannot close the dialog, so the user has to leave through
        // one of the layout's buttons.
        setCancelable(false)
    }

    override fun getLayoutResource(): Int {
        return if (isMarket) {
            R.layout.dialog_first_start_permission_for_market
        } else {
            R.layout.dialog_first_start_style2_permission
        }
    }

    /**
     * Only the non-market layout changes the window here; the market layout gets no window changes
     * from this override.
     */
    override fun setWindowParams() {
        if (!isMarket) {
            val window = window
            if (window != null) {
                val layoutParams = window.attributes
                // Assigning flags outright replaces all existing window flags with only
                // FLAG_DIM_BEHIND, and dimAmount 0 then keeps the content behind from being
                // darkened at all.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
                layoutParams.dimAmount = 0f
                // The attributes object is only a copy to edit, so it has to be assigned back for
                // the window to apply the new flags and dim amount.
                window.attributes = layoutParams
            }
        }
    }

    override fun init() {
        //市场渠道，全部覆盖
        if (isMarket) {
            //隐私政策标题和用户协议
            val privatePolicy = findViewById<TextView>(R.id.private_policy_title)!!
            // The builder is bound to the TextView so the clickable span can respond to taps; the
            // result is then set as the view's text.
            val privatePolicySpan = SpanUtils.with(privatePolicy)
                    .append("隐私政策")
                    .setUnderline()
                    .setClickSpan(object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            // Draws the link text in blue while keeping the underline and other
                            // paint settings from the default link style.
                            ds.color = Color.parseColor("#0090FF")
                        }

                        override fun onClick(widget: View) {
                            GotoUtils.gotoPrivatePolicy(context)
                            SensorsDataAutoTrackHelper.trackViewOnClick(widget)
                        }
                    })
                    .create()
            privatePolicy.text = privatePolicySpan

            val userProtocol = findViewById<TextView>(R.id.user_protocol_title)
            SpanUtils.with(userProtocol)
                    .append("用户协议")
                    .setUnderline()
                    .setClickSpan(object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = Color.parseColor("#0090FF")
                        }

                        override fun onClick(widget: View) {
                            GotoUtils.gotoUserProtocol(context)
                            SensorsDataAutoTrackHelper.trackViewOnClick(widget)
                        }
                    })
                    .create()

            val privatePolicyCheck = findViewById<CheckBox>(R.id.private_policy_check)
            val grantedPermission = findViewById<View>(R.id.granted_permission)!!
            //授权并继续
            grantedPermission.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Tapping grant without the agreement box ticked only shows a toast and
                    // returns, so nothing is saved or requested.
                    if (!privatePolicyCheck!!.isChecked) {
                        ToastUtils.showShort("请同意隐私政策与用户协议")
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        return;
                    }
                    // The permission choice is recorded as handled before the dialog closes and
                    // the system permission requests begin.
                    PreferenceUtil.setPermissionOperationConfig(true)
                    dismiss()
                    PermissionManagement.requestAllPermissionsWithoutLocation(activity, permissionCallBack);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            });


            val tvTipClickRead = findViewById<View>(R.id.tv_tip_click_read)!!

            tvTipClickRead.setOnClickListener(View.OnClickListener {
                // Tapping the tip text flips the checkbox, which gives the user a larger target
                // for agreeing.
                privatePolicyCheck!!.setChecked(!privatePolicyCheck.isChecked)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            })
        } else {
            val context = context
            // 欢迎语
            val appName = AppUtils.getAppName(context, context.packageName)

            val title = findViewById<TextView>(com.starbab.page.R.id.tv_title)
            title?.text = getContext().getString(R.string.welcome_text, appName)

            // 用户协议
            val content = findViewById<TextView>(com.to.tosdk.R.id.tv_content)
            if (content != null) {
                // Plain lead-in text with no view attached; the two clickable link spans are then
                // appended to this same builder.
                val privacySpan = SpanUtils.with(null)
                        .append("您也可以在系统设置中关闭授权，但可能影响部分功能使用，请在使用前查看并同意完整的")
                        .create()
                // 第二设置协议的特殊文字
                privacySpan.append(SpanUtils.with(content)
                        .append("用户协议")
                        .setUnderline()
                        .setClickSpan(object : ClickableSpan() {
                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                ds.color = Color.parseColor("#0090FF")
                            }

                            override fun onClick(widget: View) {
                                GotoUtils.gotoUserProtocol(context)
                                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
                            }
                        })
                        .create())
                // Joins the user-agreement link and the privacy link so the sentence reads as one
                // line of text.
                privacySpan.append("及")
                // 第三隐私
                privacySpan.append(SpanUtils.with(content)
                        .append("产品隐私说明")
                        .setUnderline()
                        .setClickSpan(object : ClickableSpan() {
                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                ds.color = Color.parseColor("#0090FF")
                            }

                            override fun onClick(widget: View) {
                                GotoUtils.gotoPrivatePolicy(context)
                                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
                            }
                        })
                        .create())

                content.text = privacySpan
            }

            // Plain text built around the app name; if the tv_des view is missing, the text is
            // simply not set.
            val desText = "为了给您提供全面，深度的清理服务，$appName" + "向您申请以下权限及信息"
            findViewById<TextView>(R.id.tv_des)?.text = desText
            // Closing gives up on granting for now: the user sees a trial-mode toast and the
            // callback gets result code 2 instead of any permission request.
            findViewById<View>(com.cyz.virtualapk.hostlib.R.id.close)!!.setOnClickListener(View.OnClickListener { v ->
                Toast.makeText(context, "您将进入试用模式", Toast.LENGTH_SHORT).show()
                dismiss()
                // 权限回调
                permissionCallBack.askPermissionResult(2)
                SensorDataUtils.trackEventPopClick("首次授权询问弹窗", "关闭")
                PreferenceUtil.setPermissionOperationConfig(true)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            })
            // Unlike the market layout, granting here needs no checkbox; the dialog closes and the
            // non-location permission request starts at once.
            findViewById<View>(R.id.granted_permission)!!.setOnClickListener(View.OnClickListener { v ->
                dismiss()
                PermissionManagement.requestAllPermissionsWithoutLocation(activity, permissionCallBack)
                SensorDataUtils.trackEventPopClick("首次授权询问弹窗", "立即开启")
                PreferenceUtil.setPermissionOperationConfig(true)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            })
        }

        // Runs in both layouts every time init runs, marking the dialog as shown even if the user
        // has not chosen anything yet.
        PreferenceUtil.setPermissionHadShowConfig(true)
    }

    override fun show() {
        // Any exception from the base show is printed and swallowed, so the caller carries on and
        // the dialog just does not appear.
        try {
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
