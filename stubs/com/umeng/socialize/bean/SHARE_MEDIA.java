// Stand-in for Umeng's social SDK (com.umeng.socialize), which is not served here: the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA
}
