package com.lorvaria.wifi.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorvaria.wifi.accessibility.CleanerAccessibilityService;

/**
 * 无障碍服务（CleanerAccessibilityService）的开关状态与设置页跳转。
 */
public class AccessibilityUtils {

    /** 系统设置里本应用的无障碍服务是否已开启 */
    public static boolean isAccessibilitySettingsOn(Context context) {
        // With the global accessibility switch off, no service runs, whatever the enabled list
        // says.
        if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return false;
        }
        // A colon-separated list of the flattened component names of enabled services.
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        ComponentName service = new ComponentName(context, CleanerAccessibilityService.class);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        for (String name : splitter) {
            // unflattenFromString returns null for a malformed entry, and equals(null) is false,
            // so such entries are skipped.
            ComponentName enabled = ComponentName.unflattenFromString(name);
            if (service.equals(enabled)) {
                return true;
            }
        }
        return false;
    }

    /** 能否用无障碍服务强行停止应用（省电加速） */
    public static boolean canUsePower(Context context) {
        return isAccessibilitySettingsOn(context);
    }

    public static void gotoAccessibilitySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // The new-task flag lets a non-Activity context open the settings screen; a failure to
        // start is only printed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
