/*
 * Builds the content of the 3x1 widget, which has three sections: memory use for phone boost, junk
 * clean and power saving. Each section has a refresh method that only changes this object's queued
 * actions. The constructor forces each section to draw once and starts a 10-second loop on its own
 * HandlerThread. Each pass runs on the main thread, asks the Callback to push the widget,
 * refreshes the three sections without forcing, and schedules the next pass. The junk and power
 * sections redraw only when their over-two-hours status flips, and the boost section only when the
 * percentage changes.
 */
package com.lorvaria.wifi.widget;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.junkclean.business.JunkCleanModel;
import com.lorvaria.wifi.main.CleanerADStartActivity;
import com.lorvaria.wifi.main.data.PageVisitRecordCache;
import com.lorvaria.wifi.main.view.CircleProgressBar;
import com.lorvaria.wifi.notification.NewNotificationManager;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.BitmapUtils;
import com.lorvaria.wifi.utils.CommonSettingConfig;
import com.lorvaria.wifi.utils.DrawUtils;
import com.lorvaria.wifi.utils.ImageUtil;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.TextViewUtils;

import java.util.Random;

/**
 * desc   : 清理通知栏小插件
 */
public class CleanWidget3x1View extends RemoteViews implements Runnable {

    /**
     * Two hours in milliseconds, 7,200,000.
     */
    private static final long H_2 = 2 * 60 * 60 * 1000;
    private Handler mainHandler;
    private CircleProgressBar circleProgressBar;
    
    /**
     * Tab values passed as the JUMP_TO extra and used as offsets for PendingIntent request codes;
     * JUNK_CLEAN_1X1 is used by CleanWidget1x1View.
     */
    public static final int POWER_SAVING = 16;
    public static final int PHONE_BOOST = 32;
    public static final int JUNK_CLEAN = 8;
    public static final int JUNK_CLEAN_1X1 = 64;

    /**
     * Starts at -1 so the first refreshPhoneBoost call draws, since a real percentage differs from
     * it.
     */
    private int oldUsePercentage = -1;
    private long mLastPhoneBootTime;
    
    /**
     * Last drawn over-two-hours status of the junk section; the power section's flag below works
     * the same way. The refreshers compare against these to skip redundant redraws.
     */
    private boolean isLastJunkCleanStatus2h;
    private boolean isLastPhoneBoostStatus2h;
    private boolean isLastUserPowerSaving2h;
    private static final int APP_STATUS_DELAY_TIME = 10 * 1000;
    private Handler appStatusHandler;
    /**
     * Receives the push request on each poll and must be non-null, because run calls it without a
     * check.
     */
    private Callback mCallback;

    public CleanWidget3x1View(Callback callback) {
        super(AppUtils.getApplication().getPackageName(), R.layout.widget_clean_3x1);
        // Stored before the init steps, which schedule the first poll that uses it.
        mCallback = callback;
        mainHandler = new Handler( Looper.getMainLooper());

        initClick();

        initPhoneBoost();

        initJunkClean();

        initPowerSaving();

        initAppStatusMonitor();

        mLastPhoneBootTime = PreferenceUtil.getBoostPreCleanTime();
    }

    /**
     * The delayed task fires on the monitor thread, so the body is posted to the main thread.
     */
    @Override
    public void run() {

        mainHandler.post(() -> {

            mCallback.notifyWidgetChange();

            refreshPhoneBoost(false);

            refreshJunkClean(false);

            refreshPowerSaving(false);

            NewNotificationManager.getInstance().notificationNotify();

            // Rescheduling inside the pass keeps a 10-second gap after each run.
            appStatusHandler.postDelayed( CleanWidget3x1View.this, APP_STATUS_DELAY_TIME);
        });
    }

    /**
     * Does the same non-forced refresh as a poll but without pushing or rescheduling;
     * CleanWidget3x1Callback calls it before returning this view.
     */
    public void refresh() {

        refreshPhoneBoost(false);

        refreshJunkClean(false);

        refreshPowerSaving(false);
    }

