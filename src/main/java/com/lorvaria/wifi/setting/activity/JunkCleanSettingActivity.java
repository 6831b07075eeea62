/*
 * A settings screen with three junk-clean switches. It loads each switch's saved state from
 * PreferenceUtil on create and writes a switch back as soon as it is tapped. Each tap also logs a
 * StatisticsUtils click and a SettingTrackEventUtil settings event carrying the new on or off
 * state. Turning on the APK dialog switch or the residual-files dialog switch also sets the
 * matching auto-clean preference to false, so that tap leaves the dialog on and auto-clean off.
 */
package com.lorvaria.wifi.setting.activity;

import android.os.Bundle;
import android.view.View;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.setting.SettingTrackEventUtil;
import com.lorvaria.wifi.setting.view.SettingItemSwitchView;
import com.lorvaria.wifi.staticstics.StatisticsUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.view.CommonActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class JunkCleanSettingActivity extends BaseActivity implements View.OnClickListener{
    private SettingItemSwitchView mScanMemoryJunkView;
    private SettingItemSwitchView mCleanAppView;
    private SettingItemSwitchView mCleanResidual;

    private CommonActionBar mActionBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean_setting);

        initView();
        initData();
        SensorDataUtils.trackEventPageView("设置-垃圾清理");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        initActionBar();
        mScanMemoryJunkView = (SettingItemSwitchView) findViewById(R.id.rly_scan_memory_junk);
        mCleanAppView = (SettingItemSwitchView) findViewById(R.id.rly_clean_apk);
        mCleanResidual = (SettingItemSwitchView) findViewById(R.id.rly_clean_residual);
        mScanMemoryJunkView.setOnClickListener(this);
        mCleanAppView.setOnClickListener(this);
        mCleanResidual.setOnClickListener(this);
    }

    private void initActionBar() {
        mActionBar = (CommonActionBar)findViewById(R.id.action_bar);
        mActionBar.setTitle("垃圾清理");
        // onClick finishes the screen only for R.id.back_button, so back works only if the view
        // this listener is attached to carries that id.
        mActionBar.setBackButtonOnClickListener(this);
    }

    /**
     * Only shows the stored values; nothing here saves or logs, so opening the screen sends no
     * settings event.
     */
    private void initData() {
        boolean isScanJunk =  PreferenceUtil.isScanJunk(getApplicationContext());
        mScanMemoryJunkView.setChecked(isScanJunk);
        boolean isCleanApk = PreferenceUtil.isShowCleanApkDialog(getApplicationContext());
        mCleanAppView.setChecked(isCleanApk);
        boolean isCleanResidual = PreferenceUtil.isShowCleanResidualFilesDialog(getApplicationContext());
        mCleanResidual.setChecked(isCleanResidual);

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.rly_scan_memory_junk:
                // Nothing here flips the switch, so the value saved is whatever isChecked()
                // returns at the moment this listener runs.
                boolean isScanJunk = mScanMemoryJunkView.isChecked();
                PreferenceUtil.setIsScanJunk(getApplicationContext(), isScanJunk);
                // All three switch cases pass the same third argument to doClickStatistics and
                // change only the on/off label.
                StatisticsUtils.doClickStatistics("settings page", isScanJunk ? "scan ram_switch on":"scan ram_switch off", "lockscreen setting page");
                SettingTrackEventUtil.trackEvent(getResources().getString(
                        R.string.main_activity_side_setting_scan_memory_junk), isScanJunk ? "开启" : "关闭", "无");
                break;
            case R.id.rly_clean_apk:
                boolean isShowCutApk = mCleanAppView.isChecked();
                PreferenceUtil.setIsShowCleanApkDialog(getApplicationContext(), isShowCutApk);
                // Only turning the dialog on touches auto-clean. For example, dialog on stores
                // auto-clean false, while dialog off leaves auto-clean as it was.
                if (isShowCutApk) PreferenceUtil.setIsAutoCleanApk(getApplicationContext(), false);
                StatisticsUtils.doClickStatistics("settings page", isShowCutApk ? "auto clean apk_switch on":"auto clean apk_switch off", "lockscreen setting page");
                SettingTrackEventUtil.trackEvent(getResources().getString(
                        R.string.main_activity_side_setting_auto_clean_apk_package), isShowCutApk ? "开启" : "关闭", "无");
                break;
            case R.id.rly_clean_residual:
                boolean isClean = mCleanResidual.isChecked();
                PreferenceUtil.setIsShowCleanResidualFilesDialog(getApplicationContext(), isClean);
                // Same rule as the APK switch: turning the residual dialog on forces auto-clean
                // residual to false, and turning it off leaves that preference unchanged.
                if(isClean) {
                    PreferenceUtil.setIsAutoCleanResidualFile(getApplicationContext(), false);
                }
                StatisticsUtils.doClickStatistics("settings page", isClean ? "auto clean residual_switch on": "auto clean residual_switch off", "lockscreen setting page");
                SettingTrackEventUtil.trackEvent(getResources().getString(
                        R.string.main_activity_side_setting_auto_clean_residual_files), isClean ? "开启" : "关闭", "无");
                break;
            default:
                break;
        }
        // Runs after the switch for every click, including back and ids that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


}
