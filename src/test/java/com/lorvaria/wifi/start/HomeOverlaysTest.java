package com.lorvaria.wifi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorvaria.server.CleanerServer;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.Screens;
import com.lorvaria.wifi.account.ILoginCallBack;
import com.lorvaria.wifi.account.UserInfoBean;
import com.lorvaria.wifi.dialog.PrivacyAgreementDialog;
import com.lorvaria.wifi.gamesboost.GamesBoostActivity;
import com.lorvaria.wifi.login.LoginNetController;
import com.lorvaria.wifi.main.HomeActivity;
import com.lorvaria.wifi.main.ProtocolActivity;
import com.lorvaria.wifi.router.RouteServiceManager;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.view.SigninView;
import com.lorvaria.wifi.withdraw.WithdrawActivity;
import com.lorvaria.wifi.withdraw.WithdrawDetailActivity;
import com.lorvaria.wifi.withdraw.WithdrawSuccessActivity;
import com.xmiles.sceneadsdk.web.SceneSdkWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Home's overlays: the privacy agreement, the new-user gift, the bubble, the sign-in card and tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeOverlaysTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CleanerServer server;

    @Before
    public void setUp() throws Exception {
        // Frames run only when a test moves the clock, as in HomeCardsTest.
        ShadowChoreographer.setPaused(true);
        // Each test gets its own server, and the app is pointed at it.
        server = Flow.server();
    }

    @After
    public void tearDown() {
        // Settle before stopping, so background work that is due still reaches the server.
        Flow.settle();
        server.stop();
    }

    private HomeActivity home(long reward) {
        // EXTRA_REWARD is the gift amount; the tests pass 0 or CleanerServer.NEWBIE_REWARD.
        return Robolectric.buildActivity(HomeActivity.class, new Intent()
                .putExtra(HomeActivity.EXTRA_FROM_START_PAGE, true).putExtra(HomeActivity.EXTRA_REWARD, reward)).setup().get();
    }

    private void login() {
        boolean[] done = new boolean[1];
        RouteServiceManager.getInstance().getAccountProvider().autoLogin(new ILoginCallBack() {
            @Override public void success(UserInfoBean infoBean) { done[0] = true; }
            @Override public void error(String msg) { throw new AssertionError(msg); }
        });
        // The callback runs from looper work; waitUntil gives it up to 20 s.
        Flow.waitUntil(() -> done[0]);
    }

    private static void clickLink(TextView text, String label) {
        Spanned spanned = (Spanned) text.getText();
        // The span is looked up at the label's first character; a missing label gives -1 and the
        // lookup fails.
        int at = spanned.toString().indexOf(label);
        // The span is clicked directly, with no touch events.
        spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
    }

    @Test
    public void privacyAgreementAsksOnceWithItsLinks() {
        HomeActivity home = home(0);
        // Preferences are new for this test, so agreement is unset and the dialog opens during
        // setup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyAgreementDialog && dialog.isShowing());
        TextView links = dialog.findViewById(R.id.tv_privacy_agreement);
        clickLink(links, "用户协议");
        // Each link opens the protocol page; nextIntent takes that start off the queue.
        assertEquals(ProtocolActivity.TYPE_USER_PROTOCOL, Flow.nextIntent().getIntExtra(ProtocolActivity.EXTRA_TYPE, -1));
        clickLink(links, "隐私政策");
        assertEquals(ProtocolActivity.TYPE_PRIVACY_POLICY, Flow.nextIntent().getIntExtra(ProtocolActivity.EXTRA_TYPE, -1));

        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PreferenceUtil.isAgreeUserProtocol(app));
        assertFalse(home.isFinishing());

        // Declining closes the app.
        PreferenceUtil.setIsAgreeUserProtocol(app, false);
        HomeActivity second = home(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void newUserGiftIsClaimedFromTheServerAndLeadsToTheCleanGuide() {
        PreferenceUtil.setIsAgreeUserProtocol(app, true);
        // Logged in first, so the gift can be claimed from the server.
        login();
        HomeActivity home = home(CleanerServer.NEWBIE_REWARD);
        View gift = home.findViewById(R.id.new_user_dialog);
        assertEquals(View.VISIBLE, gift.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_welfare).getVisibility());

        // Online; the video ad fails to load, so the reward is asked for at once.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Report internet on the active network; the loop round after it delivers the change.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Flow.waitUntil(() -> true);
        // The result view shows once the server's answer has come back.
        gift.findViewById(R.id.btn_get).performClick();
        Flow.waitUntil(() -> gift.findViewById(R.id.dialog_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.iv_welfare).getVisibility());
        assertTrue(PreferenceUtil.isShowNewUserDialog());

        gift.findViewById(R.id.btn_close_result).performClick();
        Flow.waitUntil(() -> true);
        assertEquals(View.GONE, gift.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_home_guide).getVisibility());
        home.findViewById(R.id.tab_mine).performClick();
        // isShown also looks at ancestors, so the guide is hidden with its tab even though its own
        // visibility is unchanged.
        assertFalse("the guide belongs to the clean tab", home.findViewById(R.id.tv_home_guide).isShown());
    }

    @Test
    public void bubbleOpensItsActionAndMineTabShowsTheSignInCard() {
        PreferenceUtil.setIsAgreeUserProtocol(app, true);
        login();
        HomeActivity home = home(0);
        ((android.view.ViewGroup) home.findViewById(R.id.bubble_view)).getChildAt(0).performClick();
        Flow.waitUntil(() -> true);
        assertEquals(GamesBoostActivity.class.getName(), Flow.nextActivity());

        home.findViewById(R.id.tab_mine).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.page_mine).getVisibility());
        // Logged in but not signed in today.
        assertTrue(Screens.allTexts(home.findViewById(R.id.signin_view)).contains("今日还未签到"));
    }

    @Test
    public void signInCardFollowsTheStreak() {
        // Built on a plain activity; setData alone decides what it shows.
        SigninView card = new SigninView(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        UserInfoBean user = new UserInfoBean();
        // The streak is shown per week of seven: 8 signs shows day 1, and 14 below shows 7 in a
        // row.
        user.signCount = 8;
        user.lastSign = System.currentTimeMillis();
        card.setData(user);
        assertTrue(Screens.allTexts(card).contains("已签到 1 天"));
        // Before a full week the red packet takes no clicks.
        assertFalse(card.findViewById(R.id.iv_red_packet).hasOnClickListeners());

        // A full week with the coupon still to take: the red packet opens the withdraw page.
        user.signCount = 14;
        card.setData(user);
        assertTrue(Screens.allTexts(card).contains("已连续签到 7 天"));
        card.findViewById(R.id.iv_red_packet).performClick();
        assertEquals(WithdrawActivity.class.getName(), Flow.nextActivity());

        // Coupon taken: the packet takes no clicks again and the card asks for another week.
        user.receiveCoupon = true;
        card.setData(user);
        assertTrue(Screens.allTexts(card).contains("再签到7天继续领大礼"));
        assertFalse(card.findViewById(R.id.iv_red_packet).hasOnClickListeners());
    }

    @Test
    public void signInTabSignsDailyUntilTheRedPacketWithdrawsToTheSuccessAndDetailPages() throws Exception {
        PreferenceUtil.setIsAgreeUserProtocol(app, true);
        login();
        boolean[] bound = new boolean[1];
        // Binds a WeChat account; the flag is set by the success message.
        new LoginNetController(app, new Handler(Looper.getMainLooper(), m -> bound[0] = m.what == LoginNetController.WHAT_LOGIN_SUCCESS))
                .login("wx-open-1", "uid-1", "http://img/1", "小明");
        Flow.waitUntil(() -> bound[0]);

        HomeActivity home = home(0);
        home.findViewById(R.id.tab_signin).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.page_signin).getVisibility());
        WebView signPage = webView(home.findViewById(R.id.page_signin));
        // Robolectric's WebView does not run pages, so each day the page is fetched and its form
        // posted by hand. passDays(1) then moves the server one day on, so seven posts make a
        // seven-day streak.
        for (int day = 1; day <= 7; day++, server.passDays(1)) {
            // What the page's sign-in button posts.
            URL url = new URL(shadowOf(signPage).getLastLoadedUrl());
            // Takes the first post form; its action is resolved against the page's URL.
            Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(fetch(url, "GET"));
            assertTrue("day " + day, form.find());
            fetch(new URL(url, form.group(1)), "POST");
        }
        home.findViewById(R.id.tab_mine).performClick();
        SigninView card = home.findViewById(R.id.signin_view);
        // The card refreshes from the server, so wait for the streak to show.
        Flow.waitUntil(() -> Screens.allTexts(card).contains("已连续签到 7 天"));
        card.findViewById(R.id.iv_red_packet).performClick();
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, Flow.nextIntent()).setup().get();

        // The withdraw button's request, then its bridge call with the order the server made.
        WebView withdrawPage = webView(withdraw.findViewById(R.id.with_draw_webview));
        URL url = new URL(shadowOf(withdrawPage).getLastLoadedUrl());
        // Takes the first POST that the page's script opens.
        Matcher request = Pattern.compile("open\\('POST', '([^']+)'").matcher(fetch(url, "GET"));
        assertTrue(request.find());
        JSONObject order = new JSONObject(fetch(new URL(url, request.group(1)), "POST"));
        // The server's order carries the sign-in coupon's amount.
        assertEquals(CleanerServer.SIGN_COUPON, order.getInt("amount"));
        // Called as the page's script would call the bridge.
        bridge(withdrawPage).call("gotoSuccessPage", order.toString());
        Flow.waitUntil(() -> true);
        WithdrawSuccessActivity success = Robolectric.buildActivity(WithdrawSuccessActivity.class, Flow.nextIntent()).setup().get();
        // The success page must report the same order number that the server made.
        JSONObject shown = new JSONObject(bridge(webView(success.findViewById(R.id.with_draw_webview))).call("getWithdrawSuccessParams", "{}"));
        assertEquals(order.getString("orderNo"), shown.getString("orderNo"));

        // The title bar's right text opens the withdraw history.
        withdraw.findViewById(R.id.title_bar_right_tv).performClick();
        WithdrawDetailActivity detail = Robolectric.buildActivity(WithdrawDetailActivity.class, Flow.nextIntent()).setup().get();
        String history = fetch(new URL(shadowOf(webView(detail.findViewById(R.id.with_draw_webview))).getLastLoadedUrl()), "GET");
        assertTrue(history, history.contains(order.getString("orderNo")));
    }

    private static WebView webView(View container) {
        // The page's WebView must be its container's first child; anything else fails the cast.
        return (WebView) ((ViewGroup) container).getChildAt(0);
    }

    private static SceneSdkWebView.JsBridge bridge(WebView page) {
        // Null if the page registered no bridge under that name.
        return (SceneSdkWebView.JsBridge) shadowOf(page).getJavascriptInterface(SceneSdkWebView.JS_INTERFACE_NAME);
    }

    /** The page's request, as the WebView makes it. */
    private static String fetch(URL url, String method) throws Exception {
        // No cookies or headers that a WebView might send; a status of 400 or above throws in
        // getInputStream and fails the test.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        try (InputStream in = connection.getInputStream()) {
            // The body is read as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
