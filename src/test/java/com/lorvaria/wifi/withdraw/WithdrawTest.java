package com.lorvaria.wifi.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.bean.UserInfoBean;
import com.lorvaria.wifi.login.LoginActivity;
import com.lorvaria.wifi.main.event.ChangeMainTabEvent;
import com.lorvaria.wifi.net.BaseNetDataUtils;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;
import com.lorvaria.wifi.view.SigninView;
import com.lorvaria.wifi.withdraw.handle.LaunchWithdrawHandle;
import com.xmiles.sceneadsdk.web.SceneSdkWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The withdraw pages: opened from the sign-in card, loaded from the page host setting, and their page bridge. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    /**
     * The pages differ only by funid: 5 is withdraw, 6 success and 7 detail, each with appid=1.
     */
    private static final String PAGE = "/scenead_frontend_service/common?funid=";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onTab while this test is registered on the event bus.
     */
    private final List<Integer> tabs = new ArrayList<>();

    @Subscribe
    public void onTab(ChangeMainTabEvent event) {
        tabs.add(event.getTabIndex());
    }

    @Test
    public void signinRedPacketOpensWithdrawAndItsPageBridgeWorks() throws Exception {
        // The page host setting takes the place of the server address in every page URL.
        SharedPreferencesUtils.commitString(app, BaseNetDataUtils.KEY_PAGE_BASE_URL, "http://127.0.0.1:8080");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SigninView card = new SigninView(home);
        home.setContentView(card);
        UserInfoBean user = new UserInfoBean();
        // A card with 7 sign-ins, signed now. Its red packet opens the withdraw page.
        user.signCount = 7;
        user.lastSign = System.currentTimeMillis();
        card.setData(user);
        card.findViewById(R.id.iv_red_packet).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), open.getComponent().getClassName());

        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, open).setup().get();
        assertEquals("http://127.0.0.1:8080" + PAGE + "5&appid=1", shadowOf(webView(withdraw)).getLastLoadedUrl());
        WithDrawWebInterface page = bridge(withdraw);

        // Bridge calls post their work, so the looper is idled before checking what they started.
        page.login(new JSONObject());
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The success page receives amount, order number and time, and hands them back unchanged
        // through its bridge.
        page.gotoSuccessPage(new JSONObject("{\"amount\":5,\"orderNo\":\"A100\",\"time\":1700000000000}"));
        idle();
        Intent success = shadowOf(app).getNextStartedActivity();
        WithdrawSuccessActivity done = Robolectric.buildActivity(WithdrawSuccessActivity.class, success).setup().get();
        assertEquals("http://127.0.0.1:8080" + PAGE + "6&appid=1", shadowOf(webView(done)).getLastLoadedUrl());
        JSONObject params = new JSONObject(bridge(done).getWithdrawSuccessParams(null));
        assertEquals(5, params.getInt("amount"));
        assertEquals("A100", params.getString("orderNo"));
        assertEquals(1700000000000L, params.getLong("time"));
        bridge(done).close(null);
        idle();
        assertTrue(done.isFinishing());

        // Registered only around gotoSignPage, so the tab event it posts is caught. Index 1 is the
        // tab it asks Home to show, and the withdraw page finishes.
        EventBus.getDefault().register(this);
        page.gotoSignPage(null);
        idle();
        EventBus.getDefault().unregister(this);
        assertEquals(1, (int) tabs.get(0));
        assertTrue(withdraw.isFinishing());
    }

    @Test
    public void detailPageDialsTheNumberThePageGives() throws Exception {
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        // without a page host setting the pages come from the server address
        assertEquals(BaseNetDataUtils.DEFAULT_SERVER_BASE_URL + PAGE + "5&appid=1", shadowOf(webView(withdraw)).getLastLoadedUrl());
        withdraw.findViewById(R.id.title_bar_right_tv).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        WithdrawDetailActivity detail = Robolectric.buildActivity(WithdrawDetailActivity.class, open).setup().get();
        assertEquals(BaseNetDataUtils.DEFAULT_SERVER_BASE_URL + PAGE + "7&appid=1", shadowOf(webView(detail)).getLastLoadedUrl());
        // The number the page passes is opened in the dialer as a tel: URI, not called.
        bridge(detail).callPhone(new JSONObject("{\"phoneNum\":\"4008001234\"}"));
        idle();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void sdkLaunchHandleOpensOnlyTheWithdrawType() {
        LaunchWithdrawHandle handle = new LaunchWithdrawHandle();
        // Only type "withdraw" launches. Another type, or text that isn't JSON, returns false and
        // starts nothing.
        assertTrue(handle.doLaunchSelf(app, "{\"type\":\"withdraw\"}"));
        assertEquals(WithdrawActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(handle.doLaunchSelf(app, "{\"type\":\"sign\"}"));
        assertFalse(handle.doLaunchSelf(app, "not json"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    private static WebView webView(Activity page) {
        WithDrawWebView container = page.findViewById(R.id.with_draw_webview);
        // The web view is the container's first child.
        return (WebView) container.getChildAt(0);
    }

    private static WithDrawWebInterface bridge(Activity page) {
        // The bridge is registered under "sceneAdSDK", and its target is the app's interface
        // object.
        return (WithDrawWebInterface) ((SceneSdkWebView.JsBridge) shadowOf(webView(page)).getJavascriptInterface("sceneAdSDK")).target;
    }

    /**
     * Runs all work posted to the main thread.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
