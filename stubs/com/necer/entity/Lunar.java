package com.necer.entity;

/**
 * Stand-in for the necer calendar library's lunar date entity (not served): the lunar month and
 * day names, filled by unnamed.LunarCalendarUtils.
 */
public class Lunar {
    /** e.g. 正月, 闰四月, 腊月 */
    public String lunarMonthStr;
    /** e.g. 初一, 十五, 廿三 */
    public String lunarDayStr;
}
