package com.lorvaria.wifi.account.weixin;

/**
 * Outcome of WeixinAuthorizeActivity.authorize(). The message passed to onError may be null.
 */
public interface WeixinLoginCallback {
    void onComplete(WeixinLoginBean weixinLoginBean);

    void onCancel();

    void onError(String msg);
}
