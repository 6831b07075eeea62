package com.lorvaria.wifi.appmanager;

import static com.lorvaria.wifi.appmanager.AppEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvaria.wifi.appmanager.data.APKFileInfo;
import com.lorvaria.wifi.appmanager.data.APKFilesSizeComparator;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.appmanager.data.UninstallCachesizeComparator;
import com.lorvaria.wifi.appmanager.data.UninstallDateComparator;
import com.lorvaria.wifi.appmanager.data.UninstallFreqComparator;
import com.lorvaria.wifi.appmanager.view.UninstallFreqAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The rules under the App Manager: sort orders, the appinfo table, the APK scan. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerRulesTest {
    private final AppEnv env = new AppEnv();

    @After
    public void tearDown() {
        AppEnv.release();
    }

    /**
     * The package name follows the app name, so "a" becomes com.example.a.
     */
    private static AppInfoBean app(String name, long size, long installed, long lastUsed) {
        AppInfoBean bean = new AppInfoBean();
        bean.setAppName(name);
        bean.setPackageName("com.example." + name);
        bean.setAppSize(size);
        bean.setFirstInstallTime(installed);
        bean.setLastTimeUsed(lastUsed);
        return bean;
    }

    private static List<String> sorted(List<AppInfoBean> apps, Comparator<AppInfoBean> order) {
        List<AppInfoBean> copy = new ArrayList<>(apps);
        Collections.sort(copy, order);
        List<String> names = new ArrayList<>();
        for (AppInfoBean bean : copy) names.add(bean.getAppName());
        return names;
    }

    @Test
    public void sortOrders() {
        long now = System.currentTimeMillis();
        // a is size 10, installed at 300, never used. b is 30, installed at 100, used a second
        // ago. c is 20, installed at 200, used 20 days ago.
        List<AppInfoBean> apps = Arrays.asList(app("a", 10, 300, 0), app("b", 30, 100, now - 1000), app("c", 20, 200, now - 20L * 86_400_000));
        // Biggest first: 30, 20, 10.
        assertEquals(Arrays.asList("b", "c", "a"), sorted(apps, new UninstallCachesizeComparator()));
        // Newest install first: 300, 200, 100.
        assertEquals(Arrays.asList("a", "c", "b"), sorted(apps, new UninstallDateComparator()));
        // Most recent use first, so a, with a last-used time of 0, comes last.
        assertEquals("never used last", Arrays.asList("b", "c", "a"), sorted(apps, new UninstallFreqComparator()));

        // The frequency list: unused for two weeks (or never) is "rarely used", the rest common.
        UninstallFreqAdapter freq = new UninstallFreqAdapter(env.app);
        freq.setDatas(new ArrayList<>(apps));
        assertEquals(Collections.singletonList(apps.get(1)), freq.getDatas());
        // 2 headers + 3 app rows + 1 footer = 6, although getDatas returns only the common list.
        assertEquals("the two headers, the app rows and the footer", 6, freq.getItemCount());

        APKFileInfo small = new APKFileInfo();
        small.setSize(1);
        APKFileInfo big = new APKFileInfo();
        big.setSize(2);
        List<APKFileInfo> apks = new ArrayList<>(Arrays.asList(small, big));
        Collections.sort(apks, new APKFilesSizeComparator());
        assertEquals(Arrays.asList(big, small), apks);
    }

    @Test
    public void appinfoTableKeepsTheWhitelistUntilTheAppIsRemoved() throws Exception {
        env.install("com.example.keep", "Keep", 1000, 1);
        env.install("com.example.gone", "Gone", 1000, 1);
        // The installed apps are loaded before any of them is whitelisted.
        AppManager manager = AppManager.getInstance(env.app);
        manager.loadInstallApp();
        manager.addAppInWhiteListByPkgname("com.example.keep");
        manager.addAppInWhiteListByPkgname("com.example.gone");
        // Lets the background table writes finish before the rows are read back.
        AppEnv.settle();
        assertEquals(Arrays.asList("com.example.gone", "com.example.keep"), whitelisted(manager.loadInstallAppInThread(true, false, false, false)));

        // An update (REMOVED with EXTRA_REPLACING, then REPLACED) keeps the app and its whitelist.
        env.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.keep"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        env.broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.keep");
        // A real removal drops the row with its whitelist flag.
        org.robolectric.Shadows.shadowOf(env.app.getPackageManager()).removePackage("com.example.gone");
        env.broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.gone");
        AppEnv.settle();
        assertEquals(Collections.singletonList("com.example.keep"), whitelisted(manager.loadInstallAppInThread(false, false, false, false)));
        // Reinstalled with a new install time after its row was dropped.
        env.install("com.example.gone", "Gone", 2000, 1);
        env.broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.gone");
        AppEnv.settle();
        assertEquals("a reinstalled app starts outside the whitelist", Collections.singletonList("com.example.keep"),
                whitelisted(manager.loadInstallAppInThread(true, false, false, false)));
    }

    private static List<String> whitelisted(List<AppInfoBean> apps) {
        List<String> names = new ArrayList<>();
        for (AppInfoBean bean : apps) if (bean.isInWhiteList()) names.add(bean.getPackageName());
        Collections.sort(names);
        return names;
    }

    @Test
    public void apkScanFindsApkFilesAndTheirInstallState() throws Exception {
        env.install("com.example.mine", "Mine", 1000, 1);
        // An upper-case extension three folders deep still counts.
        env.file("a/b/c/mine.APK", 10, "com.example.mine");
        env.file("x/new.apk", 20, "com.example.new");
        // A file with no package, so it cannot be read as an APK.
        env.file("x/broken.apk", 30, null);
        // Not an APK, so only three files are expected.
        env.file("x/readme.txt", 40, null);
        List<APKFileInfo> found = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 20401) found.addAll((List<APKFileInfo>) msg.obj);
            }
        };
        APKManager manager = APKManager.getInstance(env.app);
        manager.addCallBackHandler(handler);
        manager.loadAPKFiles(true);
        waitFor(() -> found.size() == 3);
        // Sizes 30, 20 and 10 put broken, new and mine in that order.
        Collections.sort(found, new APKFilesSizeComparator());
        assertNull("an APK that cannot be read is still listed", found.get(0).getPackageName());
        assertEquals("com.example.new", found.get(1).getPackageName());
        assertFalse(found.get(1).isInstall());
        assertEquals("com.example.mine", found.get(2).getPackageName());
        assertTrue(found.get(2).isInstall());
    }
}
