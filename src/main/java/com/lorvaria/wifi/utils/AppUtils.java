package com.lorvaria.wifi.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * App-wide helpers over PackageManager, settings screens and the application context.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    private AppUtils() {
    }

    public static Application getApplication() {
        return Utils.getApp();
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(getApplication(), colorRes);
    }

    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (Exception e) {
            // Any lookup failure, including a package that is not installed, falls back to the
            // package name itself.
            return packageName;
        }
    }

    /** 应用图标：参数为包名，或 APK 文件路径（读取安装包里的图标）；取不到时为系统默认图标 */
    public static Drawable getAppIcon(Context context, String packageNameOrApkPath) {
        PackageManager pm = context.getPackageManager();
        try {
            // A path to an existing file is treated as an APK; anything else is treated as a
            // package name.
            if (packageNameOrApkPath != null && new File(packageNameOrApkPath).isFile()) {
                PackageInfo info = pm.getPackageArchiveInfo(packageNameOrApkPath, 0);
                if (info != null && info.applicationInfo != null) {
                    // loadIcon reads resources from these paths, so for an uninstalled archive
                    // they must point at the file.
                    info.applicationInfo.sourceDir = packageNameOrApkPath;
                    info.applicationInfo.publicSourceDir = packageNameOrApkPath;
                    return info.applicationInfo.loadIcon(pm);
                }
                return pm.getDefaultActivityIcon();
            }
            // getApplicationIcon throws for an unknown name, and the catch turns any failure into
            // the default icon.
            return pm.getApplicationIcon(packageNameOrApkPath);
        } catch (Exception e) {
            return pm.getDefaultActivityIcon();
        }
    }

    public static String getAppVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // An installed package can still report a null versionName.
        return info == null ? "" : info.versionName;
    }

    /** 已安装应用的版本号，未安装为 -1 */
    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? -1 : info.versionCode;
    }

    public static boolean isAppInstall(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * A null context, a null name or a package that is not found all give null, which the callers
     * read as not installed.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 从列表中去掉系统应用（原地修改） */
    public static void filterSystemApps(ArrayList<AppInfoBean> apps) {
        if (apps == null) {
            return;
        }
        // Removing through the iterator avoids ConcurrentModificationException; null entries are
        // dropped as well.
        for (Iterator<AppInfoBean> it = apps.iterator(); it.hasNext(); ) {
            AppInfoBean bean = it.next();
            if (bean == null || bean.isSystemApp()) {
                it.remove();
            }
        }
    }

    /** 栈顶 Activity 的类名，没有时为 null */
    public static String getTopActivityClassName(Context context) {
        // Reads the top activity tracked by the utility library, not the system task stack.
        Activity top = ActivityUtils.getTopActivity();
        return top == null ? null : top.getClass().getName();
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // Starting from a non-Activity context needs the new-task flag. The flag is added to the
        // caller's own Intent.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "startActivity failed: " + intent, e);
            return false;
        }
    }

    public static void startAppPermissionSettings() {
        AppUtil.startAppPermissionSettings();
    }

    public static void startAppPermissionSettingsByDialog(Activity activity, String message, boolean isFinishParentPage) {
        AppUtil.startAppPermissionSettingsByDialog(activity, message, isFinishParentPage);
    }

    public static void installAPK(Context context, String apkPath) {
        AppUtil.installApk(apkPath, context);
    }

    /** 打开系统卸载界面 */
    public static void unInstallApp(Context context, String packageName) {
        // An ACTION_DELETE intent with a package: URI opens the system uninstall prompt, where the
        // user still has to confirm.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        startActivitySafely(context, intent);
    }

    /** 回到桌面 */
    public static void backSystemDesktop() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // The application context is not an Activity, so startActivitySafely adds the new-task
        // flag.
        startActivitySafely(getApplication(), intent);
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // With no active network the capabilities are null and the result is false.
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** 是否已授予"有权查看使用情况"权限 */
    public static boolean isOpenUsageState(Context context) {
        return PermissionUtil.checkUsagePermission(context);
    }

    public static void gotoUsageSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // If the usage-access screen cannot be opened, general settings opens instead.
        if (!startActivitySafely(context, intent)) {
            startActivitySafely(context, new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /** 上报设备信息（启动时调用） */
    public static void uploadingAliSensorData() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("brand", Build.BRAND);
            properties.put("model", Build.MODEL);
            properties.put("os_version", Build.VERSION.RELEASE);
            properties.put("app_version", getAppVersionName(getApplication(), getApplication().getPackageName()));
            SensorDataUtils.trackEvent("device_info", properties);
        } catch (JSONException e) {
            // On a JSONException the device_info event is not sent at all.
            Log.w(TAG, e);
        }
    }
}
