package com.lorvaria.wifi.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

/**
 * 渠道：manifest 的 meta-data "CHANNEL"；应用商店渠道走更严格的授权弹窗。
 */
public class ChannelUtils {

    private static final List<String> MARKET_CHANNELS = Arrays.asList(
            "huawei", "xiaomi", "oppo", "vivo", "tencent", "baidu", "360", "meizu", "samsung");

    private ChannelUtils() {
    }

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Read as Object because a numeric meta-data value such as 360 is stored as an
            // Integer, not a String.
            Object channel = metaData == null ? null : metaData.get("CHANNEL");
            // Missing meta-data or any lookup failure gives "", which matches no market channel.
            return channel == null ? "" : String.valueOf(channel);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMarketChannel(Context context) {
        // Compared in lower case against the list.
        return MARKET_CHANNELS.contains(getChannel(context).toLowerCase());
    }
}
