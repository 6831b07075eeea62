/*
 * Screen that hosts the withdraw web page and acts as its container. onCreate lays out the title
 * bar, installs the script bridge and loads the page; after that, the bridge calls back into the
 * methods below. Login, the success page and the sign page are handled by starting or finishing
 * activities, while the loading and refresh callbacks are forwarded to the web view while it
 * exists. The page address depends on TestUtil.isDebug(), and page view, detail click and exit are
 * reported through SensorDataUtils.
 */
package com.lorvaria.wifi.withdraw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.login.LoginActivity;
import com.lorvaria.wifi.main.WifiApplication;
import com.lorvaria.wifi.main.event.ChangeMainTabEvent;
import com.lorvaria.wifi.net.BaseNetDataUtils;
import com.lorvaria.wifi.test.TestUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.utils.status.StatusBar;
import com.xmiles.sceneadsdk.extra_reward.data.AdModuleExcitationBean;

import unnamed.EventBusManager;

public class WithdrawActivity extends AppCompatActivity implements WithDrawWebViewContainer {
    /**
     * Assigned in initView and cleared in onDestroy. The callbacks check it for null because the
     * bridge may call in after destruction.
     */
    private WithDrawWebView mSceneSdkWebView;

    private final String URL = "https://tool.rebate.example/scenead_frontend_service/common?funid=5&appid=1";
    private final String TEST_URL = "https://test.rebate.example/scenead_frontend_service/common?funid=5&appid=1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initActionBar and initView look up their views, or
        // findViewById returns null.
        setContentView(R.layout.activity_withdraw);
        StatusBar.setStatusBarLightMode(this, Color.WHITE);
        initActionBar();
        initView();
        SensorDataUtils.trackEventPageView("现金提现");
    }

    private void initActionBar() {
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.with_draw_actionbar));
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.title_bar_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right-hand title-bar text opens the withdraw detail page and logs that
                // click.
                Intent intent = new Intent(WithdrawActivity.this, WithdrawDetailActivity.class);
                startActivity(intent);
                SensorDataUtils.trackAPPClicked("现金提现", "提现明细");
            }
        });
    }

    private void initView() {
        mSceneSdkWebView = findViewById(R.id.with_draw_webview);
        mSceneSdkWebView.enablePullToRefresh(false);
        // The bridge is installed before the page is loaded, so scripts that run during the first
        // load can already reach this container.
        mSceneSdkWebView.initWebViewInterface(this);
        // The chosen address passes through BaseNetDataUtils.getPageUrl before it is loaded.
        mSceneSdkWebView.loadWebUrl(BaseNetDataUtils.getPageUrl(getUrl()), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSceneSdkWebView != null) {
            // Passes the activity resume on to the web view.
            mSceneSdkWebView.onResume();
        }
    }

    private String getUrl() {
        // Picks TEST_URL when TestUtil.isDebug() is true and URL otherwise; both carry the same
        // query string.
        return TestUtil.isDebug() ? TEST_URL : URL;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSceneSdkWebView != null) {
            // Destroys the web view and drops the reference, so later bridge callbacks hit the
            // null checks instead of a destroyed view.
            mSceneSdkWebView.destroy();
            mSceneSdkWebView = null;
        }
        SensorDataUtils.trackAPPClicked("现金提现", "退出现金提现");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //implements WithDrawWebViewContainer
    /////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void login() {
        // The intent is built with the application context but started from this activity.
        startActivity(new Intent(WifiApplication.getContext(), LoginActivity.class));
    }

    @Override
    public void gotoSuccessPage(int amount, String orderNo, long time) {
        // Receives the amount, order number and time the script sent, or the bridge's defaults 0,
        // "" and 0 for keys that were missing.
        WithdrawSuccessActivity.startActivity(this, amount, orderNo, time);
    }

    /**
     * 切换主页页签后关闭当前页面
     */
    @Override
    public void gotoSignPage() {
        // Posts a ChangeMainTabEvent with index 1 through the event bus before finishing, so
        // subscribers get it even though this page closes.
        EventBusManager.getInstance().post(new ChangeMainTabEvent(1));
        finish();
    }

    @Override
    public void showLoadingDialog() {
        // The callbacks from here through enableReloadWhenLogin forward to the web view and do
        // nothing once it has been destroyed.
        if (mSceneSdkWebView != null) {
            mSceneSdkWebView.showLoadingDialog();
        }
    }

    @Override
    public void hideLoadingDialog() {
        if (mSceneSdkWebView != null) {
            mSceneSdkWebView.hideLoadingDialog();
        }
    }

    @Override
    public void showLoadingPage() {
        if (mSceneSdkWebView != null) {
            mSceneSdkWebView.showLoadingPage();
        }
    }

    @Override
    public void hideLoadingPage() {
        if (mSceneSdkWebView != null) {
            mSceneSdkWebView.hideLoadingPage();
        }
    }


    @Override
    public void enablePullToRefresh(boolean enable) {
        if (mSceneSdkWebView != null) {
            mSceneSdkWebView.enablePullToRefresh(enable);
        }
    }

    @Override
    public void enableOnResumeOnPause(boolean enable) {
        if (mSceneSdkWebView != null) {
            mSceneSdkWebView.enableOnResumeOnPause(enable);
        }
    }

    @Override
    public void enableOnBackPressed(boolean enable) {
        if (mSceneSdkWebView != null) {
            mSceneSdkWebView.enableOnBackPressed(enable);
        }
    }

    @Override
    public void pullToRefresh() {
        if (mSceneSdkWebView != null) {
            mSceneSdkWebView.pullToRefresh();
        }
    }

    @Override
    public void onRefreshComplete() {
        if (mSceneSdkWebView != null) {
            mSceneSdkWebView.onRefreshComplete();
        }
    }

    @Override
    public void close() {
        // A close request from the script finishes this activity directly.
        finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void reload() {
        if (mSceneSdkWebView != null) {
            mSceneSdkWebView.reload();
        }
    }

    @Override
    public void enableReloadWhenLogin(boolean enable) {
        if (mSceneSdkWebView != null) {
            mSceneSdkWebView.enableReloadWhenLogin(enable);
        }
    }

    @Override
    public void showExitRewardView(AdModuleExcitationBean bean) {

    }

    @Override
    public void showRewardView(AdModuleExcitationBean bean) {

    }

    @Override
    public void updateTipStatus(int showTipStatus) {

    }

    @Override
    public ViewGroup getBannerContainer() {
        // No banner or native ad container is offered to the page; both getters return null.
        return null;
    }

    @Override
    public ViewGroup getNativeAdGroup() {
        return null;
    }

    @Override
    public void callPhone(String phoneNum) {

    }

    @Override
    public String getWithdrawSuccessParams() {
        return null;
    }
}
