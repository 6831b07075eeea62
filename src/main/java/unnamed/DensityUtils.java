package unnamed;

import android.content.res.Resources;

/**
 * dp 与像素的换算，按系统屏幕密度。
 */
public class DensityUtils {

    public static int dpToPx(float dp) {
        // Adding 0.5 rounds to nearest: 10 dp at density 2.625 is 26.25, giving 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
