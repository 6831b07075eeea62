package com.lorvaria.wifi.junkclean.bean;

import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.junkclean.IJunkCleanConsts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报服务器的已安装应用信息
 */
public class AppJunkJsonObject {

    /**
     * Builds one app's report entry with four keys from IJunkCleanConsts.NetKey. Throws
     * JSONException if JSONObject.put rejects a value.
     */
    public static JSONObject parseAppInfoBean(AppInfoBean appInfoBean) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(IJunkCleanConsts.NetKey.PACKAGE_NAME, appInfoBean.getPackageName());
        jsonObject.put(IJunkCleanConsts.NetKey.APP_NAME, appInfoBean.getAppName());
        jsonObject.put(IJunkCleanConsts.NetKey.VERSION_CODE, appInfoBean.getVersionCode());
        jsonObject.put(IJunkCleanConsts.NetKey.VERSION_NAME, appInfoBean.getVersionName());
        return jsonObject;
    }
}
