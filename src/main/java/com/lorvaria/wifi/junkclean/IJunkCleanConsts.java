/*
 * Collects constants for junk cleaning: byte sizes, millisecond durations, extra and Bundle keys,
 * message codes, SharedPreferences names and request field names. Sizes use 1024-based units, so
 * BIG_FILE_SIZE is 104,857,600 bytes and M_SIZE_60 is 62,914,560. Durations are in milliseconds:
 * PROGRESS_3_SECOND is 12,000, PROGRESS_SLOW_SECOND is 4,000 and HOUR_8 is 28,800,000. The L
 * suffix makes the long products compute in long arithmetic. PACKAGE_SEPARATOR is a regular
 * expression matching a literal dot, not a plain dot.
 */
package com.lorvaria.wifi.junkclean;

public class IJunkCleanConsts {
    // 100MB 大文件
    public static final long BIG_FILE_SIZE = 1024 * 1024 * 100L;
    // 垃圾清理部分
    public static final String ACTIVITY_ANIMATION = "activity_animation";
    public static final String IS_FIRST_CLEAN = "is_first_clean";
    /**
     * Same key as the "fileSize" extra that CleanResultActivity's generated injector reads, so the
     * two must stay equal.
     */
    public static final String FILE_SIZE = "fileSize";
    public static final String RESULT_ITEM_INFO = "result_ItemInfo";
    public static final String RESULT_SECONDITEM_INFO = "result_secondItemInfo";

    public static final String ITEM_LIST = "itemList";
    public static final String SECONDITEM_LIST = "secondItemList";
    public static final String FILE_TYPE = "fileType";

    /** 分隔符 */
    public static final String JUNK_SEPARATOR = ",";
    /** 将包名分隔成多段 */
    public static final String PACKAGE_SEPARATOR = "\\.";

    /** 1秒进度时长 */
    public static final int PROGRESS_1_SECOND = 1000;
    /** 2秒进度时长 */
    public static final int PROGRESS_2_SECOND = 2000;
    /** 12秒进度时长 */
    public static final int PROGRESS_3_SECOND = PROGRESS_2_SECOND + 10000;
    /** 慢进度时长 */
    public static final int PROGRESS_SLOW_SECOND = PROGRESS_1_SECOND * 4;
    /** 到结束的时长 */
    public static final int PROGRESS_TO_END_SECOND = 300;

    /** 1分钟 */
    public static final long MINUTE_1 = 1 * 60 * 1000L;
    /** 2分钟 */
    public static final long MINUTE_2 = 2 * 60 * 1000L;
    /** 8小时 */
    public static final long HOUR_8 = 8 * 60 * 60 * 1000L;
    /** 5分钟 */
    public static final int FIVE_MINUTE = 5 * 60 * 1000;
    /** 10分钟 */
    public static final int TEN_MINUTE = 10 * 60 * 1000;
    /** apk文件扫描时间限制 */
    public static final int SCAN_APK_TIME_LIMIT = 2000;
    /** 60M */
    public static final long M_SIZE_60 = 1024L * 1024L * 60L;
    /** 20M */
    public static final long M_SIZE_20 = 1024L * 1024L * 20L;

    /**
     * Four distinct message codes, 10001 to 10004. A new code needs a value not already used here
     * so the codes stay distinguishable.
     */
    public static final int SCAN_FILE_COMPLETE = 10001;

    public static final int SCAN_TASKS_COMPLETE = 10002;

    public static final int CLEAN_JUNK_FILE_COMPLETE = 10003;

    public static final int GAIN_SCAN_FILE = 10004;

    public static final String KEY_OAID = "oaid";


    /**
     * SharedPreferences
     */
    public interface SharedPreferences {
        /** SharedPreferences文件名 */
        String SHAREDPREFERENCES_NAME    = "junk_clean";

        /**
         * Keys inside the junk_clean preferences file. Renaming one leaves any value saved under
         * the old name unread.
         */
        String KEY_LAST_CLEAN_TIME      = "last_clean_time";
        String KEY_LAST_CLEAN_FILE_SIZE = "last_clean_file_size";
        String KEY_IS_CLEAN_ALL = "is_clean_all";
        String KEY_IS_ONEKEY_CLEAN = "is_onekey_clean";
    }


    /**
     * 上传服务器的参数名
     */
    public interface NetKey {
        // 垃圾清理部分
        String APPS = "apps";
        /**
         * Field names placed in data sent to the server; the string values are what gets sent, not
         * the constant names. For example, BASE_PATH sends "bases".
         */
        String FILES = "files";
        String PATHS = "paths";
        String APP = "app";
        String ITEMS = "items";
        String ADVERTISEMENT_KILLINGPATHS = "advertisementKillingPaths";
        String CACHE_KILLINGPATHS = "cacheKillingPaths";
        String APP_NAME = "appName";
        String PACKAGE_NAME = "packageName";
        String VERSION_CODE = "versionCode";
        String VERSION_NAME = "versionName";
        String PATH = "path";
        String APP_ICON = "appIcon";
        String LANG = "lang";
        String PHONE_ID = "phoneId";
        String BASE_PATH = "bases";
        String DESCRIPTION = "description";
        String NAME = "name";

    }

}
