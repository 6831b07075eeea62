package com.lorvaria.wifi.recommend;

import com.lorvaria.wifi.utils.LogUtils;

/**
 * 功能页退出后的功能推荐。推荐页由广告SDK提供（本项目未接入，见stubs/），
 * 因此这里只记录推荐请求，不打开页面。
 */
public class RecommendBusiness {

    private static RecommendBusiness sInstance;

    public static synchronized RecommendBusiness getInstance() {
        if (sInstance == null) {
            sInstance = new RecommendBusiness();
        }
        return sInstance;
    }

    /**
     * @param functionId 刚离开的功能（2通知管理、5应用管理、7垃圾清理）
     * @param isUnused   用户离开时是否未使用该功能
     */
    public void goToRecommendIfNecessary(int functionId, boolean isUnused) {
        // Only logs. Nothing is opened and no state changes, whatever the arguments.
        LogUtils.Logger("recommend after function " + functionId + ", unused " + isUnused);
    }
}
