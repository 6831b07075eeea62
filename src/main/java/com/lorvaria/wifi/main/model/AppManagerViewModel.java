/*
 * Builds the home-screen card for app management. The card shows one of two panels: a normal panel
 * with a count and a strip of app icons, or a result panel with how many apps were uninstalled. On
 * resume, mUninstallNum picks the panel. The normal path registers mUiHandler with the shared
 * AppManager and asks it to load installed apps, and the replies come back through that handler.
 * Load replies fill the count and the icon strip, and uninstall replies add to mUninstallNum for
 * the next resume. A click on the card opens the app manager page, or the permission page when
 * PreferenceUtil says the page cannot be opened yet.
 */
package com.lorvaria.wifi.main.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.appmanager.data.UninstallCachesizeComparator;
import com.lorvaria.wifi.global.IPageConsts;
import com.lorvaria.wifi.staticstics.StatisticsUtils;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.GotoUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.view.ImageLayoutView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class AppManagerViewModel extends BaseViewModel implements View.OnClickListener {

    private Context mContext;
    private View mAppManagerView;
    private View mNormalView;
    private View mResultView;
    private TextView mTvAppNum;
    private ImageLayoutView mImageLayoutView;
    private Button mBtnJump;
    private int mUninstallNum;//卸载数量
    private int mRate;//清理比率
    private ImageView mIvResultIcon;
    private TextView mTvResultTitle;
    private TextView mTvResultContent;
    /**
     * Fetched and registered lazily on the first handleNormal call. It stays null until then,
     * which is why onDestroy checks it before unregistering the handler.
     */
    private AppManager mAppManager;

    public AppManagerViewModel(LayoutInflater inflater, ViewGroup parent, Context context) {
        super(inflater, parent, context);
        mContext = context;
        // Inflated without attaching to parent, so the caller places the view returned by getView.
        // Child views are looked up only when inflation gave a non-null root.
        mAppManagerView = inflater.inflate(R.layout.home_app_manager, parent, false);
        if (mAppManagerView != null) {
            initView();
        }
    }

    private void initView() {
        if (mAppManagerView != null) {
            mNormalView = mAppManagerView.findViewById(R.id.rly_normal);
            mResultView = mAppManagerView.findViewById(R.id.rly_result);

            mImageLayoutView = (ImageLayoutView) mAppManagerView.findViewById(R.id.imageLayout);
            mTvAppNum = (TextView)mAppManagerView.findViewById(R.id.tv_app_num);
            mBtnJump = (Button)mAppManagerView.findViewById(R.id.btn_app_manager);

            mIvResultIcon = (ImageView)mAppManagerView.findViewById(R.id.iv_result_icon);
            mIvResultIcon.setImageResource(R.drawable.app_manager_result_icon);

            mTvResultTitle = (TextView)mAppManagerView.findViewById(R.id.tv_result_title);
            mTvResultTitle.setText("应用管理");

            mTvResultContent = (TextView)mAppManagerView.findViewById(R.id.tv_result_content);

            mBtnJump.setOnClickListener(this);
            mResultView.setOnClickListener(this);
            mNormalView.setOnClickListener(this);
        }

        // Drawn once per instance, so the same percentage scales the count on every reload. It is
        // set even when the layout is missing.
        mRate = new Random().nextInt(5) + 15;//15~19的随机数
    }

    @Override
    public View getView() {
        return mAppManagerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A positive count means uninstall replies arrived since the last reset, so the result
        // panel is shown. Otherwise the normal panel reloads the app list.
        if (mUninstallNum > 0) {
            handleResult();
        } else {
            handleNormal();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed reset posted by handleResult and detaches the handler from
        // AppManager, so no further replies reach this card.
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
            if (mAppManager != null) {
                mAppManager.cleanCallBackHandler(mUiHandler);
            }
        }
    }

    private void handleNormal() {
        // Clearing the count here means the result panel shows one batch of uninstalls. Later
        // uninstall replies start a new count.
        mUninstallNum = 0;
        mNormalView.setVisibility(View.VISIBLE);
        mResultView.setVisibility(View.GONE);

        // Guarded so the manager is fetched and the handler added only on the first call, not on
        // every resume.
        if (mAppManager == null) {
            mAppManager = AppManager.getInstance(mContext.getApplicationContext());
            mAppManager.addCallBackHandler(mUiHandler);
        }

        // The loaded list is handled when a 20101 message reaches mUiHandler.
        mAppManager.loadInstallApp(false);//加载已安装的用户应用列表
    }

    private void handleResult() {
        mResultView.setVisibility(View.VISIBLE);
        mNormalView.setVisibility(View.GONE);
        mTvResultContent.setText("已清理" + mUninstallNum + "个应用");

        // After 10 * 60 * 1000 ms (ten minutes) the card falls back to the normal panel and clears
        // the count, even without another resume.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleNormal();
            }
        }, 10 * 60 * 1000);
    }

    private void handleLoadDataFinish(Message msg) {
        if (msg == null) return;
        // msg.obj is taken as a raw ArrayList of app info. A null obj leaves the count and the
        // strip unchanged.
        ArrayList appInfoArrayList = msg.obj == null?null:(ArrayList)msg.obj;
        if (appInfoArrayList != null) {
            AppUtils.filterSystemApps(appInfoArrayList);
            Collections.sort(appInfoArrayList, new UninstallCachesizeComparator());
            // Integer division, for example 40 apps and mRate 17 give 40 * 17 = 680, then / 100 =
            // 6. A list of 5 or fewer apps gives 0 at any rate from 15 to 19.
            int adapterCount = appInfoArrayList.size() * mRate / 100;
            if (mTvAppNum != null) {
                mTvAppNum.setText(String.valueOf(adapterCount));
            }
            // Strip width is the screen width minus 50dp. It receives the list sorted by
            // UninstallCachesizeComparator together with adapterCount, so the sort order decides
            // which apps it draws.
            mImageLayoutView.init(ScreenUtils.getScreenWidth()-SizeUtils.dp2px(50),
                    SizeUtils.dp2px(41), SizeUtils.dp2px(-8), SizeUtils.dp2px(80)).setImageStyle(
                    Color.parseColor("#ffffff"), 4).setImageListFromAppInfoBean(
                    appInfoArrayList, adapterCount);
        }
    }

    private void handleUninstallAppFinish(Message msg) {
        // Unchecked cast: msg.obj is taken as a list of package names, and only its size is used.
        ArrayList<String> uninstallPackageNameList = msg.obj == null?null:(ArrayList<String>)msg.obj;
        if (uninstallPackageNameList != null) {
            // Added rather than assigned, so several uninstall replies before the next resume add
            // up.
            mUninstallNum += uninstallPackageNameList.size();
        }
    }

    /**
     * Runs on the main looper, so these handlers may touch views directly. Message codes other
     * than the two below are ignored.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20101:
                    // 加载应用数据完成
                    handleLoadDataFinish(msg);
                    break;
                case 20601:
                    // 卸载应用完成
                    handleUninstallAppFinish(msg);
                    break;
            }
        }

    };

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_app_manager:
            case R.id.rly_normal:
            case R.id.rly_result:
                // All three views lead to the same check. Analytics is sent only on the branch
                // that opens the app manager.
                if (PreferenceUtil.isCanJumpToPage(mContext, IPageConsts.PAGE_APP)) {
                    sendSensorData();
                    GotoUtils.gotoAppManager(mContext.getApplicationContext());
                } else {
                    GotoUtils.gotoOpenPermission(mContext, IPageConsts.PAGE_APP);
                }
                break;
            default:
                break;
        }
        // Every click reaches the analytics SDK, including views that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Records the tap as a cleaning click on app management and sets the entry name that later
     * analytics events read back. It also logs a Home click statistic.
     */
    public static void sendSensorData() {
        SensorDataUtils.trackAPPClicked("清理", "应用管理");
        SensorDataUtils.setEntryName("首页图案");
        StatisticsUtils.doClickStatistics("Home", "App manager", "App manager page");
    }

}
