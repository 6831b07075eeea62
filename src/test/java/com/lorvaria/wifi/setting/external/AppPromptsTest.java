package com.lorvaria.wifi.setting.external;

import static com.lorvaria.wifi.appmanager.AppEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.Screens;
import com.lorvaria.wifi.appmanager.AppEnv;
import com.lorvaria.wifi.database.CleanerDao;
import com.lorvaria.wifi.main.CleanerMainService;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.veltatro.homead.InstallAdActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

/**
 * The prompts after an app is installed or removed, fed by the system's package broadcasts
 * through the managers that the main service starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPromptsTest {
    private final AppEnv env = new AppEnv();
    private ServiceController<CleanerMainService> service;

    /** The system starts the main service, which loads the installed apps and the APK files. */
    private void startService() throws InterruptedException {
        // Clearing the static instance stops a controller left over from an earlier test in the
        // same JVM from being reused.
        ReflectionHelpers.setStaticField(AppExternalDialogController.class, "mInstance", null);
        service = Robolectric.buildService(CleanerMainService.class).create();
        // The 300 ms gives the service time to load the apps and APK files before any broadcast
        // arrives.
        AppEnv.run(300);
    }

    @After
    public void tearDown() {
        // The service is null in tests that never start it.
        if (service != null) service.destroy();
        AppEnv.release();
    }

    private <T extends Activity> T openPrompt(Class<T> cls) throws InterruptedException {
        // A one-element array lets the lambda hand the found intent back to the method.
        Intent[] prompt = new Intent[1];
        waitFor(() -> (prompt[0] = env.started(cls)) != null);
        // The prompt is built from the intent the app actually started, so it gets the same
        // extras.
        return Robolectric.buildActivity(cls, prompt[0]).setup().get();
    }

    @Test
    public void afterInstallTheApkOnStorageIsOfferedAndDeleted() throws Exception {
        // The file exists before the service starts, so the load at start finds it. Its 2048 bytes
        // are 2 KB, hence the "2" checked in the prompt.
        File apk = env.file("Download/shop.apk", 2048, "com.example.shop");
        startService();
        env.install("com.example.shop", "Shop", 1000, 1);
        env.broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.shop");

        CleanApkDialogActivity prompt = openPrompt(CleanApkDialogActivity.class);
        String text = String.join("|", Screens.allTexts(prompt.getWindow().getDecorView()));
        assertTrue(text, text.contains("shop") && text.contains("2"));
        prompt.findViewById(R.id.external_dialog_clean).performClick();
        assertFalse(apk.exists());
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void afterUninstallTheLeftFilesAreOfferedAndCleaned() throws Exception {
        env.install("com.example.old", "Old", 1000, 1);
        // 4096 bytes is 4 KB, hence the "4" checked below. The file sits under old_app, the folder
        // the row below ties to the package.
        File left = env.file("old_app/data/cache.bin", 4096, null);
        ContentValues row = new ContentValues();
        row.put("packagename", "com.example.old");
        row.put("basepath", "[\"old_app\"]");
        // The path row is written before the service starts, so it is there when the removal is
        // handled.
        new CleanerDao(env.app).deletePreInfoForInsert("clean_app_basepath", Collections.singletonList(row));
        startService();

        // As on a device, the package is gone from the package manager before the broadcast
        // arrives.
        shadowOf(env.app.getPackageManager()).removePackage("com.example.old");
        env.broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.old");

        CleanResidualFileDialogActivity prompt = openPrompt(CleanResidualFileDialogActivity.class);
        String text = String.join("|", Screens.allTexts(prompt.getWindow().getDecorView()));
        assertTrue(text, text.contains("Old") && text.contains("4"));
        prompt.findViewById(R.id.external_dialog_clean).performClick();
        assertFalse(left.exists());
        // The parent of the parent of old_app/data/cache.bin is old_app, so the whole folder must
        // be gone.
        assertFalse(new File(left.getParentFile().getParentFile(), "").exists());
    }

    @Test
    public void installReceiverShowsTheInstallScreenButNotForAnUpdate() throws Exception {
        // Registered when the app starts.
        env.broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.shop");
        Intent[] shown = new Intent[1];
        waitFor(() -> (shown[0] = env.started(InstallAdActivity.class)) != null);
        assertEquals(1, shown[0].getIntExtra("flag", 0));
        assertEquals("com.example.shop", shown[0].getStringExtra("name"));

        env.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.shop"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        AppEnv.run(500);
        assertNull(env.started(InstallAdActivity.class));
    }

    @Test
    public void promptsFollowTheirSettings() throws Exception {
        // No prompt when the setting is off, or when the removed app left nothing.
        PreferenceUtil.setIsShowCleanApkDialog(env.app, false);
        env.file("Download/shop.apk", 2048, "com.example.shop");
        env.install("com.example.shop", "Shop", 1000, 1);
        env.install("com.example.clean", "Clean", 1000, 1);
        startService();
        env.broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.shop");
        shadowOf(env.app.getPackageManager()).removePackage("com.example.clean");
        env.broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.clean");
        // The 1500 ms gives any prompt time to start, so the null checks below are meaningful.
        AppEnv.run(1500);
        assertNull(env.started(CleanApkDialogActivity.class));
        assertNull(env.started(CleanResidualFileDialogActivity.class));

        // With auto-clean on, the APK goes without any screen being shown.
        File apk = env.file("Download/auto.apk", 100, "com.example.auto");
        PreferenceUtil.setIsAutoCleanApk(env.app, true);
        Intent intent = new Intent(env.app, CleanApkDialogActivity.class).putExtra("path", apk.getPath())
                .putExtra("filesize", 100L).putExtra("appname", "auto").putExtra("packagename", "com.example.auto");
        // The activity is only created, so its finishing and the deletion happen in create, before
        // anything is shown.
        Activity silent = Robolectric.buildActivity(CleanApkDialogActivity.class, intent).create().get();
        assertFalse(apk.exists());
        assertTrue(silent.isFinishing());
    }
}
