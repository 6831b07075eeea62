/*
 * Shows the dialog that follows an uninstall, with a message naming the app or counting the apps,
 * the total size freed with the number styled, and an optional check box for cleaning leftover
 * junk. As in the confirm dialog, setData and setDoneOnClickListener may run before or after
 * onCreate, which builds the views and then renders any stored data. Whether the clean section
 * appears depends on the flag from setShowCleanLayout and on the apps' summed junk size, so that
 * flag must be set before the data is rendered.
 */
package com.lorvaria.wifi.appmanager.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.base.dialog.BaseDialog;
import com.lorvaria.wifi.utils.FileUtil;

import java.util.ArrayList;

/**
 * 卸载完成弹窗
 */
public class UninstallFinishDialog extends BaseDialog {

    private TextView mUninstallAppTips;

    private TextView mUninstallSizeTips;

    private CheckBox mCleanCheckBox;

    private TextView mCleanTips;

    private TextView mButtonDone;

    private View mCleanLayout;

    private View.OnClickListener mDoneOnClickListener;

    private ArrayList<AppInfoBean> mAppInfos;

    private boolean mHasCreate;

    /**
     * Read only inside initViewByData, so changing it after rendering has no effect until setData
     * runs again.
     */
    private boolean mShowCleanLayout;

    public UninstallFinishDialog(Context context) {
        super(context);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manage_uninstall_finish_dialog);

        mHasCreate = true;
        initView();
        initLayout();
        initViewByData();
    }

    private void initView() {
        mUninstallAppTips = findViewById(R.id.uninstall_app_tips);
        mUninstallSizeTips = findViewById(R.id.uninstall_save_tips);

        mCleanLayout = findViewById(R.id.clean_residual_layout);
        mCleanCheckBox = findViewById(R.id.clean_residual_select);
        mCleanCheckBox.setChecked(true);
        mCleanTips = findViewById(R.id.clean_residual_tips);
        mButtonDone = findViewById(R.id.button_done);
        mButtonDone.setOnClickListener(mDoneOnClickListener);
    }

    public void setData(ArrayList<AppInfoBean> appInfos) {
        mAppInfos = appInfos;

        initViewByData();
    }

    /**
     * 设置是否显示清理残留布局
     */
    public void setShowCleanLayout(boolean isShow) {
        mShowCleanLayout = isShow;
    }

    private void initViewByData() {
        if (mAppInfos == null || !mHasCreate) {
            return;
        }

        Context context = getContext().getApplicationContext();
        context.getResources();

        CharSequence tips;
        // For one app the text names it, and the name is found in the formatted string with
        // indexOf so that only that range turns red; for several apps the plain count format is
        // used.
        if (mAppInfos.size() == 1) {
            AppInfoBean appInfo = mAppInfos.get(0);
            String format = context.getString(R.string.app_manage_uninstall_finish_dialog_uninstall_single_app_tips_format);
            String showText = appInfo.getAppName();
            String content = String.format(format, showText);
            int startIndex = content.indexOf(showText);
            SpannableString contentSpannable = new SpannableString(content);
            // 设置展示文案中应用名称的文字颜色为红色
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#eb5353"));
            contentSpannable.setSpan(redSpan, startIndex, startIndex + showText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tips = contentSpannable;
        } else {
            tips = String.format(context.getString(R.string.app_manage_uninstall_finish_dialog_uninstall_several_app_tips_format), mAppInfos.size());
        }

        mUninstallAppTips.setText(tips);

        long totalSize = 0L;
        long totalJunkSize = 0L;
        for (AppInfoBean appInfo : mAppInfos) {
            totalSize += appInfo.getAppSize();
            totalJunkSize += appInfo.getJunkSize();
        }

        // The size comes back as a number and a unit in separate elements, so the number alone can
        // be styled.
        String[] sizeAndUnit = FileUtil.computeFileSizeAndUnit(totalSize);
        String format = context.getString(R.string.app_manage_uninstall_finish_dialog_uninstall_size_tips_format);
        String content = String.format(format, sizeAndUnit[0], sizeAndUnit[1]);
        // Locates the number inside the formatted text; all three spans below cover only that
        // range.
        int startIndex = content.indexOf(sizeAndUnit[0]);
        TypefaceSpan typefaceSpan = new TypefaceSpan("sans-serif-thin");

        SpannableString showSpannable = new SpannableString(content);

        showSpannable.setSpan(typefaceSpan, startIndex, startIndex + sizeAndUnit[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        showSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#5fcd64")), startIndex, startIndex + sizeAndUnit[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The true flag makes 24 * 2 = 48 a dip size, not pixels.
        showSpannable.setSpan(new AbsoluteSizeSpan(24 * 2, true), startIndex, startIndex + sizeAndUnit[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        mUninstallSizeTips.setText(showSpannable);

        // The clean section appears only when the caller enabled it and the apps left junk;
        // otherwise the box is unchecked as well as hidden, so getCleanCheckBox().isChecked()
        // reads false whenever the section is not shown.
        if (mShowCleanLayout && totalJunkSize > 0) {
            showCleanLayout();
            String computeFileSize = FileUtil.computeFileSize(totalJunkSize);
            mCleanCheckBox.setChecked(true);
            mCleanTips.setText(String.format(context.getString(R.string.app_manage_uninstall_finish_dialog_clean_residual_tips_format), computeFileSize));
        } else {
            mCleanCheckBox.setChecked(false);
            hideCleanLayout();
        }
    }

    public void setDoneOnClickListener(View.OnClickListener onClickListener) {
        mDoneOnClickListener = onClickListener;
        if (mButtonDone != null) {
            mButtonDone.setOnClickListener(mDoneOnClickListener);
        }
    }

    /**
     * Does nothing before onCreate, because mCleanLayout is still null.
     */
    public void showCleanLayout() {
        if (mCleanLayout != null) {
            mCleanLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideCleanLayout() {
        if (mCleanLayout != null) {
            mCleanLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null before onCreate.
     */
    public CheckBox getCleanCheckBox() {
        return mCleanCheckBox;
    }
}
