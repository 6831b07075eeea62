/*
 * Hosts the app-management screen: an AppManageViewDelegate builds the layout and fragments, and
 * the activity adds a circular enter transition, an optional delayed permission request, analytics
 * events and back handling. The Subscribe method clears isUnusedAppManage when an
 * AppManageUsedEvent arrives through the event bus, and that flag decides whether leaving the
 * screen asks RecommendBusiness for a recommendation.
 */
package com.lorvaria.wifi.appmanager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.model.AppManageUsedEvent;
import com.lorvaria.wifi.appmanager.view.AppManageViewDelegate;
import com.lorvaria.wifi.base.fragment.BaseFragment;
import com.lorvaria.wifi.googleanalytics.GoogleAnalyticsUtils;
import com.lorvaria.wifi.main.PermissionActivity;
import com.lorvaria.wifi.main.data.PageVisitRecordCache;
import com.lorvaria.wifi.recommend.RecommendBusiness;
import com.lorvaria.wifi.transition.CircleTransform;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.utils.TransitionUtils;
import com.lorvaria.wifi.utils.status.StatusBar;
import com.lorvaria.wifi.view.CommonActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.Subscribe;

import unnamed.AppStateTracker;
import unnamed.EventBusManager;

/**
 * 应用管理主界面Activity
 *
 */
@Route(path = "/boost/AppManagerActivity")
public class AppManageActivity extends FragmentActivity {

    private AppManageViewDelegate mViewDelegate;
    private boolean mIsDestroy = false;

    /**
     * 是否是未使用推荐时的app管理
     */
    private boolean isUnusedAppManage = true;

    /**
     * Id returned by PermissionActivity.toOpenPermission and passed back to
     * handlePermissionResult; it stays null if no permission request was started.
     */
    private Integer mSinglePermissionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //创建代理
        mViewDelegate = new AppManageViewDelegate(getApplicationContext(), getSupportFragmentManager());
        // init must run before initView, which reads the action bar from the delegate.
        View contentView = mViewDelegate.init(LayoutInflater.from(this), R.layout.activity_appmanage);
        setContentView(contentView);
        StatusBar.setStatusBarLightMode(this, Color.WHITE);

        initView();

        startEnterTransitionAnimation(contentView);

        // Registered here and unregistered in onDestroy, so onAppManageUsedEvent only receives
        // events while the activity is alive.
        EventBusManager.getInstance().register(this);

        // The permission request only happens when the launching intent sets need_permission to
        // true. It is delayed 600 ms and uses request code 1000, which onActivityResult checks.
        if (getIntent().hasExtra("need_permission")
                && getIntent().getBooleanExtra("need_permission", false)) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSinglePermissionId = PermissionActivity.toOpenPermission(AppManageActivity.this, 1000);
                }
            }, 600);

        }

        // Stores the time this screen was last opened in the page-visit cache.
        PageVisitRecordCache.getInstance().setLastAppManagerTime(System.currentTimeMillis());

        // 埋点——tag：页面浏览
        // 事件类型：应用管理卸载页
        SensorDataUtils.trackEventPageView("\u5e94\u7528\u7ba1\u7406\u5378\u8f7d\u9875");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This flag is set on every result, before the request code is checked.
        AppStateTracker.setSkipNextCheck(true);

        // Only a successful result for request code 1000 that carries data is handled, using the
        // id saved when the request was started.
        if (resultCode == RESULT_OK && requestCode == 1000 && data != null) {
            PermissionActivity.handlePermissionResult(this, mSinglePermissionId);
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Assumes the delegate's fragment at index 0 is an UninstallFragment; any other type would
        // throw a ClassCastException here.
        if (intent.getAction() != null && intent.getAction().equals("com.lorvaria.wifi.main.CleanerMainService.ACTION_OPEN_USAGE")) {
            ((UninstallFragment) mViewDelegate.getFragment(0)).openUsage();
        }

    }

    /**
     * 初始化view，调用之后可操作mViewDelegate
     */
    private void initView() {
        //初始化顶部栏
        CommonActionBar mCommonActionBar = mViewDelegate.getActionBar();
        mCommonActionBar.setTitle(getString(R.string.app_manage_main_actionbar_title));
        // The back arrow goes through onBackPressed, so the fragment handling and the
        // recommendation check also apply to it.
        mCommonActionBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // 埋点——检测项展示：应用管理
        SensorDataUtils.trackEventDetectionShow("\u5e94\u7528\u7ba1\u7406");

    }

    private void startEnterTransitionAnimation(View view) {
        // Shared-element transitions need Lollipop or later; older versions show the screen
        // without the circle transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CircleTransform.setup(this, view);
            if (getWindow().getSharedElementEnterTransition() != null) {
                getWindow().getSharedElementEnterTransition().addListener(new TransitionUtils.TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        // The listener removes itself when the transition ends, so it fires only
                        // once.
                        getWindow().getSharedElementEnterTransition().removeListener(this);
                    }
                });
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        //空实现，不恢复view状态
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the back press first; if it consumes the press, the activity
        // stays open and no recommendation is checked.
        if (mViewDelegate != null) {
            BaseFragment fragment = mViewDelegate.getCurFragment();
            if (fragment != null && fragment.onBackPressed()) {
                return;
            }
        }

        // The recommendation check only runs while no AppManageUsedEvent has been received.
        if (isUnusedAppManage) {
            RecommendBusiness.getInstance().goToRecommendIfNecessary(5,true);
        }

        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 发送 Google Analysis
        GoogleAnalyticsUtils.sendScreenView(this.getClass().getName(), getApplicationContext());

    }

    /**
     * Delivered through the event bus only between registration in onCreate and unregistration in
     * onDestroy.
     */
    @Subscribe
    public void onAppManageUsedEvent(AppManageUsedEvent event) {
        this.isUnusedAppManage = false;
    }

    @Override
    public void onDestroy() {
        // Exit tracking runs before the event bus unregistration and before super.onDestroy.
        SensorDataUtils.trackAPPClicked("\u5e94\u7528\u7ba1\u7406","\u9000\u51fa\u5e94\u7528\u7ba1\u7406");
        EventBusManager.getInstance().unregister(this);
        mIsDestroy = true;
        super.onDestroy();
        // The delegate is destroyed after super.onDestroy and then cleared, so onBackPressed sees
        // null afterwards.
        if (mViewDelegate != null) {
            mViewDelegate.destroy();
            mViewDelegate = null;
        }
    }

}
