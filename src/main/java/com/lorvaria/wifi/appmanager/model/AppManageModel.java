/*
 * Builds AppInfoBean records from the PackageManager and stores them in the appinfo SQLite table
 * through a helper created from the application context. A typical flow reads installed apps with
 * getInstallApps, passes them to fillAndCleanData, and then writes them with the add methods.
 * fillAndCleanData copies stored ids and user flags onto the fresh beans and deletes rows whose
 * package is gone. Whitelist and notification flags live only in the table and are set through the
 * update methods. After destroy clears the helper and context, every method returns early with
 * null or no effect.
 */
package com.lorvaria.wifi.appmanager.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.appmanager.data.AppManageDataParser;
import com.lorvaria.wifi.appmanager.data.AppManageSQLiteOpenHelper;
import com.lorvaria.wifi.notificationListen.INotificationManageConsts;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads installed packages and keeps the appinfo table in step with them. Each table method closes
 * the shared database when done, so they run one at a time (the boost and app-manager threads load together).
 */
public class AppManageModel {

    /**
     * Set from the application context in the constructor and nulled by destroy, which makes each
     * method bail out.
     */
    private Context mContext;

    private AppManageSQLiteOpenHelper mSQLiteOpenHelper;

    public AppManageModel(Context context) {
        mContext = context.getApplicationContext();
        mSQLiteOpenHelper = new AppManageSQLiteOpenHelper(mContext);
    }

    /**
     * Returns null only after destroy; otherwise it returns one bean per package for which the
     * parser yields non-null, possibly an empty list. Flags 0 request no extra PackageInfo data.
     */
    public ArrayList<AppInfoBean> getInstallApps() {
        if (mContext == null) {
            return null;
        }

        ArrayList<AppInfoBean> ret = new ArrayList<>();

        PackageManager pm = mContext.getPackageManager();
        List<PackageInfo> packagesInfo = pm.getInstalledPackages(0);
        if (packagesInfo != null) {
            for (PackageInfo pkgInfo : packagesInfo) {
                if (pkgInfo == null) {
                    continue;
                }
                AppInfoBean data = AppManageDataParser.createAppInfoBeanFromPackageInfo(pm, pkgInfo);
                if (data == null) {
                    continue;
                }
                ret.add(data);
            }
        }
        return ret;
    }

