/*
 * Static helpers for permission dialogs, opening app settings, installing an APK, listing
 * installed apps, reading device info and measuring ping latency. The dialog helpers send each
 * button either to a callback or to startAppPermissionSettings, and every click is also passed to
 * SensorsDataAutoTrackHelper.trackDialog after its own work. Settings and install launches use
 * FLAG_ACTIVITY_NEW_TASK, and the query methods build a new result on every call.
 */
package com.lorvaria.wifi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ShellUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import unnamed.DeviceInfoProvider;

public class AppUtil {
    private AppUtil() {
    }

    /**
     * 显示权限rationale的dialog
     */
    public static void showRationaleDialog(Activity activity, String message, final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
        // A positive answer tells PermissionUtils to request again with true, a negative one with
        // false; the dialog stays cancelable, so backing out of it calls neither.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定",new DialogInterface.OnClickListener(){
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        shouldRequest.again(true);
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setNegativeButton("取消",new DialogInterface.OnClickListener(){
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        shouldRequest.again(false);
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .show();
    }

    /**
     * 显示去设置权限的dialog （不关闭父页面）
     */
    public static void startAppPermissionSettingsByDialog(final Context context, String message) {
        // Keeps the caller's page open by passing false.
        AppUtil.startAppPermissionSettingsByDialog(context, message, false);
    }

    /**
     * 显示去设置权限的dialog
     * @param isFinishParentPage 是否关闭父页面
     */
    public static void startAppPermissionSettingsByDialog(final Context context, String message, final boolean isFinishParentPage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isFinishParentPage) {
                    // Resolves the host Activity from the context; if none is found, the page is
                    // left open.
                    Activity activity = ActivityUtils.getActivityByContext(context);
                    if (activity != null) {
                        activity.finish();
                    }
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isFinishParentPage) {
                    Activity activity = ActivityUtils.getActivityByContext(context);
                    if (activity != null) {
                        activity.finish();
                    }
                }
                // If requested, the parent page is finished before the settings screen is
                // launched; the launch itself uses the application context, not this dialog's.
                AppUtil.startAppPermissionSettings();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        // Non-cancelable, so back presses and outside taps cannot dismiss it; the user must pick
        // one of the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 启动应用权限设置界面
     */
    public static void startAppPermissionSettings(){
        Context context = AppUtils.getApplication();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI naming this app makes the system open this app's own details page.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // Required because the start comes from the application context, which has no task of its
        // own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 安装apk
     * @param filePath apk路径
     * @param context
     */
    public static void installApk(String filePath,Context context){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // VipGiftFileProviderN fills in the intent's data and the APK MIME type from the file.
        VipGiftFileProviderN.setIntentDataAndType(context, intent, "application/vnd.android.package-archive", new File(filePath), false);
        AppUtils.startActivitySafely(context,intent);
    }


    /**
     * 获取本机安装的非系统应用列表
     * @param context
     * @return {packageName:name, packageName:name}
     */
    public static Map<String,String> getInstallAppList(Context context){
        Map<String, String> list = new HashMap<String, String>();
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packs = pm.getInstalledPackages(0);
            for (int i = 0; i < packs.size(); i++) {
                PackageInfo p = packs.get(i);
                // FLAG_SYSTEM is a single bit, so the masked value is 0 for non-system apps and
                // positive otherwise.
                if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    String packageName = packs.get(i).packageName;
                    CharSequence c = pm.getApplicationLabel(packs.get(i).applicationInfo);
                    // Apps whose label compares equal to the package name are left out; a null
                    // context yields an empty map.
                    if (!c.equals(packageName)) {
                        list.put(packageName, String.valueOf(c));
                    }
                }

            }
        }
        return list;
    }

    /**
     * 获取测试设备信息
     * @param context
     * @return 两项设备信息，获取失败的项为null
     */
    public static String[] getTestDeviceInfo(Context context) {
        String[] infos = new String[2];
        if (context != null) {
            // Both calls share one try: if the first throws, both slots stay null; if only the
            // second throws, the first value is kept.
            try {
                infos[0] = DeviceInfoProvider.getDeviceInfo(context);
                infos[1] = DeviceInfoProvider.getDeviceExtraInfo(context);
            } catch (Exception e) {
            }
        }
        return infos;
    }

    /**
     * ping网络地址，返回平均延时
     * @return 平均延时
     */
    public static String isAvailableByPingAsync(){
        String host = "223.5.5.5";
        // Runs ping with four packets through the shell without root and waits for its output.
        ShellUtils.CommandResult commandResult = ShellUtils.execCmd(String.format("ping -c 4 %s", host), false);
        String result = commandResult.successMsg;
        Scanner sc = new Scanner(result);
        String avg_RTT = null;
        while (sc.hasNext()) {
            String temp = sc.nextLine();
            if (temp == null) {
                break;
            }
            if (temp.contains("avg")) {
                // Searching for '/' from index 20 skips the min/avg/max header: for 'rtt
                // min/avg/max/mdev = 10.123/12.456/15.789/2.000 ms' the slash found is the one
                // after 10.123, and the text up to the next '.' is 12.
                int indexAvg = temp.indexOf("/", 20);
                avg_RTT = temp.substring(indexAvg + 1, temp.indexOf(".", indexAvg));
            }
        }
        // If no line contains avg, avg_RTT stays null and the result reads nullms.
        return avg_RTT + "ms";
    }

}
