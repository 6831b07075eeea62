package com.lorvaria.wifi.router;

import android.content.Context;

import com.android.volley.Response;
import com.lorvaria.wifi.account.weixin.WeixinLoginBean;
import com.lorvaria.wifi.net.BaseNetModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主服务：审核状态、新手奖励、绑定微信资料
 */
public class MainNetService extends BaseNetModel {

    public MainNetService(Context context) {
        super(context);
    }

    @Override
    public String getServerName() {
        // getUrl uses this name to build the URL for every call below.
        return "cleaner-main";
    }

    /**
     * 返回 {"data": 是否处于审核(安测)模式}
     */
    public void checkAuditStatus(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The body carries only the common header fields.
        post("api/audit/status", null, listener, errorListener);
    }

    /**
     * 领取新手奖励，返回 {"data": {coin, totalCoin}}；已领过时返回错误
     */
    public void receiveNewbieTaskReward(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        post("api/user/newbie-reward", null, listener, errorListener);
    }

    /**
     * 把微信昵称和头像写入当前账户
     */
    public void bindWeixin(WeixinLoginBean bean, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject params = new JSONObject();
        try {
            // An org.json put with a null value leaves the key out, so a null field is simply not
            // sent.
            params.put("openid", bean.openid);
            params.put("name", bean.name);
            params.put("iconUrl", bean.iconUrl);
        } catch (JSONException e) {
            // A failed put is only logged. The request is still sent with the fields that were
            // set.
            e.printStackTrace();
        }
        post("api/user/bind-wx", params, listener, errorListener);
    }
}
