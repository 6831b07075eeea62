/*
 * Supplies the 3x1 widget's content to the WidgetCallback base through generateWidgetView, and
 * serves as the view's Callback so the view's 10-second poll can ask the base to redraw. Enabling
 * and disabling store whether a 3x1 widget is placed and send tracking events. Each update also
 * reports the widget as active.
 */
package com.lorvaria.wifi.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;

import unnamed.WidgetCallback;

/**
 * Hooks the 3x1 widget into the WidgetCallback base. Sensor events report it as "4*1" to match the
 * other tracking calls.
 */
public class CleanWidget3x1Callback extends WidgetCallback implements CleanWidget3x1View.Callback {

    /**
     * Created on the first request and reused, so its polling loop and cached state persist across
     * updates.
     */
    private CleanWidget3x1View mView;

    @Override
    public RemoteViews generateWidgetView(Context context) {
        // Later requests refresh the existing view in place rather than building another, which
        // would start a second polling thread.
        if (mView == null) {
            mView = new CleanWidget3x1View(this);
        } else {
            mView.refresh();
        }

        return mView;
    }

    @Override
    public void updateWidget(Object o) {

    }

    @Override
    public int getLayoutRes() {

        return 0;
    }

    @Override
    public void bindViews(RemoteViews remoteViews) {

    }

    /**
     * Called on the main thread by the view's poll; it hands the application context to the base's
     * redraw method.
     */
    @Override
    public void notifyWidgetChange() {

        notifyWidgetDataChange(AppUtils.getApplication());
    }

    @Override
    public void onEnable(Context context, int appWidgetId) {
        super.onEnable(context, appWidgetId);

        // This is a separate preference from the 1x1 widget's saveHasAdded1x1Widget.
        PreferenceUtil.saveHasAddedWidget(true);
        SensorDataUtils.trackEventToolAdd("添加成功",
                "4*1", WidgetUtils.launchSource);
    }

    @Override
    public void onDisable(Context context, int appWidgetId) {
        super.onDisable(context, appWidgetId);

        PreferenceUtil.saveHasAddedWidget(false);
        SensorDataUtils.trackEventToolAdd("移除小工具",
                "4*1", WidgetUtils.launchSource);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, int appWidgetId) {
        super.onUpdate(context, appWidgetManager, appWidgetIds, appWidgetId);

        WidgetUtils.uploadWidgetActiveSensor("4*1");
    }
}
