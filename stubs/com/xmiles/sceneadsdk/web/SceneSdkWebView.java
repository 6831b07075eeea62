// Stand-in for the xmiles ad SDK (not served here): its web view container, a frame around a plain
// WebView that loads the page and carries the page's JavaScript bridge. It has no loading page or ad
// slots, and pull-to-refresh only reloads the page. Pages call the bridge through JsBridge.call.
package com.xmiles.sceneadsdk.web;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.xmiles.sceneadsdk.extra_reward.data.AdModuleExcitationBean;

import org.json.JSONObject;

import java.lang.reflect.Method;

import unnamed.WebViewContainer;

public class SceneSdkWebView extends FrameLayout implements WebViewContainer {
    public static final String JS_INTERFACE_NAME = "sceneAdSDK";

    protected ContentWebView mContentWebView;
    protected SceneSdkBaseWebInterface mWebAppInterface;
    private boolean mPullToRefresh;

    /** The page's WebView; its bridge object replaces the one set before. */
    public static class ContentWebView extends WebView {
        public ContentWebView(Context context) {
            super(context);
        }

        public void setJavascriptInterface(Object bridge) {
            removeJavascriptInterface(JS_INTERFACE_NAME);
            addJavascriptInterface(new JsBridge(bridge), JS_INTERFACE_NAME);
        }
    }

    /**
     * What a page reaches as window.sceneAdSDK. A page cannot hand a JSONObject to Java, so it calls
     * call(method, json): the bridge's @JavascriptInterface method of that name gets the parsed
     * JSON, and its answer comes back as a string.
     */
    public static class JsBridge {
        public final Object target;

        JsBridge(Object target) {
            this.target = target;
        }

        @JavascriptInterface
        public String call(String method, String json) {
            try {
                for (Method m : target.getClass().getMethods()) {
                    if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)
                            && m.getParameterTypes().length == 1) {
                        Object answer = m.invoke(target, json == null || json.isEmpty() ? null : new JSONObject(json));
                        return answer == null ? null : answer.toString();
                    }
                }
            } catch (Exception e) {
                Log.w(JS_INTERFACE_NAME, "page call " + method + " failed", e);
            }
            return null;
        }
    }

    public SceneSdkWebView(Context context) {
        this(context, null);
    }

    public SceneSdkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContentWebView = new ContentWebView(context);
        mContentWebView.getSettings().setJavaScriptEnabled(true);
        mContentWebView.setWebViewClient(new WebViewClient());
        addView(mContentWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initWebViewInterface(WebViewContainer container) {
        mWebAppInterface = new SceneSdkBaseWebInterface(getContext(), mContentWebView, container == null ? this : container);
        mContentWebView.setJavascriptInterface(mWebAppInterface);
    }

    public void loadWebUrl(String url, boolean withHead) {
        mContentWebView.loadUrl(url);
    }

    public void onResume() {
        mContentWebView.onResume();
    }

    public void destroy() {
        removeView(mContentWebView);
        mContentWebView.destroy();
    }

    @Override
    public void showLoadingDialog() {
    }

    @Override
    public void hideLoadingDialog() {
    }

    @Override
    public void showLoadingPage() {
    }

    @Override
    public void hideLoadingPage() {
    }

    @Override
    public void enablePullToRefresh(boolean enable) {
        mPullToRefresh = enable;
    }

    @Override
    public void enableOnResumeOnPause(boolean enable) {
    }

    @Override
    public void enableOnBackPressed(boolean enable) {
    }

    @Override
    public void enableReloadWhenLogin(boolean enable) {
    }

    @Override
    public void pullToRefresh() {
        if (mPullToRefresh) {
            reload();
        }
    }

    @Override
    public void onRefreshComplete() {
    }

    @Override
    public void close() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void reload() {
        mContentWebView.reload();
    }

    @Override
    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    @Override
    public void showExitRewardView(AdModuleExcitationBean bean) {
    }

    @Override
    public void showRewardView(AdModuleExcitationBean bean) {
    }

    @Override
    public void updateTipStatus(int showTipStatus) {
    }

    @Override
    public ViewGroup getBannerContainer() {
        return null;
    }

    @Override
    public ViewGroup getNativeAdGroup() {
        return null;
    }
}