    /**
     * An uninstalled package makes getPackageInfo throw NameNotFoundException, which is caught, so
     * the result is null.
     */
    public AppInfoBean getAppInfoByPkgName(String pkgName) {
        if (mContext == null) {
            return null;
        }
        AppInfoBean ret = null;
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);
            ret = AppManageDataParser.createAppInfoBeanFromPackageInfo(pm, pkgInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Wraps the bean in a one-element list so it goes through the batch path and its single
     * transaction.
     */
    public void addOrIgnoreAppInfoToDb(AppInfoBean appInfo) {
        if (appInfo == null) {
            return;
        }
        ArrayList<AppInfoBean> appInfosTemp = new ArrayList<>();
        appInfosTemp.add(appInfo);

        addOrIgnoreAppInfosToDb(appInfosTemp);
    }

    /**
     * "insert or ignore" skips any bean that conflicts with an existing row on a table constraint,
     * so stored values for that row are left untouched.
     */
    public synchronized void addOrIgnoreAppInfosToDb(ArrayList<AppInfoBean> appInfos) {
        if (appInfos == null || appInfos.isEmpty()) {
            return;
        }

        if (mSQLiteOpenHelper == null || mContext == null) {
            return;
        }

        List<AppInfoBean> cache = new ArrayList<>();
        cache.addAll(appInfos);
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        // Columns not listed here, such as id and the whitelist and notification flags, take the
        // table defaults on newly inserted rows.
        String sql = "insert or ignore into appinfo(app_name,pkg_name,version_code,version_name,is_system_app,first_install_time,last_update_time) values(?,?,?,?,?,?,?)";
        SQLiteStatement stmt = db.compileStatement(sql);

        for (AppInfoBean appInfo : cache) {
            // One compiled statement is reused for every bean, and clearBindings drops the
            // previous bean's values first.
            stmt.clearBindings();
            // bindString rejects null, so each bean needs a non-null app name, package name and
            // version name.
            stmt.bindString(1, appInfo.getAppName());
            stmt.bindString(2, appInfo.getPackageName());
            stmt.bindLong(3, appInfo.getVersionCode());
            stmt.bindString(4, appInfo.getVersionName());
            stmt.bindLong(5, appInfo.isSystemApp() ? 1 : 0);
            stmt.bindLong(6, appInfo.getFirstInstallTime());
            stmt.bindLong(7, appInfo.getLastUpdateTime());
            stmt.executeInsert();
        }

        // Without setTransactionSuccessful, endTransaction would roll back every insert in the
        // batch.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    public void addOrUpdateAppInfoToDb(AppInfoBean appInfo) {
        if (appInfo == null) {
            return;
        }
        ArrayList<AppInfoBean> appInfosTemp = new ArrayList<>();
        appInfosTemp.add(appInfo);

        addOrUpdateAppInfosToDb(appInfosTemp);
    }

    public synchronized void addOrUpdateAppInfosToDb(ArrayList<AppInfoBean> appInfos) {
        if (appInfos == null || appInfos.isEmpty()) {
            return;
        }

        if (mSQLiteOpenHelper == null || mContext == null) {
            return;
        }

        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        // "insert or replace" deletes a conflicting row and inserts a new one. Any column not
        // listed therefore reverts to its default instead of keeping the stored value.
        String sql = "insert or replace into appinfo(app_name,pkg_name,version_code,version_name,is_system_app,first_install_time,last_update_time) values(?,?,?,?,?,?,?)";
        SQLiteStatement stmt = db.compileStatement(sql);

        for (AppInfoBean appInfo : appInfos) {
            stmt.clearBindings();
            stmt.bindString(1, appInfo.getAppName());
            stmt.bindString(2, appInfo.getPackageName());
            stmt.bindLong(3, appInfo.getVersionCode());
            stmt.bindString(4, appInfo.getVersionName());
            stmt.bindLong(5, appInfo.isSystemApp() ? 1 : 0);
            stmt.bindLong(6, appInfo.getFirstInstallTime());
            stmt.bindLong(7, appInfo.getLastUpdateTime());
            stmt.executeInsert();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Returns null only after destroy. Any exception during the query is swallowed, and the rows
     * parsed so far are returned, possibly none. Rows the parser returns as null are skipped.
     */
    public synchronized ArrayList<AppInfoBean> getAppInfosFromDb() {
        if (mSQLiteOpenHelper == null || mContext == null) {
            return null;
        }

        ArrayList<AppInfoBean> ret = new ArrayList<>();

        try {
            SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();
            Cursor c = db.query("appinfo", null, null, null, null, null, null);
            // moveToFirst is false on an empty table, so the do-while body never runs.
            if (c.moveToFirst()) {
                do {

                    AppInfoBean appInfo = AppManageDataParser.parseAppInfoBeanFromCursor(c);
                    if (appInfo != null) {
                        ret.add(appInfo);
                    }

                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ignored) {
        }

        return ret;
    }


    /**
     * 清理数据库已经卸载的应用
     */
    public synchronized void fillAndCleanData(ArrayList<AppInfoBean> appInfos) {
        // Rows are matched by package name. For example, if the table holds a, b and c and
        // appInfos holds a, c and d, then a and c receive their stored id and flags, d keeps its
        // defaults, and b's row is deleted. A null or empty appInfos deletes every stored row.
        if (mSQLiteOpenHelper == null || mContext == null) {
            return;
        }

        ArrayList<AppInfoBean> dbAppInfos = getAppInfosFromDb();
        //1 遍历刚获取的数据,数据库中有的做填充并从数据库列表中移除
        if (appInfos != null) {
            if (!appInfos.isEmpty() && dbAppInfos != null && !dbAppInfos.isEmpty()) {
                List<AppInfoBean> temp = new ArrayList<>();
                // Iterates a copy of the caller's list while the beans inside it are filled in
                // place.
                temp.addAll(appInfos);

                for (AppInfoBean appInfo : temp) {
                    // Each fresh bean takes at most one row, the last matching index, because of
                    // the break. If two rows share a package name, the unmatched one stays in
                    // dbAppInfos and is deleted.
                    for (int i = dbAppInfos.size() - 1; i >= 0; i--) {
                        AppInfoBean info_temp = dbAppInfos.get(i);
                        // equals is called on the fresh bean's package name, so every bean in
                        // appInfos needs a non-null package name.
                        if (appInfo.getPackageName().equals(info_temp.getPackageName())) {
                            //填充
                            appInfo.setId(info_temp.getId());
                            appInfo.setInWhiteList(info_temp.isInWhiteList());
                            appInfo.setInWhiteListUpdateTime(info_temp.getInWhiteListUpdateTime());
                            appInfo.setNeedListenNotification(info_temp.isNeedListenNotification());

                            // Removing the matched row keeps it out of the deletion in step 2 and
                            // shortens later searches.
                            dbAppInfos.remove(info_temp);
                            break;
                        }
                    }
                }
            }
        }

        //2 剩下的进行数据库删除
        if (dbAppInfos != null && !dbAppInfos.isEmpty()) {
            deleteAppInfosFromDb(dbAppInfos);
        }

    }

    /**
     * Deletes by id, so the bean must carry the stored id, for example one read from the table or
     * filled by fillAndCleanData.
     */
    public synchronized void deleteAppInfoFromDb(AppInfoBean appInfo) {
        if (appInfo == null) {
            return;
        }
        if (mSQLiteOpenHelper == null || mContext == null) {
            return;
        }
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        db.delete("appinfo", "id = " + appInfo.getId(), null);
        db.close();
    }

    /**
     * Every delete runs in one transaction, so the whole batch commits together.
     */
    public synchronized void deleteAppInfosFromDb(ArrayList<AppInfoBean> dbAppInfos) {
        if (dbAppInfos == null || dbAppInfos.isEmpty()) {
            return;
        }
        if (mSQLiteOpenHelper == null || mContext == null) {
            return;
        }

        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        for (AppInfoBean appInfo : dbAppInfos) {
            db.delete("appinfo", "id=?", new String[]{String.valueOf(appInfo.getId())});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    public synchronized void updateAppInfosInWhiteList(ArrayList<AppInfoBean> appInfos, boolean inWhiteList) {
        if (appInfos == null || appInfos.isEmpty()) {
            return;
        }
        if (mSQLiteOpenHelper == null || mContext == null) {
            return;
        }
        // A single timestamp is taken so that every item in the batch records the same update
        // time.
        long updateTime = System.currentTimeMillis();

        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("in_white_list", inWhiteList ? 1 : 0);
        contentValues.put("in_white_list_updatetime", updateTime);

        db.beginTransaction();
        for (AppInfoBean appInfo : appInfos) {
            // Rows are matched by id, and a bean whose id is not in the table updates nothing. The
            // bean is also updated in memory so callers see the new state without re-reading.
            db.update("appinfo", contentValues, "id = " + appInfo.getId(), null);
            appInfo.setInWhiteList(inWhiteList);
            appInfo.setInWhiteListUpdateTime(updateTime);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * There is no mContext check here, but destroy also nulls the helper, so the first check still
     * returns null. Otherwise the result is the first matching row, or null if none match.
     */
    public synchronized AppInfoBean getAppInfoFromDbByPkgName(String pkgName) {

        if (mSQLiteOpenHelper == null || pkgName == null || TextUtils.isEmpty(pkgName)) {
            return null;
        }
        String selection = "pkg_name=?";
        String[] selectionArgs = new String[]{
                pkgName
        };
        SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();
        Cursor c = db.query("appinfo", null, selection, selectionArgs, null, null, null);

        AppInfoBean ret = null;
        if (c.moveToFirst()) {
            ret = AppManageDataParser.parseAppInfoBeanFromCursor(c);
        }
        c.close();
        return ret;
    }

    public synchronized void updateNeedListenFromDbByPkgName(String pkgName, boolean needListen) {
        if (mSQLiteOpenHelper == null || pkgName == null || TextUtils.isEmpty(pkgName)) {
            return;
        }
        try {
            SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("need_listen_notification", needListen ? 1 : 0);
            // An unknown package updates zero rows, and any exception is swallowed.
            db.update("appinfo", cv, "pkg_name=?", new String[]{pkgName});
        } catch (Exception e) {
        }

    }

    /**
     * Packages listed in PACKGENAMES get false and all others true. A bean with a null package
     * name keeps its in-memory flag while its row is written as true.
     */
    public synchronized void updateAppInfosInNeedListenWithDefault(ArrayList<AppInfoBean> appInfos) {
        if (appInfos == null || appInfos.isEmpty()) {
            return;
        }
        if (mSQLiteOpenHelper == null || mContext == null) {
            return;
        }
        try {
            SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
            db.beginTransaction();
            for (AppInfoBean appInfo : appInfos) {
                boolean needListen = true;
                if (appInfo.getPackageName() != null) {
                    // For example, a package contained in PACKGENAMES yields needListen false, and
                    // any other package yields true.
                    needListen = !INotificationManageConsts.PACKAGENAME.PACKGENAMES.contains(appInfo.getPackageName());
                    appInfo.setNeedListenNotification(needListen);
                }
                ContentValues contentValues = new ContentValues();
                // The Boolean value is stored by Android as 1 or 0, the same form the other flag
                // writes use.
                contentValues.put("need_listen_notification", needListen);
                db.update("appinfo", contentValues, "id = " + appInfo.getId(), null);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception e) {
        }

    }

    /**
     * Only drops the references; any method called afterwards returns early because both fields
     * are null.
     */
    public synchronized void destroy() {
        if (mSQLiteOpenHelper != null) {
            mSQLiteOpenHelper = null;
        }
        if (mContext != null) {
            mContext = null;
        }
    }

}
