package com.lorvaria.wifi.wechat;

import static com.lorvaria.wifi.junkclean.JunkTestEnv.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.junkclean.JunkTestEnv;
import com.lorvaria.wifi.wechat.activity.CleanDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

/** The WeChat cleaner: its scan by category and the detail screen that deletes chosen files. */
@RunWith(RobolectricTestRunner.class)
public class WechatCleanTest {
    /**
     * MM is one account folder under MicroMsg, while WeiXin holds the files the user saved.
     */
    private static final String MM = "tencent/MicroMsg/0a1b2c/";
    private File recent, older, voice, saved, hidden, video;

    @Before
    public void setUp() throws Exception {
        JunkTestEnv.reset();
        recent = JunkTestEnv.file(MM + "image2/ab/recent.jpg", 300 * 1024);
        // older is 30 days old: outside the seven-day page but within half a year.
        older = JunkTestEnv.file(MM + "image2/cd/older.jpg", 200 * 1024);
        older.setLastModified(System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
        voice = JunkTestEnv.file(MM + "voice2/ef/msg.amr", 1024);
        // .nomedia is not a photo, so the photo count below stays 3 without it.
        hidden = JunkTestEnv.file(MM + "image2/.nomedia", 10);
        saved = JunkTestEnv.file("tencent/MicroMsg/WeiXin/saved.png", 2048);
        video = JunkTestEnv.file("tencent/MicroMsg/WeiXin/clip.mp4", 4096);
    }

    @Test
    public void theScanSortsWechatFilesByCategory() {
        Map<String, Long> photos = WechatScanManager.getInstance().getScanResultWithKey(WechatScanManager.KEY_PHOTO);
        // photos holds recent and older from image2, plus saved from WeiXin.
        assertEquals(3, photos.size());
        assertTrue(photos.containsKey(recent.getPath()) && photos.containsKey(older.getPath()) && photos.containsKey(saved.getPath()));
        assertEquals(Long.valueOf(300 * 1024), photos.get(recent.getPath()));
        assertTrue(WechatScanManager.getInstance().getScanResultWithKey(WechatScanManager.KEY_VOICE).containsKey(voice.getPath()));
        assertTrue(WechatScanManager.getInstance().getScanResultWithKey(WechatScanManager.KEY_VIDEO).containsKey(video.getPath()));
        assertTrue(WechatScanManager.getInstance().getScanResultWithKey(WechatScanManager.KEY_FILE).isEmpty());
    }

    @Test
    public void photosAreSplitByAgeAndTheChosenOnesDeleted() throws Exception {
        CleanDetailActivity a = Robolectric.buildActivity(CleanDetailActivity.class,
                new Intent(app(), CleanDetailActivity.class).putExtra(CleanDetailActivity.TYPE_KEY, CleanDetailActivity.TYPE_CLEAN_PHOTO))
                .setup().get();
        JunkTestEnv.waitUntil(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE, 10000);
        ViewPager pager = a.findViewById(R.id.viewpager);
        assertEquals("微信图片", ((TextView) a.findViewById(R.id.title)).getText().toString());
        // Seven-day page: recent 307200 + saved 2048 = 309248 bytes, about 0.29 M. older is 204800
        // bytes, about 0.20 M.
        assertEquals("最近七天(0.29M)", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("半年内(0.20M)", pager.getAdapter().getPageTitle(1).toString());
        JunkTestEnv.runFor(1000);   // the pager lays out its pages

        // Select all covers only the shown seven-day page: 300 KB + 2 KB = 302.0 KB, and older is
        // kept.
        a.findViewById(R.id.select_all).performClick();
        TextView delete = a.findViewById(R.id.delete);
        assertTrue(delete.isEnabled());
        assertEquals("删除302.0KB", delete.getText().toString());
        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        // Waits until the confirm dialog has been replaced by the result dialog.
        JunkTestEnv.waitUntil(() -> ShadowDialog.getLatestDialog() != confirm, 10000);
        assertFalse(recent.exists());
        assertFalse(saved.exists());
        assertTrue(older.exists());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("清理成功", ((TextView) done.findViewById(R.id.title)).getText().toString());
        done.findViewById(R.id.confirm).performClick();
        assertTrue(a.isFinishing());
    }
}
