/*
 * Shows a first-launch dialog that asks the user to accept the privacy policy and user agreement
 * and to grant permissions, in one of two layouts chosen when the dialog is built. The market
 * layout needs a checkbox ticked before its grant button works. The other layout offers either
 * granting or a trial mode, which reports result 2 to the callback. Both grant paths dismiss the
 * dialog, then request all permissions except location through PermissionManagement. Every button
 * that closes the dialog records a permission-operation flag, and show and dismiss set and clear
 * preference flags that mark the dialog as visible.
 */
package com.lorvaria.wifi.permission

import android.graphics.Color
import android.graphics.Paint
import android.text.Html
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
import com.lorvaria.wifi.view.RegularTextView

/**
 * The activity is passed to the permission request, and the callback gets 2 from the trial paths
 * or whatever PermissionManagement reports after a grant.
 */
class FirstStartHomePermissionDialog(private val activity: FragmentActivity, private val permissionCallBack: PermissionManagement.PermissionCallBack) : AnimationFullDialog(activity) {

    /**
     * Set once during construction and read by getLayoutResource, setWindowParams and init to pick
     * the same variant everywhere.
     */
    protected var isMarket = false

    init {
        // Both conditions must hold: on a market channel with the tab flag already true, the
        // non-market layout is still used.
        if (!PreferenceUtil.getKeyIsShowTab(activity) && ChannelUtils.isMarketChannel(context)) {
            isMarket = true
        }
        // Back and outside taps do nothing, so the buttons wired in init are the only exits.
        setCancelable(false)
    }

    override fun getLayoutResource(): Int = if (isMarket) R.layout.dialog_first_start_permission_for_market else R.layout.dialog_home_permission_layout

    /**
     * The market layout keeps its default window attributes. Otherwise flags is replaced by
     * FLAG_DIM_BEHIND alone, and the dim amount of 0 leaves the content behind undarkened.
     */
    override fun setWindowParams() {
        if (isMarket) {
            return
        }
        window?.apply {
            val layoutParams = attributes
            layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            layoutParams.dimAmount = 0f
            attributes = layoutParams
        }
    }

    override fun init() {
        if (isMarket) {
            // 市场版：隐私政策
            val privatePolicyTitle = findViewById<TextView>(R.id.private_policy_title)!!
            // The underlined blue link opens the privacy policy, and the built text is assigned
            // back to the same view.
            SpanUtils.with(privatePolicyTitle)
                    .append("隐私政策")
                    .setUnderline()
                    .setClickSpan(object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = Color.parseColor("#0090FF")
                        }

                        override fun onClick(widget: View) {
                            GotoUtils.gotoPrivatePolicy(context)
                        }
                    })
                    .create()
                    .run {
                        privatePolicyTitle.text = this
                    }
            // 用户协议
            val userProtocolTitle = findViewById<TextView>(R.id.user_protocol_title)
            SpanUtils.with(userProtocolTitle)
                    .append("用户协议")
                    .setUnderline()
                    .setClickSpan(object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = Color.parseColor("#0090FF")
                        }

