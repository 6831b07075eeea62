package com.lorvaria.wifi.junkclean;

import static com.lorvaria.wifi.junkclean.JunkTestEnv.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.lorvaria.server.CleanerServer;
import com.lorvaria.wifi.database.CleanerDao;
import com.lorvaria.wifi.junkclean.bean.JunkCleanInfo;
import com.lorvaria.wifi.junkclean.business.JunkCleanBusiness;
import com.lorvaria.wifi.main.CleanerJunkReceiver;
import com.lorvaria.wifi.main.CleanerMainService;
import com.lorvaria.wifi.net.BaseNetDataUtils;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The junk-path knowledge that the alarms fetch from the server into the scan's tables. */
@RunWith(RobolectricTestRunner.class)
public class JunkPathSyncTest {
    private CleanerServer server;

    @Before
    public void setUp() throws Exception {
        JunkTestEnv.reset();
        // Port 0 takes a free port; its address is stored before the service starts so requests go
        // there.
        server = CleanerServer.start(0);
        SharedPreferencesUtils.commitString(app(), BaseNetDataUtils.KEY_SERVER_BASE_URL, server.url());
        Robolectric.buildService(CleanerMainService.class).create();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String column(String table, String column) {
        // Only the first row is read; null while the table is empty, which the sync conditions
        // wait on.
        try (Cursor c = new CleanerDao(app()).queryInfo(table, null, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        }
    }

    /** Sends the alarm's broadcast until its result shows (each send is one request round). */
    private static void sync(String action, BooleanSupplier done) throws Exception {
        // Up to ten sends of 3 s each, about 30 s, before giving up.
        for (int i = 0; i < 10; i++) {
            app().sendBroadcast(new Intent(action));
            try {
                JunkTestEnv.waitUntil(done, 3000);
                return;
            } catch (AssertionError notYet) {
                // the earlier upload may not have reached the server yet
            }
        }
        throw new AssertionError(action + " gave nothing");
    }

    @Test
    public void theAlarmsFillTheTablesThatTheCacheScanReads() throws Exception {
        JunkTestEnv.install("com.demo.reader", "Reader");
        // Reader/cache is the path the server sends back; the books file lies outside it.
        File cache = JunkTestEnv.file("Reader/cache/page1.tmp", 6000);
        JunkTestEnv.file("Reader/books/b.epub", 1000);

        // The order matters: the junk table is filled only after the earlier uploads have reached
        // the server.
        sync(CleanerJunkReceiver.JUNK_INIT_INFO_ACTION, () -> true);
        sync(CleanerJunkReceiver.UPLOAD_JUNK_INFO_ACTION, () -> column("clean_app_basepath", "packagename") != null);
        assertEquals("com.demo.reader", column("clean_app_basepath", "packagename"));
        assertEquals("[\"Reader\"]", column("clean_app_basepath", "basepath"));
        sync(CleanerJunkReceiver.UPLOAD_APP_FOLDER_INFO_ACTION, () -> true);
        sync(CleanerJunkReceiver.GAIN_APP_JUNK_INFO_ACTION, () -> column("clean_app_junk", "content") != null);
        assertEquals("Reader/cache", new JSONArray(column("clean_app_junk", "content"))
                .getJSONObject(0).getJSONArray("paths").getString(0));

        JunkCleanBusiness business = JunkCleanBusiness.getInstance(app());
        business.startScanFileTask(new android.os.Handler(), Collections.singletonList(IJunkType.CACHE));
        JunkTestEnv.waitUntil(() -> business.getScanResult().containsKey(IJunkType.CACHE), 10000);
        JunkCleanInfo reader = business.getScanResult().get(IJunkType.CACHE).getItemList().get(0);
        assertEquals("com.demo.reader", reader.getPackageName());
        // Only the cache folder is counted, 6000 bytes, not the books file.
        assertEquals(cache.length(), reader.getFileSize());
    }
}
