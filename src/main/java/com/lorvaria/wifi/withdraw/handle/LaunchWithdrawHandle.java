/*
 * Launch handler that opens the withdraw screen when the JSON parameter's type field is exactly
 * "withdraw". It returns true only in that case, so the caller can tell whether the launch was
 * handled.
 */
package com.lorvaria.wifi.withdraw.handle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.withdraw.WithdrawActivity;
import com.xmiles.sceneadsdk.processor.annotation.SceneSdkDoLaunch2;

import org.json.JSONObject;

import unnamed.BaseLaunchHandle;

/**
 * desc   : 启动提现界面
 */
@SceneSdkDoLaunch2
public class LaunchWithdrawHandle extends BaseLaunchHandle
{
    @Override
    public boolean doLaunchSelf(Context context, String param)
    {
        try
        {
            String type = new JSONObject(param).optString("type");
            // optString gives no usable type for a missing key, so only an exact "withdraw"
            // matches. For example, {"type":"withdraw"} launches the screen and {"type":"sign"}
            // returns false.
            if (!TextUtils.isEmpty(type) && type.equals("withdraw"))
            {
                Intent intent = new Intent();
                intent.setClass(context, WithdrawActivity.class);
                AppUtils.startActivitySafely(context, intent);
                return true;
            }
        } catch (Exception e)
        {
            // An unparseable param ends up here, prints its trace and falls through to return
            // false.
            e.printStackTrace();
        }
        return false;
    }
}
