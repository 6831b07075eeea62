package com.veltatro.base.activity;

/** The app-lock module's screens share the app's base activity. */
public class BaseActivity extends com.lorvaria.wifi.base.activity.BaseActivity {
}