    private void initAppStatusMonitor() {

        // Each view gets its own monitor thread, and the first pass comes 10 seconds after
        // construction.
        HandlerThread handlerThread = new HandlerThread("APP_STATUS_MONITOR");
        handlerThread.start();
        appStatusHandler = new Handler( handlerThread.getLooper());
        appStatusHandler.postDelayed( this, APP_STATUS_DELAY_TIME);
    }

    private void initClick() {

    }

    private void initPhoneBoost() {

        refreshPhoneBoost(true);
        commonClick(R.id.phone_boost, PHONE_BOOST);
    }

    private void initJunkClean() {

        commonClick(R.id.junk_clean, JUNK_CLEAN);

        TextView unitTextView = new TextView(AppUtils.getApplication());

        TextViewUtils.setTextAlternateFont(unitTextView);

        unitTextView.setText("MB");
        unitTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        unitTextView.setTextColor( AppUtils.getColor(R.color.color_ff3434));
        setImageViewBitmap(R.id.junk_clean_desc_unit, ImageUtil.convertViewToBitmap(unitTextView, SizeUtils.dp2px(17),
                SizeUtils.dp2px(14)));

        refreshJunkClean(true);
    }

    private void initPowerSaving() {

        commonClick(R.id.power_saving, POWER_SAVING);
        refreshPowerSaving(true);
    }

    /**
     * Whether this redraws depends only on whether the percentage changed since the last draw;
     * isForce does not change that. The percentage is read after CommonSettingConfig is asked to
     * update it.
     */
    public void refreshPhoneBoost(boolean isForce) {

        CommonSettingConfig.getInstance().autoUpdateUsePercentage();
        int usePercentage = CommonSettingConfig.getInstance().getUsePercentage();

        if (usePercentage == oldUsePercentage) return;

        // The progress bar is built once, scaled to 0-100, and reused for every redraw.
        if (circleProgressBar == null) {

            circleProgressBar = new CircleProgressBar(AppUtils.getApplication());
            circleProgressBar.setMaxProgress( 100);
            circleProgressBar.setCircleLineStrokeWidth( DrawUtils.dip2px(2.5f));
        }

        TextView progressTextView = new TextView(AppUtils.getApplication());
        TextViewUtils.setTextAlternateFont(progressTextView);
        progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        progressTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        progressTextView.setIncludeFontPadding(false);

        // At 70 or above, the title, number, description and ring use color_ff3434; e.g. 70 takes
        // this branch and 69 uses color_4f525d.
        if (usePercentage >= 70) {

            setTextColor(R.id.phone_boost_title, AppUtils.getColor(R.color.color_ff3434));
            progressTextView.setTextColor(AppUtils.getColor(R.color.color_ff3434));
            setTextColor(R.id.tv_schedule_desc, AppUtils.getColor(R.color.color_ff3434));
            circleProgressBar.setLineColor(R.color.color_ff3434);
        } else {

            setTextColor(R.id.phone_boost_title, AppUtils.getColor(R.color.color_4f525d));
            progressTextView.setTextColor( AppUtils.getColor(R.color.color_4f525d));
            setTextColor(R.id.tv_schedule_desc, AppUtils.getColor(R.color.color_4f525d));
            circleProgressBar.setLineColor(R.color.color_4f525d);
        }

        progressTextView.setText(String.valueOf(usePercentage));

        // The number and the ring are rendered to bitmaps, 14dp square and 32dp square, because a
        // RemoteViews cannot host these views directly.
        setImageViewBitmap(R.id.tv_schedule_num, ImageUtil.convertViewToBitmap(progressTextView, DrawUtils.dip2px(14),
                DrawUtils.dip2px(14)));
        
        circleProgressBar.setProgress(usePercentage);
        setImageViewBitmap(R.id.phone_boost_icon, ImageUtil.convertViewToBitmap(circleProgressBar, DrawUtils.dip2px(32),
                DrawUtils.dip2px(32)));

        // Saved last, so an unchanged value on the next poll returns early.
        oldUsePercentage = usePercentage;
    }
    
