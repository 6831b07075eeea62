package com.lorvaria.wifi.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.blankj.utilcode.util.UtilsTransActivity4MainProcess;
import com.lorvaria.server.CleanerServer;
import com.lorvaria.wifi.main.CleanerADStartActivity;
import com.lorvaria.wifi.net.BaseNetDataUtils;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers: the server replacement, bounded waits that run the main looper. */
final class Flow {
    /**
     * Static helpers only; the static block below runs once, the first time a test touches Flow.
     */
    private Flow() {}

    static {
        // A manager's background thread outlives its test and may then meet that test's closed
        // database; the analytics SDK's crash handler would end the whole run for it (it exits
        // when no other handler is set): print such crashes instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /** Starts the server replacement on a free port and points the app at it. */
    static CleanerServer server() throws Exception {
        // Drop the singletons before anything can reach them, so that they are made again with
        // this test's application.
        freshApp();
        // Port 0 lets the system pick a free port; url() reports the one it got.
        CleanerServer server = CleanerServer.start(0);
        // The URL goes into this test's application's preferences, which are new for each test.
        SharedPreferencesUtils.commitString(RuntimeEnvironment.getApplication(), BaseNetDataUtils.KEY_SERVER_BASE_URL, server.url());
        return server;
    }

    /** The app's singletons that keep the context they were first made with. */
    private static final String[] SINGLETONS = {"router.RouteServiceManager", "autocheck.AutoCheckController",
            "floatball.FloatBallManager", "appmanager.AppManager", "appmanager.APKManager", "boost.BoostManager",
            "boost.BoostAnimationHandler", "junkclean.business.JunkCleanBusiness", "anim.AnimateManager",
            "setting.external.AppExternalDialogController", "notificationListen.NotificationListenManger",
            "lockScreen.LockScreenUtils", "accessibility.AccessibilityGlobalHandler"};

    /**
     * The app is started once per process; a test's application is new. The singletons (and
     * ARouter) keep the first test's application, with its token, alarm manager and databases:
     * drop them so that they are made again with this one.
     */
    static void freshApp() throws Exception {
        for (String name : SINGLETONS) {
            // Throws if a listed class is moved or renamed, so SINGLETONS must follow the app's
            // packages.
            Class<?> cls = Class.forName("com.lorvaria.wifi." + name);
            for (Field field : cls.getDeclaredFields()) {
                // Only static, non-final fields of the class's own type, its instance holders, are
                // cleared; other static state is kept.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // ARouter's context is set to this test's application rather than cleared.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper (and its clock, by steps) at least once and until the condition holds, 20 s at most. */
    static void waitUntil(BooleanSupplier condition) {
        // 200 rounds of 100 ms is 20 s of looper clock; the 20 ms real sleep per round gives
        // background threads time to post back.
        for (int i = 0; i < 200; i++) {
            // The condition is checked only after a round, so waitUntil(() -> true) runs the main
            // looper exactly once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The class name of the next started activity, null when none. */
    static String nextActivity() {
        Intent intent = nextIntent();
        // An explicit intent gives its class name, an implicit one its action; an empty queue
        // gives null.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    static Intent nextIntent() {
        // Each call takes the intent off Robolectric's queue, so it is seen only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the splash with the intent (a widget's or notification's tap) to its end: the screens it opened, in order. */
    static List<String> splash(Intent intent) {
        CleanerADStartActivity splash = Robolectric.buildActivity(CleanerADStartActivity.class, intent).setup().get();
        waitUntil(splash::isFinishing);
        List<String> opened = new ArrayList<>();
        // The queue yields the latest start first; inserting at 0 restores start order. Only the
        // text after the last dot is kept, so "a.b.HomeActivity" becomes "HomeActivity".
        for (String next = nextActivity(); next != null; next = nextActivity()) {
            opened.add(0, next.replaceAll(".*\\.", "")); // the latest comes first
        }
        return opened;
    }

    /** The phone and storage permissions the splash asks for, granted. */
    static void grantStartPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The system prompt that blankj's PermissionUtils opens: the user allows what it asks for. */
    static void allowSystemPrompt() {
        // Must run while the prompt's start is still the next intent.
        Activity prompt = Robolectric.buildActivity(UtilsTransActivity4MainProcess.class, nextIntent()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        // Grant in the package manager too, so permission checks agree with the results passed
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Lets the background loopers finish their due work while this test's databases are still open. */
    static void settle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper is run by waitUntil; a dead thread's looper has nothing left to run.
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                try {
                    // idle() runs only tasks already due; later ones stay queued.
                    shadowOf(looper).idle();
                } catch (RuntimeException e) {
                    // quit or died meanwhile
                }
            }
        }
    }
}
