/*
 * Platform receiver for the 1x1 widget. On each update it pushes a CleanWidget1x1View to all
 * instances and reports the widget as active. Enabling and disabling record whether any 1x1 widget
 * exists and send a tracking event.
 */
package com.lorvaria.wifi.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;

import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;

public class CleanWidget1x1Widget extends AppWidgetProvider {

    private CleanWidget1x1View cleanWidget1x1View;

    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Falls back to the manager for the application context if none was passed.
        if (appWidgetManager == null) {

            appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        }

        // A new view also starts its own polling and takes over from any earlier view's loop.
        if (cleanWidget1x1View == null) {

            cleanWidget1x1View = new CleanWidget1x1View();
        }

        appWidgetManager.updateAppWidget(new ComponentName( context, CleanWidget1x1Widget.class), cleanWidget1x1View);

        WidgetUtils.uploadWidgetActiveSensor("1*1");
    }

    /**
     * Called when the first 1x1 widget is placed; onDisabled runs when the last one is removed.
     */
    @Override
    public void onEnabled(Context context) {

        super.onEnabled(context);

        PreferenceUtil.saveHasAdded1x1Widget(true);
        SensorDataUtils.trackEventToolAdd("添加成功",
                "1*1", WidgetUtils.launchSource);
    }

    @Override
    public void onDisabled(Context context) {

        super.onDisabled(context);

        PreferenceUtil.saveHasAdded1x1Widget(false);
        SensorDataUtils.trackEventToolAdd("移除小工具",
                "1*1", WidgetUtils.launchSource);
    }
}
