/*
 * Shows the page displayed after a withdrawal. The launching intent carries the amount, order
 * number and time, which are stored in fields and later handed to the embedded web page as JSON
 * through getWithdrawSuccessParams. The activity serves as the web view's
 * WithDrawWebViewContainer. Most callbacks forward to the web view only while it is non-null,
 * because onDestroy releases it. Other callbacks close the screen, open login, or post a
 * tab-change event before finishing.
 */
package com.lorvaria.wifi.withdraw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.login.LoginActivity;
import com.lorvaria.wifi.main.WifiApplication;
import com.lorvaria.wifi.main.event.ChangeMainTabEvent;
import com.lorvaria.wifi.net.BaseNetDataUtils;
import com.lorvaria.wifi.test.TestUtil;
import com.lorvaria.wifi.utils.status.StatusBar;
import com.lorvaria.wifi.view.CommonActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xmiles.sceneadsdk.extra_reward.data.AdModuleExcitationBean;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventBusManager;

/**
 * The web view calls back into this activity through the container interface to drive loading
 * indicators, refresh, back handling and navigation.
 */
public class WithdrawSuccessActivity extends AppCompatActivity implements WithDrawWebViewContainer
{
    private WithDrawWebView mSceneSdkWebView;
    private CommonActionBar mActionBar;

    /**
     * getUrl returns TEST_URL instead of this address whenever TestUtil.isDebug() is true.
     */
    private final String URL = "https://tool.service.example/scenead_frontend_service/common?funid=6&appid=1";
    private final String TEST_URL = "https://test.service.example/scenead_frontend_service/common?funid=6&appid=1";

    /**
     * These are filled only by initData from the intent extras. amount and time default to 0 when
     * an extra is absent, while mOrderNo becomes null.
     */
    private int mAmount;
    private String mOrderNo;
    private long mTime;

