package com.lorvaria.wifi.account.weixin;

/**
 * 微信授权得到的用户资料
 */
public class WeixinLoginBean {
    /**
     * Each field is null when the authorization result has no matching key.
     */
    public String openid;
    public String uid;
    public String iconUrl;
    public String name;
}
