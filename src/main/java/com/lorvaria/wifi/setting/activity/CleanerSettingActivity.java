/*
 * Settings screen for the cleaner features. It finds the option rows in the layout, mirrors stored
 * PreferenceUtil values onto their switches and right-hand labels, and writes a new value back
 * when a row is tapped. initData decorates rows that initView assigns, so initView must run first.
 * On each resume, mHandler is registered with AppManager and a load of installed apps is
 * requested. The result arrives on the main looper and becomes the count of white-listed apps
 * shown on the ignore-list row, and onStop drops pending messages and unregisters the handler
 * again.
 */
package com.lorvaria.wifi.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.setting.TemperatureDisplayWay;
import com.lorvaria.wifi.setting.dialog.JunkCleanFrequencyDialog;
import com.lorvaria.wifi.setting.dialog.MemoryUseDialog;
import com.lorvaria.wifi.setting.view.CleanerSettingBaseItemView;
import com.lorvaria.wifi.staticstics.StatisticsUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.utils.status.StatusBar;
import com.lorvaria.wifi.view.CommonActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xmiles.sceneadsdk.lockscreen.LockScreenSettingsActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row taps registered in initClick are handled by the view-id switch in viewOnClick. The layout
 * comes from getInintView.
 */
public class CleanerSettingActivity extends SettingsBaseActivity {
    private CleanerSettingBaseItemView mSettingCreateShortcuts;
    private CleanerSettingBaseItemView mSettingIgnoreList;
    private TemperatureDisplayWay mTemperatureDisplayWay;
    private TextView mIgnoreListNumber;
    private TextView mTemperatureF;
    private CommonActionBar mActionBar;
    private TextView mTemperatureC;
    private CleanerSettingBaseItemView mSettingTemperature;
    private CleanerSettingBaseItemView mBoostScreenLock;
    /**
     * Number of white-listed apps from the latest AppManager load. It stays 0 until a result
     * arrives, so the badge and the TASK_LIST_NUM extra read 0 before then.
     */
    private int mTaskListNum;
    private CleanerSettingBaseItemView mShowResultBoost;
    private CleanerSettingBaseItemView mSettingScanJunk;
    private CleanerSettingBaseItemView mSettingLockScreen;
    private CleanerSettingBaseItemView mExperienceProgram;
    private CleanerSettingBaseItemView mMemoryReminder;
    private CleanerSettingBaseItemView mMemoryReminderOver;
    private CleanerSettingBaseItemView mJunkCleanReminder;
    private CleanerSettingBaseItemView mJunkCleanFrequency;
    private TextView mRamOver;
    private CleanerSettingBaseItemView mCleanApkPackage;
    private CleanerSettingBaseItemView mCleanResidualFiles;
    private TextView mCleanFrequency;
    /**
     * Copy of the most recent app list. Each load result clears and refills it rather than
     * appending, so repeated resumes do not inflate the count.
     */
    private ArrayList<AppInfoBean> mAllDataList = new ArrayList<>();
    private AppManager mAppManager;
    //垃圾忽略列表数目
    private int mJunkIgnoreListNum;
    private TextView mJunkIgnoreListNumber;
    /**
     * Bound to the main looper, so load results update views on the UI thread whichever thread
     * posts them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Both message codes take the same path; any other what value is ignored.
            switch (msg.what) {
                case 20101: //加载数据完成
                case 20303:
                    handleLoadDataFinish(msg);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        StatusBar.setStatusBarLightMode(this, Color.WHITE);
        // Kept for onResume, which registers the handler and requests a load, and for onStop,
        // which unregisters it.
        mAppManager = AppManager.getInstance(this);
        mSettingCreateShortcuts = (CleanerSettingBaseItemView) findViewById(R.id.setting_create_shortcuts);
        mSettingIgnoreList = (CleanerSettingBaseItemView) findViewById(R.id.setting_ignore_list);
        mSettingTemperature = (CleanerSettingBaseItemView) findViewById(R.id.setting_temperature);
        mBoostScreenLock = (CleanerSettingBaseItemView) findViewById(R.id.setting_boost_screen_lock);
        mShowResultBoost = (CleanerSettingBaseItemView) findViewById(R.id.setting_show_auto_boost);
        mSettingScanJunk = (CleanerSettingBaseItemView) findViewById(R.id.setting_scan_junk);
        mSettingLockScreen = (CleanerSettingBaseItemView) findViewById(R.id.setting_lockscreen);
        mExperienceProgram = (CleanerSettingBaseItemView) findViewById(R.id.setting_experience_program);
        mMemoryReminder = (CleanerSettingBaseItemView) findViewById(R.id.setting_memory_reminder);
        mMemoryReminderOver = (CleanerSettingBaseItemView) findViewById(R.id.setting_memory_reminder_over);
        mJunkCleanReminder = (CleanerSettingBaseItemView) findViewById(R.id.setting_junk_clean_reminder);
        mJunkCleanFrequency = (CleanerSettingBaseItemView) findViewById(R.id.setting_junk_clean_reminder_frequency);
        mCleanApkPackage = (CleanerSettingBaseItemView) findViewById(R.id.setting_auto_clean_apk_package);
        mCleanResidualFiles = (CleanerSettingBaseItemView) findViewById(R.id.setting_auto_clean_residual_files);
        // Records a page-view event each time initView runs.
        SensorDataUtils.trackEventPageView("设置");
    }

    @Override
    protected void initClick() {
        // Each of the fourteen rows found in initView is registered here; a row left out would
        // never reach viewOnClick.
        mSettingIgnoreList.setOnClickListener(this);
        mSettingCreateShortcuts.setOnClickListener(this);
        mSettingTemperature.setOnClickListener(this);
        mBoostScreenLock.setOnClickListener(this);
        mShowResultBoost.setOnClickListener(this);
        mExperienceProgram.setOnClickListener(this);
        mSettingLockScreen.setOnClickListener(this);
        mSettingScanJunk.setOnClickListener(this);
        mMemoryReminder.setOnClickListener(this);
        mMemoryReminderOver.setOnClickListener(this);
        mJunkCleanReminder.setOnClickListener(this);
        mJunkCleanFrequency.setOnClickListener(this);
        mCleanResidualFiles.setOnClickListener(this);
        mCleanApkPackage.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //温度显示方式
        mTemperatureDisplayWay = new TemperatureDisplayWay();
        //忽略列表
        mIgnoreListNumber = createTextView();
        // Shows whatever count is held now; handleLoadDataFinish overwrites it when a load result
        // arrives.
        mIgnoreListNumber.setText(String.valueOf(mTaskListNum));
        mIgnoreListNumber.setTextColor(getResources().getColor(android.R.color.white));
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so the badge is as wide as its text and
        // fills the row's right slot vertically.
        FrameLayout.LayoutParams ignoreListNumberLayoutParams = new FrameLayout.LayoutParams(-2, -1);
        mSettingIgnoreList.setRightCustomView(mIgnoreListNumber, ignoreListNumberLayoutParams);
        //温度显示列表
        LinearLayout mTemperatureLinear = new LinearLayout(getApplicationContext());
        mTemperatureLinear.setOrientation(LinearLayout.HORIZONTAL);
        mTemperatureLinear.setClipChildren(true);
        FrameLayout.LayoutParams temperatureFLayoutParams = new FrameLayout.LayoutParams(-2, -1);
        mTemperatureF = createTextView();
        mTemperatureF.setText(getResources().getString(R.string.main_activity_side_setting_temperature_text_f));
        mTemperatureLinear.addView(mTemperatureF, temperatureFLayoutParams);
        FrameLayout.LayoutParams temperatureCLayoutParams = new FrameLayout.LayoutParams(-2, -1);
        mTemperatureC = createTextView();
        mTemperatureC.setText(getResources().getString(R.string.main_activity_side_setting_temperature_text_c));
        mTemperatureLinear.addView(mTemperatureC, temperatureCLayoutParams);
        FrameLayout.LayoutParams mTemperatureSettingLayoutParams = new FrameLayout.LayoutParams(-2, -1);
        mSettingTemperature.setRightCustomView(mTemperatureLinear, mTemperatureSettingLayoutParams);
        //内存占比
        mRamOver = createTextViewWithColor();
        // The label is attached before setRamOver fills it, because setRamOver writes into
        // mRamOver.
        mMemoryReminderOver.setRightCustomView(mRamOver, new FrameLayout.LayoutParams(-2, -1));
        // Fills the threshold text from the stored value; this also sends a settings tracking
        // event each time initData runs.
        setRamOver();
        //垃圾清理频率
        mCleanFrequency = createTextViewWithColor();
        mJunkCleanFrequency.setRightCustomView(mCleanFrequency, new FrameLayout.LayoutParams(-2, -1));
        // Same pattern for the frequency label, which also sends a tracking event.
        setJunkCleanFrequency();
        // Needs mTemperatureDisplayWay and both temperature labels created above; calling it
        // earlier would dereference null fields.
        setTemperature();
        initActionBar();
        // Runs last because it recolors mRamOver and mCleanFrequency, which must already exist.
        setSwitch();
    }

    /**
     * 设置清理频率显示内容
     */
    private void setJunkCleanFrequency() {
        // Values above 1 use the plural format, so a stored 3 fills the days string with 3. A
        // value of 1, 0 or below falls to the single-day text, which carries no number.
        int frequency = PreferenceUtil.getJunkCleanFrequency(getApplicationContext());
        String ramOver;
        if (frequency > 1) {
            ramOver = String.format(getResources().getString(R.string.setting_junk_clean_frequency_days), frequency);
        } else {
            ramOver = getResources().getString(R.string.setting_junk_clean_frequency_day);
        }
        mCleanFrequency.setText(ramOver);
        // Reports the current frequency with the 开启 state, whatever the junk reminder switch says.
        // This runs from initData and again after the frequency dialog calls back.
        trackEvent(getResources().getString(R.string.main_activity_side_setting_junk_clean_frequency), "开启", ramOver);
    }

