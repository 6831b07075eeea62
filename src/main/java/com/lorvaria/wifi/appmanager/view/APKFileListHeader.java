/*
 * Header row view for the APK list: after inflation it caches its title, selected-count text,
 * select-all icon and that icon's clickable container, which the adapter fills in each time it
 * binds the row. cleanup empties both texts before a recycled header is bound again.
 */
package com.lorvaria.wifi.appmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;

public class APKFileListHeader extends RelativeLayout {

    private TextView mTitle;
    private TextView mSelectCount;
    private ImageView mCheck;
    private ViewGroup mCheckContainer;

    public APKFileListHeader(Context context) {
        super(context);
    }

    public APKFileListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public APKFileListHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // The lookups run once, after the layout's children exist; until then each getter returns
        // null.
        super.onFinishInflate();
        mTitle = (TextView) findViewById(R.id.header_title);
        mSelectCount = (TextView) findViewById(R.id.header_select_count);
        mCheckContainer = (ViewGroup) findViewById(R.id.header_select_all_container);
        mCheck = (ImageView) findViewById(R.id.header_select_all);
    }

    public TextView getTitle() {
        return mTitle;
    }

    public TextView getSelectCount() {
        return mSelectCount;
    }

    public ImageView getCheck() {
        return mCheck;
    }

    public ViewGroup getCheckContainer() {
        return mCheckContainer;
    }

    /**
     * Only the texts are cleared; the adapter sets the background, icon and click listener anew on
     * each bind.
     */
    public void cleanup() {
        if (mTitle != null) {
            mTitle.setText(null);
        }
        if (mSelectCount != null) {
            mSelectCount.setText(null);
        }
    }

}