    /**
     * Same flip logic as the 1x1 view. With 3 hours since the last clean and the flag false,
     * 10,800,000 > 7,200,000 sets the flag true and draws the figure; further polls return until
     * the status changes or isForce is set.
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
            // Zero or less means there is no figure yet. A new one in [660, 990) is stored, e.g.
            // 0.25 gives 742.5, and it is shared with the 1x1 widget through the same setting.
            if (junkCleanNum <= 0) {

                junkCleanNum = random.nextDouble() * ( 990 - 660) + 660;
                CommonSettingConfig.getInstance().setJunkCleanNum(junkCleanNum);
            }

            TextView textView = new TextView(AppUtils.getApplication());
            TextViewUtils.setTextAlternateFont(textView);
            // Shows one decimal place, so 742.5 appears as "742.5", unlike the 1x1 widget's whole
            // number.
            textView.setText(String.format("%.1f",  junkCleanNum));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            textView.setTextColor(AppUtils.getColor(R.color.color_ff3434));
            setImageViewBitmap(R.id.junk_clean_desc_num, ImageUtil.convertViewToBitmap(textView, DrawUtils.dip2px(55), DrawUtils.dip2px(28)));
        } else {

            setViewVisibility(R.id.junk_clean_icon , View.VISIBLE);
            setViewVisibility(R.id.junk_clean_title , View.VISIBLE);
            setViewVisibility(R.id.junk_clean_desc , View.INVISIBLE);
            setViewVisibility(R.id.junk_clean_title_btn , View.INVISIBLE);
        }
    }

    /**
     * Uses the same flip logic on the last power-saving time from PageVisitRecordCache, swapping
     * the icon and title color between the warning and normal states.
     */
    public void refreshPowerSaving(boolean isForce) {

        PageVisitRecordCache cache = PageVisitRecordCache.getInstance();

        long lastCleanTime = cache.getLastUserPowerSavingTime();
        if (System.currentTimeMillis() - lastCleanTime > H_2) {

            if (isForce || !isLastUserPowerSaving2h) {

                isLastUserPowerSaving2h = true;
            } else {

                return;
            }
        } else {

            if (isForce || isLastUserPowerSaving2h) {

                isLastUserPowerSaving2h = false;
            } else {

                return;
            }
        }

        if (isLastUserPowerSaving2h) {

            setImageViewBitmap(R.id.power_saving_icon, BitmapUtils.resIDToBitmap(R.drawable.widget_power_saving_warn));
            setTextColor(R.id.power_saving_title, AppUtils.getColor(R.color.color_ff3434));
        } else {

            setImageViewBitmap(R.id.power_saving_icon, BitmapUtils.resIDToBitmap(R.drawable.notification_power_saving));
            setTextColor(R.id.power_saving_title, AppUtils.getColor(R.color.color_4f525d));
        }
    }

    /**
     * 普遍的点击
     */
    private void commonClick(int viewId, int tab) {

        // NEW_TASK is needed because the start comes from outside an activity.
        Intent intent = new Intent( AppUtils.getApplication(), CleanerADStartActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(CleanerADStartActivity.JUMP_TO, tab);
        intent.putExtra(CleanerADStartActivity.JUMP_FROM, CleanerADStartActivity.JUMP_FROM_TYPE_WIDGET);

        // Request code 100 + tab keeps each section's PendingIntent distinct although the intents
        // differ only in extras: junk 108, power saving 116, phone boost 132.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(AppUtils.getApplication(), 100 + tab, intent, 0);
        setOnClickPendingIntent(viewId, pendingIntent);
    }

    /**
     * Implemented by CleanWidget3x1Callback and called on the main thread at each poll to push the
     * current content.
     */
    public interface Callback {

        void notifyWidgetChange();
    }
}