    /**
     * 设置显示内存占比
     */
    private void setRamOver() {
        // The preference holds a fraction, and the int cast truncates. For example, 0.8 becomes
        // 80.0 and then 80, while 0.855 becomes about 85.5 and shows as 85.
        float ramOverSize = PreferenceUtil.getRamOverSize(getApplicationContext()) * 100;
        int size = (int) ramOverSize;
        String ramOver = String.format(getResources().getString(R.string.setting_clean_memory_size), size);
        mRamOver.setText(ramOver);
        trackEvent(getResources().getString(R.string.main_activity_side_setting_memory_reminder_over), "开启", ramOver);
    }

    /**
     * 设置开关控制
     */
    private void setSwitch() {
        // Reads each stored flag once and mirrors it onto its row's switch.
        Context applicationContext = getApplicationContext();
        mSettingTemperature.setSwitch(PreferenceUtil.isTemperatureF(applicationContext));
        mBoostScreenLock.setSwitch(PreferenceUtil.isBoostScreenLock(applicationContext));
        mShowResultBoost.setSwitch(PreferenceUtil.isShowResultBoost(applicationContext));
        mSettingScanJunk.setSwitch(PreferenceUtil.isScanJunk(applicationContext));
        mSettingLockScreen.setSwitch(PreferenceUtil.isChargeScreen(applicationContext));
        mExperienceProgram.setSwitch(PreferenceUtil.isExperienceProgram(applicationContext));
        mCleanApkPackage.setSwitch(PreferenceUtil.isShowCleanApkDialog(applicationContext));
        mCleanResidualFiles.setSwitch(PreferenceUtil.isShowCleanResidualFilesDialog(applicationContext));

        // One flag drives both the reminder switch and its threshold row. The same value also goes
        // to setViewStatus on the threshold row, so that row follows the master switch.
        boolean isReminder = PreferenceUtil.isShowMemoryReminder(applicationContext);
        mMemoryReminder.setSwitch(isReminder);
        mMemoryReminderOver.setSwitch(isReminder);
        mMemoryReminderOver.setViewStatus(isReminder);
        // The junk reminder flag drives its frequency row the same way.
        boolean isJunkClean = PreferenceUtil.isShowJunkCleanReminder(applicationContext);
        mJunkCleanReminder.setSwitch(isJunkClean);
        mJunkCleanFrequency.setSwitch(isJunkClean);
        mJunkCleanFrequency.setViewStatus(isJunkClean);

        // The label colors follow the same flags: the button color when the reminder is on and the
        // unable color when it is off. viewOnClick applies the same rule when a reminder is
        // toggled.
        if (isReminder) {
            mRamOver.setTextColor(getResources().getColor(R.color.setting_button_background_color));
        } else {
            mRamOver.setTextColor(getResources().getColor(R.color.setting_unable_text_color));
        }
        if (isJunkClean) {
            mCleanFrequency.setTextColor(getResources().getColor(R.color.setting_button_background_color));
        } else {
            mCleanFrequency.setTextColor(getResources().getColor(R.color.setting_unable_text_color));
        }
    }

