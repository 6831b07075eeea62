/*
 * Maps list positions to section keys and back for an app list, using the char code of the first
 * sort letter as the section key so a side index can jump to where a letter's block starts. It
 * keeps the given list itself, so later changes to that list show up here.
 */
package com.lorvaria.wifi.setting;

import android.widget.SectionIndexer;

import com.lorvaria.wifi.appmanager.data.AppInfoBean;

import java.util.List;

public class SectionIndexerWrap implements SectionIndexer {
    private List<AppInfoBean> mApps;

    public SectionIndexerWrap(List<AppInfoBean> mApps) {
        this.mApps = mApps;
    }


    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // This is a linear scan that returns the first match. For sort letters A, A, B and section
        // 66 ('B') it returns 2; it returns -1 when no app matches.
        for (int i = 0; i < mApps.size(); i++) {
            if (mApps.get(i).getSortLetters().toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    @Override
    public int getSectionForPosition(int position) {
        return mApps.get(position).getSortLetters().charAt(0);
    }

}
