package com.lorvaria.wifi.setting.activity;

import android.os.Bundle;
import android.view.View;

import com.lorvaria.wifi.base.activity.BaseActivity;

/**
 * 设置类页面的基类：onCreate中依次设置布局、initView、initData、initClick，点击统一交给viewOnClick
 */
public abstract class SettingsBaseActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs before initData and initClick, so those two can use the views it sets up.
        setContentView(getInintView());
        initView();
        initData();
        initClick();
    }

    @Override
    public void onClick(View v) {
        // Subclasses register this activity as the listener, and every click lands in viewOnClick.
        viewOnClick(v);
    }

    protected abstract int getInintView();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initClick();

    protected abstract void viewOnClick(View v);
}
