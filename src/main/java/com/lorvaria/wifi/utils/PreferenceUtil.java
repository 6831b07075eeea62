package com.lorvaria.wifi.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.lorvaria.wifi.global.IPageConsts;
import com.lorvaria.wifi.main.WifiApplication;

/**
 * The app's settings and flags, all in one SharedPreferences file. Each setter and its getter use
 * one key, so the value a screen writes is the value the others read.
 */
public class PreferenceUtil {

    private static final String PREF_NAME = "cleaner_preference";

    private static final String KEY_BOOST_PRE_CLEAN_TIME = "boost_pre_clean_time";
    private static final String KEY_JUNK_CLEAN_FREQUENCY = "junk_clean_frequency";
    private static final String KEY_JUNK_PRE_AUTO_CHECK_TIME = "junk_pre_auto_check_time";
    private static final String KEY_IS_SHOW_TAB = "key_is_show_tab";
    private static final String KEY_IS_SHOW_WIFI_AD = "key_is_show_wifi_ad";
    private static final String KEY_PERMISSION_HAD_SHOW = "permission_had_show_config";
    private static final String KEY_PERMISSION_OPERATION = "permission_operation_config";
    private static final String KEY_RAM_OVER_SIZE = "ram_over_size";
    private static final String KEY_UPDATE_JUNK_DATA_TIME = "update_junk_data_time";
    private static final String KEY_AGREE_USER_PROTOCOL = "is_agree_user_protocol";
    private static final String KEY_BOOST_SCREEN_LOCK = "is_boost_screen_lock";
    private static final String KEY_SHOW_RESULT_BOOST = "is_show_result_boost";
    private static final String KEY_SHOW_MEMORY_REMINDER = "is_show_memory_reminder";
    private static final String KEY_SHOW_JUNK_CLEAN_REMINDER = "is_show_junk_clean_reminder";
    private static final String KEY_ENTERED_START_ACTIVITY = "is_entered_start_activity";
    private static final String KEY_FIRST_START_APP = "is_first_start_app";
    private static final String KEY_FIRST_ENTER_MAIN_ACTIVITY = "is_first_enter_main_activity";
    private static final String KEY_INIT_JUNK_DATA = "is_init_junk_data";
    private static final String KEY_OPEN_FLOAT_BALL = "key_open_float_ball";
    private static final String KEY_OPEN_FLOAT_BALL_DIALOG_COUNT = "key_open_float_ball_dialog_count";
    private static final String KEY_OPEN_FLOAT_BALL_DIALOG_TIME = "key_open_float_ball_dialog_time";
    private static final String KEY_FIRST_OPEN_APP_TIME = "first_open_app_time";
    private static final String KEY_HAS_ADDED_1X1_WIDGET = "has_added_1x1_widget";
    private static final String KEY_HAS_ADDED_WIDGET = "has_added_widget";
    private static final String KEY_SHOW_NEW_USER_DIALOG = "show_new_user_dialog";
    private static final String KEY_ENTER_GAME_BOOSTER = "enter_game_booster";
    private static final String KEY_GAME_BOOSTER_FIRST_ADD = "key_game_booster_first_add";
    private static final String KEY_ENTER_PROTOCOL = "is_enter_protocol";
    private static final String KEY_FIRST_SENSOR_APP = "is_first_sensor_app";
    private static final String KEY_HAS_LAUNCH_APP = "is_has_launch_app";
    private static final String KEY_HOME_PERMISSION_SHOW = "is_home_permission_show";
    private static final String KEY_LAST_RARELY_TIME = "last_rarely_time";
    private static final String KEY_CLEAN_FILE_SIZE = "clean_file_size";
    private static final String KEY_USE_BOOST_TIMES = "use_boost_times";
    private static final String KEY_FUNCTION_OPEN_COUNT = "function_open_count";
    private static final String KEY_PHONE_SPEED_TASK_RED_ENVELOPE = "phone_speed_task_red_envelope";
    private static final String KEY_USE_NEW_HOME = "use_new_home";
    private static final String KEY_AUTO_CLEAN_APK = "is_auto_clean_apk";
    private static final String KEY_AUTO_CLEAN_RESIDUAL_FILE = "is_auto_clean_residual_file";
    private static final String KEY_SHOW_CLEAN_APK_DIALOG = "is_show_clean_apk_dialog";
    private static final String KEY_SHOW_CLEAN_RESIDUAL_DIALOG = "is_show_clean_residual_files_dialog";
    private static final String KEY_CHARGE_SCREEN = "is_charge_screen";
    private static final String KEY_EXPERIENCE_PROGRAM = "is_experience_program";
    private static final String KEY_SCAN_JUNK = "is_scan_junk";
    private static final String KEY_TEMPERATURE_F = "is_temperature_f";
    private static final String KEY_SHOW_GUIDE_JUNK_CLEAN = "show_guide_junk_clean";
    private static final String KEY_SHOW_GUIDE_ONEKEY = "show_guide_onekey";
    private static final String KEY_SHOW_GUIDE_PHONE_BOOT = "show_guide_phone_boot";

