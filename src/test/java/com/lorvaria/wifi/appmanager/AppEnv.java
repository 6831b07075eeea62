package com.lorvaria.wifi.appmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import com.lorvaria.wifi.global.IGlobalPathConsts;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The phone of the app-manager and settings tests: apps installed through Robolectric's package
 * manager (with the size StorageStatsManager reports for them), files on its external storage,
 * usage access, and a main looper driven frame by frame (the screens hold endless animations).
 */
public final class AppEnv {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<Integer, Long> sizes = new HashMap<>();
    private int uid = 20000;

    public AppEnv() {
        // Frames are drawn only as the clock is advanced, so the endless animations cannot keep
        // the looper busy.
        ShadowChoreographer.setPaused(true);
        // The analytics SDK ends the process on a crash in any thread: print the crash first.
        Thread.UncaughtExceptionHandler exit = Thread.getDefaultUncaughtExceptionHandler();
        // The handler is wrapped only once, so several AppEnv objects do not chain Printers.
        if (!(exit instanceof Printer)) Thread.setDefaultUncaughtExceptionHandler(new Printer(exit));
        // The app keeps the storage path of the first test that ran: this test's storage is there,
        // emptied of the files earlier tests left.
        deleteUnder(new File(IGlobalPathConsts.PATH_SDCARD));
        // Recreated because deleteUnder empties the directory but keeps the directory itself.
        new File(IGlobalPathConsts.PATH_SDCARD).mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(new File(IGlobalPathConsts.PATH_SDCARD).toPath());
        // StorageStatsManager.queryStatsForUid has no Robolectric shadow: answer it from sizes.
        try {
            Class<?> service = Class.forName("android.app.usage.IStorageStatsManager");
            // Every other method gets null. Only queryStatsForUid is answered.
            Object proxy = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (p, m, a) -> {
                if (!m.getName().equals("queryStatsForUid")) return null;
                StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
                // a[1] is the uid key of sizes. An unknown uid reports 0 bytes.
                ReflectionHelpers.setField(stats, "codeBytes", sizes.getOrDefault((Integer) a[1], 0L));
                return stats;
            });
            // Swaps the binder inside the application's StorageStatsManager for the proxy.
            ReflectionHelpers.setField(app.getSystemService(StorageStatsManager.class), "mService", proxy);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void deleteUnder(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Children go first because File.delete fails on a non-empty directory.
            deleteUnder(child);
            child.delete();
        }
    }

    private static final class Printer implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler next;

        Printer(Thread.UncaughtExceptionHandler next) {
            this.next = next;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            System.err.println("Crash in " + t.getName());
            e.printStackTrace();
            // With no earlier handler, the crash is only printed.
            if (next != null) next.uncaughtException(t, e);
        }
    }

    public PackageInfo install(String pkg, String label, long installTime, long size) {
        PackageInfo info = packageInfo(pkg, label);
        info.firstInstallTime = installTime;
        // Uids start at 20001 and rise with each install, so each package's size sits under its
        // own uid.
        info.applicationInfo.uid = ++uid;
        info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        sizes.put(uid, size);
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    public static PackageInfo packageInfo(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    /** A file of the given size under the external storage; an .apk of pkg when pkg is set. */
    public File file(String relativePath, int size, String pkg) throws Exception {
        File file = new File(IGlobalPathConsts.PATH_SDCARD, relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is filled with size zero bytes.
            out.write(new byte[size]);
        }
        if (pkg != null) {
            // The label is the last segment of pkg, for example com.example.notes gives notes.
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), packageInfo(pkg, pkg.substring(pkg.lastIndexOf('.') + 1)));
        }
        return file;
    }

    public void usageAccess(boolean granted) {
        // Sets usage access for this app's own uid and package. MODE_IGNORED stands for denied.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    public void broadcast(String action, String pkg) {
        // The package goes in a package: data URI.
        app.sendBroadcast(new Intent(action, android.net.Uri.parse("package:" + pkg)));
    }

    /** Runs the main looper for ms of clock time while the work threads run. */
    public static void run(long ms) throws InterruptedException {
        // Each step advances the main clock 50 ms and then sleeps 10 ms so the work threads
        // progress. For example, run(200) is 4 steps and 40 ms of real sleep.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until done holds, for at most twenty seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // done is checked before each 50 ms step. The 20 seconds are measured in real time, not in
        // looper clock time.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return;
            run(50);
        }
        throw new AssertionError("timed out");
    }

    /** The next activity the app started whose class is cls; null when none is started. */
    public Intent started(Class<?> cls) {
        // Every intent read here is consumed, including those of other classes, until one matches.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    /** Delivers what is queued on the main looper, then lets the managers' work threads finish. */
    public static void settle() throws InterruptedException {
        run(50);
        // The two looper runs come before and after the threads: the first hands posted work to
        // them, and the second delivers their results.
        idleWorkThread(AppManager.sSelf, "mAppWorkThread");
        idleWorkThread(APKManager.sSelf, "mAPKWorkThread");
        run(50);
    }

    /** Frees the singletons that hold this test's context, once their work threads are idle. */
    public static void release() {
        // The work threads are drained before the managers are released.
        idleWorkThread(AppManager.sSelf, "mAppWorkThread");
        idleWorkThread(APKManager.sSelf, "mAPKWorkThread");
        AppManager.release();
        APKManager.release();
    }

    private static void idleWorkThread(Object manager, String field) {
        // A manager not created yet, or one without its thread, is skipped.
        HandlerThread thread = manager == null ? null : ReflectionHelpers.getField(manager, field);
        if (thread != null) shadowOf(thread.getLooper()).idle();
    }
}
