package com.lorvaria.wifi.staticstics;

import android.util.Log;

import com.lorvaria.wifi.utils.SensorDataUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面点击与 SDK 事件统计，交给 SensorDataUtils。
 */
public class StatisticsUtils {

    private StatisticsUtils() {
    }

    public static void doSDKStatistics(String event) {
        SensorDataUtils.trackEvent("sdk_statistics", put(new JSONObject(), "event", event));
    }

    /**
     * @param page   所在页面
     * @param button 点击的控件
     * @param target 跳转到的页面，可为 null
     */
    public static void doClickStatistics(String page, String button, String target) {
        // put returns the same object, so the calls can be chained.
        JSONObject properties = put(put(new JSONObject(), "page", page), "button", button);
        SensorDataUtils.trackEvent("click_statistics", put(properties, "target", target));
    }

    /**
     * Null values are left out rather than stored, so a null target sends no "target" key. A
     * JSONException is logged and the object is returned unchanged.
     */
    private static JSONObject put(JSONObject object, String key, String value) {
        try {
            if (value != null) {
                object.put(key, value);
            }
        } catch (JSONException e) {
            Log.w("StatisticsUtils", e);
        }
        return object;
    }
}