                        override fun onClick(widget: View) {
                            GotoUtils.gotoUserProtocol(context)
                        }
                    })
                    .create()
            val privatePolicyCheck = findViewById<CheckBox>(R.id.private_policy_check)!!

            findViewById<View>(R.id.granted_permission)!!
                    .setOnClickListener {
                        // An unticked box shows a toast and returns early, leaving the dialog open
                        // with nothing recorded.
                        if (!privatePolicyCheck.isChecked) {
                            // 请同意隐私政策与用户协议
                            ToastUtils.showShort("请同意隐私政策与用户协议")
                            return@setOnClickListener
                        }
                        // The dialog is dismissed before the request, so the visibility flags are
                        // already cleared when permission prompts appear.
                        dismiss()
                        //申请手机权限
                        PermissionManagement.requestAllPermissionsWithoutLocation(activity, permissionCallBack)
                        //记录 用户主动操作了一次权限
                        PreferenceUtil.setPermissionOperationConfig(true)
                    }
            // Tapping the hint text flips the checkbox, giving a larger target than the box
            // itself.
            findViewById<View>(R.id.tv_tip_click_read)!!.setOnClickListener {
                privatePolicyCheck.isChecked = !privatePolicyCheck.isChecked
            }

        } else {
            val tvContent = findViewById<TextView>(R.id.tv_content)
            if (tvContent != null) {
                // The leading sentence is built without a view, and then the two link spans are
                // appended to it. The result reads as the sentence, the agreement link, "及", then
                // the policy link.
                val spanBuilder = SpanUtils.with(null)
                        .append("开始使用代表您已阅读并同意")
                        .create()
                spanBuilder.append(SpanUtils.with(tvContent)
                        .append("用户协议")
                        .setUnderline()
                        .setClickSpan(object : ClickableSpan() {
                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                ds.color = Color.parseColor("#0090FF")
                            }

                            override fun onClick(widget: View) {
                                GotoUtils.gotoUserProtocol(context)
                                // Records that the user opened an agreement page; dismiss resets
                                // this to false.
                                PreferenceUtil.setIsEnterProtocol(context, true)
                            }
                        })
                        .create()
                )
                spanBuilder.append("及")
                spanBuilder.append(SpanUtils.with(tvContent)
                        .append("隐私政策")
                        .setUnderline()
                        .setClickSpan(object : ClickableSpan() {
                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                ds.color = Color.parseColor("#0090FF")
                            }

                            override fun onClick(widget: View) {
                                GotoUtils.gotoPrivatePolicy(context)
                                PreferenceUtil.setIsEnterProtocol(context, true)
                            }
                        })
                        .create()
                )
                tvContent.text = spanBuilder
            }
            val appName = AppUtils.getAppName(context, context.packageName)
            findViewById<RegularTextView>(R.id.tv_title)?.text = appName
            val permissionTxtHint = findViewById<TextView?>(R.id.tv_des)
            val permissionRes = context.resources.getString(R.string.permission_txt_hint)
            // The string resource is parsed as HTML so that its markup is rendered rather than
            // shown as text.
            permissionTxtHint?.text = Html.fromHtml(permissionRes)

            findViewById<View>(R.id.close)!!
                    .setOnClickListener {
                        // Declining enters trial mode: the dialog closes and the callback receives
                        // 2 instead of a permission request being started.
                        Toast.makeText(context, "您将进入试用模式", Toast.LENGTH_SHORT).show()
                        this@FirstStartHomePermissionDialog.dismiss()
                        this@FirstStartHomePermissionDialog.permissionCallBack.askPermissionResult(2)
                        SensorDataUtils.trackEventPopClick("首次授权询问弹窗-实验组", "暂不同意", true)

                        //记录 用户主动操作了一次权限
                        PreferenceUtil.setPermissionOperationConfig(true)
                    }

            findViewById<View>(R.id.granted_permission)!!
                    .setOnClickListener {
                        this@FirstStartHomePermissionDialog.dismiss()
                        //申请手机权限
                        PermissionManagement.requestAllPermissionsWithoutLocation(activity, permissionCallBack)
                        //记录 用户主动操作了一次权限
                        PreferenceUtil.setPermissionOperationConfig(true)
                        SensorDataUtils.trackEventPopClick("首次授权询问弹窗-实验组", "立即开启", true)
                    }

            // Underlines the preview text so it looks like a link. Its click does the same as
            // close, except that the tracked label is "关闭" instead of "暂不同意".
            val tvPreview = findViewById<TextView>(R.id.tv_preview)
            tvPreview?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
            tvPreview?.setOnClickListener {
                Toast.makeText(context, "您将进入试用模式", Toast.LENGTH_SHORT).show()
                dismiss()
                permissionCallBack.askPermissionResult(2)
                SensorDataUtils.trackEventPopClick("首次授权询问弹窗-实验组", "关闭", true)

                //记录 用户主动操作了一次权限
                PreferenceUtil.setPermissionOperationConfig(true)
            }
        }
        //记录已经进入过权限弹窗
        PreferenceUtil.setPermissionHadShowConfig(true)
    }

    override fun show() {
        // If super.show throws, the exception is printed and swallowed, so the visibility flag and
        // the show event are recorded only after a successful show.
        try {
            super.show()
            PreferenceUtil.setIsHomePermissionShow(context, true)
            SensorDataUtils.trackEventPopShow("首次授权询问弹窗-实验组", true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on every exit path, including grants, so both flags read false whenever the dialog is
     * not showing.
     */
    override fun dismiss() {
        super.dismiss()
        PreferenceUtil.setIsEnterProtocol(context, false)
        PreferenceUtil.setIsHomePermissionShow(context, false)
    }
}
