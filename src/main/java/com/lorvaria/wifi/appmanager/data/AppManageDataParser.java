package com.lorvaria.wifi.appmanager.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;

import com.lorvaria.wifi.utils.AppUtils;

import java.io.File;

/**
 * 从PackageManager、安装包文件和appinfo表的游标创建应用管理的数据对象
 */
public class AppManageDataParser {

    /**
     * 返回null表示跳过该包；名称、包名和版本名不会为null（写库时按字符串绑定）
     */
    public static AppInfoBean createAppInfoBeanFromPackageInfo(PackageManager pm, PackageInfo pkgInfo) {
        if (pm == null || pkgInfo == null || pkgInfo.packageName == null || pkgInfo.applicationInfo == null) {
            return null;
        }
        ApplicationInfo ai = pkgInfo.applicationInfo;
        AppInfoBean bean = new AppInfoBean();
        bean.setPackageName(pkgInfo.packageName);
        CharSequence label = pm.getApplicationLabel(ai);
        // Without a label, the package name becomes the name, so appName is never null.
        bean.setAppName(label != null ? label.toString() : pkgInfo.packageName);
        // A missing version name becomes an empty string, because the value is bound as a string
        // when it is written to the table.
        bean.setVersionName(pkgInfo.versionName != null ? pkgInfo.versionName : "");
        bean.setVersionCode(versionCodeOf(pkgInfo));
        // Updated system apps count as system apps too.
        bean.setSystemApp((ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0);
        bean.setFirstInstallTime(pkgInfo.firstInstallTime);
        bean.setLastUpdateTime(pkgInfo.lastUpdateTime);
        return bean;
    }

    /**
     * The cursor must be on a row and must contain every column read below. A missing column gives
     * index -1. Flags read as true only when the stored value is exactly 1.
     */
    public static AppInfoBean parseAppInfoBeanFromCursor(Cursor c) {
        AppInfoBean bean = new AppInfoBean();
        bean.setId(c.getLong(c.getColumnIndex("id")));
        bean.setAppName(c.getString(c.getColumnIndex("app_name")));
        bean.setPackageName(c.getString(c.getColumnIndex("pkg_name")));
        bean.setVersionCode(c.getLong(c.getColumnIndex("version_code")));
        bean.setVersionName(c.getString(c.getColumnIndex("version_name")));
        bean.setSystemApp(c.getInt(c.getColumnIndex("is_system_app")) == 1);
        bean.setFirstInstallTime(c.getLong(c.getColumnIndex("first_install_time")));
        bean.setLastUpdateTime(c.getLong(c.getColumnIndex("last_update_time")));
        bean.setInWhiteList(c.getInt(c.getColumnIndex("in_white_list")) == 1);
        bean.setInWhiteListUpdateTime(c.getLong(c.getColumnIndex("in_white_list_updatetime")));
        bean.setNeedListenNotification(c.getInt(c.getColumnIndex("need_listen_notification")) == 1);
        return bean;
    }

    /**
     * 读取安装包文件；文件不存在时返回null，无法解析的安装包只带路径、大小和修改时间
     */
    public static APKFileInfo createAPKFileInfoFromPath(PackageManager pm, String path) {
        File file = path == null ? null : new File(path);
        // A null path, a directory or a missing file returns null rather than an empty info.
        if (file == null || !file.isFile()) {
            return null;
        }
        APKFileInfo info = new APKFileInfo();
        info.setPath(path);
        info.setSize(file.length());
        info.setLastModifiedTime(file.lastModified());
        PackageInfo pkgInfo = null;
        try {
            // A damaged archive can throw here. The error is swallowed, so the info keeps only its
            // path, size and time.
            pkgInfo = pm.getPackageArchiveInfo(path, 0);
        } catch (Exception ignored) {
        }
        if (pkgInfo != null) {
            info.setPackageName(pkgInfo.packageName);
            info.setVersionName(pkgInfo.versionName);
            info.setVersionCode(versionCodeOf(pkgInfo));
            ApplicationInfo ai = pkgInfo.applicationInfo;
            if (ai != null) {
                // 名称和图标从安装包本身读取
                ai.sourceDir = path;
                ai.publicSourceDir = path;
                try {
                    CharSequence label = pm.getApplicationLabel(ai);
                    // If the label cannot be read, appName stays null while the package name and
                    // version are still set.
                    info.setAppName(label != null ? label.toString() : null);
                } catch (Exception ignored) {
                }
            }
        }
        return info;
    }

    /**
     * 文件监听新发现的安装包，同时填入该包是否已安装及已安装的版本
     */
    public static APKFileInfo createAPKFileInfoFromPath(Context context, String path) {
        APKFileInfo info = createAPKFileInfoFromPath(context.getPackageManager(), path);
        // Unparsed archives have no package name, so they always stay "not installed".
        if (info != null && info.getPackageName() != null && AppUtils.isAppInstall(context, info.getPackageName())) {
            info.setInstall(true);
            info.setInstallVersionCode(AppUtils.getAppVersionCode(context, info.getPackageName()));
        }
        return info;
    }

    private static long versionCodeOf(PackageInfo pkgInfo) {
        // getLongVersionCode exists only from API 28; earlier releases have only the int
        // versionCode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pkgInfo.getLongVersionCode() : pkgInfo.versionCode;
    }
}
