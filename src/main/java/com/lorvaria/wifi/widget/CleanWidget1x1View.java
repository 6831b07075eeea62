/*
 * Builds the content of the 1x1 cleaning widget and keeps it current. The constructor sets the
 * click target, renders text as bitmaps, forces a first junk-clean refresh and starts a 10-second
 * polling loop on a shared background HandlerThread. Each poll hops to the main thread, refreshes
 * the junk state, pushes this object to every CleanWidget1x1Widget instance through
 * AppWidgetManager and schedules the next poll. A static reference to the newest instance lets a
 * newly built view stop the previous one's loop, so only one instance keeps polling.
 */
package com.lorvaria.wifi.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.junkclean.business.JunkCleanModel;
import com.lorvaria.wifi.main.CleanerADStartActivity;
import com.lorvaria.wifi.main.view.CircleProgressBar;
import com.lorvaria.wifi.notification.NewNotificationManager;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.CommonSettingConfig;
import com.lorvaria.wifi.utils.ImageUtil;
import com.lorvaria.wifi.utils.TextViewUtils;

import java.util.Random;

/**
 * desc   : 清理通知栏小插件
 */
public class CleanWidget1x1View extends RemoteViews implements Runnable {

    /**
     * Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000.
     */
    private static final long H_2 = 2 * 60 * 60 * 1000;
    private CircleProgressBar circleProgressBar;
    /**
     * Whether the last drawn state was the over-two-hours warning; refreshJunkClean redraws only
     * when this flips or when forced.
     */
    private boolean isLastJunkCleanStatus2h;
    private static final int APP_STATUS_DELAY_TIME = 10 * 1000;
    private Handler appStatusHandler;
    /**
     * Created on first use and shared by all instances; its looper runs the delayed polls.
     */
    private static HandlerThread sMonitorThread;
    /**
     * The instance whose loop is active. It is volatile because it is written on the constructing
     * thread and read on the main thread in run.
     */
    private static volatile CleanWidget1x1View sRunningView;

    public CleanWidget1x1View() {
        // Construction draws the initial state and starts the 10-second polling loop for as long
        // as this is the newest instance.
        super(AppUtils.getApplication().getPackageName(), R.layout.widget_clean_1x1);

        initJunkClean();

        initAppStatusMonitor();
    }

    /**
     * Though declared after the constructor, this initializer runs before the constructor body, so
     * the handler exists before the first poll is scheduled.
     */
    private Handler mainHandler = new Handler( Looper.getMainLooper());

    @Override
    public void run() {

        // The work runs on the main thread; the background handler only times the delay.
        mainHandler.post(() -> {

            // An instance that was replaced after this task was already handed to the main handler
            // still reaches here, because removeCallbacks only cancels polls still waiting on the
            // monitor thread. Returning stops it before it pushes or reschedules.
            if (sRunningView != this) {
                return;
            }

            refreshJunkClean(false);


            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(AppUtils.getApplication());

            // Pushes this object's accumulated actions to every widget instance of this provider
            // at once.
            appWidgetManager.updateAppWidget( new ComponentName( AppUtils.getApplication(), CleanWidget1x1Widget.class), this);

            NewNotificationManager.getInstance().notificationNotify();

            // Rescheduling from inside the poll keeps a 10-second gap after each run finishes.
            appStatusHandler.postDelayed( this, APP_STATUS_DELAY_TIME);
        });
    }

    /**
     * Updates only this object's actions; nothing reaches the home screen until the object is
     * passed to updateAppWidget, as run and CleanWidget1x1Widget do.
     */
    public void refresh() {

        refreshJunkClean(false);
    }

    private void initAppStatusMonitor() {

        if (sMonitorThread == null) {
            sMonitorThread = new HandlerThread("APP_STATUS_MONITOR");
            sMonitorThread.start();
        }
        // Cancels the previous instance's pending poll so that two loops do not run side by side.
        if (sRunningView != null) {
            sRunningView.appStatusHandler.removeCallbacks(sRunningView);
        }
        sRunningView = this;
        appStatusHandler = new Handler( sMonitorThread.getLooper());
        appStatusHandler.postDelayed( this, APP_STATUS_DELAY_TIME);
    }

