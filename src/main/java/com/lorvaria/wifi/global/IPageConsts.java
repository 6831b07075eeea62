package com.lorvaria.wifi.global;

/**
 * Feature pages that the Home cards open; PreferenceUtil.isCanJumpToPage and
 * GotoUtils.gotoOpenPermission take them.
 */
public interface IPageConsts {
    /**
     * Each value names one page, so values must stay distinct.
     */
    int PAGE_CLEAN = 1;
    int PAGE_BOOST = 2;
    int PAGE_COOL = 3;
    int PAGE_PHOTO = 4;
    int PAGE_GAME = 5;
    int PAGE_APP = 6;
    int PAGE_NOTIFY = 7;
}
