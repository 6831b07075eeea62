package com.lorvaria.wifi.database.table;

/**
 * 清理数据库的表结构
 */
public class CleanerTable {
    /** 各应用在SD卡上的根目录（服务器下发），basepath 为相对SD卡根目录的路径JSON数组 */
    public static final String TABLE_APP_BASEPATH = "clean_app_basepath";
    /** 各应用的缓存/广告垃圾路径（服务器下发），content 为 [{description, paths[]}] 的JSON数组 */
    public static final String TABLE_APP_JUNK = "clean_app_junk";
    public static final String TABLE_GAMES_LIST = "clean_gameslist";

    public static String createAppBasePathTable() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_APP_BASEPATH + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " packagename TEXT, appname TEXT, appicon TEXT, basepath TEXT)";
    }

    public static String createAppJunkTable() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_APP_JUNK + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " packagename TEXT, appname TEXT, junktype INTEGER, content TEXT)";
    }

    public static String createGamesListTable() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_GAMES_LIST + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pakName TEXT, appName TEXT, openTimes INTEGER DEFAULT 0)";
    }
}
