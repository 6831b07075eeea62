package unnamed;

import android.content.Context;

import com.lorvaria.wifi.utils.PermissionUtil;

/**
 * Lock code checks usage access through this one method.
 */
public class LockUtils {
    /** Usage access, which the monitor needs to see the foreground app. */
    public static boolean isPermissionGranted(Context context) {
        return PermissionUtil.checkUsagePermission(context);
    }
}
