/*
 * Shows a first-launch dialog that asks the user to accept the user agreement and privacy policy
 * before permissions are requested through PermissionManagement. The isMarket flag is set once in
 * the init block, and it selects the layout, the window settings and which set of views init wires
 * up. In market mode, the grant button works only after a checkbox is ticked. In the other mode,
 * the grant button proceeds at once, while the close and preview views report result 2 to the
 * callback. Both modes record the permission-operation preference when the user acts, and init
 * records that the dialog was shown.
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
import com.lorvaria.wifi.view.RegularTextView

/**
 * 描述: 首次启动授权提示框样式3
 */
class FirstStartPermissionStyle3Dialog(private val activity: FragmentActivity, private val permissionCallBack: PermissionManagement.PermissionCallBack) : AnimationFullDialog(activity) {


    /**
     * 应用市场
     */
    protected var isMarket = false

    /**
     * Market mode is chosen only when getKeyIsShowTab returns false and the channel is a market
     * channel; otherwise the flag stays false. setCancelable(false) leaves the buttons wired in
     * init as the only exits.
     */
    init {
        if (!PreferenceUtil.getKeyIsShowTab(activity) && ChannelUtils.isMarketChannel(context)) {
            isMarket = true
        }
        setCancelable(false)

    }

    /**
     * The ids looked up in init must exist in whichever of these two layouts matches isMarket.
     */
    override fun getLayoutResource(): Int {
        return if (isMarket) R.layout.dialog_first_start_permission_for_market else R.layout.dialog_first_start_style3_permission
    }


    /**
     * Assigning flags replaces every existing window flag with FLAG_DIM_BEHIND alone. Because
     * dimAmount is 0, nothing behind the dialog is darkened. Writing attributes back is what makes
     * the window apply the changed copy.
     */
    override fun setWindowParams() {
        if (!isMarket) {
            window?.apply {
                val wl = attributes
                wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
                wl.dimAmount = 0f
                attributes = wl
            }
        }
    }

    override fun init() {

        if (isMarket) {
            findViewById<TextView>(R.id.private_policy_title)!!.apply {
                // The span is underlined and clickable. Setting the color after
                // super.updateDrawState overrides the default link color that super applies.
                text = SpanUtils.with(this)
                        .append("隐私政策")
                        .setUnderline()
                        .setClickSpan(object : ClickableSpan() {
                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                ds.color = Color.parseColor("#0090FF")
                            }

                            override fun onClick(widget: View) {
                                GotoUtils.gotoPrivatePolicy(this@FirstStartPermissionStyle3Dialog.context)
                            }
                        })
                        .create()
            }

            findViewById<TextView>(R.id.user_protocol_title)?.apply {
                text = SpanUtils.with(this)
                        .append("用户协议")
                        .setUnderline()
                        .setClickSpan(object : ClickableSpan() {
                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                ds.color = Color.parseColor("#0090FF")
                            }

                            override fun onClick(widget: View) {
                                GotoUtils.gotoUserProtocol(this@FirstStartPermissionStyle3Dialog.context)
                            }
                        })
                        .create()
            }

            // In market mode this checkbox is the consent gate for the grant button below.
            val privatePolicyCheck: CheckBox? = findViewById(R.id.private_policy_check);
            findViewById<View>(R.id.granted_permission)!!.apply {
                setOnClickListener {
                    // If the box is unchecked, a toast is shown and the handler returns. The
                    // dialog stays open, and no permission request or preference write happens.
                    if (!privatePolicyCheck!!.isChecked) {
                        ToastUtils.showShort("请同意隐私政策与用户协议")
                        return@setOnClickListener
                    }
                    // The dialog is dismissed before the permission request starts. Afterwards the
                    // operation flag is stored as true, so the user's choice is recorded.
                    dismiss()
                    PermissionManagement.requestAllPermissionsWithoutLocation(activity, permissionCallBack)
                    PreferenceUtil.setPermissionOperationConfig(true)
                }
            }

