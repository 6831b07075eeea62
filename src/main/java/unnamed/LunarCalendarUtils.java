package unnamed;

import android.os.Build;

import com.necer.entity.Lunar;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 公历转农历，用系统的 android.icu ChineseCalendar（Android 7.0 起）；更早的系统上月日名称为空。
 */
public class LunarCalendarUtils {

    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * @param month 公历月份，1~12
     */
    public static Lunar toLunar(int year, int month, int day) {
        Lunar lunar = new Lunar();
        lunar.lunarMonthStr = "";
        lunar.lunarDayStr = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return lunar;
        }
        // Noon in GMT+8 keeps the instant inside that day, whatever the device's time zone.
        GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("GMT+8"));
        // clear() drops the current time, leaving minutes' seconds and milliseconds at 0.
        date.clear();
        date.set(year, month - 1, day, 12, 0);
        android.icu.util.ChineseCalendar chinese = new android.icu.util.ChineseCalendar(
                android.icu.util.TimeZone.getTimeZone("GMT+8"));
        chinese.setTimeInMillis(date.getTimeInMillis());
        // MONTH is 0-based: 0 is 正 and 11 is 腊.
        int lunarMonth = chinese.get(android.icu.util.ChineseCalendar.MONTH);
        // A leap month keeps its number and gets the 闰 prefix, for example 闰四月.
        boolean leap = chinese.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1;
        lunar.lunarMonthStr = (leap ? "闰" : "") + MONTHS[lunarMonth] + "月";
        lunar.lunarDayStr = dayName(chinese.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH));
        return lunar;
    }

    /**
     * day is 1 to 30. For example, 1 gives 初一, 10 gives 初十, 15 gives 十五, 20 gives 二十, 23 gives 廿三
     * and 30 gives 三十.
     */
    private static String dayName(int day) {
        if (day <= 10) {
            return "初" + DIGITS[day - 1];
        } else if (day < 20) {
            return "十" + DIGITS[day - 11];
        } else if (day == 20) {
            return "二十";
        } else if (day < 30) {
            return "廿" + DIGITS[day - 21];
        }
        return "三十";
    }
}
