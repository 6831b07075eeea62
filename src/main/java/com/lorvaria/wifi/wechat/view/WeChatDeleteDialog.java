/*
 * A confirm-before-clean dialog that turns into a result dialog once deletion is done. The
 * one-argument constructor inflates the layout and sets the confirm-state texts. deleteSuccess
 * switches the texts to the done state and sets isDelete, which onClick passes to the listener so
 * it can tell the two states apart. Every click dismisses the dialog, and show and dismiss log
 * exceptions instead of throwing them.
 */
package com.lorvaria.wifi.wechat.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.utils.LogUtils;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class WeChatDeleteDialog extends Dialog implements View.OnClickListener {
    protected View mView;
    private Context mContext;
    private TextView mTitleTv;
    private TextView mContentTv;
    private TextView mCanelTv;
    private TextView mConfirmTv;
    private boolean isDelete;
    private OnDeleteDialogListener onTakeListener;

    public WeChatDeleteDialog(@NonNull Context context) {
        this(context, R.style.SceneSdkCustomDialog, R.layout.wechat_delete_dialog);
        // Only this constructor looks up the views and sets their texts. The three-argument
        // constructor leaves the TextViews unset, so deleteSuccess needs this path.
        initView();
    }

    public WeChatDeleteDialog(@NonNull Context context, int themeResId, int layoutId) {
        super(context, themeResId);
        this.mContext = context;
        // The layout is inflated with no parent; onCreate then installs it as the content view.
        mView = LayoutInflater.from(mContext).inflate(layoutId, null);
    }

    private void initView() {
        mTitleTv = mView.findViewById(R.id.title);
        mCanelTv = mView.findViewById(R.id.cancel);
        mCanelTv.setOnClickListener(this);
        mConfirmTv = mView.findViewById(R.id.confirm);
        mConfirmTv.setOnClickListener(this);
        mContentTv = mView.findViewById(R.id.content);
        mTitleTv.setText("确认清理？");
        mContentTv.setText("文件删除后将无法恢复");
        mConfirmTv.setText("清理");
        mCanelTv.setText("取消");
    }

    public void deleteSuccess(long size) {
        isDelete = true;
        mTitleTv.setText("清理成功");
        SpannableStringBuilder builder = new SpannableStringBuilder("已清理" + FileUtil.computeFileSize(size));
        // The span starts at index 3, just after the three-character prefix, so only the formatted
        // size is coloured. The "空间" suffix is appended after setSpan with
        // SPAN_EXCLUSIVE_EXCLUSIVE, so it stays uncoloured.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFE981C")), 3, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("空间");
        mContentTv.setText(builder);
        mConfirmTv.setText("确定");
        mCanelTv.setText("继续删除");
        SensorDataUtils.trackAPPClicked("微信分类清理", "确认清理");
    }

    public void setConfirmListener(OnDeleteDialogListener onTakeListener) {
        this.onTakeListener = onTakeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
    }

    public View getContentView() {
        return mView;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            // Any exception from the framework call is logged by its message and not rethrown;
            // show below does the same.
            LogUtils.Logger(e.getMessage());
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            LogUtils.Logger(e.getMessage());
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A confirm click with a listener set passes the current state to the listener. Any other
        // click, or confirm with no listener, takes the else branch, which logs a cancel event
        // only while still in the confirm state.
        if (onTakeListener != null && v.getId() == R.id.confirm) {
            onTakeListener.onConfirmClick(isDelete);
        }else{
            if(!isDelete){
                SensorDataUtils.trackAPPClicked("微信分类清理", "取消清理");
            }
        }
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public static interface OnDeleteDialogListener {
        public void onConfirmClick(boolean isDelete);
    }
}
