/*
 * A list row layout that looks up its icon, name, size, check box, check container, unit label and
 * divider by id once inflation finishes, then hands them out through getters for the adapter to
 * fill. Until onFinishInflate has run, for example when the row is built in code, every getter
 * returns null.
 */
package com.lorvaria.wifi.boost.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;

public class BoostListItem extends RelativeLayout {
    private ImageView mIcon;            // 应用图标
    private TextView mName;             // 应用名称
    private TextView mSize;             // 应用内存大小
    private ViewGroup mCheckContainer;  // CheckBox容器 扩大点击区域
    private CheckBox mCheck;            // 是否选中Box

    private TextView mMB;//MB标志

    private View mBottomLine;

    public BoostListItem(Context context) {
        super(context);
    }

    public BoostListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoostListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lookups live here rather than in the constructors because the children exist only after the
     * XML is inflated.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIcon = findViewById(R.id.item_icon);
        mName = findViewById(R.id.item_name);
        mSize = findViewById(R.id.item_size);
        mCheckContainer = findViewById(R.id.item_select_container);
        mCheck = findViewById(R.id.item_select);

        mMB = findViewById(R.id.item_mb);

        mBottomLine = findViewById(R.id.bottom_line);
    }

    public View getBottomLine(){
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

    public TextView getSize() {
        return mSize;
    }

    public CheckBox getCheck() {
        return mCheck;
    }

    public ViewGroup getCheckContainer() {
        return mCheckContainer;
    }

    /**
     * Clears only the name and size texts; the null checks cover a row that was never inflated.
     */
    public void cleanup() {
        if (mName != null) {
            mName.setText(null);
        }

        if (mSize != null) {
            mSize.setText(null);
        }

    }
}
