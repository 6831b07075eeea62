/*
 * Shows the apps that are in the white list, or an empty view. The TASK_LIST_NUM extra sets the
 * first state: 0 shows the empty view, any other value shows the list panel with a loading view.
 * On each resume, mHandler is registered with AppManager and installed apps are loaded again. A
 * load message picks out the white-listed apps, sorts them with WhiteListComparator, passes them
 * to IgnoreListAdapter, and switches between the empty and list views. The add icon opens
 * AppListActivity. Because onStop unregisters and onResume registers again, coming back from it
 * reloads the list.
 */
package com.lorvaria.wifi.setting.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.setting.adapter.IgnoreListAdapter;
import com.lorvaria.wifi.setting.comparator.WhiteListComparator;
import com.lorvaria.wifi.staticstics.StatisticsUtils;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.utils.status.StatusBar;
import com.lorvaria.wifi.view.CommonActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;

public class BlankTaskIgnoreActivity extends SettingsBaseActivity {
    private static final String TAG = "BlankTaskIgnoreActivity";
    /**
     * 手机加速白名单add标识
     */
    private ImageView mWhiteAdd;
    private View mBlankTaskIgnoreView, mHasTaskIgnoreView;
    private ListView mListView;
    private IgnoreListAdapter mIgnoreListAdapter;
    private AppManager mAppManager;
    private CommonActionBar mActionBar;
    private ArrayList<AppInfoBean> allDataList = new ArrayList<>();
    /**
     * Rebuilt on every load message and then given to the adapter.
     */
    private ArrayList<AppInfoBean> whiteDataList;
    /**
     * Defaults to 0 when the extra is missing, which also shows the empty view.
     */
    private int mTaskNum;
    private View mCommonLoading;

    @Override
    protected void initView() {
        StatusBar.setStatusBarLightMode(this, Color.WHITE);
        mAppManager = AppManager.getInstance(this);
        mTaskNum = getIntent().getIntExtra("TASK_LIST_NUM", 0);
        mWhiteAdd = (ImageView) findViewById(R.id.task_ignore_list_add);
        mBlankTaskIgnoreView = findViewById(R.id.none_task_list);
        mHasTaskIgnoreView = findViewById(R.id.has_task_ignore_list);
        mListView = (ListView) findViewById(R.id.task_ignore_list);
        mCommonLoading = findViewById(R.id.common_loading);
        initActionBar();
    }

    private void initActionBar() {
        mActionBar = (CommonActionBar) findViewById(R.id.task_ignore_list_actionbar);
        mActionBar.setTitle(getString(R.string.white_task_ignore_list));
        mActionBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finish();
                // Reports the click to the analytics SDK after finish is requested.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    protected void initData() {
        ((TextView) mBlankTaskIgnoreView.findViewById(R.id.common_no_data_title)).setText(R.string.blank_white_task_ignore_list);
        mIgnoreListAdapter = new IgnoreListAdapter(this, mAppManager);
        mListView.setAdapter(mIgnoreListAdapter);
        if (mTaskNum == 0) { //如果没有任何应用则显示空视图
            changeState(View.VISIBLE, View.GONE);
        } else {
            changeState(View.GONE, View.VISIBLE);  //否则显示ListView试图，因为未被屏蔽应用还没扫描到 所以 我们加上加在视图在此场景
            mCommonLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initClick() {
        mWhiteAdd.setOnClickListener(this);
    }

    @Override
    protected int getInintView() {
        return R.layout.activity_blank_task_ignore;
    }

    @Override
    protected void onResume() {
        // Registering here and unregistering in onStop ties the callback to the visible period.
        // Reloading on every resume picks up white-list changes made in AppListActivity.
        mAppManager.addCallBackHandler(mHandler);
        mAppManager.loadInstallApp();
        super.onResume();
    }

    @Override
    protected void viewOnClick(View view) {
        if (view.getId() == R.id.task_ignore_list_add) {
            // Records an analytics click before opening the app picker.
            SensorDataUtils.trackAPPClicked("\u624b\u673a\u52a0\u901f", "\u8bbe\u7f6e\u52a0\u901f\u767d\u540d\u5355");
            Intent intent = new Intent();
            intent.setClass(this, AppListActivity.class);
            startActivity(intent);
            StatisticsUtils.doClickStatistics("task ignore list page", "choose app", "choose app list");
        }
    }

    /**
     * Walks backwards so removals do not skip entries, and drops only system apps.
     */
    private void filterSystemApps(ArrayList<AppInfoBean> source) {
        if (source == null)
            return;
        for (int i = source.size() - 1; i >= 0; i--) {
            AppInfoBean app = source.get(i);
            if (!app.isSystemApp())
                continue;
            source.remove(app);
        }
    }

    /**
     * Both message codes go through the same refresh; any other code is ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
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
        // An early return here leaves the loading view visible, because it is hidden only further
        // down.
        if (msg == null || mIgnoreListAdapter == null) return;
        if (msg.obj == null) return;
        //获取应用全部的数据
        addAppInfoBean(msg);
        whiteDataList = new ArrayList<>();
        for (int i = 0; i < allDataList.size(); i++) {
            AppInfoBean appInfo = allDataList.get(i);
            if (appInfo.isInWhiteList()) {
                // Adding at index size() appends, so the load order is kept until the sort.
                whiteDataList.add(whiteDataList.size(), appInfo);
            }
        }
        Collections.sort(whiteDataList, new WhiteListComparator());
        // The loading view is hidden once data arrives. An empty white list shows the blank view,
        // any other list shows the list panel, and the adapter gets the list in both cases.
        mCommonLoading.setVisibility(View.GONE);
        if (whiteDataList.size() == 0) {
            changeState(View.VISIBLE, View.GONE);
        } else {
            changeState(View.GONE, View.VISIBLE);
        }
        mIgnoreListAdapter.setData(whiteDataList);

    }

    /**
     * Copies the payload into allDataList. The unchecked cast throws ClassCastException if the
     * payload is not an ArrayList.
     */
    private void addAppInfoBean(Message msg) {
        if (allDataList != null) {
            allDataList.clear();
        }
        for (AppInfoBean appInfo : ((ArrayList<AppInfoBean>) msg.obj)) {
            allDataList.add(appInfo);
        }
    }

    /**
     * Takes two View visibility constants: the first for the blank view, the second for the list
     * panel. Every call here passes one VISIBLE and one GONE, so only one of them shows.
     */
    public void changeState(int mBlankRes, int mHasTaskRes) {
        mBlankTaskIgnoreView.setVisibility(mBlankRes);
        mHasTaskIgnoreView.setVisibility(mHasTaskRes);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes pending messages and unregisters the handler, so a load finishing while stopped
        // does not touch this screen until onResume registers it again.
        mHandler.removeCallbacksAndMessages(null);
        mAppManager.cleanCallBackHandler(mHandler);
    }
}
