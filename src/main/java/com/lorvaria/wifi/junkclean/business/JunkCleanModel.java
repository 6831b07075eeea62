/*
 * Saves and reads junk-clean settings in the private SharedPreferences file "junk_clean" (mode 0
 * is MODE_PRIVATE): the last clean time, the last cleaned file size and the clean-all flag. Every
 * save uses commit(), which writes synchronously on the calling thread, and the boolean result of
 * commit() is ignored.
 */
package com.lorvaria.wifi.junkclean.business;

import com.lorvaria.wifi.main.WifiApplication;

public class JunkCleanModel {

    public static void saveLastCleanTime(long val) {
        WifiApplication.getContext().getSharedPreferences("junk_clean", 0).edit().putLong("last_clean_time", val).commit();
    }

    public static void saveLastCleanFileSize(long val) {
        WifiApplication.getContext().getSharedPreferences("junk_clean", 0).edit().putLong("last_clean_file_size", val).commit();
    }

    public static long getLastCleanTime() {
        // Returns -1 when no value has been saved yet, so callers can tell a stored value from the
        // default; getLastCleanFileSize below does the same.
        return WifiApplication.getContext().getSharedPreferences("junk_clean", 0).getLong("last_clean_time", -1L);
    }

    public static long getLastCleanFileSize() {
        return WifiApplication.getContext().getSharedPreferences("junk_clean", 0).getLong("last_clean_file_size", -1L);
    }

    /**
     * 是否一次性全部清理
     */
    public static boolean isCleanAllFile() {
        // Returns false until saveIsCleanAllFile has stored a value.
        return WifiApplication.getContext().getSharedPreferences("junk_clean", 0).getBoolean("is_clean_all", false);
    }

    public static void saveIsCleanAllFile(boolean val) {
        WifiApplication.getContext().getSharedPreferences("junk_clean", 0).edit().putBoolean("is_clean_all", val).commit();
    }
}
