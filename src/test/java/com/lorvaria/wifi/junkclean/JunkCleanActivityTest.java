package com.lorvaria.wifi.junkclean;

import static com.lorvaria.wifi.junkclean.JunkTestEnv.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.junkclean.bean.JunkCleanInfo;
import com.lorvaria.wifi.junkclean.business.JunkCleanBusiness;
import com.lorvaria.wifi.junkclean.business.JunkCleanModel;
import com.lorvaria.wifi.utils.GotoUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Junk scan and clean, the recent-clean short cut and the one-key clean, from the route. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanActivityTest {
    private File cache, leftover, apk, big;

    @Before
    public void setUp() throws Exception {
        // Reset first: singletons left from an earlier test would carry its scan result and its
        // database helper into this one.
        JunkTestEnv.reset();
        PreferenceUtil.setIsFirstEnterMainActivity(app(), false);
        JunkTestEnv.install("com.demo.reader", "Reader");
        // The three ticked files add up to 4096 + 8192 + 2048 = 14336 bytes.
        cache = JunkTestEnv.file("DemoReader/cache/a.tmp", 4096);
        leftover = JunkTestEnv.file("GoneGame/save/data.bin", 8192);
        apk = JunkTestEnv.file("Download/old.apk", 2048);
        // At 101 MB this file is over the 100 MB big-file line, so it is found but left unticked.
        big = JunkTestEnv.file("Movies/big.mp4", 101L * 1024 * 1024);
        // Paths in the content are relative to the SD card, and com.demo.reader is installed, so
        // its cache folder counts as cache junk.
        JunkTestEnv.table("clean_app_junk", JunkTestEnv.JUNK,
                "com.demo.reader", "Reader", "100", "[{\"description\":\"缓存\",\"paths\":[\"DemoReader/cache\"]}]");
        // com.gone.game is not installed, so its base folder GoneGame is reported as a leftover.
        JunkTestEnv.table("clean_app_basepath", JunkTestEnv.BASE, "com.gone.game", "GoneGame", "[\"GoneGame\"]");
    }

    private JunkCleanActivity open(Intent intent) {
        return Robolectric.buildActivity(JunkCleanActivity.class, intent).setup().get();
    }

    private static String text(JunkCleanActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * With no groups yet this returns true, which is why the scan test also waits for rows in
     * group 2.
     */
    private static boolean scanned(JunkCleanActivity a) {
        for (int i = 0; i < a.mAdapter.getGroupCount(); i++) {
            if (!((JunkCleanInfo) a.mAdapter.getGroup(i)).isScanFinish()) return false;
        }
        return true;
    }

    @Test
    public void scanListsTheJunkAndCleanDeletesTheTickedFiles() throws Exception {
        GotoUtils.gotoJunkClean(app(), "垃圾清理");
        // The activity is built from the intent the route started, so the route's extras are what
        // it reads.
        JunkCleanActivity a = open(shadowOf(app()).getNextStartedActivity());
        JunkTestEnv.waitUntil(() -> scanned(a) && a.mAdapter.getChildrenCount(2) > 0, 20000);
        String[] groups = {"缓存垃圾", "卸载残留", "安装包", "运行内存", "大文件"};
        for (int i = 0; i < groups.length; i++) {
            assertEquals(groups[i], ((JunkCleanInfo) a.mAdapter.getGroup(i)).getName());
        }
        assertEquals("Reader", ((JunkCleanInfo) a.mAdapter.getChild(0, 0)).getName());
        assertEquals("GoneGame", ((JunkCleanInfo) a.mAdapter.getChild(1, 0)).getName());
        // Group 4 is big files; being unticked, big.mp4 must survive the clean.
        assertFalse(((JunkCleanInfo) a.mAdapter.getChild(4, 0)).isChoosed());

        a.findViewById(R.id.btn_junk_clean).performClick();
        JunkTestEnv.waitUntil(() -> a.findViewById(R.id.crv_view).getVisibility() == View.VISIBLE, 20000);
        assertFalse(cache.exists());
        assertFalse(leftover.exists());
        assertFalse(apk.exists());
        assertTrue(big.exists());
        long cleaned = JunkCleanModel.getLastCleanFileSize();
        // At least 14336 bytes; other ticked groups, such as running memory, may add to the total.
        assertTrue(cleaned >= 4096 + 8192 + 2048);
        // The result view shows number and unit in two views, formatted like this with one
        // decimal.
        String[] size = com.lorvaria.wifi.utils.FileUtil.computeFileSizeAndUnit(cleaned, 1);
        assertEquals(size[0], text(a, R.id.tv_clean_number));
        assertEquals(size[1], text(a, R.id.tv_clean_unit));
    }

    @Test
    public void aCleanWithinFiveMinutesIsShownAgainWithoutAScan() throws Exception {
        // 65 s ago is inside the five-minute window and reads as 1 minute and some seconds.
        JunkCleanModel.saveLastCleanTime(System.currentTimeMillis() - 65_000);
        // 3 * 1024 * 1024 = 3145728 bytes, shown as 3.0MB.
        JunkCleanModel.saveLastCleanFileSize(3L * 1024 * 1024);
        JunkCleanActivity a = open(new Intent(app(), JunkCleanActivity.class));
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_junk_cleaning).getVisibility());
        JunkTestEnv.waitUntil(() -> a.findViewById(R.id.crv_view).getVisibility() == View.VISIBLE, 20000);
        assertTrue(text(a, R.id.tv_result_memory_complete).matches("1分\\d+秒前已为您释放内存3.0MB"));
        assertTrue(text(a, R.id.tv_clean_recent).endsWith("已为您清理了3.0MB"));
        // The recent result is shown without a scan, so nothing was scanned and the cache file is
        // still there.
        assertTrue(JunkCleanBusiness.getInstance(app()).getScanResult().isEmpty());
        assertTrue(cache.exists());
    }

    @Test
    public void oneKeyCleanCleansTheTickedJunkAndGoesBackToTheDesktop() throws Exception {
        // With these extras the screen scans and cleans without a tap, and closing it leaves for
        // the home screen.
        Intent intent = new Intent(app(), JunkCleanActivity.class)
                .putExtra("autoHandle", true).putExtra("operationAfterCompletion", 1);
        JunkCleanActivity a = open(intent);
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_junk_cleaning).getVisibility());
        JunkTestEnv.waitUntil(() -> a.findViewById(R.id.crv_view).getVisibility() == View.VISIBLE, 30000);
        assertFalse(cache.exists());
        assertFalse(leftover.exists());
        assertTrue(big.exists());
        // Cleared so the intent checked next is the one the close button starts.
        shadowOf(app()).clearNextStartedActivities();
        a.findViewById(R.id.crv_view).findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void theTestScreenRunsTheScanAnimation() throws Exception {
        JunkCleanTestActivity t = Robolectric.buildActivity(JunkCleanTestActivity.class).setup().get();
        View scan = t.findViewById(R.id.junk_clean);
        TextView path = scan.findViewById(R.id.tv_storage_path);
        JunkTestEnv.waitUntil(() -> path.getText().toString().startsWith("正在扫描：/storage/emulated/0/"), 5000);
        assertEquals(View.VISIBLE, scan.getVisibility());
    }
}
