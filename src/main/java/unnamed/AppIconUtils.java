package unnamed;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.lorvaria.wifi.main.WifiApplication;

public class AppIconUtils {
    /** The installed app's icon, or null when it is not installed. */
    public static Drawable getIcon(String pkg) {
        try {
            // Uses the application context, so no Activity is needed. An unknown package gives
            // null.
            return WifiApplication.getContext().getPackageManager().getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
