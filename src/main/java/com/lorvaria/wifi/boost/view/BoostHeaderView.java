/*
 * Header view for the boost screen. After inflation it looks up its CPU status widgets and
 * running-app title children and exposes them through getters, so callers can fill them in; the
 * view has no state of its own beyond these references.
 */
package com.lorvaria.wifi.boost.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;

public class BoostHeaderView extends RelativeLayout {
    private View mCPULayout;
    private View mRunningAppHeader;
    private TextView mRunningAppTitle;
    private ImageView mCPUStatusImg;
    private TextView mCPUTemp;
    private TextView mCPUStatusDesc;
    private View mCPUCheckButton;


    public BoostHeaderView(Context context) {
        super(context);
    }

    public BoostHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoostHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every child reference stays null until this runs. A view created in code rather than
     * inflated, or a layout lacking one of these ids, gives null from the matching getter.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCPULayout = findViewById(R.id.cpu_layout);
        mRunningAppHeader = findViewById(R.id.running_app_header);
        mRunningAppTitle = (TextView) findViewById(R.id.running_app_title);
        mCPUStatusImg = (ImageView) findViewById(R.id.cpu_status_img);
        mCPUTemp = (TextView) findViewById(R.id.cpu_temp);
        mCPUStatusDesc = (TextView) findViewById(R.id.cpu_status_desc);
        mCPUCheckButton = findViewById(R.id.cpu_check);
    }

    /**
     * Each getter returns the reference found in onFinishInflate and does no lookup of its own.
     */
    public View getRunningAppHeader() {
        return mRunningAppHeader;
    }

    public View getCPULayout() {
        return mCPULayout;
    }


    public TextView getRunningAppTitle() {
        return mRunningAppTitle;
    }

    public ImageView getCPUStatusImg() {
        return mCPUStatusImg;
    }

    public TextView getCPUTemp() {
        return mCPUTemp;
    }

    public TextView getCPUStatusDesc() {
        return mCPUStatusDesc;
    }

    public View getCPUCheckButton() {
        return mCPUCheckButton;
    }
}
