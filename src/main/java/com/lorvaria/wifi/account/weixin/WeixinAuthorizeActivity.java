package com.lorvaria.wifi.account.weixin;

import android.app.Activity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 通过友盟分享组件获取微信授权信息
 */
public class WeixinAuthorizeActivity {

    /**
     * Not an Activity itself: the passed activity is what the share component uses for the Weixin
     * profile request.
     */
    public static void authorize(Activity activity, final WeixinLoginCallback callback) {
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Only these four keys are copied; a key missing from the map leaves its field
                // null.
                WeixinLoginBean bean = new WeixinLoginBean();
                bean.openid = data.get("openid");
                bean.uid = data.get("uid");
                bean.iconUrl = data.get("iconurl");
                bean.name = data.get("name");
                callback.onComplete(bean);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // msg is null when no throwable is given.
                callback.onError(t == null ? null : t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                callback.onCancel();
            }
        });
    }
}
