package com.lorvaria.wifi.main.model;

import android.content.Context;

import com.android.volley.Response;
import com.lorvaria.wifi.main.WifiApplication;
import com.lorvaria.wifi.main.home.bean.HomeDataBean;
import com.lorvaria.wifi.main.task.bean.CoinRewardResult;
import com.lorvaria.wifi.net.BaseNetModel;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;
import com.lorvaria.wifi.utils.CommonSettingConfig;
import com.lorvaria.wifi.utils.GsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器下发的配置列表。每项为 {type, key, value}，收到后写入 CommonSettingConfig；
 * 请求失败时用上次保存的配置，调用方的流程照常继续
 */
public class CleanNetModel extends BaseNetModel {
    private static final String KEY_CACHE = "server_config_list";
    /**
     * Bound to the application context, so no activity is held by the singleton.
     */
    private static CleanNetModel sInstance;

    private CleanNetModel(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized CleanNetModel getInstance() {
        if (sInstance == null) {
            sInstance = new CleanNetModel(WifiApplication.getContext());
        }
        return sInstance;
    }

    @Override
    public String getServerName() {
        return "cleaner-main";
    }

    public void getListConfig(final Response.Listener<JSONObject> listener) {
        // Null params requests the full list. Only this full response is cached.
        request(null, listener);
    }

    public void getListConfigByType(int type) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // There is no listener, so the result is only applied to CommonSettingConfig.
        request(params, null);
    }

    private void request(JSONObject params, final Response.Listener<JSONObject> listener) {
        post("api/config/list", params, response -> {
            JSONArray list = response.optJSONArray("data");
            // Only the unfiltered list is cached, so a by-type answer never replaces the full list
            // with a subset.
            if (params == null && list != null) {
                SharedPreferencesUtils.commitString(mContext, KEY_CACHE, list.toString());
            }
            apply(list);
            if (listener != null) {
                listener.onResponse(response);
            }
        }, error -> {
            // On error the last saved list, or an empty one before any success, is wrapped as
            // {"data": [...]}. This is the same shape as a server reply, so the listener handles
            // both alike. A failed by-type request also applies the full cached list.
            JSONObject cached = new JSONObject();
            try {
                cached.put("data", new JSONArray(SharedPreferencesUtils.getString(mContext, KEY_CACHE, "[]")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            apply(cached.optJSONArray("data"));
            if (listener != null) {
                listener.onResponse(cached);
            }
        });
    }

    private static void apply(JSONArray list) {
        CommonSettingConfig config = CommonSettingConfig.getInstance();
        // A null list applies nothing. Unknown keys are ignored, and a later item with the same
        // key overwrites an earlier one.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            String key = item.optString("key");
            if ("firstCleanPathType".equals(key)) {
                // A missing or non-numeric value keeps the current setting.
                config.setFirstCleanPathType(item.optInt("value", config.getFirstCleanPathType()));
            } else if ("phoneSpeedTask".equals(key)) {
                config.setPhoneSpeedTask(GsonUtil.fromJson(item.optString("value"), HomeDataBean.PhoneSpeedTask.class));
            } else if ("taskRewardResult".equals(key)) {
                config.setTaskRewardResult(GsonUtil.fromJson(item.optString("value"), CoinRewardResult.class));
            }
        }
    }
}
