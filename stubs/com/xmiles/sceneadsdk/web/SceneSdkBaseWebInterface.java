// Stand-in for the xmiles ad SDK (not served here): the base JavaScript bridge of its web pages.
// It forwards the page's requests to the hosting container on the main thread.
package com.xmiles.sceneadsdk.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

import unnamed.WebViewContainer;

public class SceneSdkBaseWebInterface {
    protected Context mContext;
    protected WeakReference<WebView> webViewReference;
    protected WeakReference<WebViewContainer> containerReference;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public SceneSdkBaseWebInterface(Context context, WebView webView, WebViewContainer container) {
        mContext = context;
        webViewReference = new WeakReference<>(webView);
        containerReference = new WeakReference<>(container);
    }

    /**
     * The SDK's own pages do not exist here, so a request to open one is not served.
     */
    @JavascriptInterface
    public void launchSceneSdkPage(JSONObject json) throws JSONException {
    }

    @JavascriptInterface
    public void close(JSONObject json) throws JSONException {
        mMainHandler.post(() -> {
            WebViewContainer container = containerReference.get();
            if (container != null) {
                container.close();
            }
        });
    }

    @JavascriptInterface
    public void enableOnResumeOnPause(JSONObject json) throws JSONException {
        final boolean enable = json != null && json.optBoolean("isEnable");
        mMainHandler.post(() -> {
            WebViewContainer container = containerReference.get();
            if (container != null) {
                container.enableOnResumeOnPause(enable);
            }
        });
    }
}
