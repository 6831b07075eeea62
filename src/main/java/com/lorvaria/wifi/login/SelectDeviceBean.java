package com.lorvaria.wifi.login;

import com.lorvaria.wifi.bean.CheckManyUserDto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 微信登录时发现多个设备账户，供用户选择保留哪一个
 */
public class SelectDeviceBean implements Serializable {
    /**
     * Filled by fastjson from the login data; Serializable so it can be passed as an Intent extra.
     */
    public String wxNickName;
    public String wxOpenid;
    public ArrayList<CheckManyUserDto.UserMessageDtos> list;

    public String getWxNickName() {
        return wxNickName;
    }

    public String getWxOpenid() {
        return wxOpenid;
    }

    public ArrayList<CheckManyUserDto.UserMessageDtos> getList() {
        return list;
    }
}