    /**
     * startActivity writes these keys and initData reads them, so renaming one side alone leaves
     * the fields at their defaults.
     */
    private static final String AMOUNT_KEY = "amountKey";
    private static final String ORDER_NO_KEY = "orderNoKey";
    private static final String TIME_KEY = "timeKey";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_success);

        StatusBar.setStatusBarLightMode(this, Color.WHITE);

        // initData and initActionBar run before initView, so the fields are already set when the
        // page starts loading and can request them through getWithdrawSuccessParams.
        initData();
        initActionBar();

        initView();
    }

    private void initData()
    {
        mAmount = getIntent().getIntExtra(AMOUNT_KEY, 0);
        mOrderNo = getIntent().getStringExtra(ORDER_NO_KEY);
        mTime = getIntent().getLongExtra(TIME_KEY, 0);
    }

    private void initActionBar()
    {
        mActionBar = findViewById(R.id.with_draw_actionbar);
        mActionBar.setTitle(getString(R.string.with_draw_success_actionbar));
        mActionBar.setBackButtonOnClickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                finish();
                // The click is reported to the analytics helper after finish(), matching the
                // @SensorsDataInstrumented annotation on this method.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    private void initView()
    {
        mSceneSdkWebView = findViewById(R.id.with_draw_webview);
        // Pull-to-refresh starts off for this page, but the page can switch it back on through the
        // enablePullToRefresh callback.
        mSceneSdkWebView.enablePullToRefresh(false);
        mSceneSdkWebView.initWebViewInterface(this);
        // The address from getUrl is passed through BaseNetDataUtils.getPageUrl before it is
        // loaded.
        mSceneSdkWebView.loadWebUrl(BaseNetDataUtils.getPageUrl(getUrl()), true);
    }

    private String getUrl()
    {
        if (TestUtil.isDebug())
        {
            return TEST_URL;
        }
        return URL;
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The web view is destroyed and the reference cleared. Every forwarding callback checks
        // for null, so a call arriving after this point does nothing.
        if (mSceneSdkWebView != null)
        {
            mSceneSdkWebView.destroy();
            mSceneSdkWebView = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    ///////////////////////////////////以下是WithDrawWebViewContainer回调的方法/////////////////////////////////////////////////////////////////////
    @Override
    public void callPhone(String phoneNumber)
    {

    }

    @Override
    public void updateTipStatus(int tipNumber)
    {

    }

    @Override
    public void login()
    {
        // The application context is used only to name the target class in the intent; the start
        // itself goes through this activity.
        startActivity(new Intent(WifiApplication.getContext(), LoginActivity.class));
    }

    @Override
    public void gotoSuccessPage(int amount, String orderNo, long time)
    {
    }

    @Override
    public void showRewardView(AdModuleExcitationBean adModuleExcitationBean)
    {
    }

    @Override
    public void showExitRewardView(AdModuleExcitationBean adModuleExcitationBean)
    {
    }

    @Override
    public ViewGroup getNativeAdGroup()
    {
        return null;
    }

    @Override
    public ViewGroup getBannerContainer()
    {
        return null;
    }

    @Override
    public String getWithdrawSuccessParams()
    {
        // Example: amount 100, orderNo "A1" and time 1000 yield an object with keys amount=100,
        // orderNo="A1" and time=1000. A null order number leaves the orderNo key out, because
        // JSONObject.put with a null value removes the name.
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("amount", mAmount);
            jsonObject.put("orderNo", mOrderNo);
            jsonObject.put("time", mTime);
        } catch (JSONException e)
        {
            // If put fails, the trace is printed and whatever was stored so far is still
            // serialized and returned.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void showLoadingDialog()
    {
        // This guard, repeated in each forwarding callback below, keeps calls that arrive after
        // onDestroy from touching a released web view.
        if (mSceneSdkWebView != null)
        {
            mSceneSdkWebView.showLoadingDialog();
        }
    }

    @Override
    public void hideLoadingDialog()
    {
        if (mSceneSdkWebView != null)
        {
            mSceneSdkWebView.hideLoadingDialog();
        }
    }

    @Override
    public void showLoadingPage()
    {
        if (mSceneSdkWebView != null)
        {
            mSceneSdkWebView.showLoadingPage();
        }
    }

    @Override
    public void hideLoadingPage()
    {
        if (mSceneSdkWebView != null)
        {
            mSceneSdkWebView.hideLoadingPage();
        }
    }

    @Override
    public void enablePullToRefresh(boolean enable)
    {
        if (mSceneSdkWebView != null)
        {
            mSceneSdkWebView.enablePullToRefresh(enable);
        }
    }

    @Override
    public void enableOnResumeOnPause(boolean enable)
    {
        if (mSceneSdkWebView != null)
        {
            mSceneSdkWebView.enableOnResumeOnPause(enable);
        }
    }

    @Override
    public void enableOnBackPressed(boolean enable)
    {
        if (mSceneSdkWebView != null)
        {
            mSceneSdkWebView.enableOnBackPressed(enable);
        }
    }

    @Override
    public void pullToRefresh()
    {
        if (mSceneSdkWebView != null)
        {
            mSceneSdkWebView.pullToRefresh();
        }
    }

    @Override
    public void onRefreshComplete()
    {
        if (mSceneSdkWebView != null)
        {
            mSceneSdkWebView.onRefreshComplete();
        }
    }

    @Override
    public void close()
    {
        finish();
    }

    @Override
    public void gotoSignPage()
    {
        // The event is posted before finish, so any listener on the event bus receives it as this
        // page closes.
        EventBusManager.getInstance().post(new ChangeMainTabEvent(1));
        finish();
    }

    @Override
    public void reload()
    {
        if (mSceneSdkWebView != null)
        {
            mSceneSdkWebView.reload();
        }
    }

    @Override
    public void enableReloadWhenLogin(boolean enable)
    {
        if (mSceneSdkWebView != null)
        {
            mSceneSdkWebView.enableReloadWhenLogin(enable);
        }
    }

    @Override
    public Activity getActivity()
    {
        // Gives the web view the hosting Activity for any work that needs one rather than a plain
        // Context.
        return this;
    }
    ///////////////////////////////////以上是WithDrawWebViewContainer回调的方法////////////////////////////////////////////////////////////////////

    public static void startActivity(Context activity, int amount, String orderNo, long time)
    {
        // The values are stored under the same keys initData reads. For example,
        // startActivity(ctx, 100, "A1", 1000L) opens a page whose params JSON carries amount 100.
        Intent intent = new Intent(activity, WithdrawSuccessActivity.class);
        intent.putExtra(AMOUNT_KEY, amount);
        intent.putExtra(ORDER_NO_KEY, orderNo);
        intent.putExtra(TIME_KEY, time);
        activity.startActivity(intent);
    }
}
