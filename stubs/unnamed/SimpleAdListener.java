package unnamed;

import com.xmiles.sceneadsdk.core.IAdListener;

/*
 * Stand-in for the xmiles SceneAdSdk listener adapter (the ad SDK is not available, see the
 * README): an IAdListener whose methods do nothing, so callers override only what they need.
 */
public abstract class SimpleAdListener implements IAdListener {

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailed(String msg) {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdShowed() {
    }

    @Override
    public void onAdShowFailed() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onVideoFinish() {
    }

    @Override
    public void onStimulateSuccess() {
    }

    @Override
    public void onRewardFinish() {
    }

    @Override
    public void onSkippedVideo() {
    }
}