    private PreferenceUtil() {
    }

    private static SharedPreferences sp(Context context) {
        Context ctx = context != null ? context : WifiApplication.getContext();
        return ctx.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences sp() {
        return sp(WifiApplication.getContext());
    }

    private static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    private static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    // ---- boost ----

    public static long getBoostPreCleanTime() {
        return sp().getLong(KEY_BOOST_PRE_CLEAN_TIME, 0);
    }

    public static void setBoostPreCleanTime(long time) {
        putLong(null, KEY_BOOST_PRE_CLEAN_TIME, time);
    }

    public static void addUseBoostTimes() {
        SharedPreferences sp = sp();
        sp.edit().putInt(KEY_USE_BOOST_TIMES, sp.getInt(KEY_USE_BOOST_TIMES, 0) + 1).apply();
    }

    public static boolean isBoostScreenLock(Context context) {
        return sp(context).getBoolean(KEY_BOOST_SCREEN_LOCK, false);
    }

    public static void setIsBoostScreenLock(Context context, boolean value) {
        putBoolean(context, KEY_BOOST_SCREEN_LOCK, value);
    }

    public static boolean isShowResultBoost(Context context) {
        return sp(context).getBoolean(KEY_SHOW_RESULT_BOOST, false);
    }

    public static void setIsShowResultBoost(Context context, boolean value) {
        putBoolean(context, KEY_SHOW_RESULT_BOOST, value);
    }

    /** 内存占用提醒阈值，0.6~0.9 */
    public static float getRamOverSize(Context context) {
        return sp(context).getFloat(KEY_RAM_OVER_SIZE, 0.8f);
    }

    public static void setRamOverSize(Context context, float ramOver) {
        sp(context).edit().putFloat(KEY_RAM_OVER_SIZE, ramOver).apply();
    }

    public static String getPhoneSpeedTaskRedEnvelop(Context context) {
        return sp(context).getString(KEY_PHONE_SPEED_TASK_RED_ENVELOPE, "");
    }

    /** 记录今天已展示过加速红包任务 */
    public static void setPhoneSpeedTaskRedEnvelope(Context context) {
        sp(context).edit().putString(KEY_PHONE_SPEED_TASK_RED_ENVELOPE, DateUtils.getStringDate()).apply();
    }

    public static void saveShowGuidePhoneBoot() {
        putBoolean(null, KEY_SHOW_GUIDE_PHONE_BOOT, true);
    }

    // ---- junk clean ----

    /** 垃圾清理提醒频率（天） */
    public static int getJunkCleanFrequency(Context context) {
        return sp(context).getInt(KEY_JUNK_CLEAN_FREQUENCY, 3);
    }

    public static void setJunkCleanFrequency(Context context, int days) {
        sp(context).edit().putInt(KEY_JUNK_CLEAN_FREQUENCY, days).apply();
    }

    public static String getJunkPreAutoCheckTime(Context context) {
        return sp(context).getString(KEY_JUNK_PRE_AUTO_CHECK_TIME, null);
    }

    public static void setJunkPreAutoCheckTime(Context context, String time) {
        sp(context).edit().putString(KEY_JUNK_PRE_AUTO_CHECK_TIME, time).apply();
    }

    /** 上次上传垃圾数据的时间，-1 表示从未上传 */
    public static long getUpdateJunkDataTime(Context context) {
        return sp(context).getLong(KEY_UPDATE_JUNK_DATA_TIME, -1);
    }

    public static void setUpdateJunkDataTime(Context context) {
        putLong(context, KEY_UPDATE_JUNK_DATA_TIME, System.currentTimeMillis());
    }

    public static boolean isInitJunkData(Context context) {
        return sp(context).getBoolean(KEY_INIT_JUNK_DATA, false);
    }

    public static void setIsInitJunkData(Context context, boolean value) {
        putBoolean(context, KEY_INIT_JUNK_DATA, value);
    }

    public static void addCleanFileSize(long fileSize) {
        SharedPreferences sp = sp();
        sp.edit().putLong(KEY_CLEAN_FILE_SIZE, sp.getLong(KEY_CLEAN_FILE_SIZE, 0) + fileSize).apply();
    }

    public static boolean isScanJunk(Context context) {
        return sp(context).getBoolean(KEY_SCAN_JUNK, true);
    }

    public static void setIsScanJunk(Context context, boolean value) {
        putBoolean(context, KEY_SCAN_JUNK, value);
    }

    public static boolean isAutoCleanApk(Context context) {
        return sp(context).getBoolean(KEY_AUTO_CLEAN_APK, false);
    }

    public static void setIsAutoCleanApk(Context context, boolean value) {
        putBoolean(context, KEY_AUTO_CLEAN_APK, value);
    }

    public static boolean isAutoCleanResudualFile(Context context) {
        return sp(context).getBoolean(KEY_AUTO_CLEAN_RESIDUAL_FILE, false);
    }

    public static void setIsAutoCleanResidualFile(Context context, boolean value) {
        putBoolean(context, KEY_AUTO_CLEAN_RESIDUAL_FILE, value);
    }

    public static boolean isShowCleanApkDialog(Context context) {
        return sp(context).getBoolean(KEY_SHOW_CLEAN_APK_DIALOG, true);
    }

    public static void setIsShowCleanApkDialog(Context context, boolean value) {
        putBoolean(context, KEY_SHOW_CLEAN_APK_DIALOG, value);
    }

    public static boolean isShowCleanResidualFilesDialog(Context context) {
        return sp(context).getBoolean(KEY_SHOW_CLEAN_RESIDUAL_DIALOG, true);
    }

    public static void setIsShowCleanResidualFilesDialog(Context context, boolean value) {
        putBoolean(context, KEY_SHOW_CLEAN_RESIDUAL_DIALOG, value);
    }

    public static void saveShowGuideJunkClean() {
        putBoolean(null, KEY_SHOW_GUIDE_JUNK_CLEAN, true);
    }

    public static void saveShowGuideOnekey() {
        putBoolean(null, KEY_SHOW_GUIDE_ONEKEY, true);
    }

    // ---- reminders and settings ----

    public static boolean isShowMemoryReminder(Context context) {
        return sp(context).getBoolean(KEY_SHOW_MEMORY_REMINDER, true);
    }

    public static void setIsShowMemoryReminder(Context context, boolean value) {
        putBoolean(context, KEY_SHOW_MEMORY_REMINDER, value);
    }

    public static boolean isShowJunkCleanReminder(Context context) {
        return sp(context).getBoolean(KEY_SHOW_JUNK_CLEAN_REMINDER, true);
    }

    public static void setIsShowJunkCleanReminder(Context context, boolean value) {
        putBoolean(context, KEY_SHOW_JUNK_CLEAN_REMINDER, value);
    }

    public static boolean isTemperatureF(Context context) {
        return sp(context).getBoolean(KEY_TEMPERATURE_F, false);
    }

    /** @param isF true 为华氏度 */
    public static void setTemperature(Context context, boolean isF) {
        putBoolean(context, KEY_TEMPERATURE_F, isF);
    }

    public static boolean isChargeScreen(Context context) {
        return sp(context).getBoolean(KEY_CHARGE_SCREEN, true);
    }

    public static void setChargeScreen(Context context, boolean value) {
        putBoolean(context, KEY_CHARGE_SCREEN, value);
    }

    public static boolean isExperienceProgram(Context context) {
        return sp(context).getBoolean(KEY_EXPERIENCE_PROGRAM, true);
    }

    public static void setIsExperienceProgram(Context context, boolean value) {
        putBoolean(context, KEY_EXPERIENCE_PROGRAM, value);
    }

    public static boolean getUseNewHome(Context context) {
        return sp(context).getBoolean(KEY_USE_NEW_HOME, false);
    }

    public static void setUseNewHome(Context context, boolean value) {
        putBoolean(context, KEY_USE_NEW_HOME, value);
    }

    // ---- start, protocol and permissions ----

    /** 是否显示（赚钱相关的）tab；审核（安测）模式下为 false */
    public static boolean getKeyIsShowTab(Context context) {
        return sp(context).getBoolean(KEY_IS_SHOW_TAB, true);
    }

    public static void setKeyIsShowTab(Context context, boolean value) {
        putBoolean(context, KEY_IS_SHOW_TAB, value);
    }

    public static void setKeyIsShowWifiAd(Context context, boolean value) {
        putBoolean(context, KEY_IS_SHOW_WIFI_AD, value);
    }

    public static boolean getPermissionHadShowConfig() {
        return sp().getBoolean(KEY_PERMISSION_HAD_SHOW, false);
    }

    public static void setPermissionHadShowConfig(boolean value) {
        putBoolean(null, KEY_PERMISSION_HAD_SHOW, value);
    }

    public static void setPermissionOperationConfig(boolean value) {
        putBoolean(null, KEY_PERMISSION_OPERATION, value);
    }

    public static boolean isAgreeUserProtocol(Context context) {
        return sp(context).getBoolean(KEY_AGREE_USER_PROTOCOL, false);
    }

    public static void setIsAgreeUserProtocol(Context context, boolean value) {
        putBoolean(context, KEY_AGREE_USER_PROTOCOL, value);
    }

    public static boolean isEnteredStartActivity(Context context) {
        return sp(context).getBoolean(KEY_ENTERED_START_ACTIVITY, false);
    }

    public static void setIsEnteredStartActivity(Context context, boolean value) {
        putBoolean(context, KEY_ENTERED_START_ACTIVITY, value);
    }

    public static boolean isFirstStartApp(Context context) {
        return sp(context).getBoolean(KEY_FIRST_START_APP, true);
    }

    public static void setIsFirstStartApp(Context context, boolean value) {
        putBoolean(context, KEY_FIRST_START_APP, value);
    }

    /** 是否第一次进入首页（第一次不扫描大文件） */
    public static boolean isFirstEnterMainActivity(Context context) {
        return sp(context).getBoolean(KEY_FIRST_ENTER_MAIN_ACTIVITY, true);
    }

    public static void setIsFirstEnterMainActivity(Context context, boolean value) {
        putBoolean(context, KEY_FIRST_ENTER_MAIN_ACTIVITY, value);
    }

    public static void setIsEnterProtocol(Context context, boolean value) {
        putBoolean(context, KEY_ENTER_PROTOCOL, value);
    }

    public static void setIsHomePermissionShow(Context context, boolean value) {
        putBoolean(context, KEY_HOME_PERMISSION_SHOW, value);
    }

    public static void setIsHasLaunchApp(Context context, boolean value) {
        putBoolean(context, KEY_HAS_LAUNCH_APP, value);
    }

    public static void setIsFirstSensorApp(Context context, boolean value) {
        putBoolean(context, KEY_FIRST_SENSOR_APP, value);
    }

    /** 首次打开应用的时间，只记第一次 */
    public static void saveFirstOpenAppTime(long time) {
        SharedPreferences sp = sp();
        if (!sp.contains(KEY_FIRST_OPEN_APP_TIME)) {
            sp.edit().putLong(KEY_FIRST_OPEN_APP_TIME, time).apply();
        }
    }

    /**
     * 页面所需权限是否已授予：清理、相片和应用管理页需要存储权限，其余页面直接进入。
     */
    public static boolean isCanJumpToPage(Context context, int page) {
        if (page == IPageConsts.PAGE_CLEAN || page == IPageConsts.PAGE_PHOTO || page == IPageConsts.PAGE_APP) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    // ---- float ball, widgets, games, new user ----

    public static boolean isOpenFloatBall(Context context) {
        return sp(context).getBoolean(KEY_OPEN_FLOAT_BALL, false);
    }

    public static void setKeyOpenFloatBall(Context context, boolean value) {
        putBoolean(context, KEY_OPEN_FLOAT_BALL, value);
    }

    public static int getOpenFloatBallDialogCount(Context context) {
        return sp(context).getInt(KEY_OPEN_FLOAT_BALL_DIALOG_COUNT, 0);
    }

    public static void setKeyOpenFloatBallDialogCount(Context context, int count) {
        sp(context).edit().putInt(KEY_OPEN_FLOAT_BALL_DIALOG_COUNT, count).apply();
    }

    public static long getOpenFloatBallDialogTime(Context context) {
        return sp(context).getLong(KEY_OPEN_FLOAT_BALL_DIALOG_TIME, 0);
    }

    public static void setKeyOpenFloatBallDialogTime(Context context, long time) {
        putLong(context, KEY_OPEN_FLOAT_BALL_DIALOG_TIME, time);
    }

    public static void saveHasAdded1x1Widget(boolean value) {
        putBoolean(null, KEY_HAS_ADDED_1X1_WIDGET, value);
    }

    public static void saveHasAddedWidget(boolean value) {
        putBoolean(null, KEY_HAS_ADDED_WIDGET, value);
    }

    public static boolean isShowNewUserDialog() {
        return sp().getBoolean(KEY_SHOW_NEW_USER_DIALOG, false);
    }

    /** 记录新人红包弹窗已展示过 */
    public static void saveShowNewUserDialog() {
        putBoolean(null, KEY_SHOW_NEW_USER_DIALOG, true);
    }

    public static void setEnterGameBoosterBoolean(Context context) {
        putBoolean(context, KEY_ENTER_GAME_BOOSTER, true);
    }

    public static boolean isFirstAddGamesBoost(Context context) {
        return sp(context).getBoolean(KEY_GAME_BOOSTER_FIRST_ADD, true);
    }

    public static void setKeyGameBoosterFirstAdd(Context context, boolean value) {
        putBoolean(context, KEY_GAME_BOOSTER_FIRST_ADD, value);
    }

    // ---- app manager ----

    /** 上次关闭"不常用应用"卡片的时间，-1 表示未记录 */
    public static long getLastRarelyTime(Context context) {
        return sp(context).getLong(KEY_LAST_RARELY_TIME, -1);
    }

    public static void setLastRarelyTime(Context context) {
        setLastRarelyTime(context, System.currentTimeMillis());
    }

    public static void setLastRarelyTime(Context context, long time) {
        putLong(context, KEY_LAST_RARELY_TIME, time);
    }

    /** 功能打开次数：reset 为 true 时清零，否则加一 */
    public static void setFunctionOpenCount(Context context, boolean reset) {
        SharedPreferences sp = sp(context);
        sp.edit().putInt(KEY_FUNCTION_OPEN_COUNT, reset ? 0 : sp.getInt(KEY_FUNCTION_OPEN_COUNT, 0) + 1).apply();
    }

}
