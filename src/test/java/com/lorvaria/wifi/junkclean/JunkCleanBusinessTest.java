package com.lorvaria.wifi.junkclean;

import static com.lorvaria.wifi.junkclean.JunkTestEnv.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvaria.wifi.junkclean.bean.JunkCleanInfo;
import com.lorvaria.wifi.junkclean.business.JunkCleanBusiness;
import com.lorvaria.wifi.junkclean.business.JunkCleanModel;
import com.lorvaria.wifi.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The scan and clean rules of JunkCleanBusiness. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanBusinessTest {
    private final List<Integer> messages = new ArrayList<>();
    /**
     * Records message codes on the main looper; they arrive only while waitUntil runs that looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    };
    private JunkCleanBusiness business;
    private File sd, cache, leftover, kept, apk, big, small;

    @Before
    public void setUp() throws Exception {
        sd = JunkTestEnv.reset();
        PreferenceUtil.setIsFirstEnterMainActivity(app(), false);
        JunkTestEnv.install("com.demo.reader", "Reader");
        cache = JunkTestEnv.file("DemoReader/cache/a.tmp", 4096);
        leftover = JunkTestEnv.file("GoneGame/save/data.bin", 8192);
        // Outside the listed cache path, so the clean must keep it.
        kept = JunkTestEnv.file("DemoReader/books/b.epub", 1024);
        apk = JunkTestEnv.file("Download/old.apk", 2048);
        big = JunkTestEnv.file("Movies/big.mp4", 101L * 1024 * 1024);
        // 99 MB is under the 100 MB line, so this is no big file.
        small = JunkTestEnv.file("Movies/small.mp4", 99L * 1024 * 1024);
        // GoneGame has a junk row too, but it is not installed, so it shows only among leftovers.
        JunkTestEnv.table("clean_app_junk", JunkTestEnv.JUNK,
                "com.demo.reader", "Reader", "100", "[{\"description\":\"缓存\",\"paths\":[\"DemoReader/cache\"]}]",
                "com.gone.game", "GoneGame", "100", "[{\"description\":\"缓存\",\"paths\":[\"GoneGame/save\"]}]");
        // "../escape" resolves outside the SD card and is dropped; Reader is installed, so its
        // base folder is no leftover.
        JunkTestEnv.table("clean_app_basepath", JunkTestEnv.BASE,
                "com.gone.game", "GoneGame", "[\"GoneGame\", \"../escape\"]",
                "com.demo.reader", "Reader", "[\"DemoReader\"]");
        business = JunkCleanBusiness.getInstance(app());
        business.startScanFileTask(handler, Arrays.asList(IJunkType.CACHE, IJunkType.RESIDUAL_FILE,
                IJunkType.APK_FILE, IJunkType.BIG_FILE));
        // All four categories present and the last 10002 after the last 10001; lastIndexOf gives
        // -1 when a code never came.
        JunkTestEnv.waitUntil(() -> business.getScanResult().size() == 4
                && messages.lastIndexOf(10001) < messages.lastIndexOf(10002), 20000);
    }

    private List<JunkCleanInfo> items(IJunkType type) {
        return business.getScanResult().get(type).getItemList();
    }

    @Test
    public void eachCategoryFindsItsJunkAndTicksAllButBigFiles() {
        // per-app cache folders of installed apps, from the clean_app_junk table
        JunkCleanInfo reader = items(IJunkType.CACHE).get(0);
        assertEquals(1, items(IJunkType.CACHE).size());
        assertEquals("com.demo.reader", reader.getPackageName());
        assertEquals(4096, reader.getFileSize());
        assertTrue(reader.isChoosed());
        // leftovers: base folders of apps no longer installed; paths leaving the SD card are dropped
        assertEquals(1, items(IJunkType.RESIDUAL_FILE).size());
        JunkCleanInfo gone = items(IJunkType.RESIDUAL_FILE).get(0);
        assertEquals(new File(sd, "GoneGame").getPath(), gone.getPath());
        assertEquals(8192, gone.getFileSize());
        assertTrue(gone.isChoosed());
        // .apk files anywhere on the card
        assertEquals(apk.getPath(), items(IJunkType.APK_FILE).get(0).getPath());
        assertTrue(items(IJunkType.APK_FILE).get(0).isChoosed());
        // files of 100 MB and more, never ticked by default
        assertEquals(1, items(IJunkType.BIG_FILE).size());
        assertEquals(big.getPath(), items(IJunkType.BIG_FILE).get(0).getPath());
        assertFalse(items(IJunkType.BIG_FILE).get(0).isChoosed());
        // The total counts every item, ticked or not: 14336 + 105906176 = 105920512 bytes.
        assertEquals(4096 + 8192 + 2048 + big.length(), business.getAllJunkSize());
    }

    @Test
    public void cleaningDeletesTheTickedItemsOnly() throws Exception {
        // Unticked so the clean must leave old.apk in place.
        items(IJunkType.APK_FILE).get(0).setIsChoosed(false);
        business.cleanJunkFileTask();
        JunkTestEnv.waitUntil(() -> messages.contains(10003), 10000);
        assertFalse(cache.exists());
        assertFalse(leftover.exists());
        assertTrue(kept.exists());
        assertTrue(apk.exists());
        assertTrue(big.exists());
        assertTrue(small.exists());
    }

    @Test
    public void aCleanCountsAsRecentForFiveMinutes() {
        assertTrue(business.getRecentCleanResult().isEmpty());
        business.saveLastCleanData(12345);
        assertEquals(Long.valueOf(12345), business.getRecentCleanResult().get("fileSize"));
        // 299 s is inside the 300 s window, 301 s just past it.
        JunkCleanModel.saveLastCleanTime(System.currentTimeMillis() - 299_000);
        assertFalse(business.getRecentCleanResult().isEmpty());
        JunkCleanModel.saveLastCleanTime(System.currentTimeMillis() - 301_000);
        assertTrue(business.getRecentCleanResult().isEmpty());
    }
}
