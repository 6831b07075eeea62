package com.lorvaria.wifi.router.account;

import com.lorvaria.wifi.account.ILoginCallBack;
import com.lorvaria.wifi.account.UserInfoBean;
import com.lorvaria.wifi.callback.RequestCallback;

/**
 * 账户服务：登录态和新用户任务
 */
public interface IAccountService {
    String getAccessToken();

    /**
     * 以设备身份登录（没有账户时服务器会创建），成功后保存登录态
     */
    void autoLogin(ILoginCallBack callBack);

    /**
     * 返回 finishTask（是否已领取新手奖励）和 cashBean（新手奖励的金币数）
     */
    void checkNewUser(RequestCallback<com.alibaba.fastjson.JSONObject> callback);

    /**
     * Takes com.lorvaria.wifi.account.UserInfoBean, a different type from the one getUserInfo
     * returns.
     */
    void saveUserInfo(UserInfoBean userInfoBean);

    /**
     * 最近一次登录或刷新得到的用户信息（签到数据等），未登录时为 null；已登录时同时向服务器刷新，供下次读取，刷新结果也发到事件总线
     */
    com.lorvaria.wifi.bean.UserInfoBean getUserInfo();
}
