package com.lorvaria.wifi.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 设备信息：系统版本、语言、网络、默认输入法与桌面。
 */
public class Machine {

    public static final boolean IS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    private Machine() {
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // The language is a code such as "en" or "zh", without the region.
        return locale == null ? "" : locale.getLanguage();
    }

    public static boolean isNetworkOK(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // INTERNET means the network claims internet access. It does not prove that the connection
        // actually works.
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** 当前默认输入法的包名，取不到时为 null */
    public static String getCurrentInputMethodApp(Context context) {
        // The stored value has the form "package/class".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // unflattenFromString returns null when the value has no '/'.
        ComponentName component = ComponentName.unflattenFromString(id);
        return component == null ? null : component.getPackageName();
    }

    /** 当前默认桌面的包名，取不到时为 null */
    public static String getCurrentHomeLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // When no default launcher has been chosen, this can resolve to the system chooser
        // instead, so its package may not be a launcher.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return info.activityInfo.packageName;
    }
}