    private void initJunkClean() {

        // The whole widget root opens the junk-clean tab (JUNK_CLEAN_1X1).
        commonClick(R.id.root, CleanWidget3x1View.JUNK_CLEAN_1X1);

        // The unit text is drawn into a bitmap so the font applied by TextViewUtils shows, since
        // RemoteViews cannot set a typeface on a text field.
        TextView unitTextView = new TextView(AppUtils.getApplication());

        TextViewUtils.setTextAlternateFont(unitTextView);

        unitTextView.setText("M");
        unitTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        unitTextView.setGravity(Gravity.CENTER);
        unitTextView.setTextColor( AppUtils.getColor(R.color.color_ffffff));
        setImageViewBitmap(R.id.junk_clean_desc_unit, ImageUtil.convertViewToBitmap(unitTextView, TextViewUtils.getTextWidth(unitTextView),
                TextViewUtils.getTextHeight(unitTextView)));

        refreshJunkClean(true);
    }

    /**
     * Decides from the last clean time whether the warning applies, and redraws only when that
     * differs from what was last drawn or when isForce is true. E.g. with the last clean 3 hours
     * ago and the flag false, 10,800,000 > 7,200,000, so the flag becomes true and the warning is
     * drawn; the next poll finds the flag already true and returns early.
     */
    public void refreshJunkClean(boolean isForce) {

        long lastCleanTime = JunkCleanModel.getLastCleanTime();
        if (System.currentTimeMillis() - lastCleanTime > H_2) {

            if (isForce || !isLastJunkCleanStatus2h) {

                isLastJunkCleanStatus2h = true;
            } else {

                return;
            }
        } else {

            if (isForce || isLastJunkCleanStatus2h) {

                isLastJunkCleanStatus2h = false;
            } else {

                return;
            }
        }

        if (isLastJunkCleanStatus2h) {

            setViewVisibility(R.id.junk_clean_icon , View.INVISIBLE);
            setViewVisibility(R.id.junk_clean_desc , View.VISIBLE);
            setViewVisibility(R.id.junk_clean_title , View.INVISIBLE);
            setViewVisibility(R.id.junk_clean_title_btn , View.VISIBLE);

            Random random = new Random();
            double junkCleanNum = CommonSettingConfig.getInstance().getJunkCleanNum();
            // A stored value of zero or less means there is no figure yet. nextDouble in [0, 1) is
            // scaled by 330 and shifted by 660, giving [660, 990); e.g. 0.5 gives 825. The figure
            // is saved, so later refreshes show the same value, and the 3x1 view reads and writes
            // the same setting.
            if (junkCleanNum <= 0) {

                junkCleanNum = random.nextDouble() * ( 990 - 660) + 660;
                CommonSettingConfig.getInstance().setJunkCleanNum(junkCleanNum);
            }

            TextView textView = new TextView(AppUtils.getApplication());
            TextViewUtils.setTextAlternateFont(textView);
            // The cast truncates: 825.7 shows as "825".
            textView.setText(String.valueOf((int) junkCleanNum));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setTextColor(AppUtils.getColor(R.color.color_ffffff));
            textView.setGravity(Gravity.CENTER);
            setImageViewBitmap(R.id.junk_clean_desc_num, ImageUtil.convertViewToBitmap(textView, TextViewUtils.getTextWidth(textView),
                    TextViewUtils.getTextHeight(textView)));

            // The warning state uses the yellow background; the normal state below uses the blue
            // one.
            setImageViewResource( R.id.iv_bg, R.drawable.widget_clean_yellow);
        } else {

            setViewVisibility(R.id.junk_clean_icon , View.VISIBLE);
            setViewVisibility(R.id.junk_clean_title , View.VISIBLE);
            setViewVisibility(R.id.junk_clean_desc , View.INVISIBLE);
            setViewVisibility(R.id.junk_clean_title_btn , View.INVISIBLE);

            setImageViewResource( R.id.iv_bg, R.drawable.widget_clean_blue);
        }
    }

    /**
     * 普遍的点击
     */
    private void commonClick(int viewId, int tab) {

        // NEW_TASK is needed because the activity is started from outside any activity.
        Intent intent = new Intent( AppUtils.getApplication(), CleanerADStartActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(CleanerADStartActivity.JUMP_TO, tab);
        intent.putExtra(CleanerADStartActivity.JUMP_FROM, CleanerADStartActivity.JUMP_FROM_TYPE_WIDGET);

        // Request code 100 + tab keeps PendingIntents for different tabs apart, since intents that
        // differ only in extras would otherwise match the same PendingIntent; here 100 + 64 = 164.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(AppUtils.getApplication(), 100 + tab, intent, 0);
        setOnClickPendingIntent(viewId, pendingIntent);
    }
}
