package unnamed;

import android.content.Context;

/**
 * Static entry of the floating ball for the app-lock monitor, which reports the foreground app;
 * the ball itself is com.lorvaria.wifi.floatball.FloatBallManager.
 */
public class FloatBallManager {

    public static void updateForegroundPackage(Context context, String packageName) {
        // Passes the package name unchanged to the ball's own singleton.
        com.lorvaria.wifi.floatball.FloatBallManager.getInstance().updateForegroundPackage(packageName);
    }
}
