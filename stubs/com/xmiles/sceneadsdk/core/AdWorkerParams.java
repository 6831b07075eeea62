package com.xmiles.sceneadsdk.core;

import android.view.ViewGroup;

/*
 * Stand-in for the xmiles SceneAdSdk ad request parameters (the ad SDK is not available; see the
 * README): the container an ad would be shown in.
 */
public class AdWorkerParams {

    private ViewGroup mBannerContainer;

    public ViewGroup getBannerContainer() {
        return mBannerContainer;
    }

    public void setBannerContainer(ViewGroup bannerContainer) {
        mBannerContainer = bannerContainer;
    }
}
