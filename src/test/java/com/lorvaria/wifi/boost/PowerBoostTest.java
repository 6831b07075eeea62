package com.lorvaria.wifi.boost;

import static com.lorvaria.wifi.boost.BoostKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.Screens;
import com.lorvaria.wifi.accessibility.CleanerAccessibilityService;
import com.lorvaria.wifi.setting.activity.DesktopShortcutActivity;
import com.lorvaria.wifi.shortcut.PowerBoostShortcutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Power boost from its desktop shortcut: the accessibility path, else the turn-on dialog. */
@RunWith(RobolectricTestRunner.class)
public class PowerBoostTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** The launcher's shortcut intent that the desktop-shortcut settings page asks for. */
    private static Intent powerShortcut() {
        DesktopShortcutActivity page = Robolectric.buildActivity(DesktopShortcutActivity.class).setup().get();
        page.findViewById(R.id.power_boost).performClick();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent install = sent.get(sent.size() - 1);
        // The launcher's install broadcast; its extra is the intent the icon starts.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        return install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    /** A window of the system's app-details page holding one button with this text. */
    private static AccessibilityNodeInfo page(String text, AccessibilityNodeInfo button) {
        // Only the two lookups are stubbed, and any text but the given one finds nothing, so a
        // step that looks for the wrong label clicks nothing.
        return new AccessibilityNodeInfo() {
            @Override
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String query) {
                return query.equals(text) ? List.of(button) : List.of();
            }

            @Override
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String id) {
                return List.of();
            }
        };
    }

    private static AccessibilityNodeInfo button() {
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        // Clickable and enabled, like a real button.
        button.setClickable(true);
        button.setEnabled(true);
        return button;
    }

    @Test
    public void withAccessibilityOnEachAppIsForceStoppedInItsSettingsPage() {
        install("com.game.alpha", "Alpha", false);
        // Both settings are needed: the on flag, and the service listed as package/class, the form
        // the platform keeps enabled services in.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app().getPackageName() + "/" + CleanerAccessibilityService.class.getName());
        PowerBoostShortcutActivity power = Robolectric.buildActivity(PowerBoostShortcutActivity.class, powerShortcut()).setup().get();

        // The details page is opened asynchronously, so the test waits for the start to be queued.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", "com.game.alpha", null), settings.getData());

        CleanerAccessibilityService service = Robolectric.setupService(CleanerAccessibilityService.class);
        AccessibilityNodeInfo forceStop = button();
        AccessibilityNodeInfo ok = button();
        shadowOf(service).setRootInActiveWindow(page("强行停止", forceStop));
        // A window-state change on the details page leads to the force-stop click.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        // The page changes before the confirm dialog is up: its force-stop button is no confirm button.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        shadowOf(service).setRootInActiveWindow(page("确定", ok));
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        // Exactly one click each: the repeated event does not press force-stop again, and the
        // confirm button is pressed once.
        assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(forceStop).getPerformedActions());
        assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(ok).getPerformedActions());
        // One back press afterwards leaves the details page.
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());

        idle(200);
        assertTrue(power.isFinishing());
        // One app is installed, so one app is reported freed.
        assertTrue(Screens.allTexts(overlay()).contains("已释放1个应用"));
        assertTrue(BoostManager.getInstance(app()).shouldEnterFullyBoosted());
    }

    @Test
    public void withAccessibilityOffTheTurnOnDialogLeadsToTheSettings() {
        PowerBoostShortcutActivity power = Robolectric.buildActivity(PowerBoostShortcutActivity.class, powerShortcut()).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // None of the accessibility settings of the other test are made here, so the service is
        // off and the dialog shows on start.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.enable_now).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        assertTrue(power.isFinishing());
    }
}