    /**
     * 设置温度显示方式
     */
    private void setTemperature() {
        // Highlights the stored unit with a blue background and white text and grays the other
        // half. It then calls the matching send method on mTemperatureDisplayWay, so display and
        // notification stay in step.
        if (PreferenceUtil.isTemperatureF(getApplicationContext())) {
            mTemperatureC.setBackgroundResource(R.drawable.settings_temperature_button_right_gray);
            mTemperatureC.setTextColor(getResources().getColor(R.color.setting_switch_temp_unchecked_text_color));
            mTemperatureF.setBackgroundResource(R.drawable.settings_temperature_button_left_blue);
            mTemperatureF.setTextColor(getResources().getColor(android.R.color.white));
            mTemperatureDisplayWay.sendDisPlayByF();
        } else {
            mTemperatureF.setBackgroundResource(R.drawable.settings_temperature_button_left_gray);
            mTemperatureF.setTextColor(getResources().getColor(R.color.setting_switch_temp_unchecked_text_color));
            mTemperatureC.setBackgroundResource(R.drawable.settings_temperature_button_right_blue);
            mTemperatureC.setTextColor(getResources().getColor(android.R.color.white));
            mTemperatureDisplayWay.sendDisPlayByC();
        }
    }

    @Override
    protected void onResume() {
        // Registration precedes loadInstallApp so the handler is in place when the result is
        // delivered. Reloading on every resume refreshes the count after returning from
        // BlankTaskIgnoreActivity.
        mAppManager.addCallBackHandler(mHandler);
        mAppManager.loadInstallApp();
        super.onResume();
    }

