/*
 * A settings screen for reminders. It holds a memory-reminder switch, a memory-threshold row, a
 * junk-clean reminder switch, a frequency row and a new-home switch that is shown only in debug
 * builds. Each switch is flipped by reading its stored preference and saving the negation, so the
 * view's own state is not consulted. Each reminder switch also enables or disables the row that
 * depends on it. The threshold and frequency rows open dialogs whose callbacks call setRamOver or
 * setJunkCleanFrequency, which re-read the stored value, refresh the row text and log it. Toggling
 * new home saves the flag and restarts the app.
 */
package com.lorvaria.wifi.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.main.HomeActivity;
import com.lorvaria.wifi.setting.SettingTrackEventUtil;
import com.lorvaria.wifi.setting.dialog.JunkCleanFrequencyDialog;
import com.lorvaria.wifi.setting.dialog.MemoryUseDialog;
import com.lorvaria.wifi.setting.view.SettingItemSwitchView;
import com.lorvaria.wifi.test.TestUtil;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.view.CommonActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NotificationRemindSettingActivity extends BaseActivity implements  View.OnClickListener{
    private SettingItemSwitchView mMemoryRemindView;
    private SettingItemSwitchView mMemoryHighRemindView;
    private SettingItemSwitchView mRemainNotificationBarView;
    private SettingItemSwitchView mNewHomeView;

    private SettingItemSwitchView mJunkCleanRemind;//垃圾清理通知提醒
    private SettingItemSwitchView mJunkCleanFrequence;//垃圾清理频率
    private CommonActionBar mActionBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        // initView must come before initData, since initData writes into the views found there.
        initView();
        initData();
        SensorDataUtils.trackEventPageView("设置-通知提醒");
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
        mRemainNotificationBarView = (SettingItemSwitchView)findViewById(R.id. rly_remain_notification_bar);
        mMemoryRemindView = (SettingItemSwitchView)findViewById(R.id. rly_memory_remind);
        mMemoryHighRemindView = (SettingItemSwitchView)findViewById(R.id.rly_memory_high_remind);
        mJunkCleanRemind = (SettingItemSwitchView) findViewById(R.id.rly_junk_clean_remind);
        mJunkCleanFrequence = (SettingItemSwitchView) findViewById(R.id.rly_junk_clean_frequence);
        mNewHomeView = (SettingItemSwitchView)findViewById(R.id.rly_new_home);
        // A row hidden with GONE still gets its listener and its checked state; it just cannot be
        // tapped.
        if(TestUtil.isDebug()) {
            mNewHomeView.setVisibility(View.VISIBLE);
        }else {
            mNewHomeView.setVisibility(View.GONE);
        }
        mRemainNotificationBarView.setOnClickListener(this);
        mMemoryRemindView.setOnClickListener(this);
        mMemoryHighRemindView.setOnClickListener(this);
        mJunkCleanRemind.setOnClickListener(this);
        mJunkCleanFrequence.setOnClickListener(this);
        mNewHomeView.setOnClickListener(this);
    }

    private void initActionBar() {
        mActionBar = (CommonActionBar)findViewById(R.id.action_bar);
        mActionBar.setTitle("通知提醒");
        mActionBar.setBackButtonOnClickListener(this);
    }

    /**
     * Each dependent row is enabled from its parent's stored preference. The two closing calls
     * also send one tracking event each, so every opening of this screen logs two settings events.
     */
    private void initData() {
        boolean isShowMemoryRemind = PreferenceUtil.isShowMemoryReminder(getApplicationContext());
        mMemoryRemindView.setChecked(isShowMemoryRemind);
        mMemoryHighRemindView.setEnabled(isShowMemoryRemind);

        boolean isShowJunkCleanRemind = PreferenceUtil.isShowJunkCleanReminder(getApplicationContext());
        mJunkCleanRemind.setChecked(isShowJunkCleanRemind);
        mJunkCleanFrequence.setEnabled(isShowJunkCleanRemind);

        boolean isUseNewHome = PreferenceUtil.getUseNewHome(getApplicationContext());
        mNewHomeView.setChecked(isUseNewHome);

        setRamOver();

        setJunkCleanFrequency();
    }

    private void setRamOver() {
        // The stored ratio is scaled by 100 and truncated by the int cast. For example, 0.5 gives
        // 50 and 0.756 gives 75, and that number is put into the format string.
        String ramOver = String.format(getResources().getString(R.string.setting_clean_memory_size), (int)(PreferenceUtil.getRamOverSize(getApplicationContext()) * 100));
        mMemoryHighRemindView.setContent(ramOver);
        // The event carries the formatted text as its comment. It is sent both on screen open and
        // after each dialog callback.
        SettingTrackEventUtil.trackEvent(getResources().getString(
                R.string.main_activity_side_setting_memory_reminder_over), "开启", ramOver);
    }

    private void setJunkCleanFrequency() {
        int frequency = PreferenceUtil.getJunkCleanFrequency(getApplicationContext());
        String text;
        // Only a value above 1 uses the plural format with the number, so 3 shows the days text
        // with 3 in it. A value of 1, 0 or a negative number all show the singular text, which has
        // no number.
        if(frequency > 1) {
            text = String.format(getResources().getString(R.string.setting_junk_clean_frequency_days), frequency);
        }else {
            text = getResources().getString(R.string.setting_junk_clean_frequency_day);
        }
        mJunkCleanFrequence.setContent(text);
        SettingTrackEventUtil.trackEvent(getResources().getString(
                R.string.main_activity_side_setting_junk_clean_frequency), "开启", text);

    }
    /**
     * Clears the task and starts HomeActivity in a new one; a failed start is only logged.
     */
    private void restartApp() {
        try {
            Intent i = new Intent(this, HomeActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK; the
            // pair removes this screen and the rest of the task before HomeActivity opens.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.rly_memory_remind:
                // The new value is the negation of the stored preference, not of the view's state,
                // so the preference decides even if the view shows something else.
                boolean isRemainMemory = PreferenceUtil.isShowMemoryReminder(getApplicationContext());
                PreferenceUtil.setIsShowMemoryReminder(getApplicationContext(), !isRemainMemory);
                // The threshold row's enabled state follows the new reminder value right away,
                // matching what initData sets on the next open.
                mMemoryHighRemindView.setEnabled(!isRemainMemory);
                SettingTrackEventUtil.trackEvent(getResources().getString(
                        R.string.main_activity_side_setting_memory_reminder), !isRemainMemory ? "开启" : "关闭", "无");
                break;
            case R.id.rly_memory_high_remind:
                // setRamOver re-reads the preference, so the row shows whatever is stored when the
                // dialog calls updateRamOver.
                MemoryUseDialog memoryUseDialog = new MemoryUseDialog(this);
                memoryUseDialog.setUpdateRamOverListener(new MemoryUseDialog.UpdateRamOverListener() {
                    @Override
                    public void updateRamOver() {
                        setRamOver();
                    }
                });
                memoryUseDialog.show();
                break;
            case R.id.rly_junk_clean_remind:
                boolean isShowJunkClean = PreferenceUtil.isShowJunkCleanReminder(getApplicationContext());
                PreferenceUtil.setIsShowJunkCleanReminder(getApplicationContext(), !isShowJunkClean);
                // The frequency row's enabled state follows the new reminder value, just as the
                // threshold row does for the memory reminder.
                mJunkCleanFrequence.setEnabled(!isShowJunkClean);
                SettingTrackEventUtil.trackEvent(getResources().getString(
                        R.string.main_activity_side_setting_junk_clean_reminder), !isShowJunkClean ? "开启" : "关闭", "无");

                break;
            case R.id.rly_junk_clean_frequence:
                // As with the memory dialog, the frequency row text comes from re-reading the
                // stored frequency when updateFrequency is called.
                JunkCleanFrequencyDialog junkCleanFrequencyDialog = new JunkCleanFrequencyDialog(this);
                junkCleanFrequencyDialog.setUpdateFrequencyListener(new JunkCleanFrequencyDialog.UpdateFrequencyListener() {
                    @Override
                    public void updateFrequency() {
                        setJunkCleanFrequency();
                    }
                });
                junkCleanFrequencyDialog.show();
                break;
            case R.id.rly_new_home:
                boolean isUseNewHome = PreferenceUtil.getUseNewHome(getApplicationContext());
                // The flag is written before restartApp, so the new home choice is already stored
                // when HomeActivity starts again.
                PreferenceUtil.setUseNewHome(getApplicationContext(), !isUseNewHome);
                restartApp();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
