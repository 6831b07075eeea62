/*
 * File row view for the APK list: once inflated it caches its icon, texts, checkbox and select
 * container, plus the divider, bottom line, item background layout and bottom section that the
 * adapter shows or hides for each row. The adapter reads these through the getters while binding,
 * and it calls cleanup on a recycled row before binding it again.
 */
package com.lorvaria.wifi.appmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;

public class APKFileListItem extends LinearLayout {

    private ImageView mIcon;
    private TextView mName;
    private TextView mVersion;
    private TextView mSize;
    private TextView mMB;
    private CheckBox mCheck;
    private ViewGroup mCheckContainer;// 选中容器
    private View mContentLayout;//内容布局
    private View mGroupDivider;// 分组线
    private View mBottomLine;// item 底部线
    private RelativeLayout mItemLayout;//内容布局
    private View mBottomLayout;// 底部布局

    public APKFileListItem(Context context) {
        super(context);
    }

    public APKFileListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public APKFileListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // The lookups run once, after inflation; until then each getter returns null, and the
        // getters afterwards return these cached children.
        super.onFinishInflate();
        mGroupDivider = findViewById(R.id.group_divider);
        mIcon = (ImageView) findViewById(R.id.item_icon);
        mName = (TextView) findViewById(R.id.item_name);
        mVersion = (TextView) findViewById(R.id.item_version);
        mSize = (TextView) findViewById(R.id.item_size);
        mMB = (TextView) findViewById(R.id.item_mb);
        mCheckContainer = (ViewGroup) findViewById(R.id.item_select_container);
        // The adapter's container click handler finds this checkbox by the same id and toggles it.
        mCheck = (CheckBox) findViewById(R.id.item_select);
        mBottomLine = findViewById(R.id.bottom_line);
        mItemLayout = (RelativeLayout)findViewById(R.id.item_layout);
        mBottomLayout = findViewById(R.id.bottom_layout);
    }

    public RelativeLayout getItemLayout() {
        return mItemLayout;
    }

    public View getBottomLayout() {
        return mBottomLayout;
    }

    public View getBottomLine() {
        return mBottomLine;
    }

    public TextView getMB() {
        return mMB;
    }

    public ImageView getIcon() {
        return mIcon;
    }

    public TextView getName() {
        return mName;
    }

    public TextView getVersion() {
        return mVersion;
    }

    public TextView getSize() {
        return mSize;
    }

    public CheckBox getCheck() {
        return mCheck;
    }

    public View getContentLayout() {
        return mContentLayout;
    }

    public View getGroupDivider() {
        return mGroupDivider;
    }

    public ViewGroup getCheckContainer() {
        return mCheckContainer;
    }

    /**
     * Clears the name, version and size texts only; the icon, checkbox state, visibility and
     * backgrounds are all set again by the adapter's getItemView.
     */
    public void cleanup() {
        if (mName != null) {
            mName.setText(null);
        }
        if (mVersion != null) {
            mVersion.setText(null);
        }
        if (mSize != null) {
            mSize.setText(null);
        }
    }
}