    /**
     * 创建Text
     */
    private TextView createTextView() {
        // Builds the centered, backgrounded badge style used for the ignore-list count and both
        // temperature labels. Vertical padding comes from the size_null dimension.
        TextView textView = new TextView(getApplicationContext());
        // getDimensionPixelSize already returns pixels, so the unit must be COMPLEX_UNIT_PX; an sp
        // unit would scale the size a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.setting_ignore_list_number_text_size));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(
                getResources().getDimensionPixelOffset(R.dimen.setting_ignore_list_number_text_padding_left),
                getResources().getDimensionPixelOffset(R.dimen.size_null),
                getResources().getDimensionPixelOffset(R.dimen.setting_ignore_list_number_text_padding_right),
                getResources().getDimensionPixelOffset(R.dimen.size_null)
        );
        textView.setBackgroundResource(R.drawable.settings_task_lgnore_list_button);
        return textView;
    }

    /**
     * 创建带颜色的Text
     */
    private TextView createTextViewWithColor() {
        // Right-aligned value label with left padding only and no background, used for the RAM
        // threshold and the clean frequency. It starts in the active color, and setSwitch may gray
        // it.
        TextView textView = new TextView(getApplicationContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.setting_ignore_list_number_text_size));
        textView.setGravity(Gravity.RIGHT);
        textView.setPadding(
                getResources().getDimensionPixelOffset(R.dimen.setting_ignore_list_number_text_padding_left),
                0,
                0,
                0
        );
        textView.setTextColor(getResources().getColor(R.color.setting_button_background_color));
        return textView;
    }

    private void initActionBar() {
        // Back button closes the screen; the tracking helper still records the click after finish
        // is requested.
        mActionBar = (CommonActionBar) findViewById(R.id.action_bar);
        mActionBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.setting_ignore_list://任务忽略列表
            {
                // The current white-listed count travels to the ignore-list screen as the
                // TASK_LIST_NUM extra.
                Intent intent = new Intent();
                intent.setClass(this, BlankTaskIgnoreActivity.class);
                intent.putExtra("TASK_LIST_NUM", mTaskListNum);
                startActivity(intent);
                StatisticsUtils.doClickStatistics("settings page", "task ignore list", "task ignore list page");
                break;
            }
            case R.id.setting_create_shortcuts://创建快捷方式
            {
                Intent intent = new Intent();
                intent.setClass(this, DesktopShortcutActivity.class);
                startActivity(intent);
                StatisticsUtils.doClickStatistics("settings page", "create shortcut", "shortcut page");
                break;
            }
            case R.id.setting_temperature://温度显示方式
            {
                // Reads the old unit, stores its opposite and repaints. The statistics label names
                // the new unit; for example, old F (true) stores C and logs "C".
                boolean temperatureF = PreferenceUtil.isTemperatureF(getApplicationContext());
                PreferenceUtil.setTemperature(getApplicationContext(), !temperatureF);
                setTemperature();
                StatisticsUtils.doClickStatistics("settings page", temperatureF ? "C" : "F", null);
                break;
            }
            case R.id.setting_boost_screen_lock://锁屏一键加速开关
            {
                // Turning this off (old value true) also stores false for show-result-boost,
                // unchecks that row and passes false to its setViewStatus. Turning it on only
                // passes true to setViewStatus and leaves the stored show-result value as it is.
                boolean isBoostScreenLock = PreferenceUtil.isBoostScreenLock(getApplicationContext());
                PreferenceUtil.setIsBoostScreenLock(getApplicationContext(), !isBoostScreenLock);
                if (isBoostScreenLock) {
                    PreferenceUtil.setIsShowResultBoost(getApplicationContext(), !isBoostScreenLock);
                    mShowResultBoost.setSwitch(false);
                    mShowResultBoost.setViewStatus(false);
                } else {
                    mShowResultBoost.setViewStatus(true);
                }
                break;
            }
            case R.id.setting_show_auto_boost:
                // Flips the stored value based on the preference, not on the row's switch, and
                // sends no tracking.
                boolean isShowResultBoost = PreferenceUtil.isShowResultBoost(getApplicationContext());
                PreferenceUtil.setIsShowResultBoost(getApplicationContext(), !isShowResultBoost);
                break;
            case R.id.setting_scan_junk: {
                // Unlike the flip cases above, this takes the row's switch state after the tap and
                // stores it as it is.
                boolean isScanJunk = mSettingScanJunk.getSwitch();
                PreferenceUtil.setIsScanJunk(getApplicationContext(), isScanJunk);
                StatisticsUtils.doClickStatistics("settings page", isScanJunk ? "scan ram_switch on" : "scan ram_switch off", "lockscreen setting page");
                trackEvent(getResources().getString(R.string.main_activity_side_setting_scan_memory_junk), isScanJunk ? "开启" : "关闭", "无");
                break;
            }
            case R.id.setting_lockscreen: {
                // Only opens the lock-screen settings screen; no preference is written here.
                startActivity(new Intent(CleanerSettingActivity.this, LockScreenSettingsActivity.class));
                StatisticsUtils.doClickStatistics("settings page", "Smart charge", "lockscreen setting page");
                break;
            }
            case R.id.setting_experience_program: {
                // Stores the switch state directly, with no statistics or tracking call.
                PreferenceUtil.setIsExperienceProgram(getApplicationContext(), mExperienceProgram.getSwitch());
                break;
            }
            case R.id.setting_memory_reminder: {
                // Flips the stored flag, then colors the threshold label and sets its row's view
                // status from the new value. The tracked state names the new value, so an old true
                // logs 关闭.
                boolean isShowMemoryReminder = PreferenceUtil.isShowMemoryReminder(getApplicationContext());
                PreferenceUtil.setIsShowMemoryReminder(getApplicationContext(), !isShowMemoryReminder);
                if (isShowMemoryReminder) {
                    mRamOver.setTextColor(getResources().getColor(R.color.setting_unable_text_color));
                } else {
                    mRamOver.setTextColor(getResources().getColor(R.color.setting_button_background_color));
                }
                mMemoryReminderOver.setViewStatus(!isShowMemoryReminder);
                trackEvent(getResources().getString(R.string.main_activity_side_setting_memory_reminder), isShowMemoryReminder ? "关闭" : "开启", "无");
                break;
            }
            case R.id.setting_memory_reminder_over: {
                // The threshold label changes only when the dialog calls updateRamOver; setRamOver
                // then rereads the preference and tracks it.
                MemoryUseDialog memoryUseDialog = new MemoryUseDialog(this);
                memoryUseDialog.setUpdateRamOverListener(new MemoryUseDialog.UpdateRamOverListener() {
                    @Override
                    public void updateRamOver() {
                        setRamOver();
                    }
                });
                memoryUseDialog.show();
                break;
            }
            case R.id.setting_junk_clean_reminder: {
                // Same flip pattern as the memory reminder, applied to the junk reminder and its
                // frequency row.
                boolean isShowJunkCleanReminder = PreferenceUtil.isShowJunkCleanReminder(getApplicationContext());
                PreferenceUtil.setIsShowJunkCleanReminder(getApplicationContext(), !isShowJunkCleanReminder);
                if (isShowJunkCleanReminder) {
                    mCleanFrequency.setTextColor(getResources().getColor(R.color.setting_unable_text_color));
                } else {
                    mCleanFrequency.setTextColor(getResources().getColor(R.color.setting_button_background_color));
                }
                mJunkCleanFrequency.setViewStatus(!isShowJunkCleanReminder);
                trackEvent(getResources().getString(R.string.main_activity_side_setting_junk_clean_reminder), isShowJunkCleanReminder ? "关闭" : "开启", "无");
                break;
            }
            case R.id.setting_junk_clean_reminder_frequency: {
                // The frequency label refreshes only through this callback, which rereads the
                // preference in setJunkCleanFrequency.
                JunkCleanFrequencyDialog junkCleanFrequencyDialog = new JunkCleanFrequencyDialog(this);
                junkCleanFrequencyDialog.setUpdateFrequencyListener(new JunkCleanFrequencyDialog.UpdateFrequencyListener() {
                    @Override
                    public void updateFrequency() {
                        setJunkCleanFrequency();
                    }
                });
                junkCleanFrequencyDialog.show();
                break;
            }
            case R.id.setting_auto_clean_residual_files: {
                // Stores the switch state. Turning the prompt on also sets the auto-clean residual
                // flag to false, while turning it off leaves that flag untouched.
                boolean isShowCleanResidualFiles = mCleanResidualFiles.getSwitch();
                PreferenceUtil.setIsShowCleanResidualFilesDialog(getApplicationContext(), isShowCleanResidualFiles);
                if (isShowCleanResidualFiles) {
                    PreferenceUtil.setIsAutoCleanResidualFile(getApplicationContext(), false);
                }
                StatisticsUtils.doClickStatistics("settings page", isShowCleanResidualFiles ? "auto clean residual_switch on" : "auto clean residual_switch off", "lockscreen setting page");
                trackEvent(getResources().getString(R.string.main_activity_side_setting_auto_clean_residual_files), isShowCleanResidualFiles ? "开启" : "关闭", "无");
                break;
            }
            case R.id.setting_auto_clean_apk_package: {
                // Same rule for APK packages: enabling the prompt stores false for auto-clean APK.
                boolean isShowCleanApk = mCleanApkPackage.getSwitch();
                PreferenceUtil.setIsShowCleanApkDialog(getApplicationContext(), isShowCleanApk);
                if (isShowCleanApk) {
                    PreferenceUtil.setIsAutoCleanApk(getApplicationContext(), false);
                }
                StatisticsUtils.doClickStatistics("settings page", isShowCleanApk ? "auto clean apk_switch on" : "auto clean apk_switch off", "lockscreen setting page");
                trackEvent(getResources().getString(R.string.main_activity_side_setting_auto_clean_apk_package), isShowCleanApk ? "开启" : "关闭", "无");
                break;
            }

        }
    }

    /**
     * Packs the three strings under setting_option, option_state and setting_comment and sends
     * them as a settings event. If put throws JSONException, the trace is printed and no event is
     * sent.
     */
    private void trackEvent(String settingOption, String optionState, String settingComment) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("setting_option", settingOption);//设置项名称
            properties.put("option_state", optionState);//设置状态
            properties.put("setting_comment", settingComment);
            SensorDataUtils.trackEvent("settings", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Removing every pending message keeps a result queued before the stop from being applied.
        // Unregistering afterwards mirrors the registration in onResume.
        super.onStop();
        mHandler.removeCallbacksAndMessages(null);
        mAppManager.cleanCallBackHandler(mHandler);
    }

    /**
     * 设置忽略列表
     */
    private void handleLoadDataFinish(Message msg) {
        // A null message or payload leaves the previous list and count unchanged.
        if (msg == null)
            return;
        if (msg.obj == null)
            return;
        addAppInfoBean(msg);

        // Counts entries whose isInWhiteList is true. For example, 40 apps with 3 white-listed
        // give mTaskListNum 3; adding at size() simply appends.
        ArrayList<AppInfoBean> taskIgnoeList = new ArrayList<AppInfoBean>();
        for (int i = 0; i < mAllDataList.size(); i++) {
            AppInfoBean appInfoBean = mAllDataList.get(i);
            if (appInfoBean.isInWhiteList()) {
                taskIgnoeList.add(taskIgnoeList.size(), appInfoBean);
            }
        }
        mTaskListNum = taskIgnoeList.size();
        // The junk ignore count is reset to 0 on every load result.
        mJunkIgnoreListNum = 0;
        // Skipped while the badge view is still null.
        if (null != mIgnoreListNumber) {
            mIgnoreListNumber.setText(String.valueOf(mTaskListNum));
        }

        if (null != mJunkIgnoreListNumber) {
            mJunkIgnoreListNumber.setText(String.valueOf(mJunkIgnoreListNum));
        }
    }

    /**
     * 添加软件信息
     */
    private void addAppInfoBean(Message msg) {
        // The old contents are discarded first, so the list holds only this payload.
        if (mAllDataList != null) {
            mAllDataList.clear();
        }

        // msg.obj must be an ArrayList whose elements are AppInfoBean; any other type throws
        // ClassCastException here or while iterating.
        ArrayList<AppInfoBean> appInfoBeanList = (ArrayList<AppInfoBean>) msg.obj;
        for (AppInfoBean infoBean : appInfoBeanList) {
            mAllDataList.add(infoBean);
        }
    }

    @Override
    protected int getInintView() {
        // The layout must contain every id looked up in initView and initActionBar, or those casts
        // receive null.
        return R.layout.activity_cleaner_setting;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the handler reference after the superclass teardown; onStop has already cleared
        // its queue and unregistered it when the usual lifecycle order holds.
        mHandler = null;
    }
}
