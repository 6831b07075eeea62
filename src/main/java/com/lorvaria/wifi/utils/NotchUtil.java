package com.lorvaria.wifi.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * 刘海屏高度。
 */
public class NotchUtil {

    private NotchUtil() {
    }

    /** 刘海高度（像素），没有刘海或取不到时为 0 */
    public static int sNotchHeight(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        // The root insets are null until the decor view is attached, so calling this before the
        // window is shown returns 0.
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        // This gives the top safe inset only. A cutout on a side or at the bottom gives 0.
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
