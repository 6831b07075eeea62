package com.lorvaria.wifi.bean;

import java.io.Serializable;

/**
 * 用户信息（账户、金币、签到），由服务器返回
 */
public class UserInfoBean implements Serializable {
    public String userId;
    public String accessToken;
    public String nickName;
    public String avatarUrl;
    public String wxOpenid;
    public long coin;
    public int signCount;
    public Long lastSign;
    public boolean receiveCoupon;

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getNickName() {
        return nickName;
    }

    public long getCoin() {
        return coin;
    }

    public int getSignCount() {
        return signCount;
    }

    public Long getLastSign() {
        return lastSign;
    }

    public boolean isReceiveCoupon() {
        return receiveCoupon;
    }
}
