/*
 * Orders apps by their sort letters, placing "@" first, "#" last and everything else in plain
 * String order.
 */
package com.lorvaria.wifi.setting.sort;

import com.lorvaria.wifi.appmanager.data.AppInfoBean;

import java.util.Comparator;

/**
 * 此类是拼音排序处理类
 */
public class PinyinComparator implements Comparator<AppInfoBean> {


    /**
     * 此方法依据拼音去排序
     */
    @Override
    public int compare(AppInfoBean lhs, AppInfoBean rhs) {
        // 相同的首字母视为相等
        if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
            return 0;
        }
        // 对比中，当发现“#”和“@”在第一位的时候，为小于数据的第一位，否则为大于数据的第一位
        if (lhs.getSortLetters().equals("@") || rhs.getSortLetters().equals("#")) {
            // Example: lhs "B" with rhs "#" gives -1, while lhs "#" with rhs "@" fails this test
            // and gives 1 below.
            return -1;
        } else if (lhs.getSortLetters().equals("#") || rhs.getSortLetters().equals("@")) {
            return 1;
        } else {
            // 其他情况的话，采取在compareTo方法中的对比
            return lhs.getSortLetters().compareTo(rhs.getSortLetters());
        }
    }

}
