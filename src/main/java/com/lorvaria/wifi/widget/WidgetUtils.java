package com.lorvaria.wifi.widget;

import android.app.Activity;
import android.content.Context;

import com.lorvaria.wifi.global.IPageConsts;
import com.lorvaria.wifi.utils.GotoUtils;
import com.lorvaria.wifi.utils.SensorDataUtils;

/**
 * What the widget and notification taps open (JUMP_TO: 8 and 64 junk clean, 16 power saving,
 * 32 phone boost) and their analytics.
 */
public class WidgetUtils {
    /** Where widgets are added from, reported with their add and remove events. */
    public static String launchSource = "桌面";

    public static void uploadWidgetClickSensor(int jumpTo) {
        SensorDataUtils.trackAPPClicked("小组件", getFunctionName(jumpTo));
    }

    public static void uploadWidgetActiveSensor(String toolType) {
        SensorDataUtils.trackEventToolAdd("小工具活跃", toolType, launchSource);
    }

    public static void widgetClick(Activity activity, int jumpTo) {
        open(activity, jumpTo, "小组件");
    }

    public static void open(Context context, int jumpTo, String entry) {
        SensorDataUtils.setEntryName(entry);
        switch (jumpTo) {
            case CleanWidget3x1View.JUNK_CLEAN:
            case CleanWidget3x1View.JUNK_CLEAN_1X1:
                GotoUtils.gotoJunkClean(context, entry);
                break;
            case CleanWidget3x1View.PHONE_BOOST:
                GotoUtils.gotoPage(context, IPageConsts.PAGE_BOOST);
                break;
            case CleanWidget3x1View.POWER_SAVING:
                GotoUtils.gotoPowerSaving(context);
                break;
            default:
                break;
        }
    }

    private static String getFunctionName(int jumpTo) {
        switch (jumpTo) {
            case CleanWidget3x1View.PHONE_BOOST: return "手机加速";
            case CleanWidget3x1View.POWER_SAVING: return "强力省电";
            default: return "垃圾清理";
        }
    }
}
