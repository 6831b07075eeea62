/*
 * Keeps a list of games in the clean_gameslist table of gamesWhite.db, each row holding a package
 * name, an app name and an open count. Every method opens the writable database itself and closes
 * it before returning, so no connection is shared between calls. remove calls query(String) first,
 * which opens and closes its own connection. The full-table query builds GameBoostAppInfo objects
 * and sorts them with GameBoostComparator, and update stores the object's open count plus one.
 */
package com.lorvaria.wifi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lorvaria.wifi.database.table.CleanerTable;
import com.lorvaria.wifi.gamesboost.data.GameBoostAppInfo;
import com.lorvaria.wifi.gamesboost.data.GameBoostComparator;

import java.util.ArrayList;
import java.util.Collections;

public class GamesListDBHelper extends SQLiteOpenHelper {

    private static final int version = 1;
    private static final String DName = "gamesWhite.db";

    public GamesListDBHelper(Context context) {
        // Schema version 1 with an empty onUpgrade; the table comes only from onCreate on the
        // first open.
        super(context, DName, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CleanerTable.createGamesListTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 插入一条表
     */
    public void insert(GameBoostAppInfo gameBoostApp) {
        // A null entry is ignored and nothing is written.
        if (gameBoostApp == null) {
            return;
        }

        SQLiteDatabase database = getWritableDatabase();
        String sql = "insert into clean_gameslist(pakName,appName,openTimes) values(?,?,?)";

        database.execSQL(sql, new Object[]{gameBoostApp.getPackageName(), gameBoostApp.getAppName()});
        database.close();
    }

    /**
     * 根据包名查询
     *
     * @return 是否在游戏列表中
     */
    public boolean query(String pakName) {
        // Null or empty names return false without opening the database.
        if (TextUtils.isEmpty(pakName)) {
            return false;
        }

        SQLiteDatabase database = getWritableDatabase();

        String sql = "select * from clean_gameslist where pakName = ?";

        Cursor cursor = database.rawQuery(sql, new String[]{pakName});
        boolean result = false;

        // Only one row is needed: any match makes the result true.
        if (cursor.moveToNext()) {
            result = true;
        }
        cursor.close();
        database.close();
        return result;
    }

    /**
     * 查询整个表
     */
    public ArrayList<GameBoostAppInfo> query() {
        ArrayList<GameBoostAppInfo> gameBoostApps = new ArrayList<>();

        SQLiteDatabase database = getWritableDatabase();

        // Reads every column and row with no ordering; the order comes from the in-memory sort
        // below.
        Cursor query = database.query("clean_gameslist", null, null, null, null, null, null);

        if (query != null) {
            while (query.moveToNext()) {
                String pakName = query.getString(query.getColumnIndex("pakName"));
                String appName = query.getString(query.getColumnIndex("appName"));
                // Column names must match the table built by CleanerTable.createGamesListTable.
                int id = query.getInt(query.getColumnIndex("id"));
                int openTimes = query.getInt(query.getColumnIndex("openTimes"));
                GameBoostAppInfo gameBoostApp = new GameBoostAppInfo();
                gameBoostApp.setPackageName(pakName);
                gameBoostApp.setAppName(appName);
                gameBoostApp.set_id(id);
                gameBoostApp.setOpenTime(openTimes);
                gameBoostApps.add(gameBoostApp);
            }
            query.close();
        }
        database.close();

        // Sorted after the database is closed, so the comparator works only on the built objects.
        Collections.sort(gameBoostApps,new GameBoostComparator());
        return gameBoostApps;
    }

    public void update(final GameBoostAppInfo gameBoostApps) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The new count comes from the object, not the row: an object holding 3 writes 4 whatever
        // the row currently stores. Every row with that pakName is updated.
        contentValues.put("openTimes", gameBoostApps.getOpenTime() + 1);

        database.update("clean_gameslist", contentValues, "pakName = ?", new String[]{gameBoostApps.getPackageName()});
        database.close();
    }

    public void remove(String pakName) {
        // The existence check means a missing name returns without opening a connection for the
        // delete.
        if (!query(pakName)) {
            return;
        }

        SQLiteDatabase database = getWritableDatabase();
        database.delete("clean_gameslist", "pakName = ?", new String[]{pakName});
        database.close();
    }

}
