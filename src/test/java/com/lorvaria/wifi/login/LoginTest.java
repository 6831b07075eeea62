package com.lorvaria.wifi.login;

import static com.lorvaria.wifi.net.CleanerServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.Screens;
import com.lorvaria.wifi.net.BaseNetDataUtils;
import com.lorvaria.wifi.net.CleanerServerRule;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/** WeChat login and the device choice, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public CleanerServerRule rule = new CleanerServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void weChatNotInstalledIsTold() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, app.getString(R.string.notif_login_wechat));
        // Runs the posted work that shows the toast.
        shadowOf(Looper.getMainLooper()).idle();
        // utilcode's toast shows its text in its own view
        assertEquals(Arrays.asList(app.getString(R.string.toast_platform_not_install)), Screens.allTexts(ShadowToast.getLatestToast().getView()));
        assertNull(BaseNetDataUtils.getAccessToken(app));
    }

    @Test
    public void authorisedLoginBindsTheAccountAndCloses() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        authorised(login, "wx-open-1", "小明");
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNotNull(BaseNetDataUtils.getAccessToken(app));
    }

    @Test
    public void sameWeChatOnAnotherPhoneAsksWhichAccountToKeep() throws Exception {
        // A new ANDROID_ID and no token, so the next login is a first one from that device.
        device("phone-a");
        authorised(Robolectric.buildActivity(LoginActivity.class).setup().get(), "wx-open-1", "小明");
        waitFor(() -> BaseNetDataUtils.getAccessToken(app) != null);
        String tokenA = BaseNetDataUtils.getAccessToken(app);

        device("phone-b");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        authorised(login, "wx-open-1", "小明");
        // peek leaves the intent in place for getNextStartedActivity below.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent choose = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectDeviceActivity.class.getName(), choose.getComponent().getClassName());

        SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class, choose).setup().get();
        assertTrue(((TextView) select.findViewById(R.id.tv_tips_text)).getText().toString().startsWith("检测到微信账户小明在不同设备登录过"));
        // rl_two keeps the account first bound on phone-a, as the token check below shows.
        select.findViewById(R.id.rl_two).performClick();
        click(select, app.getString(R.string.notif_select_device_confirm));
        waitFor(select::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(tokenA, BaseNetDataUtils.getAccessToken(app));
        // The result is handed back by hand; on RESULT_OK the login screen finishes.
        shadowOf(login).receiveResult(choose, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginErrorsAreShown() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty openid gives the missing-authorisation toast.
        authorised(login, "", "小明");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("微信授权信息缺失", ShadowToast.getTextOfLatestToast());
        rule.down();
        authorised(login, "wx-open-1", "小明");
        // Two, because the earlier error toast still counts.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /** WeChat authorisation returned (the sign-in stand-in never does): the screen's controller sends the login. */
    private static void authorised(LoginActivity login, String openid, String name) throws Exception {
        // Private field read by reflection; renaming it breaks these tests.
        Field f = LoginActivity.class.getDeclaredField("loginNetController");
        f.setAccessible(true);
        ((LoginNetController) f.get(login)).login(openid, "uid-" + openid, "http://img/" + openid, name);
    }

    private void device(String androidId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        SharedPreferencesUtils.commitString(app, BaseNetDataUtils.KEY_ACCESS_TOKEN, null);
    }

    private static void click(Activity activity, String text) {
        // A text no view shows makes find return null and the click throw.
        View v = find(activity.getWindow().getDecorView(), text);
        v.performClick();
    }

    /**
     * Depth first; the first view whose text equals the given one wins.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
