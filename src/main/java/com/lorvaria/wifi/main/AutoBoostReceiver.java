/*
 * Runs an automatic boost while the screen is locked and shows its result when the screen comes
 * back on. When the screen turns off and the lock-screen boost preference is set, it asks
 * BoostManager to load the running apps. The handler then removes apps flagged by isRecWhite,
 * records the remaining package names and asks BoostManager to stop those apps. Progress messages
 * store the freed size, and the stop-finished message marks the run as complete. The next
 * screen-on opens the result view once, if the result preference is set. The boolean flags carry
 * this state between the handler and onReceive.
 */
package com.lorvaria.wifi.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvaria.wifi.anim.AnimateManager;
import com.lorvaria.wifi.boost.BoostAnimationHandler;
import com.lorvaria.wifi.boost.BoostManager;
import com.lorvaria.wifi.boost.consts.IBoostConsts;
import com.lorvaria.wifi.boost.data.BoostAppInfo;
import com.lorvaria.wifi.staticstics.StatisticsUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 处理锁屏时的自动加速
 */

public class AutoBoostReceiver extends BroadcastReceiver {

    /**
     * Held so the result view can be opened later, outside any callback that supplies a context.
     */
    private Context mContext;

    /**
     * These strings match the system screen actions that CleanerMainService registers this
     * receiver for.
     */
    String SCREEN_ON = "android.intent.action.SCREEN_ON";
    String SCREEN_OFF = "android.intent.action.SCREEN_OFF";
    private Handler mHandler;
    /**
     * Latest freed size from a progress message; the result view shows whatever value was last
     * stored.
     */
    private long mBoostFreeSize;
    /**
     * Package names from the most recent auto-boost, replaced on each handled load result and
     * passed to the result view.
     */
    private final ArrayList<String> mBoostPkgs = new ArrayList<>();
    /**
     * Set on screen-off; it makes the handler act only on the load result that this receiver
     * requested.
     */
    private boolean mIsNeedStopApp = false;
    private boolean mIsStopAppFinish = false;
    /**
     * Set between calling stopApp and receiving the stop-finished message.
     */
    private boolean mIsAutoBoosting = false;

    public AutoBoostReceiver(final Context context) {
        mContext = context;
        // The no-argument Handler binds to the looper of the thread that constructs this receiver,
        // so all three messages are handled on that thread.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case IBoostConsts.What.WHAT_LOAD_RUNNING_APP_FINISH://自动加速
                        // Load results that arrive without a pending screen-off request are
                        // ignored, so a load started by another screen does not stop apps.
                        if (mIsNeedStopApp) {
                            // A null list returns without clearing mIsNeedStopApp, so the next
                            // load result is still handled as this boost.
                            if (msg.obj == null) {
                                return;
                            }
                            // The list is filtered in place through the iterator, so the same
                            // trimmed list is both recorded and stopped. For example, with three
                            // apps of which one isRecWhite, two are stopped.
                            ArrayList<BoostAppInfo> apps = (ArrayList<BoostAppInfo>) msg.obj;
                            Iterator<BoostAppInfo> iterator = apps.iterator();
                            while (iterator.hasNext()) {
                                BoostAppInfo appInfo = iterator.next();
                                if (appInfo.isRecWhite()) {
                                    iterator.remove();
                                }
                            }
                            // Cleared before refilling so the result view lists only this run's
                            // packages.
                            mBoostPkgs.clear();
                            for (BoostAppInfo appInfo : apps) {
                                mBoostPkgs.add(appInfo.getPackageName());
                            }
                            BoostAnimationHandler.getInstance(context).setAnimationType(-1);
                            BoostManager.getInstance(context).stopApp(apps, false);
                            // Switching from the pending state to the boosting state lets the
                            // later stop-finished message be credited to this run.
                            mIsAutoBoosting = true;
                            mIsNeedStopApp = false;

                        }
                        break;
                    case IBoostConsts.What.WHAT_STOP_APP_FINISH:
                        // Set when the 30201 stop-finished callback arrives for a screen-off boost;
                        // screen-on reads it to decide whether to show a result.
                        if (mIsAutoBoosting) {
                            mIsStopAppFinish = true;
                            mIsAutoBoosting = false;
                        }
                        break;
                    case IBoostConsts.What.WHAT_STOP_APP_PROGRESS:
                        // A null payload keeps the previous size; a non-null payload must be a
                        // Long or the cast throws.
                        if (msg.obj != null) {
                            mBoostFreeSize = (Long) msg.obj;
                        }
                        break;
                }
            }
        };
        // The same handler is registered for all three message kinds. Registration happens in the
        // constructor, before any screen-off broadcast can start a load.
        BoostManager.getInstance(context).addCallBackHandler(IBoostConsts.What.WHAT_LOAD_RUNNING_APP_FINISH, mHandler);
        BoostManager.getInstance(context).addCallBackHandler(IBoostConsts.What.WHAT_STOP_APP_FINISH, mHandler);
        BoostManager.getInstance(context).addCallBackHandler(IBoostConsts.What.WHAT_STOP_APP_PROGRESS, mHandler);


    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals(SCREEN_ON)) {
            // Both the preference and the finished flag must be true. The flag is cleared before
            // the view opens, so a single boost produces at most one result.
            if (PreferenceUtil.isShowResultBoost(context)) {
                if (mIsStopAppFinish) {
                    mIsStopAppFinish = false;
                    showBoostResultDialog();
                }
            }
        }
        if (action.equals(SCREEN_OFF)) {
            if (PreferenceUtil.isBoostScreenLock(context)) {
                // The flags are set before the load is requested, so the load result finds
                // mIsNeedStopApp already true.
                mIsNeedStopApp = true;
                mIsStopAppFinish = false; //标记加速未完成，当屏幕中加速完成时才弹出结果通知框
                // The result comes back asynchronously as WHAT_LOAD_RUNNING_APP_FINISH to the
                // handler above.
                BoostManager.getInstance(context).loadRunningAppInfos();
                StatisticsUtils.doSDKStatistics("screen_auto_boost");
            }
        }
    }

    /** Shows the finished result: the apps the screen-off boost stopped and the memory it freed. */
    private void showBoostResultDialog() {
        // A copy of the package list is passed, so a later boost clearing mBoostPkgs does not
        // change what the view received.
        AnimateManager.openBoostResultView(mContext, new ArrayList<>(mBoostPkgs), mBoostFreeSize, false);
        AnimateManager.onBoostEnd(mContext);
    }

}
