package com.lorvaria.wifi.update;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * 全屏透明窗口的对话框，onCreate时加载构造时传入的布局并居中显示
 */
public class CustomDialog extends Dialog {

    private final int mLayoutRes;
    private View mContentView;

    public CustomDialog(Context context, int layoutRes) {
        super(context);
        mLayoutRes = layoutRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Must come before setContentView, because requesting a window feature after content has
        // been added throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // With a null parent, the layout root's own layout params are dropped, so the params
        // passed below decide its size and placement.
        mContentView = LayoutInflater.from(getContext()).inflate(mLayoutRes, null);
        // 窗口铺满屏幕，布局居中，布局以外的区域由子类按"点到外面"处理
        setContentView(mContentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A transparent background on a full-screen window leaves only the inflated layout
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Null until onCreate has run, that is, before the dialog is first shown.
     */
    public View getContentView() {
        return mContentView;
    }
}
