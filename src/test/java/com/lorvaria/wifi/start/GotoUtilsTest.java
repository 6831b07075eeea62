package com.lorvaria.wifi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import org.robolectric.shadows.ShadowDialog;
import android.content.Context;
import android.content.Intent;

import com.lorvaria.wifi.Screens;
import com.lorvaria.wifi.global.IPageConsts;
import com.lorvaria.wifi.main.ProtocolActivity;
import com.lorvaria.wifi.utils.GotoUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class GotoUtilsTest {
    @After
    public void tearDown() {
        Flow.settle();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the goto call from a non-activity context and checks that a declared screen of the app answers it. */
    private Intent go(Consumer<Context> gotoCall, String screen) {
        // The application is not an activity, so each start must carry FLAG_ACTIVITY_NEW_TASK,
        // checked below.
        gotoCall.accept(app);
        // One round of the main looper, for starts that are posted rather than made at once.
        Flow.waitUntil(() -> true);
        Intent intent = Flow.nextIntent();
        assertNotNull(screen + ": nothing started", intent);
        assertTrue(screen, (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Resolving through the package manager fails for a screen the manifest does not declare;
        // only the simple name is compared.
        assertEquals(screen, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name.replaceAll(".*\\.", ""));
        return intent;
    }

    /** The same, then the screen is started and shows its texts. */
    private Activity show(Consumer<Context> gotoCall, String screen) throws Exception {
        Intent intent = go(gotoCall, screen);
        // Needs an explicit intent; an implicit one has no component to build from.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // A transparent page shows its dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Otherwise the activity's own window is searched for text.
        View shown = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        assertFalse(screen, Screens.allTexts(shown).isEmpty());
        return activity;
    }

    @Test
    public void eachGotoOpensARealScreen() throws Exception {
        go(c -> GotoUtils.gotoJunkClean(c, "垃圾清理"), "JunkCleanActivity");
        go(GotoUtils::gotoAppManager, "AppManageActivity");
        go(GotoUtils::gotoGamesBoostActivity, "GamesBoostActivity");
        go(GotoUtils::gotoCPUCooler, "CPUCoolerActivity");
        go(GotoUtils::gotoDuplicatePhotos, "DuplicatePhotoActivity");
        go(GotoUtils::gotoNotificationManager, "NotificationGuideActivity");
        go(GotoUtils::gotoPowerSaving, "PowerBoostShortcutActivity");
        go(c -> GotoUtils.gotoPage(c, IPageConsts.PAGE_BOOST), "BoostActivity");
        show(GotoUtils::gotoVirusClean, "SafetyInspectionActivity");
        show(GotoUtils::gotoFloatBallSetting, "FloatBallSettingActivity");
        show(c -> GotoUtils.gotoOpenPermission(c, IPageConsts.PAGE_PHOTO), "PermissionActivity");
        Activity protocol = show(GotoUtils::gotoUserProtocol, "ProtocolActivity");
        // The protocol page is shown with the user-protocol title.
        assertTrue(Screens.allTexts(protocol.getWindow().getDecorView()).contains("用户协议"));
        // The privacy policy uses the same activity, told apart only by EXTRA_TYPE; -1 means the
        // extra is missing.
        assertEquals(ProtocolActivity.TYPE_PRIVACY_POLICY,
                go(GotoUtils::gotoPrivatePolicy, "ProtocolActivity").getIntExtra(ProtocolActivity.EXTRA_TYPE, -1));
    }
}
