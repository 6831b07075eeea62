/*
 * Inflates one game entry layout into this FrameLayout and exposes its icon, name and root views
 * so that a caller can fill and style them.
 */
package com.lorvaria.wifi.gamesboost.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;

/**
 * 游戏item视图
 */
public class GameBoostItemShortcutView extends FrameLayout {

    /**
     * 应用图标
     */
    private ImageView mIvAppIcon;

    /**
     * 应用名字
     */
    private TextView mTvAppName;

    /**
     * item的根布局
     */
    private RelativeLayout mRlItem;

    /**
     * 删除按钮
     */
    private ImageView mIvDeleteButton;

    public ImageView getAppIconView() {
        return mIvAppIcon;
    }

    /**
     * Only replaces the held reference; the view inside the inflated layout stays in the hierarchy
     * unchanged.
     */
    public void setAppIconView(ImageView iconView) {
        this.mIvAppIcon = iconView;
    }

    public TextView getAppNameTextView() {
        return mTvAppName;
    }

    public RelativeLayout getmRlItem() {
        return mRlItem;
    }

    public void setmRlItem(RelativeLayout mRlItem) {
        this.mRlItem = mRlItem;
    }

    public ImageView getmIvDeleteButton() {
        return mIvDeleteButton;
    }

    /**
     * init never looks this view up, so getmIvDeleteButton returns null until this setter is
     * called.
     */
    public void setmIvDeleteButton(ImageView mIvDeleteButton) {
        this.mIvDeleteButton = mIvDeleteButton;
    }
    public GameBoostItemShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated children directly to this view, so the
        // returned view is this FrameLayout itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.games_boost_shortcut_item_layout, this);
        mIvAppIcon = view.findViewById(R.id.iv_app_icon);
        mTvAppName = view.findViewById(R.id.tv_app_name);
        mRlItem = view.findViewById(R.id.rl_item);
    }
}
