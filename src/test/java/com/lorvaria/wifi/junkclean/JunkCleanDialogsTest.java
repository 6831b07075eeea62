package com.lorvaria.wifi.junkclean;

import static com.lorvaria.wifi.junkclean.JunkTestEnv.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.junkclean.bean.JunkCleanInfo;
import com.lorvaria.wifi.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The dialogs of one junk item in the scan list. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanDialogsTest {
    /**
     * Group indexes in the adapter's order: 1 leftovers, 3 running memory, 4 big files.
     */
    private static final int RESIDUAL = 1, MEMORY = 3, BIG = 4;
    private File leftover, big;
    private JunkCleanActivity a;

    @Before
    public void setUp() throws Exception {
        JunkTestEnv.reset();
        PreferenceUtil.setIsFirstEnterMainActivity(app(), false);
        JunkTestEnv.install("com.demo.reader", "Reader");
        leftover = JunkTestEnv.file("GoneGame/save/data.bin", 8192);
        big = JunkTestEnv.file("Movies/big.mp4", 101L * 1024 * 1024);
        JunkTestEnv.table("clean_app_basepath", JunkTestEnv.BASE, "com.gone.game", "GoneGame", "[\"GoneGame\"]");
        a = Robolectric.buildActivity(JunkCleanActivity.class, new Intent(app(), JunkCleanActivity.class)).setup().get();
        // Waits only for the groups the tests tap, rather than for the whole scan to finish.
        JunkTestEnv.waitUntil(() -> a.mAdapter.getChildrenCount(BIG) > 0 && a.mAdapter.getChildrenCount(MEMORY) > 0
                && a.mAdapter.getChildrenCount(RESIDUAL) > 0, 20000);
    }

    /** Taps the item row and returns the dialog it opens. */
    private Dialog tap(int group) {
        // A fresh row is built for the first child; clicking it opens that item's dialog.
        a.mAdapter.getChildView(group, 0, false, null, null).findViewById(R.id.junk_clean_item).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cleanOneItemAndConfirmABigFile() throws Exception {
        Dialog residual = tap(RESIDUAL);
        assertTrue(((TextView) residual.findViewById(R.id.content_desc)).getText().toString().startsWith("GoneGame已卸载"));
        // On a leftover the button deletes at once, removes the row and closes the dialog.
        residual.findViewById(R.id.button_uninstall).performClick();
        assertFalse(leftover.exists());
        assertEquals(0, a.mAdapter.getChildrenCount(RESIDUAL));
        assertFalse(residual.isShowing());

        Dialog first = tap(BIG);
        // On a big file the first click only opens a second confirmation; the file goes only after
        // that one.
        first.findViewById(R.id.button_uninstall).performClick();
        assertTrue(big.exists());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotSame(first, confirm);
        assertEquals(app().getString(R.string.junk_clean_dialog_big_file_secondary_config_desc),
                ((TextView) confirm.findViewById(R.id.content_desc)).getText().toString());
        confirm.findViewById(R.id.button_uninstall).performClick();
        assertFalse(big.exists());
        assertEquals(0, a.mAdapter.getChildrenCount(BIG));
    }

    @Test
    public void aRunningAppCanBeOpenedInSettingsOrIgnored() throws Exception {
        // Read before tapping, since ignoring the app removes its row.
        JunkCleanInfo app = (JunkCleanInfo) a.mAdapter.getChild(MEMORY, 0);
        int count = a.mAdapter.getChildrenCount(MEMORY);
        tap(MEMORY).findViewById(R.id.content_detail).performClick();
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        tap(MEMORY).findViewById(R.id.content_ignore).performClick();
        assertEquals(count - 1, a.mAdapter.getChildrenCount(MEMORY));
        assertEquals(app().getString(R.string.junk_clean_dialog_add_success_toast), ShadowToast.getTextOfLatestToast());
        // The white list is written off the main thread, so it is polled.
        JunkTestEnv.waitUntil(() -> {
            for (AppInfoBean bean : AppManager.getInstance(app()).loadInstallAppInThread(false, false, false, false)) {
                if (bean.getPackageName().equals(app.getPackageName())) return bean.isInWhiteList();
            }
            return false;
        }, 5000);
    }
}
