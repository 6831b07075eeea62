/*
 * Exposes withdraw-page actions to the page's JavaScript. Each bridge method reads optional fields
 * from its JSON argument, looks up the hosting container and forwards only if the container is
 * still present and implements WithDrawWebViewContainer. Action calls are wrapped in Runnables and
 * handed to TaskRunner. getWithdrawSuccessParams answers synchronously because it must return a
 * value to the script. launchSceneSdkPage, close and enableOnResumeOnPause are re-declared with
 * @JavascriptInterface and simply delegate to the base class.
 */
package com.lorvaria.wifi.withdraw;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.xmiles.sceneadsdk.web.SceneSdkBaseWebInterface;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TaskRunner;
import unnamed.WebViewContainer;

public class WithDrawWebInterface extends SceneSdkBaseWebInterface {


    public WithDrawWebInterface(Context context, WebView webView, WithDrawWebViewContainer container) {
        super(context, webView, container);
    }


    /**
     * 立即登录
     */
    @JavascriptInterface
    public void login(JSONObject json) {
        // The container is resolved inside the Runnable rather than before it. If the container is
        // released between the script call and the run, the lookup gives null and the action is
        // skipped.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                WebViewContainer container = containerReference.get();
                if (container != null && container instanceof WithDrawWebViewContainer) {
                    ((WithDrawWebViewContainer) container).login();
                }
            }
        }, false);
    }


    /**
     * 跳转提现成功页面
     */
    @JavascriptInterface
    public void gotoSuccessPage(JSONObject jsonObject) {
        // A null argument ends the call with no navigation. Missing keys do not end it; they fall
        // back to the defaults below.
        if (jsonObject == null) {
            return;
        }
        // Fields are read on the calling thread into finals that the Runnable captures. For
        // example, {"amount":100,"orderNo":"A1"} gives amount 100, orderNo "A1" and time 0.
        final int amount = jsonObject.optInt("amount", 0);
        final String orderNo = jsonObject.optString("orderNo", "");
        final long time = jsonObject.optLong("time", 0);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                WebViewContainer container = containerReference.get();
                if (container != null && container instanceof WithDrawWebViewContainer) {
                    ((WithDrawWebViewContainer) container).gotoSuccessPage(amount, orderNo, time);
                }
            }
        }, false);
    }

    /**
     * 获取提现成功页面参数
     */
    @JavascriptInterface
    public String getWithdrawSuccessParams(JSONObject jsonObject) {
        // Runs synchronously because its result goes straight back to the script. It returns null
        // when the container is gone or is not a withdraw container.
        WebViewContainer container = containerReference.get();
        if (container != null && container instanceof WithDrawWebViewContainer) {
            return ((WithDrawWebViewContainer) container).getWithdrawSuccessParams();
        }
        return null;
    }

    /**
     * 拨打电话
     */
    @JavascriptInterface
    public void callPhone(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // optString without a default yields an empty string when the key is absent, so the
        // container never receives null from here.
        final String phoneNum = jsonObject.optString("phoneNum");
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                WebViewContainer container = containerReference.get();
                if (container != null && container instanceof WithDrawWebViewContainer) {
                    ((WithDrawWebViewContainer) container).callPhone(phoneNum);
                }
            }
        }, false);
    }

    @Override
    @JavascriptInterface
    public void launchSceneSdkPage(JSONObject json) throws JSONException {
        super.launchSceneSdkPage(json);
    }

    @Override
    @JavascriptInterface
    public void close(JSONObject json) throws JSONException {
        super.close(json);
    }

    @JavascriptInterface
    public void gotoSignPage(JSONObject json) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                WebViewContainer container = containerReference.get();
                if (container != null && container instanceof WithDrawWebViewContainer) {
                    ((WithDrawWebViewContainer) container).gotoSignPage();
                }
            }
        }, false);
    }

    @Override
    @JavascriptInterface
    public void enableOnResumeOnPause(JSONObject json) throws JSONException {
        super.enableOnResumeOnPause(json);
    }

}
