package com.lorvaria.wifi.appmanager;

import static com.lorvaria.wifi.appmanager.AppEnv.run;
import static com.lorvaria.wifi.appmanager.AppEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.Screens;
import com.lorvaria.wifi.appmanager.data.APKFileInfo;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.appmanager.view.APKFileListAdapter;
import com.lorvaria.wifi.appmanager.view.UninstallAdapter;
import com.lorvaria.wifi.main.CleanerMainService;
import com.lorvaria.wifi.main.HomeActivity;
import com.lorvaria.wifi.root.RootManager;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.view.SlidingTabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.Manifest;
import android.app.usage.UsageStatsManager;

/** Jobs of the App Manager screen, reached from Home's card or started as the system starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AppManageScreenTest {
    private final AppEnv env = new AppEnv();

    @After
    public void tearDown() {
        AppEnv.release();
    }

    private AppManageActivity open() throws InterruptedException {
        return laidOut(Robolectric.buildActivity(AppManageActivity.class).setup()).get();
    }

    /** The pager adds its pages on the first layout pass. */
    private static <T extends ActivityController<?>> T laidOut(T controller) throws InterruptedException {
        run(100);
        return controller;
    }

    private static List<String> names(List<AppInfoBean> beans) {
        List<String> names = new ArrayList<>();
        for (AppInfoBean bean : beans) names.add(bean.getAppName());
        return names;
    }

    private static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            Object tag = child.getTag();
            String rowName = tag instanceof AppInfoBean ? ((AppInfoBean) tag).getAppName()
                    : tag instanceof APKFileInfo ? ((APKFileInfo) tag).getPackageName() : null;
            if (name.equals(rowName)) return child;
        }
        throw new AssertionError(name + " not listed");
    }

    private static List<String> texts(Dialog dialog) {
        return Screens.allTexts(dialog.getWindow().getDecorView());
    }

    @Test
    public void homeCardOpensTheAppManagerWithItsTwoTabs() throws Exception {
        shadowOf(env.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        env.install("com.example.alpha", "Alpha", 1000, 5_000_000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra(HomeActivity.EXTRA_FROM_START_PAGE, true)).create().get();
        home.findViewById(R.id.btn_app_manager).performClick();
        Intent intent = env.started(AppManageActivity.class);
        assertNotNull("the card opens the App Manager", intent);

        ActivityController<AppManageActivity> controller = laidOut(Robolectric.buildActivity(AppManageActivity.class, intent).setup());
        AppManageActivity screen = controller.get();
        ViewGroup tabs = ((SlidingTabLayout) screen.findViewById(R.id.main_tabbar)).getSlidingTabStrip();
        assertEquals(Arrays.asList("应用卸载", "安装包"), Screens.allTexts(tabs));
        UninstallAdapter list = (UninstallAdapter) ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter();
        waitFor(() -> list.hasData());
        assertEquals("user apps only, without the app itself", Arrays.asList("Alpha"), names(list.getDatas()));

        // Closing the screen takes its pages' handlers out of the managers.
        List<Object> handlers = new ArrayList<>();
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) handlers.add(ReflectionHelpers.getField(page, "mCallbackHandler"));
        controller.pause().stop().destroy();
        for (Object manager : Arrays.asList(AppManager.getInstance(env.app), APKManager.getInstance(env.app), RootManager.getInstance())) {
            assertTrue(Collections.disjoint(handlers, ReflectionHelpers.getField(manager, "mAllHandlers")));
        }
    }

    @Test
    public void uninstallTabSortsUninstallsTheSelectedAppAndUpdatesTheList() throws Exception {
        env.usageAccess(true);
        env.install("com.example.alpha", "Alpha", 1000, 5_000_000);
        env.install("com.example.beta", "Beta", 3000, 9_000_000);
        env.install("com.example.gamma", "Gamma", 2000, 1_000_000);
        env.install("com.example.system", "System", 4000, 1).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        AppManageActivity screen = open();
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        UninstallAdapter list = (UninstallAdapter) rv.getAdapter();
        waitFor(() -> list.hasData() && list.getDatas().get(0).getAppSizeStrings() != null);
        run(100);
        assertEquals("biggest first", Arrays.asList("Beta", "Alpha", "Gamma"), names(list.getDatas()));
        assertTrue(Screens.allTexts(row(rv, "Beta")).containsAll(Arrays.asList("Beta", "8.58 MB")));

        screen.findViewById(R.id.sort_tab_date).performClick();
        run(100);
        assertEquals("newest first", Arrays.asList("Beta", "Gamma", "Alpha"), names(list.getDatas()));

        row(rv, "Alpha").findViewById(R.id.item_select_container).performClick();
        View button = screen.findViewById(R.id.uninstall_button);
        assertNotNull("the white title needs the button's colour", button.findViewById(R.id.common_clean_button_title).getBackground());
        button.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm).toString(), texts(confirm).contains("确定卸载这1个应用吗？"));
        confirm.findViewById(R.id.button_confirm).performClick();

        // No root here: the proxy screen asks the system to uninstall, the user confirms.
        Intent[] proxy = new Intent[1];
        waitFor(() -> (proxy[0] = env.started(UninstallListenerProxyActivity.class)) != null);
        ActivityController<UninstallListenerProxyActivity> proxyScreen =
                Robolectric.buildActivity(UninstallListenerProxyActivity.class, proxy[0]).setup();
        Intent delete = shadowOf(env.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.alpha", delete.getDataString());
        shadowOf(env.app.getPackageManager()).removePackage("com.example.alpha");
        env.broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.alpha");
        proxyScreen.pause().resume();

        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("已成功卸载Alpha"));
        assertEquals(Arrays.asList("Beta", "Gamma"), names(list.getDatas()));
        run(100);
        // The rarely-used card (apps unused for two weeks) holds the two that are left.
        View card = rv.findViewHolderForAdapterPosition(0).itemView;
        List<String> cardTexts = Screens.allTexts(card.findViewById(R.id.rarely_used_layout));
        assertTrue(cardTexts.toString(), cardTexts.containsAll(Arrays.asList("Beta", "Gamma")));
        assertFalse(cardTexts.contains("Alpha"));
    }

    @Test
    public void frequencyTabAsksForUsageAccessAndSortsByLastUse() throws Exception {
        env.usageAccess(false);
        long now = System.currentTimeMillis();
        env.install("com.example.alpha", "Alpha", 1000, 5_000_000);
        env.install("com.example.beta", "Beta", 2000, 9_000_000);
        ShadowUsageStatsManager usage = shadowOf(env.app.getSystemService(UsageStatsManager.class));
        usage.addUsageStats(UsageStatsManager.INTERVAL_MONTHLY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.alpha").setFirstTimeStamp(now - 100_000).setLastTimeStamp(now)
                .setLastTimeUsed(now - 3_600_000).build());
        ActivityController<AppManageActivity> controller = laidOut(Robolectric.buildActivity(AppManageActivity.class).setup());
        RecyclerView rv = controller.get().findViewById(R.id.recycler_view);
        waitFor(() -> ((UninstallAdapter) rv.getAdapter()).hasData());

        controller.get().findViewById(R.id.sort_tab_freq).performClick();
        Dialog grant = ShadowDialog.getLatestDialog();
        assertTrue(grant.isShowing());
        grant.findViewById(R.id.button_confirm).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(env.app).getNextStartedActivity().getAction());
        Intent listen = shadowOf(env.app).getNextStartedService();
        assertEquals(CleanerMainService.ACTION_START_USAGE_LISTEN, listen.getAction());

        // The user grants access in the system settings; the service notices and reopens the screen.
        env.usageAccess(true);
        ServiceController<CleanerMainService> service = Robolectric.buildService(CleanerMainService.class, listen).create().startCommand(0, 1);
        Intent[] reopen = new Intent[1];
        waitFor(() -> (reopen[0] = env.started(AppManageActivity.class)) != null);
        assertEquals(CleanerMainService.ACTION_OPEN_USAGE, reopen[0].getAction());
        ActivityInfo info = env.app.getPackageManager().getActivityInfo(new ComponentName(env.app, AppManageActivity.class), 0);
        assertEquals("the open screen gets the intent", ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        controller.newIntent(reopen[0]);
        waitFor(() -> Screens.allTexts(rv).contains("1小时前使用过"));
        assertFalse(grant.isShowing());
        List<String> rows = Screens.allTexts(rv);
        assertTrue(rows.toString(), rows.indexOf("两周以上未使用的应用") < rows.indexOf("Beta")
                && rows.indexOf("Beta") < rows.indexOf("常用应用") && rows.indexOf("常用应用") < rows.indexOf("Alpha"));
        assertEquals(-1, PreferenceUtil.getLastRarelyTime(env.app));
        service.destroy();
    }

    @Test
    public void apkTabListsApkFilesInstallsOneAndDeletesTheSelected() throws Exception {
        env.install("com.example.alpha", "Alpha", 1000, 5_000_000);
        File installed = env.file("Download/alpha.apk", 3000, "com.example.alpha");
        File other = env.file("Download/sub/other.apk", 7000, "com.example.other");
        File notes = env.file("Download/notes.txt", 100, null);
        AppManageActivity screen = open();
        ((SlidingTabLayout) screen.findViewById(R.id.main_tabbar)).getSlidingTabStrip().getChildAt(1).performClick();
        // The pager settles on the tab as frames are drawn.
        Bitmap frame = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.getWindow().getDecorView().draw(new Canvas(frame));
        }
        ListView lv = screen.findViewById(R.id.listview);
        APKFileListAdapter adapter = (APKFileListAdapter) lv.getAdapter();
        waitFor(() -> adapter.hasData());
        run(100);
        assertEquals(2, adapter.getDatas().size());
        List<String> shown = Screens.allTexts(lv);
        assertTrue(shown.toString(), shown.indexOf("已安装") < shown.indexOf("alpha") && shown.indexOf("未安装") < shown.indexOf("other"));

        View otherRow = row(lv, "com.example.other");
        lv.performItemClick(otherRow, lv.getPositionForView(otherRow), 0);
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.apk_install).performClick();
        Intent install = shadowOf(env.app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        row(lv, "com.example.alpha").findViewById(R.id.item_select_container).performClick();
        row(lv, "com.example.other").findViewById(R.id.item_select_container).performClick();
        screen.findViewById(R.id.clean_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm).toString(), texts(confirm).contains("确定清理这2个安装包吗？"));
        confirm.findViewById(R.id.button_confirm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        assertTrue(texts(ShadowDialog.getLatestDialog()).toString(), !installed.exists() && !other.exists() && notes.exists());
        waitFor(() -> !adapter.hasData());
    }
}
