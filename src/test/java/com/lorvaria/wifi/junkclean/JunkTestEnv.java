package com.lorvaria.wifi.junkclean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lorvaria.wifi.database.CleanerDao;
import com.lorvaria.wifi.global.IGlobalPathConsts;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.function.BooleanSupplier;

/** Test helper: a fresh SD card and fresh singletons for each test, junk files, a bounded wait. */
public final class JunkTestEnv {
    /**
     * Class name and static field of each singleton; a renamed field makes reset throw
     * NoSuchFieldException.
     */
    private static final String[][] SINGLETONS = {
            {"com.lorvaria.wifi.junkclean.business.JunkCleanBusiness", "sInstance"},
            {"com.lorvaria.wifi.boost.BoostManager", "sSelf"},
            {"com.lorvaria.wifi.appmanager.APKManager", "sSelf"},
            {"com.lorvaria.wifi.appmanager.AppManager", "sSelf"},
            {"com.lorvaria.wifi.autocheck.AutoCheckController", "mInstance"},
            {"com.lorvaria.wifi.wechat.WechatScanManager", "sInstance"},
            {"com.lorvaria.wifi.database.CleanerDao", "sHelper"},
            {"com.lorvaria.wifi.net.BaseNetModel", "sRequestQueue"},
    };

    private JunkTestEnv() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Empties the SD card (its path is fixed once per class loader) and forgets the singletons. */
    public static File reset() throws Exception {
        for (String[] s : SINGLETONS) {
            java.lang.reflect.Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            // A database helper is closed before its reference is dropped, so its open database
            // does not outlive the test.
            if (f.get(null) instanceof android.database.sqlite.SQLiteOpenHelper) {
                ((android.database.sqlite.SQLiteOpenHelper) f.get(null)).close();
            }
            f.set(null, null);
        }
        File sd = new File(IGlobalPathConsts.PATH_SDCARD);
        // Deleted recursively and made again empty, so files of an earlier test never count as
        // junk.
        delete(sd);
        sd.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(sd.toPath());
        // frames only when the clock is moved on, so endless animations do not keep idle() busy
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        return sd;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        // listFiles gives null for a plain file or a missing folder; then only the file itself is
        // deleted.
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /** A file of the given size under the SD card (sparse, so big files cost nothing). */
    public static File file(String relative, long size) throws IOException {
        File f = new File(IGlobalPathConsts.PATH_SDCARD, relative);
        f.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // setLength makes the file exactly this size, growing or cutting an existing one.
            raf.setLength(size);
        }
        return f;
    }

    /** A file of the given content under the SD card. */
    public static File file(String relative, String content) throws IOException {
        // Created empty first for its folders; the content then replaces it.
        File f = file(relative, 0);
        java.nio.file.Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    public static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Used as the app name in the scan list, e.g. "Reader".
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Rows of a junk-path table as the server sync leaves them: columns, then values row by row. */
    public static void table(String table, String[] columns, String... values) {
        java.util.List<ContentValues> rows = new java.util.ArrayList<>();
        // values must be a whole number of rows; otherwise values[i + j] throws. JUNK with 8
        // values gives 2 rows.
        for (int i = 0; i < values.length; i += columns.length) {
            ContentValues row = new ContentValues();
            for (int j = 0; j < columns.length; j++) row.put(columns[j], values[i + j]);
            rows.add(row);
        }
        new CleanerDao(app()).deletePreInfoForInsert(table, rows);
    }

    public static final String[] JUNK = {"packagename", "appname", "junktype", "content"};
    public static final String[] BASE = {"packagename", "appname", "basepath"};

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // clock is when the looper was last moved on.
        long start = System.currentTimeMillis(), end = start + timeoutMs, clock = start;
        while (true) {
            // the looper's clock follows the real one, at most 100 ms a step (animations cost time)
            long now = System.currentTimeMillis();
            // The first step idles 0 ms and runs only due work; a slow step still moves the looper
            // by 100 ms at most.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(100, now - clock)));
            clock = now;
            // Checked before the time check, so a condition met on the last step still passes.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Runs the main looper (posted and delayed work) for the given time. */
    public static void runFor(long ms) throws InterruptedException {
        try {
            // Never true, so this runs until the time is up and the timeout error is swallowed.
            waitUntil(() -> false, ms);
        } catch (AssertionError expected) {
            // the time is up
        }
    }
}
