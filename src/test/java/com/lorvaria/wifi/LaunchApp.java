package com.lorvaria.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * "Starts the app" under Robolectric: finds the launcher activity in the manifest, starts it,
 * prints the texts on screen and saves a screenshot. Not a test (its name does not match
 * Surefire's default includes): run it with  mvn -B test -Dtest=LaunchApp  (or -Prun).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails with this message instead of a NullPointerException on getComponent().
        if (intent == null) throw new AssertionError("no launcher activity in the manifest");
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the work that start-up posted, so the screen is complete before it is captured.
        shadowOf(Looper.getMainLooper()).idle();

        // The system property "screenshot" overrides the default target/screen.png.
        File png = new File(System.getProperty("screenshot", "target/screen.png")).getAbsoluteFile();
        Screens.capture(activity, png);
        System.out.println("=== Started " + cls.getName() + " (" + activity.getTitle() + ")");
        for (String text : Screens.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  | " + text);
        }
        System.out.println("=== Screenshot: " + png);
    }
}
