/*
 * A screen with two rows: one opens DesktopShortcutActivity, and the other opens
 * BlankTaskIgnoreActivity with the current whitelist count as an extra. onCreate registers a
 * main-looper Handler with AppManager, and every onResume asks AppManager to reload the installed
 * apps. Each result message replaces the local app list, counts the apps marked as whitelisted,
 * shows that count on the row and stores it for the next intent. onDestroy unregisters the handler
 * and drops its pending messages.
 */
package com.lorvaria.wifi.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.setting.view.SettingItemSwitchView;
import com.lorvaria.wifi.staticstics.StatisticsUtils;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.view.CommonActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class PhoneBoostSettingActivity extends BaseActivity implements  View.OnClickListener{

    private SettingItemSwitchView mCreateShortCutView;
    private SettingItemSwitchView mAppWhiteListView;
    private CommonActionBar mActionBar;
    private AppManager mAppManager;
    /**
     * Cleared and refilled on every result message, so it holds only the latest list.
     */
    private ArrayList<AppInfoBean> mAllDataList = new ArrayList<>();
    /**
     * Stays 0 until the first result arrives, so a tap before loading finishes sends 0 as
     * TASK_LIST_NUM.
     */
    private int mTaskListNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_boost_setting);
        initView();
        mAppManager = AppManager.getInstance(this);
        // The handler is registered here, before onResume starts the first load, so it can receive
        // the results of that load.
        mAppManager.addCallBackHandler(mUiHandler);
        SensorDataUtils.trackEventPageView("设置-手机加速");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mAppManager != null) {
            // Unregistering keeps AppManager from sending results to this handler after the screen
            // is gone.
            mAppManager.cleanCallBackHandler(mUiHandler);
        }

        if(mUiHandler != null) {
            // Passing null removes every pending callback and message, so no queued result updates
            // the row after destroy.
            mUiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the ignore-list screen reloads the apps and
        // refreshes the count.
        mAppManager.loadInstallApp();

    }

    private void initView() {
        initActionBar();
        mCreateShortCutView = (SettingItemSwitchView)findViewById(R.id.rly_create_short_cut);
        mAppWhiteListView = (SettingItemSwitchView)findViewById(R.id.rly_app_white_list);
        mAppWhiteListView.setEnabled(true);
        mCreateShortCutView.setOnClickListener(this);
        mAppWhiteListView.setOnClickListener(this);
    }

    private void initActionBar() {
        mActionBar = (CommonActionBar)findViewById(R.id.action_bar);
        mActionBar.setTitle("手机加速");
        mActionBar.setBackButtonOnClickListener(this);
    }



    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.rly_create_short_cut:
                Intent intent = new Intent();
                intent.setClass(this, DesktopShortcutActivity.class);
                startActivity(intent);
                StatisticsUtils.doClickStatistics("settings page", "create shortcut", "shortcut page");
                break;
            case R.id.rly_app_white_list:
                Intent intentApplist = new Intent();
                intentApplist.setClass(this, BlankTaskIgnoreActivity.class);
                intentApplist.putExtra("TASK_LIST_NUM", mTaskListNum);
                startActivity(intentApplist);
                StatisticsUtils.doClickStatistics("settings page", "task ignore list", "task ignore list page");
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Bound to the main looper, so the row text is always set on the UI thread whatever thread
     * sends the message. Two message codes get the same handling, and any other code is ignored.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            int messageWhat = msg.what;
                switch (messageWhat) {
                    case 20101:
                        handleLoadDataFinish(msg);
                        break;
                    case 20303:
                        handleLoadDataFinish(msg);
                        break;
                        default:
                            break;
            }
        }
    };

    private void handleLoadDataFinish(Message msg) {
        // A null message or a null payload leaves both the list and the count unchanged.
        if(msg == null) return;
        if(msg.obj == null) return;
        // addAppInfoBean casts msg.obj to ArrayList<AppInfoBean>; a payload of any other type
        // throws ClassCastException there.
        addAppInfoBean(msg);
        ArrayList<AppInfoBean> mTaskList = new ArrayList<>();
        for (int i = 0; i < mAllDataList.size(); i++) {
            AppInfoBean currBean = mAllDataList.get(i);
            // 只统计白名单中的应用
            if(currBean.isInWhiteList()) {
                // Inserting at size() appends. For example, 5 apps with 2 marked as whitelisted
                // give a count of 2, and the row shows "2".
                mTaskList.add(mTaskList.size(), currBean);
            }
        }
        mTaskListNum = mTaskList.size();
        mAppWhiteListView.setContent(String.valueOf(mTaskListNum));
    }

    private void addAppInfoBean(Message msg) {
        if (mAllDataList != null) {
            mAllDataList.clear();
        }
        // The elements are copied into this activity's own list, so mAllDataList never becomes the
        // same object as msg.obj.
        ArrayList<AppInfoBean> tempList = (ArrayList<AppInfoBean>)msg.obj;
        for(AppInfoBean bean : tempList) {
            mAllDataList.add(bean);
        }
    }

}
