package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * 设备信息（测试设备登记用）。
 */
public class DeviceInfoProvider {

    private DeviceInfoProvider() {
    }

    /** 厂商、型号与系统版本 */
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /** Android ID 与屏幕分辨率 */
    @SuppressLint("HardwareIds")
    public static String getDeviceExtraInfo(Context context) {
        // ANDROID_ID is the hardware id lint flags, hence the suppression on this method.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel sizes follow the current orientation, so rotating the screen swaps width and
        // height.
        return "android_id=" + androidId + " screen=" + dm.widthPixels + "x" + dm.heightPixels;
    }
}
