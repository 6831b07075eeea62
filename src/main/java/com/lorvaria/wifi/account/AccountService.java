package com.lorvaria.wifi.account;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lorvaria.wifi.callback.RequestCallback;
import com.lorvaria.wifi.net.BaseNetDataUtils;
import com.lorvaria.wifi.net.BaseNetModel;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;
import com.lorvaria.wifi.router.account.IAccountService;

import unnamed.EventBusManager;

/**
 * 账户服务的实现，请求发往 cleaner-main 服务器
 */
public class AccountService extends BaseNetModel implements IAccountService {
    private static final String AUTO_LOGIN = "api/user/auto-login";
    private static final String CHECK_NEW_USER = "api/user/check-new";
    private static final String USER_INFO = "api/user/info";

    public AccountService(Context context) {
        super(context);
    }

    @Override
    public String getServerName() {
        return "cleaner-main";
    }

    @Override
    public String getAccessToken() {
        return BaseNetDataUtils.getAccessToken(mContext);
    }

    @Override
    public void autoLogin(final ILoginCallBack callBack) {
        // The "data" object is stored (token and profile) before the callback runs, so success
        // handlers can already read getAccessToken().
        post(AUTO_LOGIN, null, response -> {
            UserInfoBean bean = JSON.parseObject(response.optJSONObject("data").toString(), UserInfoBean.class);
            saveUserInfo(bean);
            callBack.success(bean);
        }, error -> callBack.error(error.getMessage()));
    }

    @Override
    public void checkNewUser(final RequestCallback<com.alibaba.fastjson.JSONObject> callback) {
        // A failure without any HTTP response is reported with code -1.
        post(CHECK_NEW_USER, null, response -> callback.onSuccess(JSON.parseObject(response.optJSONObject("data").toString())),
                error -> callback.onFailed(error.networkResponse == null ? -1 : error.networkResponse.statusCode, error.getMessage()));
    }

    @Override
    public void saveUserInfo(UserInfoBean userInfoBean) {
        // The token goes under the key getAccessToken() reads, and the whole bean as JSON under
        // "user_info" for getUserInfo().
        SharedPreferencesUtils.commitString(mContext, BaseNetDataUtils.KEY_ACCESS_TOKEN, userInfoBean.getAccessToken());
        SharedPreferencesUtils.commitString(mContext, "user_info", JSON.toJSONString(userInfoBean));
    }

    @Override
    public UserInfoBean getUserInfo() {
        String json = SharedPreferencesUtils.getString(mContext, "user_info", null);
        // With no stored profile or no token this returns null and sends no request.
        if (json == null || getAccessToken() == null) {
            return null;
        }
        // The stored copy is returned at once. The refreshed profile arrives later, is stored and
        // posted on the event bus, and is not returned. No error listener is passed.
        post(USER_INFO, null, response -> {
            UserInfoBean fresh = JSON.parseObject(response.optJSONObject("data").toString(), UserInfoBean.class);
            saveUserInfo(fresh);
            EventBusManager.getInstance().post(fresh);
        }, null);
        return JSON.parseObject(json, UserInfoBean.class);
    }
}
