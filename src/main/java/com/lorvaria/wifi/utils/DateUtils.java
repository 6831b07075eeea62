package com.lorvaria.wifi.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。
 */
public class DateUtils {

    private DateUtils() {
    }

    /** 今天，格式 yyyy-MM-dd */
    public static String getStringDate() {
        // The fixed locale keeps the digits ASCII whatever the device language; the time zone is
        // still the device's.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    public static int getYear(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    /** 月份，1~12 */
    public static int getMonth(Date date) {
        // Calendar.MONTH is zero-based, hence the +1.
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    private static Calendar calendar(Date date) {
        // Uses the device's default time zone; a null date throws in setTime.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
