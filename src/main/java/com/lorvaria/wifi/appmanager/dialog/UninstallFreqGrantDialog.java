package com.lorvaria.wifi.appmanager.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.dialog.BaseDialog;

/**
 * 按使用频率排序前请求"使用情况访问权限"的对话框。
 * 确认只调用确认监听（去授权），对话框保持显示，直到授权成功后由页面关闭或用户点取消。
 */
public class UninstallFreqGrantDialog extends BaseDialog {

    private View.OnClickListener mConfirmOnClickListener;

    public UninstallFreqGrantDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uninstall_freq_grant_dialog);
        // initLayout sizes the window and runs after setContentView, as BaseDialog expects.
        initLayout();
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the confirm listener is never called from here.
                dismiss();
            }
        });
        // 点击时才读取监听，show()之后设置的监听也能生效
        findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmOnClickListener != null) {
                    mConfirmOnClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * This may be set before or after show(). Passing null makes confirm do nothing.
     */
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        mConfirmOnClickListener = listener;
    }
}
