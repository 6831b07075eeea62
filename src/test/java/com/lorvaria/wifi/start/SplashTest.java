package com.lorvaria.wifi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lorvaria.server.CleanerServer;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.main.CleanerADStartActivity;
import com.lorvaria.wifi.main.CleanerMainService;
import com.lorvaria.wifi.main.HomeActivity;
import com.lorvaria.wifi.permission.FirstStartHomePermissionDialog;
import com.lorvaria.wifi.router.RouteServiceManager;
import com.lorvaria.wifi.permission.FirstStartPermissionDialog;
import com.lorvaria.wifi.permission.FirstStartPermissionStyle2Dialog;
import com.lorvaria.wifi.permission.PermissionManagement;
import com.lorvaria.wifi.utils.ChannelUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.xmiles.sceneadsdk.core.IAdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import unnamed.AdWorker;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CleanerServer server;

    @Before
    public void setUp() throws Exception {
        // Frame callbacks are paused, so drawing work waits for the looper clock instead of
        // running by itself.
        ShadowChoreographer.setPaused(true);
        server = Flow.server();
    }

    @After
    public void tearDown() {
        Flow.settle();
        server.stop();
    }

    /** Starts the splash and waits for the first-run permission dialog its steps end with. */
    private ActivityController<CleanerADStartActivity> splashUntilPermissionDialog() {
        ActivityController<CleanerADStartActivity> splash = Robolectric.buildActivity(CleanerADStartActivity.class).setup();
        // The dialog comes only after the splash's server steps, so it is awaited rather than
        // checked at once.
        Flow.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof FirstStartPermissionDialog);
        return splash;
    }

    @Test
    public void splashRunsItsStepsAndTrialModeOpensHome() {
        ActivityController<CleanerADStartActivity> splash = splashUntilPermissionDialog();
        // Auto-login and the audit check have run against the server.
        assertNotNull(RouteServiceManager.getInstance().getAccountProvider().getAccessToken());
        // With no audit channel on the server, the audit check leaves the tabs shown;
        // storeAuditHidesTheMoneyTabs covers the other case.
        assertTrue(PreferenceUtil.getKeyIsShowTab(app));

        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        Flow.waitUntil(() -> splash.get().isFinishing());

        // Declining the first dialog still goes to Home, flagged as coming from the splash and
        // carrying the server's newbie reward.
        Intent home = Flow.nextIntent();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(HomeActivity.EXTRA_FROM_START_PAGE, false));
        assertEquals(CleanerServer.NEWBIE_REWARD, home.getLongExtra(HomeActivity.EXTRA_REWARD, 0));
        // Opening Home also starts the main service with the user broadcast action.
        assertEquals(CleanerMainService.ACTION_USERBROADCAST, shadowOf(app).getNextStartedService().getAction());

        // Two seconds after Home opens, the splash has Home ask once more; declining again is trial mode.
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        Flow.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof FirstStartHomePermissionDialog);
        Dialog homeDialog = ShadowDialog.getLatestDialog();
        homeDialog.findViewById(R.id.close).performClick();
        assertFalse(homeDialog.isShowing());
        assertEquals("您将进入试用模式", ShadowToast.getTextOfLatestToast());
        // The second decline is recorded in the config flag.
        assertTrue(PreferenceUtil.getPermissionHadShowConfig());
    }

    @Test
    public void grantingAsksTheSystemAndGoesOn() {
        ActivityController<CleanerADStartActivity> splash = splashUntilPermissionDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.granted_permission).performClick();
        Flow.waitUntil(() -> true);

        // The system prompt is answered only after the grant button asks for it, and the phone
        // permission must then be held.
        Flow.allowSystemPrompt();
        assertTrue(PermissionManagement.hasPermission(app, PermissionManagement.TYPE_PHONE));
        Flow.waitUntil(() -> splash.get().isFinishing());
        assertEquals(HomeActivity.class.getName(), Flow.nextActivity());
    }

    @Test
    public void aLoadedAdShowsAtOnceAndOneThatFailsToShowLeavesForHome() throws Exception {
        // Permissions are held, so the splash goes straight to its ad instead of a dialog.
        Flow.grantStartPermissions();
        CleanerADStartActivity splash = Robolectric.buildActivity(CleanerADStartActivity.class).setup().get();
        // Up to the moment slot 20 starts loading (the first launch loads no other); the ad network then answers.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Steps the main looper one task at a time until the field is set, sleeping while idle.
        // The 2000 rounds bound the wait to about 20 s plus task time.
        for (int i = 0; i < 2000 && getField(splash, "mMainAdWorker20") == null; i++) {
            if (main.isIdle()) Thread.sleep(10); else main.runOneTask();
        }
        AdWorker worker = getField(splash, "mMainAdWorker20");
        // The listener is read before the worker is destroyed, and the test then answers as the
        // network through it.
        IAdListener network = getField(worker, "mListener");
        worker.destroy();
        // The network answers only after the splash allows open-screen ads.
        Flow.waitUntil(() -> getField(splash, "isItPossibleToDisplayOpenScreenAds"));

        // A loaded ad shows its container at once. A failed show then leaves for Home.
        network.onAdLoaded();
        main.idle();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.activity_main_20_start_ad_container).getVisibility());
        network.onAdShowFailed();
        main.idle();
        assertTrue(splash.isFinishing());
        assertEquals(HomeActivity.class.getName(), Flow.nextActivity());
    }

    @Test
    public void routeOpensItsScreenOverHome() {
        Flow.grantStartPermissions();
        // The route path names GameBoostActivity, but the screen opened is GamesBoostActivity.
        // Home opens first, so that screen sits over it.
        List<String> opened = Flow.splash(new Intent().putExtra("path", "/boost/GameBoostActivity"));
        assertEquals(Arrays.asList("HomeActivity", "GamesBoostActivity"), opened);
    }

    @Test
    public void storeAuditHidesTheMoneyTabs() {
        // Listing this build's channel as under audit makes the splash open only Home and hide the
        // tab bar.
        server.addAuditChannel(ChannelUtils.getChannel(app));
        Flow.grantStartPermissions();
        assertEquals(Arrays.asList("HomeActivity"), Flow.splash(new Intent()));
        assertFalse(PreferenceUtil.getKeyIsShowTab(app));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()
                .putExtra(HomeActivity.EXTRA_FROM_START_PAGE, true)).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.tab_bar).getVisibility());
    }

    @Test
    public void withLocationHeldTheSplashAsksForTheOthersOnly() {
        // With both location permissions already held, the splash shows the style-2 dialog for the
        // rest. Declining it still gives trial mode and Home.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<CleanerADStartActivity> splash = Robolectric.buildActivity(CleanerADStartActivity.class).setup();
        Flow.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof FirstStartPermissionStyle2Dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertEquals("您将进入试用模式", ShadowToast.getTextOfLatestToast());
        Flow.waitUntil(() -> splash.get().isFinishing());
        assertEquals(HomeActivity.class.getName(), Flow.nextActivity());
    }
}
