package com.lorvaria.wifi.boost;

import static com.lorvaria.wifi.boost.BoostKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvaria.wifi.main.HomeActivity;
import com.lorvaria.wifi.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneBoostTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void homeBoostCardScansStopsTheAppsAndShowsTheResultPage() {
        install("com.game.alpha", "Alpha", false);
        Intent intent = tapCard(home(), 1);
        assertEquals(BoostActivity.class.getName(), intent.getComponent().getClassName());

        BoostActivity boost = Robolectric.buildActivity(BoostActivity.class, intent).setup().get();
        waitUntil(() -> shows(boost, "扫描中 Alpha"));
        waitUntil(() -> shows(boost, "加速完成"));   // the result page (BoostResultFlowAdFragment)
        // The freed amount may be in B, KB, MB or GB, with or without decimals.
        assertTrue(texts(boost).toString(), texts(boost).stream().anyMatch(t -> t.matches("已为您释放内存[0-9.]+[KMG]?B")));
        assertEquals("com.game.alpha", stopped());
        assertTrue(BoostManager.getInstance(app()).shouldEnterFullyBoosted());
    }

    @Test
    public void recentlyBoostedHomeCardShowsTheResultOverlayUntilTheWindowPasses() {
        BoostManager.getInstance(app()).setLastBoostTime();
        HomeActivity home = home();
        // Inside the window the card opens no activity; it shows the result overlay instead.
        assertNull(tapCard(home, 1));
        assertNotNull(overlay());
        assertTrue(com.lorvaria.wifi.Screens.allTexts(overlay()).contains("返回"));
        assertFalse(com.lorvaria.wifi.Screens.allTexts(overlay()).contains("垃圾清理"));

        // 181,000 ms back, one second past three minutes, so the next tap opens the boost screen
        // again.
        PreferenceUtil.setBoostPreCleanTime(System.currentTimeMillis() - 3 * 60 * 1000 - 1000);
        assertEquals(BoostActivity.class.getName(), tapCard(home, 1).getComponent().getClassName());
    }
}
