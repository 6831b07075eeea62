package com.lorvaria.wifi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lorvaria.wifi.Screens;
import com.lorvaria.wifi.anim.AnimateManager;
import com.lorvaria.wifi.boost.BoostManager;
import com.lorvaria.wifi.boost.view.BoostResultView;
import com.lorvaria.wifi.main.CleanerMainService;
import com.lorvaria.wifi.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;

/** The screen-lock boost that the main service registers. */
@RunWith(RobolectricTestRunner.class)
public class AutoBoostReceiverTest {
    /**
     * Settling after each test keeps pending work from running into the next test.
     */
    @After
    public void tearDown() {
        Flow.settle();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityManager am;

    @Before
    public void setUp() throws Exception {
        // With the choreographer paused, frames advance only when the clock is advanced.
        ShadowChoreographer.setPaused(true);
        Flow.freshApp();
        // This is the one installed app a boost can stop, and the package expected as the
        // background package below.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.name = "Game";
        shadowOf(app.getPackageManager()).installPackage(game);
        am = app.getSystemService(ActivityManager.class);
        // Creating the service registers the screen-off and screen-on receivers.
        Robolectric.buildService(CleanerMainService.class).create();
    }

    @Test
    public void screenOffBoostsOnlyWithTheSettingOn() {
        PreferenceUtil.setIsBoostScreenLock(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The true condition just lets pending work run once. The null that follows means no app
        // was stopped.
        Flow.waitUntil(() -> true);
        assertNull(shadowOf(am).getBackgroundPackage());

        PreferenceUtil.setIsBoostScreenLock(app, true);
        PreferenceUtil.setIsShowResultBoost(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Flow.waitUntil(() -> shadowOf(am).getBackgroundPackage() != null);
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());

        // Back on: the result of that boost is shown.
        Flow.waitUntil(() -> true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Flow.waitUntil(() -> !((ShadowWindowManagerImpl) shadowOf(app.getSystemService(android.view.WindowManager.class))).getViews().isEmpty());
        android.view.View result = ((ShadowWindowManagerImpl) shadowOf(app.getSystemService(android.view.WindowManager.class))).getViews().get(0);
        assertTrue(result instanceof BoostResultView);
        // It is the finished boost, with the app it stopped.
        assertTrue(AnimateManager.getInstance(app).isCleanEnd());
        // "1个应用" is the single installed app, the game.
        assertTrue(Screens.allTexts(result).contains("已释放1个应用"));

        // Shown once: closed, it does not come back on the next screen-on, nor after a boost the user started.
        AnimateManager.closeBoostResultView(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        PreferenceUtil.setIsBoostScreenLock(app, false);
        BoostManager.getInstance(app).stopApp(new ArrayList<>(Arrays.asList("com.example.game")), false);
        Flow.settle();
        Flow.waitUntil(() -> true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Flow.waitUntil(() -> true);
        // No window is left: the closed result did not return after either screen-on.
        assertTrue(((ShadowWindowManagerImpl) shadowOf(app.getSystemService(android.view.WindowManager.class))).getViews().isEmpty());
    }
}
