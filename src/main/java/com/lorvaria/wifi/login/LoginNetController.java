package com.lorvaria.wifi.login;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.lorvaria.wifi.account.UserInfoBean;
import com.lorvaria.wifi.net.BaseNetModel;
import com.lorvaria.wifi.router.RouteServiceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录和多设备账户选择的网络请求，结果以消息发回页面：
 * LoginActivity 收 1022(失败, obj 为错误文字)/1023(成功)/1024(多设备, obj 为 SelectDeviceBean)，
 * SelectDeviceActivity 收 1020(失败)/1021(成功)
 */
public class LoginNetController extends BaseNetModel {
    /**
     * These what values must match the receiving pages' handlers; changing one means changing that
     * side too.
     */
    public static final int WHAT_SELECT_FAIL = 1020;
    public static final int WHAT_SELECT_SUCCESS = 1021;
    public static final int WHAT_LOGIN_FAIL = 1022;
    public static final int WHAT_LOGIN_SUCCESS = 1023;
    public static final int WHAT_LOGIN_SELECT_DEVICE = 1024;

    private final Handler mHandler;

    public LoginNetController(Context context, Handler handler) {
        super(context);
        mHandler = handler;
    }

    @Override
    public String getServerName() {
        return "cleaner-main";
    }

    public void login(String openid, String uid, String iconUrl, String name) {
        JSONObject params = new JSONObject();
        // A failed put is only logged, and the request is still sent with the keys set so far.
        try {
            params.put("openid", openid);
            params.put("uid", uid);
            params.put("iconUrl", iconUrl);
            params.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("api/user/wx-login", params, response -> {
            JSONObject data = response.optJSONObject("data");
            // When "many" is true, data itself is parsed as SelectDeviceBean; otherwise data.user
            // holds the account to save.
            if (data.optBoolean("many")) {
                mHandler.obtainMessage(WHAT_LOGIN_SELECT_DEVICE, JSON.parseObject(data.toString(), SelectDeviceBean.class)).sendToTarget();
            } else {
                // The user is saved before WHAT_LOGIN_SUCCESS is sent, so the page can read the
                // stored account when it handles the message.
                saveUser(data.optJSONObject("user"));
                mHandler.sendEmptyMessage(WHAT_LOGIN_SUCCESS);
            }
        }, error -> mHandler.obtainMessage(WHAT_LOGIN_FAIL, errorText(error)).sendToTarget());
    }

    public void selectUser(String token, String wxOpenid) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("wxOpenid", wxOpenid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("api/user/select-device", params, response -> {
            // Here data itself is the user, not data.user as in login.
            saveUser(response.optJSONObject("data"));
            mHandler.sendEmptyMessage(WHAT_SELECT_SUCCESS);
        }, error -> mHandler.obtainMessage(WHAT_SELECT_FAIL, errorText(error)).sendToTarget());
    }

    private void saveUser(JSONObject user) {
        RouteServiceManager.getInstance().getAccountProvider().saveUserInfo(JSON.parseObject(user.toString(), UserInfoBean.class));
    }

    /**
     * Uses a fixed message when Volley gives no text.
     */
    private static String errorText(VolleyError error) {
        return error.getMessage() == null ? "网络异常，请稍后重试" : error.getMessage();
    }
}
