package com.lorvaria.wifi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.Screens;
import com.lorvaria.wifi.floatball.FloatBallGuideDialog;
import com.lorvaria.wifi.floatball.FloatBallManager;
import com.lorvaria.wifi.floatball.FloatBallSettingActivity;
import com.lorvaria.wifi.floatball.FloatWindowView;
import com.lorvaria.wifi.main.cybersecurity.SafetyInspectionActivity;
import com.lorvaria.wifi.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    @After
    public void tearDown() {
        Flow.settle();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Frames advance only when the clock is advanced.
        ShadowChoreographer.setPaused(true);
        Flow.freshApp();
        // 60 is the starting memory use, so the ball shows "60%".
        setMemoryUse(60);
    }

    /**
     * With a total of 1000, availMem is 1000 − percent × 10; for example 60 gives 400 available,
     * which is 60% in use.
     */
    private void setMemoryUse(int percent) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 1000;
        memory.availMem = 1000 - percent * 10;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) shadowOf(app.getSystemService(WindowManager.class))).getViews();
    }

    /**
     * Returns the first window view of the given class, or null when there is none.
     */
    private <T> T window(Class<T> cls) {
        for (View view : windows()) {
            if (cls.isInstance(view)) return cls.cast(view);
        }
        return null;
    }

    @Test
    public void guideAsksForTheOverlayThenTheBallOpensThePanelAndItsEntries() throws Exception {
        ActivityController<FloatBallSettingActivity> settings = Robolectric.buildActivity(FloatBallSettingActivity.class).setup();
        CheckBox checkBox = settings.get().findViewById(R.id.cb_float_ball);
        checkBox.performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof FloatBallGuideDialog && guide.isShowing());

        // No overlay permission yet: the guide sends the user to grant it.
        guide.findViewById(R.id.tv_tip).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Flow.nextIntent().getAction());
        // With no TextView window present, the ball is not shown.
        assertTrue(window(TextView.class) == null);

        // Back from the settings with the permission: the ball is shown with the memory use.
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming stands in for coming back from the system settings, which is when
        // the new permission is picked up.
        settings.pause().resume();
        assertFalse(guide.isShowing());
        assertTrue(checkBox.isChecked());
        assertTrue(PreferenceUtil.isOpenFloatBall(app));
        TextView ball = window(TextView.class);
        assertEquals("60%", ball.getText().toString());
        // Memory use rose: Home's resume refreshes the shown ball.
        setMemoryUse(85);
        // The same TextView now shows 85%, so this call updates the existing ball rather than
        // adding another.
        FloatBallManager.getInstance().createFloatBall();
        assertEquals("85%", ball.getText().toString());

        // A tap opens the panel, whose boost ends by lowering the figure on the ball and its dial.
        ball.performClick();
        FloatWindowView panel = window(FloatWindowView.class);
        // The boost finishes asynchronously, so the test waits for the figure to change from 85%.
        Flow.waitUntil(() -> !"85%".equals(ball.getText().toString()));
        Field dial = FloatWindowView.class.getDeclaredField("mProgress");
        dial.setAccessible(true);
        // The dial's private float, cut to an int, must equal the figure on the ball.
        assertEquals(ball.getText().toString(), (int) dial.getFloat(panel) + "%");

        panel.findViewById(R.id.lny_junk_clean).performClick();
        // Only the simple class name is compared.
        assertEquals("JunkCleanActivity", Flow.nextActivity().replaceAll(".*\\.", ""));
        // Opening an entry also closes the panel.
        assertTrue(window(FloatWindowView.class) == null);

        ball.performClick();
        panel.findViewById(R.id.lny_photo_clean).performClick();
        assertEquals("PowerBoostShortcutActivity", Flow.nextActivity().replaceAll(".*\\.", ""));

        // The virus entry opens the security check page.
        ball.performClick();
        panel.findViewById(R.id.lny_app_manager).performClick();
        Intent security = Flow.nextIntent();
        assertEquals(SafetyInspectionActivity.class.getName(), security.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(SafetyInspectionActivity.class, security).setup().get();
        assertTrue(Screens.allTexts(page.getWindow().getDecorView()).contains("安全检测"));
        ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // A non-null tint list keeps the icon from taking the page's own colour.
        assertNotNull("the icon must not take the page's own colour", ((ImageView) layout.getChildAt(0)).getImageTintList());
    }
}
