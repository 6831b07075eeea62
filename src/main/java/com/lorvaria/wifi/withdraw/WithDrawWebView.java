/*
 * Web view that installs the withdraw script bridge when it is given a container, and the base
 * bridge otherwise.
 */
package com.lorvaria.wifi.withdraw;

import android.content.Context;
import android.util.AttributeSet;

import com.xmiles.sceneadsdk.web.SceneSdkBaseWebInterface;
import com.xmiles.sceneadsdk.web.SceneSdkWebView;

import unnamed.WebViewContainer;

public class WithDrawWebView extends SceneSdkWebView {
    public WithDrawWebView(Context context) {
        super(context);
    }

    public WithDrawWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initWebViewInterface(WebViewContainer container) {
        // Nothing is installed while the inner content web view is absent.
        if (mContentWebView == null) {
            return;
        }
        if (container == null) {
            mWebAppInterface = new SceneSdkBaseWebInterface(getContext(), mContentWebView, this);
        } else {
            // The container must implement WithDrawWebViewContainer; any other type makes this
            // cast throw ClassCastException.
            mWebAppInterface = new WithDrawWebInterface(getContext(), mContentWebView, (WithDrawWebViewContainer) container);
        }
        mContentWebView.setJavascriptInterface(mWebAppInterface);
    }

}
