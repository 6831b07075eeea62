package com.lorvaria.wifi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能使用次数：按功能 id（2 手机加速、3 省电、4 垃圾清理、5 应用管理）累计并上报。
 */
public class FunctionUseCountUtils {

    /**
     * Renaming this file name starts every count again from zero, because the counts already
     * stored stay under the old name.
     */
    private static final String PREF_NAME = "function_use_count";

    private FunctionUseCountUtils() {
    }

    public static void statisticsEvent(Context context, int functionId) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The key is one per function id. For example, id 4 is stored under "function_4".
        String key = "function_" + functionId;
        int count = sp.getInt(key, 0) + 1;
        // The count is saved before the event is built, so it still goes up when the event fails.
        sp.edit().putInt(key, count).apply();
        try {
            JSONObject properties = new JSONObject();
            properties.put("function_id", functionId);
            // use_count is the running total across launches, not the number of uses in this
            // session.
            properties.put("use_count", count);
            SensorDataUtils.trackEvent("function_use", properties);
        } catch (JSONException e) {
            Log.w("FunctionUseCountUtils", e);
        }
    }
}
