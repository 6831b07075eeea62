package com.lorvaria.wifi.notification;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.junkclean.business.JunkCleanModel;
import com.lorvaria.wifi.main.CleanerADStartActivity;
import com.lorvaria.wifi.main.data.PageVisitRecordCache;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.CommonSettingConfig;
import com.lorvaria.wifi.widget.CleanWidget3x1View;
import com.lorvaria.wifi.widget.WidgetUtils;

/**
 * The resident notification: memory use, junk and power-saving state. Each item opens its
 * feature through the splash (JUMP_FROM 1, JUMP_TO its type).
 */
public class NotificationViewNew extends RemoteViews {
    /**
     * Two hours in milliseconds: 2*60*60*1000 = 7,200,000.
     */
    private static final long H_2 = 2 * 60 * 60 * 1000;

    public NotificationViewNew(Context context) {
        super(context.getPackageName(), R.layout.notification_view_new);
        int usePercentage = CommonSettingConfig.getInstance().getUsePercentage();
        setTextViewText(R.id.tv_boost, usePercentage + "%");
        // 70% and above is shown in the warning color.
        setTextColor(R.id.tv_boost, AppUtils.getColor(usePercentage >= 70 ? R.color.color_ff3434 : R.color.color_4f525d));

        // Within 2 hours of the last clean, the item reads "已清理" whatever junk size is stored.
        // After that, the size is shown truncated, e.g. 12.9 gives "12MB". A size of 0 or less
        // gives "去清理".
        boolean junkWarn = System.currentTimeMillis() - JunkCleanModel.getLastCleanTime() > H_2;
        double junk = CommonSettingConfig.getInstance().getJunkCleanNum();
        setTextViewText(R.id.tv_junk, !junkWarn ? "已清理" : junk > 0 ? (int) junk + "MB" : "去清理");
        setTextColor(R.id.tv_junk, AppUtils.getColor(junkWarn ? R.color.color_ff3434 : R.color.color_4f525d));

        // Same 2-hour rule, measured from the last power-saving visit.
        boolean powerWarn = System.currentTimeMillis() - PageVisitRecordCache.getInstance().getLastUserPowerSavingTime() > H_2;
        setTextViewText(R.id.tv_power, powerWarn ? "待优化" : "已省电");
        setTextColor(R.id.tv_power, AppUtils.getColor(powerWarn ? R.color.color_ff3434 : R.color.color_4f525d));

        click(context, R.id.ll_boost, CleanWidget3x1View.PHONE_BOOST);
        click(context, R.id.ll_junk, CleanWidget3x1View.JUNK_CLEAN);
        click(context, R.id.ll_power, CleanWidget3x1View.POWER_SAVING);
    }

    private void click(Context context, int viewId, int jumpTo) {
        Intent intent = new Intent(context, CleanerADStartActivity.class);
        // NEW_TASK is needed because the intent is started from the notification, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(CleanerADStartActivity.JUMP_TO, jumpTo);
        intent.putExtra(CleanerADStartActivity.JUMP_FROM, CleanerADStartActivity.JUMP_FROM_TYPE_NOTIFICATION);
        // A request code of 200 + jumpTo gives each item its own PendingIntent. The intents differ
        // only in extras, so one shared code would let FLAG_UPDATE_CURRENT give all three items
        // the last item's extras.
        setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, 200 + jumpTo, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** Opens the feature of a tapped item; the splash calls it once Home is in the stack. */
    public static void notificationClick(Activity activity, int jumpTo) {
        WidgetUtils.open(activity, jumpTo, "通知栏");
    }
}
