package com.lorvaria.wifi.account;

/**
 * Result of AccountService.autoLogin: success gets the stored user info, error the failure's
 * message.
 */
public interface ILoginCallBack {
    void success(UserInfoBean infoBean);

    void error(String msg);
}
