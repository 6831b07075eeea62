package com.lorvaria.wifi.account;

/**
 * 登录返回的用户信息，与签到卡片用的 bean.UserInfoBean 是同一份数据
 */
public class UserInfoBean extends com.lorvaria.wifi.bean.UserInfoBean {
}
