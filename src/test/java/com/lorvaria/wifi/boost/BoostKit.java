package com.lorvaria.wifi.boost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.Screens;
import com.lorvaria.wifi.anim.AnimateManager;
import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.boost.view.BoostResultView;
import com.lorvaria.wifi.gamesboost.GamesBoostManager;
import com.lorvaria.wifi.main.HomeActivity;
import com.lorvaria.wifi.utils.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers of the boost area: a fresh app state, installed apps, bounded waits. */
public final class BoostKit {
    private BoostKit() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The singletons keep the first test's application; every test starts them afresh. */
    public static void reset() throws Exception {
        // Home's bubble bobs for ever: frames run only when the clock moves.
        ShadowChoreographer.setPaused(true);
        PreferenceUtil.setIsAgreeUserProtocol(app(), true);
        // Private singletons are cleared by reflection; AppManager's field is assigned directly,
        // and GamesBoostManager is shut down through onDestroy.
        clear(BoostManager.class, "sSelf");
        clear(BoostAnimationHandler.class, "sSelf");
        clear(AnimateManager.class, "sInstance");
        AppManager.sSelf = null;
        GamesBoostManager.getInstance().onDestroy();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Installs an app with a launcher activity (system apps get the system flag). */
    public static void install(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // The launcher resolve info makes the app answer launcher queries, with pkg + ".Main" as
        // its activity.
        shadowOf(app().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    /** Runs the main looper, moving its clock by steps, until the condition holds (1000 steps at most). */
    public static void waitUntil(BooleanSupplier condition) {
        // At most 1000 steps of 100 ms, which is 100 s of looper clock and about 10 s of real
        // sleep. The condition is checked once more after the last step.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            step();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Moves the main looper's clock by ms, in steps that let the worker threads answer. */
    public static void idle(long ms) {
        // ms rounds up to whole steps, so idle(250) moves the clock 300 ms.
        for (long t = 0; t < ms; t += 100) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // Real time for the worker threads, which the looper's clock does not drive.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Home as the start page opens it. */
    public static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra(HomeActivity.EXTRA_FROM_START_PAGE, true)).setup().get();
        // Drains what opening Home started, so tapCard returns only what the tap started.
        while (shadowOf(app()).getNextStartedActivity() != null) { }
        return home;
    }

    /** Taps Home's card at index (1 boost, 2 CPU, 4 games) and returns what it started, or null. */
    public static Intent tapCard(HomeActivity home, int index) {
        View card = ((ViewGroup) home.findViewById(R.id.ll_cards)).getChildAt(index);
        // Cards without rly_normal take the click on the card itself.
        View target = card.findViewById(R.id.rly_normal) != null ? card.findViewById(R.id.rly_normal) : card;
        target.performClick();
        // Lets the click's posted work start its activity before the check.
        idle(200);
        return shadowOf(app()).getNextStartedActivity();
    }

    public static List<String> texts(Activity activity) {
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }

    public static boolean shows(Activity activity, String text) {
        for (String t : texts(activity)) {
            if (t.contains(text)) return true;
        }
        return false;
    }

    /** The package that the last killBackgroundProcesses stopped. */
    public static String stopped() {
        return shadowOf((ActivityManager) app().getSystemService(ActivityManager.class)).getBackgroundPackage();
    }

    /** The boost result that AnimateManager shows over the screen, or null. */
    public static BoostResultView overlay() {
        WindowManager wm = app().getSystemService(WindowManager.class);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof BoostResultView) return (BoostResultView) view;
        }
        return null;
    }
}
