// Stand-in for the xmiles ad SDK (not served here): the interface of a screen or view that hosts
// the SDK's web pages, as the withdraw pages implement and call it.
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import com.xmiles.sceneadsdk.extra_reward.data.AdModuleExcitationBean;

public interface WebViewContainer {
    void showLoadingDialog();

    void hideLoadingDialog();

    void showLoadingPage();

    void hideLoadingPage();

    void enablePullToRefresh(boolean enable);

    void enableOnResumeOnPause(boolean enable);

    void enableOnBackPressed(boolean enable);

    void enableReloadWhenLogin(boolean enable);

    void pullToRefresh();

    void onRefreshComplete();

    void close();

    void reload();

    Activity getActivity();

    void showExitRewardView(AdModuleExcitationBean bean);

    void showRewardView(AdModuleExcitationBean bean);

    void updateTipStatus(int showTipStatus);

    ViewGroup getBannerContainer();

    ViewGroup getNativeAdGroup();
}
