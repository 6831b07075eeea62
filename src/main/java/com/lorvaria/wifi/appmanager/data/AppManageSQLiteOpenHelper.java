package com.lorvaria.wifi.appmanager.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用管理数据库：appinfo表保存已安装应用及其白名单、通知监听标记。
 * pkg_name唯一，"insert or ignore/replace"依赖它判断是否已存在。
 */
public class AppManageSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "app_manage.db";
    /**
     * Raising this number runs onUpgrade, which drops appinfo and with it every white-list and
     * notification flag.
     */
    private static final int DB_VERSION = 1;

    public AppManageSQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column defaults match AppInfoBean's defaults: not whitelisted, and listening to
        // notifications.
        db.execSQL("create table if not exists appinfo(id integer primary key autoincrement,"
                + "app_name text,pkg_name text unique not null,version_code integer,version_name text,"
                + "is_system_app integer default 0,first_install_time integer,last_update_time integer,"
                + "in_white_list integer default 0,in_white_list_updatetime integer default 0,"
                + "need_listen_notification integer default 1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades keep no rows; the table is rebuilt empty.
        db.execSQL("drop table if exists appinfo");
        onCreate(db);
    }
}
