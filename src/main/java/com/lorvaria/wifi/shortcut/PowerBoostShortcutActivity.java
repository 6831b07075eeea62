/*
 * Runs a phone boost when the boost shortcut is opened, or asks for accessibility access first.
 * When accessibility settings are on, onCreate registers one main-thread handler with BoostManager
 * and AnimateManager. It then either reports an already-boosted state and closes, or forces a
 * boost and opens the result view. The handler reacts to each boost message on its own: a loaded
 * list of running apps is passed to stopApp, the stopped apps' names and memory total go to
 * AnimateManager, and the finish message records times and closes the activity. onDestroy stops
 * the current work and unregisters the handler, so the managers stop delivering to this activity.
 */
package com.lorvaria.wifi.shortcut;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.anim.AnimateManager;
import com.lorvaria.wifi.boost.BoostAnimationHandler;
import com.lorvaria.wifi.boost.BoostManager;
import com.lorvaria.wifi.boost.consts.IBoostConsts;
import com.lorvaria.wifi.boost.data.BoostAppInfo;
import com.lorvaria.wifi.main.data.PageVisitRecordCache;
import com.lorvaria.wifi.googleanalytics.GoogleAnalyticsUtils;
import com.lorvaria.wifi.setting.dialog.PowerBoostDialog;
import com.lorvaria.wifi.shortcut.view.PowerShortCutAnimView;
import com.lorvaria.wifi.utils.AccessibilityUtils;
import com.lorvaria.wifi.utils.FunctionUseCountUtils;
import com.lorvaria.wifi.utils.SensorDataUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理电量加速快捷方式点击跳转后的逻辑
 */
public class PowerBoostShortcutActivity extends Activity {

    private PowerShortCutAnimView mPowerAnimView;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * message. The same instance is added in onCreate and removed in onDestroy.
     */
    private CallbackHandler mCallBackHandler = new CallbackHandler(Looper.getMainLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the root element's layout_ attributes are not applied.
        // setContentView supplies the layout params instead.
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.activity_phone_boost_shortcut, null);
        setContentView(root);
        Context context = getApplicationContext();
        if(AccessibilityUtils.isAccessibilitySettingsOn(context)){
            // The handler is registered before any boost call below, so messages produced by
            // forceDoBoost can reach it.
            BoostManager.getInstance(context).addCallBackHandler(mCallBackHandler);
            AnimateManager.getInstance(context).addCallBackHandler(mCallBackHandler);
            BoostAnimationHandler.getInstance(context)
                    .setAnimationType(5);
            // The already-boosted path starts no boost. It sends a "scanning" event that reports
            // zero RAM cleaned and zero time, tagged with the current entry name.
            if (BoostManager.getInstance(context).shouldEnterFullyBoosted()) {
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("clean_ram", 0);
                    properties.put("clean_resule", "状态良好");
                    properties.put("clean_time", 0);
                    properties.put("clean_type", "手机加速");
                    properties.put("doing_state", "已完成");
                    properties.put("open_entrance", SensorDataUtils.getEntryName());
                    SensorDataUtils.trackEvent("scanning", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Opens the result view with a null list and -1, then finishes at once. The
                // handler stays registered until onDestroy runs.
                AnimateManager.openBoostResultView(this, null, -1, false);
                finish();
            } else {
                // The result view starts with an empty list and 0. The real package names and
                // memory arrive later through WHAT_STOP_APP_START and AnimateManager.setBoostData.
                BoostManager.getInstance(context).forceDoBoost();
                AnimateManager.openBoostResultView(context, new ArrayList<String>(), 0, AccessibilityUtils.canUsePower(getApplicationContext()));
                FunctionUseCountUtils.statisticsEvent(context, 3);
            }
        }else {
            // Without accessibility no boost is started. The dialog's back callback is the only
            // place in this branch that finishes the activity.
            PowerBoostDialog dialog = new PowerBoostDialog(this);
            dialog.show();
            dialog.setOnBackListener(new PowerBoostDialog.onBackListener() {
                @Override
                public void onBack() {
                    PowerBoostShortcutActivity.this.finish();
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsUtils.sendScreenView(this.getClass().getName(), getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Stopping the work comes before unregistering, so both managers drop this handler before
        // the activity goes away.
        BoostManager.getInstance(getApplicationContext()).stopCurrentWork();
        BoostManager.getInstance(getApplicationContext()).cleanCallBackHandler(mCallBackHandler);
        AnimateManager.getInstance(getApplicationContext()).cleanCallBackHandler(mCallBackHandler);
        super.onDestroy();
    }

    private void startAnimation() {
        finish();
    }

    /**
     * 供 UI 更新进度用的回调
     */
    class CallbackHandler extends Handler {

        public CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IBoostConsts.What.WHAT_STOP_APP_START:
                    // Collects each stopped app's package name and adds up its memory size; for
                    // example, apps of 120 and 80 give memSize 200 in the units getMemorySize
                    // returns.
                    ArrayList<BoostAppInfo> boostApps = (ArrayList<BoostAppInfo>) msg.obj;
                    ArrayList<String> packageName = new ArrayList<String>();

                    long memSize = 0;
                    for (BoostAppInfo app : boostApps) {
                        packageName.add(app.getPackageName());
                        memSize += app.getMemorySize();
                    }
                    AnimateManager.setBoostData(getApplicationContext(), packageName, memSize);
                    break;
                case IBoostConsts.What.WHAT_STOP_APP_FINISH:
                    // Tells the animation the boost ended, then stores the last boost time in
                    // BoostManager and the current time as the last power-saving time, before
                    // closing.
                    AnimateManager.onBoostEnd(getApplicationContext());
                    BoostManager.getInstance(getApplicationContext()).setLastBoostTime();
                    PageVisitRecordCache.getInstance().setLastUserPowerSavingTime(System.currentTimeMillis());
                    PowerBoostShortcutActivity.this.finish();
                    break;
                case AnimateManager.MSG_BACK_BTN:
                    finish();
                    break;
                case IBoostConsts.What.WHAT_LOAD_RUNNING_APP_FINISH:
                    ArrayList<String> appPkgNames = null;
                    // A null obj is passed on to stopApp as a null list. The second argument reads
                    // the accessibility state again at this moment.
                    if (msg.obj != null) {
                        appPkgNames = (ArrayList) msg.obj;
                    }
                    BoostManager.getInstance(getApplicationContext()).stopApp(appPkgNames, AccessibilityUtils.isAccessibilitySettingsOn(getApplicationContext()));
                    break;
            }
        }
    }
}
