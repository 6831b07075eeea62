/*
 * Orders AppInfoBean values by the time they entered the whitelist, earliest first.
 */
package com.lorvaria.wifi.setting.comparator;

import com.lorvaria.wifi.appmanager.data.AppInfoBean;

import java.util.Comparator;

public class WhiteListComparator implements Comparator<AppInfoBean> {
    @Override
    public int compare(AppInfoBean lhs, AppInfoBean rhs) {
        long leftUpdateTime = lhs.getInWhiteListUpdateTime();
        long rightUpdateTime = rhs.getInWhiteListUpdateTime();

        if (leftUpdateTime < rightUpdateTime){
            return -1;
        }
        if (leftUpdateTime > rightUpdateTime){
            return 1;
        }
        // Equal times return 0, so a stable sort keeps such apps in their prior order.
        return 0;
    }
}
