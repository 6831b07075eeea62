/*
 * Screen that hosts the withdraw detail web page, using the same bridge setup as the withdraw
 * screen. onCreate sets the layout and title bar, installs the script bridge and loads the page.
 * From the script it handles login, dialing a phone number and switching to the sign tab. Its
 * loading and refresh callbacks forward to the web view until onDestroy clears it, and the page
 * address depends on TestUtil.isDebug().
 */
package com.lorvaria.wifi.withdraw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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

public class WithdrawDetailActivity extends AppCompatActivity implements WithDrawWebViewContainer {
    /**
     * Assigned in initView and set to null in onDestroy, which is why each callback checks it
     * first.
     */
    private WithDrawWebView mSceneSdkWebView;

    private final String URL = "https://tool.rebate.example/scenead_frontend_service/common?funid=7&appid=1";
    private final String TEST_URL = "https://test.rebate.example/scenead_frontend_service/common?funid=7&appid=1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initActionBar and initView call findViewById.
        setContentView(R.layout.activity_withdraw_detail);
        StatusBar.setStatusBarLightMode(this, Color.WHITE);
        initActionBar();
        initView();
        SensorDataUtils.trackEventPageView("现金提现明细");
    }

    private void initActionBar() {
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.with_draw_actionbar_detail_title));
        // The back button only finishes this screen.
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mSceneSdkWebView = findViewById(R.id.with_draw_webview);
        mSceneSdkWebView.enablePullToRefresh(false);
        // The bridge is attached before loading, so the page can call callPhone and login from its
        // first run.
        mSceneSdkWebView.initWebViewInterface(this);
        mSceneSdkWebView.loadWebUrl(BaseNetDataUtils.getPageUrl(getUrl()), true);
    }



    private void call(String phoneNum) {
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed. For example, "12345" becomes the URI tel:12345.
        intent.setData(Uri.parse("tel:"+phoneNum));
        startActivity(intent);
        // If no app handles ACTION_DIAL, startActivity throws ActivityNotFoundException and this
        // tracking line is not reached.
        SensorDataUtils.trackAPPClicked("现金提现","客服咨询");
    }

    private String getUrl() {
        // Picks TEST_URL when TestUtil.isDebug() is true and URL otherwise; only the host differs.
        return TestUtil.isDebug() ? TEST_URL : URL;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mSceneSdkWebView != null) {
            // Destroys the web view and drops the reference, so later bridge callbacks find null
            // and are ignored.
            mSceneSdkWebView.destroy();
            mSceneSdkWebView = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ////implements WithDrawWebViewContainer
    /////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void login() {
        // The intent is built with the application context but started from this activity.
        startActivity(new Intent(WifiApplication.getContext(), LoginActivity.class));
    }




    @Override
    public void callPhone(String phoneNum) {
        // Reached from the script's callPhone through WithDrawWebInterface, which passes an empty
        // string when phoneNum is missing.
        call(phoneNum);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //implements WebViewContainer
    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void showLoadingDialog() {
        // The callbacks from here through enableReloadWhenLogin forward to the web view only while
        // it exists.
        if(mSceneSdkWebView != null) {
            mSceneSdkWebView.showLoadingDialog();
        }
    }

    @Override
    public void hideLoadingDialog() {
        if(mSceneSdkWebView != null) {
            mSceneSdkWebView.hideLoadingDialog();
        }
    }

    @Override
    public void showLoadingPage() {
        if(mSceneSdkWebView != null) {
            mSceneSdkWebView.showLoadingPage();
        }
    }

    @Override
    public void hideLoadingPage() {
        if(mSceneSdkWebView != null) {
            mSceneSdkWebView.hideLoadingPage();
        }
    }

    @Override
    public void enablePullToRefresh(boolean enable) {
        if(mSceneSdkWebView != null) {
            mSceneSdkWebView.enablePullToRefresh(enable);
        }
    }

    @Override
    public void enableOnResumeOnPause(boolean enable) {
        if(mSceneSdkWebView != null) {
            mSceneSdkWebView.enableOnResumeOnPause(enable);
        }
    }

    @Override
    public void enableOnBackPressed(boolean enable) {
        if(mSceneSdkWebView != null) {
            mSceneSdkWebView.enableOnBackPressed(enable);
        }
    }

    @Override
    public void pullToRefresh() {
        if(mSceneSdkWebView != null) {
            mSceneSdkWebView.pullToRefresh();
        }
    }

    @Override
    public void onRefreshComplete() {
        if(mSceneSdkWebView != null) {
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
        if(mSceneSdkWebView != null) {
            mSceneSdkWebView.reload();
        }
    }

    @Override
    public void enableReloadWhenLogin(boolean enable) {
        if(mSceneSdkWebView != null) {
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
    public void gotoSuccessPage(int amount, String orderNo, long time) {

    }

    @Override
    public String getWithdrawSuccessParams() {
        return null;
    }

    /**
     * 切换主页页签后关闭当前页面
     */
    @Override
    public void gotoSignPage() {
        // Posts a ChangeMainTabEvent with index 1 through the event bus before finishing, so
        // subscribers receive it even though this page closes.
        EventBusManager.getInstance().post(new ChangeMainTabEvent(1));
        finish();
    }
}