            val tip_click_read: View? = findViewById(R.id.tv_tip_click_read);
            // Tapping the tip text flips the checkbox; for example, unchecked becomes checked and
            // a second tap unchecks it. This lets the text act as a larger target for the box.
            tip_click_read!!.apply {
                setOnClickListener {
                    privatePolicyCheck!!.isChecked = !privatePolicyCheck.isChecked
                }
            }

        } else {
            findViewById<TextView>(R.id.tv_content)?.apply {

                // Builds one sentence from plain lead-in text, the user-agreement link, a joining
                // word and the privacy-policy link. Each link carries its own ClickableSpan that
                // opens the matching page through GotoUtils.
                var userProtocolSpan = SpanUtils.with(null)
                        .append("开始使用代表您已阅读并同意")
                        .create()

                userProtocolSpan.append(SpanUtils.with(this)
                        .append("用户协议")
                        .setUnderline()
                        .setClickSpan(object : ClickableSpan() {
                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                ds.color = Color.parseColor("#0090FF")
                            }

                            override fun onClick(widget: View) {
                                GotoUtils.gotoUserProtocol(this@FirstStartPermissionStyle3Dialog.context)
                            }
                        })
                        .create())
                userProtocolSpan.append("及")


                userProtocolSpan.append(SpanUtils.with(this)
                        .append("隐私政策")
                        .setUnderline()
                        .setClickSpan(object : ClickableSpan() {
                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                ds.color = Color.parseColor("#0090FF")
                            }

                            override fun onClick(widget: View) {
                                GotoUtils.gotoPrivatePolicy(this@FirstStartPermissionStyle3Dialog.context)
                            }
                        })
                        .create())
                text = userProtocolSpan
            }


            // The app name is resolved from the context's own package and formatted into the title
            // through the welcome_text_tip string.
            val appName = AppUtils.getAppName(context!!, context.packageName)
            findViewById<RegularTextView>(com.starbab.page.R.id.tv_title)?.apply {
                text = this@FirstStartPermissionStyle3Dialog.context.getString(R.string.welcome_text_tip, appName)
            }
            findViewById<TextView>(R.id.tv_des)?.apply {
                text = "即将为你的手机进行"
            }
            // Close and preview run the same steps and differ only in the label sent to
            // SensorDataUtils. Each shows a toast, dismisses the dialog, passes 2 to
            // askPermissionResult and stores the operation flag. This is the decline path: it
            // never calls PermissionManagement.
            findViewById<View>(com.cyz.virtualapk.hostlib.R.id.close)!!.apply {
                setOnClickListener {
                    Toast.makeText(this@FirstStartPermissionStyle3Dialog.context, "您将进入试用模式", Toast.LENGTH_SHORT).show()
                    dismiss()
                    permissionCallBack.askPermissionResult(2)
                    SensorDataUtils.trackEventPopClick("首次授权询问弹窗",  "暂不同意" )
                    PreferenceUtil.setPermissionOperationConfig(true)

                }
            }
            // Unlike in market mode, no checkbox is checked here. Tapping grant requests all
            // permissions except location and records the click.
            findViewById<View>(R.id.granted_permission)!!.apply {
                setOnClickListener {
                    dismiss()
                    PermissionManagement.requestAllPermissionsWithoutLocation(activity, permissionCallBack)
                    PreferenceUtil.setPermissionOperationConfig(true)
                    SensorDataUtils.trackEventPopClick("首次授权询问弹窗",  "立即开启" )

                }
            }

            findViewById<TextView>(R.id.tv_preview)?.apply {
                setOnClickListener {
                    Toast.makeText(this@FirstStartPermissionStyle3Dialog.context, "您将进入试用模式", Toast.LENGTH_SHORT).show()
                    dismiss()
                    permissionCallBack.askPermissionResult(2)
                    SensorDataUtils.trackEventPopClick("首次授权询问弹窗",  "关闭" )
                    PreferenceUtil.setPermissionOperationConfig(true)

                }
            }

        }
        // This runs in both modes whenever init finishes, before the user taps anything.
        PreferenceUtil.setPermissionHadShowConfig(true)
    }


    override fun show() {
        // Any Exception thrown by super.show is caught and printed. The caller then carries on
        // with no dialog on screen and no callback fired.
        try {
            super.show()

        } catch (e: Exception) {
            e.printStackTrace();
        }
    }
}
