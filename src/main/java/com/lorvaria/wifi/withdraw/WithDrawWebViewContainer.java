package com.lorvaria.wifi.withdraw;

import unnamed.WebViewContainer;

/**
 * Actions the withdraw pages can ask the host screen to perform, added to the common web container
 * actions.
 */
public interface WithDrawWebViewContainer extends WebViewContainer {

    /**
     * 立即登录
     */
    void login();

    /**
     * 跳转提现成功页面
     */
    void gotoSuccessPage(int amount, String orderNo, long time);

    /**
     * 获取提现成功页面参数
     */
    String getWithdrawSuccessParams();

    /**
     * 拨打电话
     */
    void callPhone(String phoneNum);

    /**
     * 去签到页面
     */
    void gotoSignPage();
}
