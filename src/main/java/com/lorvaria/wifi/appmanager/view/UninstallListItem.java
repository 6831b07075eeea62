/*
 * Row view for the uninstall list that, once its XML children are inflated, caches them in fields
 * and exposes them through getters, so the adapter can fill a row without repeated lookups. The
 * getters return null until onFinishInflate has run. cleanup blanks the text fields when a row is
 * reused.
 */
package com.lorvaria.wifi.appmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;

public class UninstallListItem extends RelativeLayout {

    private ImageView mIcon;
    private TextView mName;
    private TextView mInstallDate;
    private View mRightLayout;
    private TextView mSize;
    private TextView mMB;
    private ViewGroup mCheckContainer;
    private CheckBox mCheck;
    private View mBottomLine;
    private ProgressBar mLoading;
    private TextView mItemError;

    public UninstallListItem(Context context) {
        super(context);
    }

    public UninstallListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UninstallListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // Runs after the children are inflated from XML; an instance built in code through the
        // constructors alone would leave every field null.
        super.onFinishInflate();
        mIcon = (ImageView) findViewById(R.id.item_icon);
        mName = (TextView) findViewById(R.id.item_name);
        mInstallDate = (TextView) findViewById(R.id.item_install_date);
        mRightLayout = findViewById(R.id.item_right_layout);
        mSize = (TextView) findViewById(R.id.item_size);
        mMB = (TextView) findViewById(R.id.item_mb);
        mCheckContainer = (ViewGroup) findViewById(R.id.item_select_container);
        mCheck = (CheckBox) findViewById(R.id.item_select);
        mBottomLine = findViewById(R.id.bottom_line);
        mLoading = (ProgressBar) findViewById(R.id.item_loading);
        // Each lookup returns null if the layout lacks that id, and each cast assumes the widget
        // in the layout has the matching type.
        mItemError = (TextView) findViewById(R.id.item_error);
    }


    public TextView getItemError() {
        return mItemError;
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

    public TextView getInstallDate() {
        return mInstallDate;
    }

    public TextView getSize() {
        return mSize;
    }

    public CheckBox getCheck() {
        return mCheck;
    }

    public ViewGroup getCheckContainer(){
        return mCheckContainer;
    }

    public ProgressBar getLoading() {
        return mLoading;
    }

    public View getRightLayout() {
        return mRightLayout;
    }

    /**
     * Clears only the name, date and size texts; the icon, checkbox and visibility are left for
     * the adapter to overwrite. The null checks cover a call made before inflation finished.
     */
    public void cleanup(){
        if(mName != null){
            mName.setText(null);
        }

        if(mInstallDate != null){
            mInstallDate.setText(null);
        }

        if(mSize != null){
            mSize.setText(null);
        }
    }
}
