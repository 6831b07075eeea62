package com.lorvaria.wifi.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 同一微信账号在多台设备上有账户时，服务器返回的各设备账户
 */
public class CheckManyUserDto implements Serializable {
    public ArrayList<UserMessageDtos> userMessageDtos;

    /**
     * There is one entry per device account. Each entry carries its own token, so choosing an
     * entry means using its token.
     */
    public static class UserMessageDtos implements Serializable {
        public String mobileName;
        public String remain;
        public long coin;
        public int couponMoney;
        public String token;

        public String getMobileName() {
            return mobileName;
        }

        public String getRemain() {
            return remain;
        }

        public long getCoin() {
            return coin;
        }

        public int getCouponMoney() {
            return couponMoney;
        }

        public String getToken() {
            return token;
        }
    }
}
