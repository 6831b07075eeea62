package com.xmiles.sceneadsdk.core;

/*
 * Stand-in for the xmiles SceneAdSdk ad listener (the ad SDK is not available; see the README).
 * In this build no ad ever loads: a worker reports onAdFailed and nothing else.
 */
public interface IAdListener {

    void onAdLoaded();

    void onAdFailed(String msg);

    void onAdClicked();

    void onAdShowed();

    void onAdShowFailed();

    void onAdClosed();

    void onVideoFinish();

    void onStimulateSuccess();

    void onRewardFinish();

    void onSkippedVideo();
}
