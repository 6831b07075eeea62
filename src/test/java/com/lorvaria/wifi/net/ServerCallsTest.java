package com.lorvaria.wifi.net;

import static com.lorvaria.wifi.net.CleanerServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvaria.server.CleanerServer;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.account.ILoginCallBack;
import com.lorvaria.wifi.account.UserInfoBean;
import com.lorvaria.wifi.callback.RequestCallback;
import com.lorvaria.wifi.database.CleanerDao;
import com.lorvaria.wifi.global.IGlobalPathConsts;
import com.lorvaria.wifi.junkclean.IJunkType;
import com.lorvaria.wifi.main.CleanerADStartActivity;
import com.lorvaria.wifi.main.CleanerJunkReceiver;
import com.lorvaria.wifi.main.CleanerMainService;
import com.lorvaria.wifi.main.HomeActivity;
import com.lorvaria.wifi.main.model.CleanNetModel;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;
import com.lorvaria.wifi.router.RouteServiceManager;
import com.lorvaria.wifi.router.account.IAccountService;
import com.lorvaria.wifi.setting.activity.UserFeedbackActivity;
import com.lorvaria.wifi.utils.ChannelUtils;
import com.lorvaria.wifi.utils.CommonSettingConfig;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.view.SigninView;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The app's calls to its back-end, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    @Rule
    public CleanerServerRule rule = new CleanerServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashLogsInLoadsConfigChecksAuditAndTheNewUserReward() throws Exception {
        // Set before the splash runs, so the config the splash loads carries 2.
        rule.server.setFirstCleanPathType(2);
        Intent home = runSplash();
        // -1 as the default tells a missing extra apart from a reward of 0.
        assertEquals(CleanerServer.NEWBIE_REWARD, home.getLongExtra(HomeActivity.EXTRA_REWARD, -1));
        assertNotNull(BaseNetDataUtils.getAccessToken(app));
        assertEquals(2, CommonSettingConfig.getInstance().getFirstCleanPathType());
        assertTrue(PreferenceUtil.getKeyIsShowTab(app));
        // with the phone permission the device is activated once
        waitFor(() -> SharedPreferencesUtils.getBoolean(app, "device_activated", false));

        // the store audit hides the money tab
        rule.server.addAuditChannel(ChannelUtils.getChannel(app));
        // A second splash run reloads the config and the audit check, now with this channel
        // listed.
        runSplash();
        assertFalse(PreferenceUtil.getKeyIsShowTab(app));
    }

    @Test
    public void splashGoesOnWhenTheServerIsDown() throws Exception {
        rule.down();
        Intent home = runSplash();
        // With the server down, the splash still opens Home, with a reward of 0 and the network
        // toast.
        assertEquals(0, home.getLongExtra(HomeActivity.EXTRA_REWARD, -1));
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceUtil.getKeyIsShowTab(app));
    }

    @Test
    public void signinCardShowsTheAccountTheServerHolds() throws Exception {
        IAccountService account = RouteServiceManager.getInstance().getAccountProvider();
        // Holds either the bean or the error text, so the wait only needs it to be non-null.
        AtomicReference<Object> done = new AtomicReference<>();
        account.autoLogin(new ILoginCallBack() {
            @Override
            public void success(UserInfoBean infoBean) {
                done.set(infoBean);
            }

            @Override
            public void error(String msg) {
                done.set(msg);
            }
        });
        waitFor(() -> done.get() != null);
        // Both outcomes are stored. The coin check that follows is what proves the reward arrived.
        RouteServiceManager.getInstance().getMainService().receiveNewbieTaskReward(done::set, done::set);
        // the Mine tab reads what was saved and asks the server for fresh data for next time
        waitFor(() -> account.getUserInfo().getCoin() == CleanerServer.NEWBIE_REWARD);
        // A plain Activity is enough as the context for the card.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SigninView card = new SigninView(home);
        card.setData(account.getUserInfo());
        assertEquals("今日还未签到", ((TextView) card.findViewById(R.id.tv_signin_days)).getText().toString());
        assertEquals("连续签到7天得5元红包", ((TextView) card.findViewById(R.id.tv_signin_days_result)).getText().toString());
    }

    @Test
    public void feedbackIsUploaded() throws Exception {
        UserFeedbackActivity page = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.edt_content)).setText("清理后还是很卡");
        ((EditText) page.findViewById(R.id.edt_contact)).setText("qq 12345");
        page.findViewById(R.id.btn_submit).performClick();
        // The page finishes only after a successful upload.
        waitFor(page::isFinishing);
        assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = rule.server.getFeedbacks().get(0);
        assertEquals("清理后还是很卡", sent.get("content").getAsString());
        assertEquals("qq 12345", sent.get("contact").getAsString());
        assertEquals(0, sent.get("type").getAsInt());
        assertFalse(sent.get("deviceid").getAsString().isEmpty());

        // The same submission with the back-end down must leave the page open.
        rule.down();
        UserFeedbackActivity again = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.edt_content)).setText("再试一次");
        again.findViewById(R.id.btn_submit).performClick();
        // This waits on the toast rather than on finishing, because a failure never finishes the
        // page.
        waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void junkPathSyncStoresTheServersPaths() throws Exception {
        // The server's paths are relative to the SD card root. The "shop" folder is what gets
        // reported as this package's base path.
        file("shop/cache/img.tmp", 4096);
        file("shop/splash/ad.png", 2048);
        file("shop/data/user.db", 1024);
        PreferenceUtil.setIsAgreeUserProtocol(app, true);
        PackageInfo shop = new PackageInfo();
        shop.packageName = "com.example.shop";
        shop.applicationInfo = new ApplicationInfo();
        shop.applicationInfo.packageName = shop.packageName;
        // The package must be installed so the scan attributes the "shop" folder to it.
        shadowOf(app.getPackageManager()).installPackage(shop);
        ServiceController<CleanerMainService> service = Robolectric.buildService(CleanerMainService.class).create();
        CleanerDao dao = new CleanerDao(app);

        // the service's alarms send these broadcasts in this order, each repeated until it has its effect
        broadcast(CleanerJunkReceiver.JUNK_INIT_INFO_ACTION, () -> PreferenceUtil.isInitJunkData(app));
        // rows() yields "package content", here the stored base-path array.
        broadcast(CleanerJunkReceiver.UPLOAD_JUNK_INFO_ACTION, () -> rows(dao, "clean_app_basepath", null).contains("com.example.shop [\"shop\"]"));
        // The folder upload has no effect checked here, so one send counts as done.
        broadcast(CleanerJunkReceiver.UPLOAD_APP_FOLDER_INFO_ACTION, () -> true);
        broadcast(CleanerJunkReceiver.GAIN_APP_JUNK_INFO_ACTION, () -> rows(dao, "clean_app_junk", "junktype=" + IJunkType.AD_JUNK.getIndex()).size() == 1);
        assertEquals("shop/cache", killingPath(rows(dao, "clean_app_junk", "junktype=" + IJunkType.CACHE.getIndex())));
        assertEquals("shop/splash", killingPath(rows(dao, "clean_app_junk", "junktype=" + IJunkType.AD_JUNK.getIndex())));
        service.destroy();
    }

    @Test
    public void requestsGoToTheAddressInTheSetting() {
        // The URL is the base URL, then the module, then the path.
        assertEquals(rule.server.url() + "/cleaner-main/api/cleaner/feedback", BaseNetDataUtils.getUrl("api/cleaner/feedback", "cleaner-main"));
        SharedPreferencesUtils.commitString(app, BaseNetDataUtils.KEY_SERVER_BASE_URL, null);
        // With the setting cleared, the fixed local address is used. A leading slash on the path
        // still gives a single slash.
        assertEquals("http://127.0.0.1:8765/cleaner-main/api/user/auto-login", BaseNetDataUtils.getUrl("/api/user/auto-login", "cleaner-main"));
    }

    @Test
    public void serverErrorsReachTheCallers() throws Exception {
        // a session the server no longer knows
        SharedPreferencesUtils.commitString(app, BaseNetDataUtils.KEY_ACCESS_TOKEN, "stale");
        List<Object> failed = new ArrayList<>();
        // onSuccess also adds to the list, so an unexpected success fails the assertion below
        // instead of timing out.
        RouteServiceManager.getInstance().getAccountProvider().checkNewUser(new RequestCallback<com.alibaba.fastjson.JSONObject>() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject data) {
                failed.add(data);
            }

            @Override
            public void onFailed(int code, String msg) {
                failed.add(code + " " + msg);
            }
        });
        waitFor(() -> !failed.isEmpty());
        assertEquals("401 登录已失效，请重新登录", failed.get(0));

        // the config list falls back to the last one received when the server is down
        rule.server.setFirstCleanPathType(3);
        AtomicReference<Object> got = new AtomicReference<>();
        CleanNetModel.getInstance().getListConfig(got::set);
        waitFor(() -> got.get() != null);
        // The local value becomes 1, so reading 3 later shows that the cached config was applied
        // again, not that the value was simply left in place.
        CommonSettingConfig.getInstance().setFirstCleanPathType(1);
        rule.down();
        // Cleared so the wait below sees only the second answer.
        got.set(null);
        CleanNetModel.getInstance().getListConfig(got::set);
        waitFor(() -> got.get() != null);
        assertEquals(3, CommonSettingConfig.getInstance().getFirstCleanPathType());
    }

    /** Starts the splash with phone and storage granted; it ends by opening Home. */
    private Intent runSplash() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(CleanerADStartActivity.class).setup();
        // Each pass advances the main looper 200 ms. That gives up to 60 s of looper time for the
        // splash's delays, in about 6 s of real sleep.
        for (int i = 0; i < 300; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so any screens started before
            // Home are skipped here.
            if (next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        throw new AssertionError("Home not opened");
    }

    /** Sends the broadcast (delivered on the main looper) until done, up to 10 times. */
    private void broadcast(String action, BooleanSupplier done) throws InterruptedException {
        // At most 10 sends. Each is followed by 50 rounds of idling and 20 ms sleep, about 1 s,
        // for the work its receiver starts.
        for (int i = 0; i < 10; i++) {
            app.sendBroadcast(new Intent(action));
            for (int j = 0; j < 50; j++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError(action);
    }

    private static void file(String path, int size) throws Exception {
        File f = new File(IGlobalPathConsts.PATH_SDCARD, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }

    /** The only path of a stored row "package [{description, paths}]". */
    private static String killingPath(List<String> rows) throws Exception {
        assertEquals(1, rows.size());
        // The text after the first space is a JSON array, e.g.
        // [{"description":…,"paths":["shop/cache"]}]. Only the first object is read.
        JSONArray paths = new JSONArray(rows.get(0).substring(rows.get(0).indexOf(' ') + 1)).getJSONObject(0).getJSONArray("paths");
        assertEquals(1, paths.length());
        return paths.getString(0);
    }

    private static List<String> rows(CleanerDao dao, String table, String selection) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = dao.queryInfo(table, selection, null)) {
            // The DAO may return a null cursor; that counts as no rows.
            while (c != null && c.moveToNext()) {
                // clean_app_junk rows keep their data in "content", clean_app_basepath rows in
                // "basepath".
                String content = c.getColumnIndex("content") >= 0 ? c.getString(c.getColumnIndex("content")) : c.getString(c.getColumnIndex("basepath"));
                rows.add(c.getString(c.getColumnIndex("packagename")) + " " + content);
            }
        }
        return rows;
    }
}
