package com.lorvaria.wifi.account;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.lorvaria.wifi.main.WifiApplication;
import com.lorvaria.wifi.net.BaseNetModel;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;

/**
 * 设备激活：获得电话权限后向服务器上报一次设备信息
 */
public class DeviceActivateManagement extends BaseNetModel {
    private static final String KEY_ACTIVATED = "device_activated";
    private static DeviceActivateManagement sInstance;

    private DeviceActivateManagement(Context context) {
        super(context);
    }

    public static synchronized DeviceActivateManagement getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceActivateManagement(WifiApplication.getContext());
        }
        return sInstance;
    }

    @Override
    public String getServerName() {
        return "cleaner-main";
    }

    /**
     * 是否已经带着设备信息激活过；还没有且已有电话权限时，发起激活
     */
    public boolean hasRequestIMEI() {
        // This flag is written only from the success response of the activation request.
        if (SharedPreferencesUtils.getBoolean(mContext, KEY_ACTIVATED, false)) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Until that response is stored, every call made with the permission granted sends the
            // request again.
            post("api/device/activate", null, response -> SharedPreferencesUtils.commitBoolean(mContext, KEY_ACTIVATED, true), null);
        }
        // Also false when the permission is missing, and then no request is sent.
        return false;
    }
}
