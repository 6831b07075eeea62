/*
 * First-launch consent and permission dialog with two variants, chosen once in the constructor and
 * stored in isMarket. The market variant is used when PreferenceUtil.getKeyIsShowTab is false and
 * the channel is a market channel. getLayoutResource and init both branch on that flag. The market
 * variant asks the user to tick a consent checkbox before it requests all permissions. The other
 * variant shows the agreement text with links, a close button that reports status 2, and a grant
 * button that requests all permissions. Both variants request permissions through
 * PermissionManagement.requestAllPermissions and pass the caller's callback unchanged.
 */
package com.lorvaria.wifi.permission;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.dialog.AnimationDialog;
import com.lorvaria.wifi.utils.ChannelUtils;
import com.lorvaria.wifi.utils.GotoUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 首次开启申请权限公用弹窗
 */
public class FirstStartPermissionDialog extends AnimationDialog {
    private FragmentActivity activity;
    private PermissionManagement.PermissionCallBack permissionCallBack;

    /**
     * False unless the constructor sets it; protected so subclasses can read the chosen variant.
     */
    protected boolean isMarket;

    public FirstStartPermissionDialog(@NonNull FragmentActivity activity, PermissionManagement.PermissionCallBack permissionCallBack) {
        super(activity);
        this.activity = activity;
        this.permissionCallBack = permissionCallBack;
        // Both conditions must hold; for example, a market channel with the tab preference true
        // still gets the standard layout.
        if (!PreferenceUtil.getKeyIsShowTab(activity) && ChannelUtils.isMarketChannel(getContext())) {
            isMarket = true;
        }
        // The dialog cannot be dismissed by back or outside taps, only by its buttons.
        setCancelable(false);
    }

    @Override
    public int getLayoutResource() {
        if (isMarket) {
            return R.layout.dialog_first_start_permission_for_market;
        }
        return R.layout.dialog_first_start_permission;
    }

    @Override
    public void init() {
        if (isMarket) {
            // Not null-checked, so the market layout must contain this id.
            TextView tvPrivatePolicyTitle = findViewById(R.id.private_policy_title);
            tvPrivatePolicyTitle.setText(SpanUtils.with(tvPrivatePolicyTitle).append("隐私政策").setUnderline()
                    .setClickSpan(new ClickableSpan() {
                        // super runs first, applying the default link styling, and then the colour
                        // is overridden.
                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.parseColor("#0090FF"));
                        }

                        @Override
                        @SensorsDataInstrumented
                        public void onClick(@NonNull View widget) {
                            GotoUtils.gotoPrivatePolicy(getContext());
                            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                        }
                    }).create());
            SpanUtils.with((TextView) findViewById(R.id.user_protocol_title)).append("用户协议").setUnderline()
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.parseColor("#0090FF"));
                        }

                        @Override
                        @SensorsDataInstrumented
                        public void onClick(@NonNull View widget) {
                            GotoUtils.gotoUserProtocol(getContext());
                            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                        }
                    }).create();
            // The checkbox is captured by both listeners below and gates the grant button.
            CheckBox checkBox = findViewById(R.id.private_policy_check);
            // If the box is unticked, a toast is shown and the dialog stays open. If it is ticked,
            // the dialog is dismissed and all permissions are requested. This variant sends no
            // analytics event and wires no close button.
            findViewById(R.id.granted_permission).setOnClickListener(v -> {
                if (!checkBox.isChecked()) {
                    ToastUtils.showShort("请同意隐私政策与用户协议");
                } else {
                    dismiss();
                    PermissionManagement.requestAllPermissions(activity, permissionCallBack);
                }
            });
            // Tapping the tip text flips the checkbox, giving a larger touch target than the box
            // itself.
            findViewById(R.id.tv_tip_click_read).setOnClickListener(v -> checkBox.setChecked(! checkBox.isChecked()));
        } else {
            // Every listener in this branch, including close and grant, is attached only inside
            // the tv_content null check.
            TextView contentTextView = (TextView) findViewById(com.to.tosdk.R.id.tv_content);
            if(contentTextView != null){
                // Plain lead-in text; the two linked titles and the closing request sentence are
                // appended to it in that order.
                SpannableStringBuilder startInfo = SpanUtils.with(null)
                        .append("请你在使用前仔细阅读")
                        .create();
                SpannableStringBuilder userProtocol = SpanUtils.with(contentTextView)
                        .append(" 《用户服务协议》 ")
                        .setUnderline()
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.parseColor("#0090FF"));
                            }
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(@NonNull View widget) {
                                GotoUtils.gotoUserProtocol(getContext());
                                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                            }
                        })
                        .create();
                startInfo.append(userProtocol).append("和").append(
                        SpanUtils.with(contentTextView).append(" 《隐私政策》 ")
                                .setUnderline()
                                .setClickSpan(new ClickableSpan() {
                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(Color.parseColor("#0090FF"));
                                    }
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(@NonNull View widget) {
                                        GotoUtils.gotoPrivatePolicy(getContext());
                                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                                    }
                                })
                                .create()
                ).append("。开始使用代表您已阅读并同意。\n为了帮助您释放手机空间，保障手机顺畅与设备安全，需要向您申请获得以下权限：");
                contentTextView.setText(startInfo);

                // Close dismisses the dialog, reports status 2 and logs the click as the close
                // action of the first-launch popup.
                findViewById(com.cyz.virtualapk.hostlib.R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        dismiss();
                        permissionCallBack.askPermissionResult(2);
                        SensorDataUtils.trackEventPopClick("首次授权询问弹窗", "关闭");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                // Unlike CommonPermissionStyle2Dialog, the caller's callback is passed straight
                // through, with no redirect to the settings page.
                findViewById(R.id.granted_permission).setOnClickListener(v -> {
                    dismiss();
                    PermissionManagement.requestAllPermissions(activity, permissionCallBack);
                    SensorDataUtils.trackEventPopClick("首次授权询问弹窗", "立即开启");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
            }
        }

    }

}
