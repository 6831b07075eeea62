package com.lorvaria.wifi.boost;

import static com.lorvaria.wifi.boost.BoostKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.setting.activity.DesktopShortcutActivity;
import com.lorvaria.wifi.shortcut.PhoneBoostShortcutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneBoostShortcutTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void desktopIconBoostsShowsTheFreedMemoryAndCloses() {
        install("com.game.alpha", "Alpha", false);
        DesktopShortcutActivity page = Robolectric.buildActivity(DesktopShortcutActivity.class).setup().get();
        page.findViewById(R.id.phone_boost).performClick();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The settings page's install broadcast is the last one sent; its EXTRA_SHORTCUT_INTENT is
        // what the desktop icon launches.
        Intent icon = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(PhoneBoostShortcutActivity.class.getName(), icon.getComponent().getClassName());

        PhoneBoostShortcutActivity boost = Robolectric.buildActivity(PhoneBoostShortcutActivity.class, icon).setup().get();
        waitUntil(() -> shows(boost, "加速完成，已释放内存"));
        // Whole megabytes only: a decimal or another unit fails this pattern.
        assertTrue(texts(boost).toString(), texts(boost).stream().anyMatch(t -> t.matches("[0-9]+MB")));
        assertEquals("com.game.alpha", stopped());
        // The activity closes itself once the result is shown, without a tap.
        waitUntil(boost::isFinishing);
    }
}
