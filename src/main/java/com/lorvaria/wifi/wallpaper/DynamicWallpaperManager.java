package com.lorvaria.wifi.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;

/**
 * Tells whether the current live wallpaper is one of this app's.
 */
public class DynamicWallpaperManager {

    public static boolean isWallpaperRunning(Context context) {
        try {
            // Null info means a static wallpaper. Any failure also counts as not running.
            WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
            return info != null && context.getPackageName().equals(info.getPackageName());
        } catch (Exception e) {
            return false;
        }
    }
}
