package com.lorvaria.wifi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvaria.wifi.database.table.CleanerTable;

import java.util.List;

/**
 * 垃圾清理数据中心：保存服务器下发的应用目录和垃圾路径
 */
public class CleanerDao {
    private static final String DB_NAME = "cleaner.db";
    private static final int DB_VERSION = 1;
    private static Helper sHelper;

    public CleanerDao(Context context) {
        synchronized (CleanerDao.class) {
            if (sHelper == null) {
                sHelper = new Helper(context.getApplicationContext());
            }
        }
    }

    /**
     * 查询表数据，出错时返回 null；调用者负责关闭 Cursor
     */
    public Cursor queryInfo(String table, String selection, String[] selectionArgs) {
        try {
            return sHelper.getReadableDatabase().query(table, null, selection, selectionArgs, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除表中原有数据，再插入新数据（同一事务）
     */
    public void deletePreInfoForInsert(String table, List<ContentValues> valueList) {
        SQLiteDatabase db = sHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            if (valueList != null) {
                for (ContentValues values : valueList) {
                    db.insert(table, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CleanerTable.createAppBasePathTable());
            db.execSQL(CleanerTable.createAppJunkTable());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
