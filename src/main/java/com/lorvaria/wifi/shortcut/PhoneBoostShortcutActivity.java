/*
 * Runs a memory boost on launch and shows its animation and result. onCreate adds a
 * PhoneShortCutAnimView anchored at the shortcut's bounds, registers CallbackHandler with
 * BoostManager and forces a boost. The handler adds up the memory sizes of the reported running
 * apps and asks BoostManager to stop them. Once stopping finishes, it plays the end of the
 * animation, shows LockScreenAdBoostView with the total, and closes after three seconds or on the
 * close button. onStop stops the work, unregisters the handler and finishes, so the screen never
 * returns from the background.
 */
package com.lorvaria.wifi.shortcut;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.boost.BoostAnimationHandler;
import com.lorvaria.wifi.boost.BoostManager;
import com.lorvaria.wifi.boost.consts.IBoostConsts;
import com.lorvaria.wifi.boost.data.BoostAppInfo;
import com.lorvaria.wifi.googleanalytics.GoogleAnalyticsUtils;
import com.lorvaria.wifi.shortcut.view.BaseShortCutAnimView;
import com.lorvaria.wifi.shortcut.view.LockScreenAdBoostView;
import com.lorvaria.wifi.shortcut.view.PhoneShortCutAnimView;
import com.lorvaria.wifi.utils.FunctionUseCountUtils;
import com.lorvaria.wifi.utils.ScreenUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

/**
 * 手机加速快捷方式进入结果页面
 */
public class PhoneBoostShortcutActivity extends Activity {
    private PhoneShortCutAnimView mPhoneAnimView;
    /**
     * Bound to the main looper, so every callback, and the delayed finish posted through it, runs
     * on the UI thread.
     */
    private CallbackHandler mCallBackHandler = new CallbackHandler(Looper.getMainLooper());//内存加速的回调
    private RelativeLayout mView;
    private LockScreenAdBoostView mBoostResultView;
    /**
     * Sum of getMemorySize over all reported apps; it is never reset, so several finish messages
     * add together.
     */
    long mSize = 0;//加速大小

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        mView = (RelativeLayout) inflater.inflate(R.layout.activity_phone_boost_shortcut, null);
        setContentView(mView);
        //获取动画起始位置
        Rect sourceBounds = getIntent().getSourceBounds();
        // The fallback is a 400 by 800 box around the screen centre; on a 1080 by 1920 screen that
        // is Rect(340, 560, 740, 1360).
        if (sourceBounds == null) {
            // 没有起始位置时使用屏幕中央区域
            sourceBounds = new Rect(ScreenUtils.getScreenWidth(getApplicationContext())/2-200,
                    ScreenUtils.getScreenHeight(getApplicationContext())/2-400,
                    ScreenUtils.getScreenWidth(getApplicationContext())/2+200,
                    ScreenUtils.getScreenHeight(getApplicationContext())/2+400);
        }
        mPhoneAnimView = new PhoneShortCutAnimView(getApplicationContext(), sourceBounds);
        mView.addView(mPhoneAnimView);
        // The animation type is set before forceDoBoost, so it is in place when the boost begins.
        BoostAnimationHandler.getInstance(getApplicationContext()).setAnimationType(4);
        // Registered before forceDoBoost so that no callback from this boost is missed.
        BoostManager.getInstance(getApplicationContext()).addCallBackHandler(mCallBackHandler);
        BoostManager.getInstance(getApplicationContext()).forceDoBoost();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //谷歌统计信息
        GoogleAnalyticsUtils.sendScreenView(getClass().getName(), getApplicationContext());
    }

    @Override
    protected void onStop() {
        // Stopping the work and unregistering here means no later message reaches a finished
        // screen; finish then ends the activity whenever it leaves view.
        BoostManager.getInstance(getApplicationContext()).stopCurrentWork();
        BoostManager.getInstance(getApplicationContext()).cleanCallBackHandler(mCallBackHandler);
        //终止Activity
        finish();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void startAnimation(){
        finish();
    }

    class CallbackHandler extends Handler {

        public CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Start and batch messages are ignored; only the final list counts.
                case IBoostConsts.What.WHAT_LOAD_RUNNING_APP_START:
                case IBoostConsts.What.WHAT_LOAD_RUNNING_APP_BATCH_FINISH:
                    break;
                case IBoostConsts.What.WHAT_LOAD_RUNNING_APP_FINISH:
                    ArrayList<BoostAppInfo> data = null;
                    // A null list adds nothing but is still passed to stopApp.
                    if (msg.obj != null) {
                        data = (ArrayList<BoostAppInfo>) msg.obj;
                        for (int i = 0; i < data.size(); i++) {
                            mSize += data.get(i).getMemorySize();
                        }
                    }
                    BoostManager.getInstance(getApplicationContext()).stopApp(data, false);
                    // Usage is recorded once per finished load.
                    FunctionUseCountUtils.statisticsEvent(getApplicationContext(), 2);
                    break;
                case IBoostConsts.What.WHAT_STOP_APP_FINISH:
                    // The last boost time is stored before the end animation plays.
                    BoostManager.getInstance(getApplicationContext()).setLastBoostTime();
                    mPhoneAnimView.onBoostEnd(new BaseShortCutAnimView.BoostEndListener() {
                        @Override
                        public void onAnimEnd() {
                            mPhoneAnimView.closeAnimView();
                            mBoostResultView = new LockScreenAdBoostView(getApplicationContext());
                            // Divided by 1024 twice and truncated: 52,428,800 gives 50, and any
                            // total under 1,048,576 gives 0.
                            int clean = (int) (mSize/1024/1024);
                            mBoostResultView.setCleanData(clean);
                            mBoostResultView.setOnCloseClick(new View.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View v) {
                                    finish();
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                }
                            });
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            mView.addView(mBoostResultView, layoutParams);
                            // Posted on this handler, so the screen closes 3000 ms after the
                            // result view appears unless the close button or onStop ends it
                            // sooner.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 3000);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

}
