/*
 * Non-cancelable dialog that asks again for permissions a feature needs. Each requested group has
 * an int code: 0 for phone state, 1 for storage. Only the rows for groups not yet granted are made
 * visible. Close reports status 2 to the caller's callback. Grant forwards the same codes to
 * PermissionManagement.requestPermissions, and for status 3 it also opens the app's permission
 * settings before passing the status on. The dialog also builds a consent line with clickable
 * links to the user protocol and the privacy policy.
 */
package com.lorvaria.wifi.permission;

import android.Manifest;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SpanUtils;
import com.cyz.virtualapk.hostlib.R;
import com.lorvaria.wifi.dialog.AnimationDialog;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.GotoUtils;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import unnamed.PermissionChecker;

/**
 * 子功能模块再次请求申请权限公用弹窗
 *
 */
public class CommonPermissionStyle2Dialog extends AnimationDialog {
    private FragmentActivity activity;
    /**
     * Caller's callback; it receives the close status and every status from the permission
     * request.
     */
    PermissionManagement.PermissionCallBack permissionCallBack;
    /**
     * Group codes to show and request; codes other than 0 and 1 are ignored by the row loop.
     */
    private final int[] permissions;

    /**
     * 默认展示手机状态和存储空间
     */
    public CommonPermissionStyle2Dialog(@NonNull FragmentActivity activity, PermissionManagement.PermissionCallBack permissionCallBack) {
        // The null becomes a null varargs array, which the other constructor replaces with {0, 1}.
        this(activity, permissionCallBack, null);
    }

    public CommonPermissionStyle2Dialog(@NonNull FragmentActivity activity, PermissionManagement.PermissionCallBack permissionCallBack, int... permissions) {
        super(activity);
        this.activity = activity;
        this.permissionCallBack = permissionCallBack;
        // Back and outside taps cannot dismiss the dialog, so it closes only through the close or
        // grant buttons.
        setCancelable(false);
        // Only null gets the default: calling the varargs constructor with no codes gives an empty
        // array, so no rows are shown and nothing specific is requested.
        this.permissions = permissions == null ? new int[]{0, 1} : permissions;
    }


    @Override
    public int getLayoutResource() {
        return com.lorvaria.wifi.R.layout.dialog_common_permission;
    }

    @Override
    public void init() {
        // Dismisses before reporting 2, so the callback runs with the dialog already gone.
        findViewById(R.id.close).setOnClickListener(v -> {
                    dismiss();
                    permissionCallBack.askPermissionResult(2);
                    SensorDataUtils.trackEventPopClick("再次授权询问弹窗", "关闭");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
        );

        findViewById(com.lorvaria.wifi.R.id.granted_permission).setOnClickListener(v -> {
            dismiss();
            // The caller's callback is wrapped so status 3 can first open the app's permission
            // settings; the caller still receives the same status.
            PermissionManagement.requestPermissions(activity, new PermissionManagement.PermissionCallBack() {
                @Override
                public void askPermissionResult(int status) {
                    if (status == 3) {
                        AppUtils.startAppPermissionSettings();
                    }
                    permissionCallBack.askPermissionResult(status);
                }
            }, permissions);
            SensorDataUtils.trackEventPopClick("再次授权询问弹窗", "立即开启");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        View scanLayout = findViewById(com.lorvaria.wifi.R.id.device_information);
        View spaceLayout = findViewById(com.lorvaria.wifi.R.id.storage);
        // This id comes from another module's R class; each text view below is null-checked, so a
        // layout without that id keeps its default text.
        TextView contentTextView = (TextView) findViewById(com.to.tosdk.R.id.tv_content);

        TextView scanContentTextView = (TextView) findViewById(com.lorvaria.wifi.R.id.tv_device_title);
        TextView scanSubContentTextView = (TextView) findViewById(com.lorvaria.wifi.R.id.tv_device_content);
        TextView spaceContentTextView = (TextView) findViewById(com.lorvaria.wifi.R.id.tv_storage_title);
        TextView spaseSubContentTextView = (TextView) findViewById(com.lorvaria.wifi.R.id.tv_storage_content);

        TextView contractTextView = (TextView) findViewById(com.lorvaria.wifi.R.id.tv_contract);

        if (contentTextView != null) {
            contentTextView.setText("为了给你提供全面，深度的清理服务，" + AppUtils.getAppName(getContext(), getContext().getPackageName()) + "向您申请一下权限信息：");
        }
        if (scanContentTextView != null) {
            scanContentTextView.setText("手机状态");
        }
        if (scanSubContentTextView != null) {
            scanSubContentTextView.setText("获取设备识别码，识别用户");
        }
        if (spaceContentTextView != null) {
            spaceContentTextView.setText("存储空间");
        }
        if (spaseSubContentTextView != null) {
            spaseSubContentTextView.setText("全面扫描，深度清理手机垃圾");
        }
        // Built without a view, as plain leading text; the linked parts are appended to this
        // builder afterwards.
        SpannableStringBuilder startInfo = SpanUtils.with(null)
                .append("请您在使用前阅读")
                .create();


        SpannableStringBuilder userProtocol = SpanUtils.with(contractTextView)
                .append("用户协议")
                .setUnderline()
                .setClickSpan(new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(@NonNull View widget) {
                        GotoUtils.gotoUserProtocol(getContext());
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // super is not called, so the default link styling from ClickableSpan is
                        // skipped; the underline comes from setUnderline, and only the colour is
                        // set here.
                        ds.setColor(Color.parseColor("#0090FF"));
                    }
                })
                .create();
        SpannableStringBuilder privacyPolicy = SpanUtils.with(contractTextView)
                .append("隐私政策")
                .setUnderline()
                .setClickSpan(new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(@NonNull View widget) {
                        GotoUtils.gotoPrivatePolicy(getContext());
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(Color.parseColor("#0090FF"));
                    }
                })
                .create();
        // Final text order: lead-in, user protocol link, "和", privacy policy link, then the
        // closing sentence.
        startInfo.append(userProtocol)
                .append("和")
                .append(privacyPolicy)
                .append("，开始使用代表您已阅读并同意");

        if (contractTextView != null) {
            contractTextView.setText(startInfo);
        }


        // Rows are only ever made visible here, never hidden, so a row stays as the layout defines
        // it unless its group is missing. For example, with {0, 1}, phone state granted and
        // storage read missing, only the storage row is shown.
        for (int type : permissions) {
            if (type == 0) {
                boolean hasScanPermission = PermissionChecker.hasPermission(getContext(), Manifest.permission.READ_PHONE_STATE);
                if (!hasScanPermission) {
                    scanLayout.setVisibility(View.VISIBLE);
                }
            } else if (type == 1) {
                // Storage counts as granted only when both write and read are held; lacking either
                // one shows the row.
                boolean hasSpacePermission = PermissionChecker.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionChecker.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                if (!hasSpacePermission) {
                    spaceLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
