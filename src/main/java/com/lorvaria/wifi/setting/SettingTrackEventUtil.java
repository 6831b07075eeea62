package com.lorvaria.wifi.setting;

import com.lorvaria.wifi.utils.SensorDataUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置项变更的统计事件"settings"
 */
public class SettingTrackEventUtil {

    public static void trackEvent(String settingOption, String optionState, String settingComment) {
        try {
            JSONObject properties = new JSONObject();
            // A null argument leaves its property out of the event.
            properties.put("setting_option", settingOption);
            properties.put("option_state", optionState);
            properties.put("setting_comment", settingComment);
            SensorDataUtils.trackEvent("settings", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
