package com.lorvaria.wifi.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorvaria.wifi.main.WifiApplication;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;
import com.lorvaria.wifi.utils.ChannelUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 网络请求的公共数据：服务器地址和公共请求头(phead)。
 * 服务器地址来自设置项 server_base_url（默认本机），页面地址的主机来自设置项 page_base_url（默认同服务器地址）。
 */
public class BaseNetDataUtils {
    public static final String KEY_SERVER_BASE_URL = "server_base_url";
    public static final String KEY_PAGE_BASE_URL = "page_base_url";
    public static final String DEFAULT_SERVER_BASE_URL = "http://127.0.0.1:8765";
    public static final String KEY_ACCESS_TOKEN = "access_token";

    public static String getBaseUrl() {
        String url = SharedPreferencesUtils.getString(WifiApplication.getContext(), KEY_SERVER_BASE_URL, null);
        // A missing or empty setting falls back to the default. One trailing slash is removed so
        // that getUrl never joins with "//".
        url = TextUtils.isEmpty(url) ? DEFAULT_SERVER_BASE_URL : url;
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * 例如 getUrl("api/cleaner/get-catalog", "cleaner-main") = 服务器地址/cleaner-main/api/cleaner/get-catalog
     */
    public static String getUrl(String apiPath, String serverName) {
        // For example, base ".../" and path "/api/config/list" with "cleaner-main" give base +
        // "/cleaner-main/api/config/list".
        return getBaseUrl() + "/" + serverName + "/" + (apiPath.startsWith("/") ? apiPath.substring(1) : apiPath);
    }

    /**
     * 网页地址换成设置项里的主机，路径和参数不变；已登录时加上登录凭证 accessToken，页面据此认出用户
     */
    public static String getPageUrl(String url) {
        String host = SharedPreferencesUtils.getString(WifiApplication.getContext(), KEY_PAGE_BASE_URL, null);
        host = TextUtils.isEmpty(host) ? getBaseUrl() : host;
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        String page = host + (pathStart < 0 ? "" : url.substring(pathStart));
        String token = getAccessToken(WifiApplication.getContext());
        // The token is joined with '&' if the page already has a query, otherwise with '?'.
        return TextUtils.isEmpty(token) ? page : page + (page.contains("?") ? "&" : "?") + "accessToken=" + token;
    }

    public static String getAccessToken(Context context) {
        return SharedPreferencesUtils.getString(context, KEY_ACCESS_TOKEN, null);
    }

    public static JSONObject getPostDataWithPhead(Context context) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("phead", getPhead(context));
        return data;
    }

    public static JSONObject getPhead(Context context) throws JSONException {
        JSONObject phead = new JSONObject();
        // ANDROID_ID can be null or empty. The saved fallback then keeps the id stable until the
        // app data is cleared.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            // 没有ANDROID_ID时生成一个并保存，保证同一台设备的请求可以被服务器识别
            deviceId = SharedPreferencesUtils.getString(context, "local_device_id", null);
            if (deviceId == null) {
                // A random UUID without dashes, i.e. 32 hex characters.
                deviceId = java.util.UUID.randomUUID().toString().replace("-", "");
                SharedPreferencesUtils.commitString(context, "local_device_id", deviceId);
            }
        }
        phead.put("deviceid", deviceId);
        phead.put("pkg", context.getPackageName());
        try {
            // If this fails, vcode and vname are left out and the rest of phead is still sent.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            phead.put("vcode", info.versionCode);
            phead.put("vname", info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        phead.put("channel", ChannelUtils.getChannel(context));
        phead.put("lang", Locale.getDefault().getLanguage());
        phead.put("sdk", Build.VERSION.SDK_INT);
        phead.put("model", Build.MODEL);
        String token = getAccessToken(context);
        // Sent only when a token is saved, i.e. the user is logged in.
        if (!TextUtils.isEmpty(token)) {
            phead.put("accessToken", token);
        }
        return phead;
    }
}
