/*
 * Provides a full-screen overlay panel that is added straight to the WindowManager instead of
 * living inside an activity. It holds a boost animation, three shortcut tiles, a settings button
 * and a banner ad. Call init(WindowManager) first to inflate the layout and build the window
 * parameters. Call setActivity before the ad or the tile highlight can work, then toggle the panel
 * with show and hide; mIsShow keeps addView and removeView paired. When the boost animation ends,
 * handleGuide may highlight one tile, and the usage percentage is refreshed and pushed to
 * FloatBallManager. Click handlers open features and then defer closing to the OnCloseListener.
 */
package com.lorvaria.wifi.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.junkclean.business.JunkCleanModel;
import com.lorvaria.wifi.utils.CommonSettingConfig;
import com.lorvaria.wifi.utils.DrawUtils;
import com.lorvaria.wifi.utils.GotoUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xmiles.sceneadsdk.core.AdWorkerParams;
import com.xmiles.sceneadsdk.core.IAdListener;

import java.util.Random;

import unnamed.AdWorker;

public class FloatWindowView extends FrameLayout implements View.OnClickListener {
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;

    /**
     * True only between a successful addView in show and removeView in hide. It stops the view
     * being added or removed twice.
     */
    private boolean mIsShow = false;

    private NewFloatBoostView mFloatBoostView;
    private OnCloseListener mOnCloseListener;
    private float mProgress;

    private View mElecMannagerView;
    private View mJunkCleanView;
    private View mVirusCleanView;
    /**
     * Stays null until setActivity is called. While it is null, handleGuide returns early and
     * showAd never creates an ad worker.
     */
    private Activity mActivity;
    private View mSettingView;
    private TextView mElecMannagerTipView;
    private TextView mJunkCleanTipView;
    private TextView mWxCleanTipView;

    private View mElecMannagerIcon;
    private View mJunkCleanIcon;
    private View mWxCleanIcon;

    private View mAdLayout;
    private FrameLayout mAdContainer;
    private AdWorker mAdWorker;

    public boolean ismIsShow() {
        return mIsShow;
    }

    public FloatWindowView(@NonNull Context context) {
        this(context, null);
    }

    public FloatWindowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWindowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before show, hide or setProgress. Before it, mWindowManager is null, so show and
     * hide return early, and the child views have not been inflated yet.
     */
    public void init(WindowManager manager) {
        DrawUtils.resetIfCache(getContext());
        mWindowManager = manager;
        mLayoutParams = getLayoutParmas();
        initView();
    }

    private void initView() {
        // The layout is inflated without a parent and added with FrameLayout's default params, so
        // it fills this frame.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.float_window, null));
        mFloatBoostView = findViewById(R.id.float_boost);
        mAdLayout = findViewById(R.id.ad_layout);
        mAdContainer = findViewById(R.id.ad_container);

        mJunkCleanView = findViewById(R.id.fl_junk_clean);
        mJunkCleanTipView = findViewById(R.id.tv_junk_clean_tips);
        mJunkCleanIcon = findViewById(R.id.iv_junk_clean);

        mVirusCleanView = findViewById(R.id.fl_virus_clean);
        mWxCleanTipView = findViewById(R.id.tv_wx_clean_tips);
        mWxCleanIcon = findViewById(R.id.iv_wx_clean);

        mElecMannagerView = findViewById(R.id.fl_elec_manager);
        mElecMannagerTipView = findViewById(R.id.tv_elec_manager_tips);
        mElecMannagerIcon = findViewById(R.id.iv_elec_manager);

        findViewById(R.id.rly_root).setOnClickListener(this);
        // rly_content gets a listener that only reaches the default branch. This keeps taps inside
        // the content from falling through to rly_root, which closes the panel.
        findViewById(R.id.rly_content).setOnClickListener(this);
        findViewById(R.id.iv_setting).setOnClickListener(this);
        findViewById(R.id.lny_junk_clean).setOnClickListener(this);
        findViewById(R.id.lny_app_manager).setOnClickListener(this);
        findViewById(R.id.lny_photo_clean).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        // The tiles are re-highlighted first. Then the clean time is recorded, and the recomputed
        // usage percentage is handed to FloatBallManager for the ball.
        mFloatBoostView.setFinishListener(v -> {
            handleGuide();

            SensorDataUtils.trackEventFloatBall("加速动画播完", "");
            PreferenceUtil.setBoostPreCleanTime(System.currentTimeMillis());
            CommonSettingConfig.getInstance().autoUpdateBellowUsePercentage();
            FloatBallManager.getInstance().setProgress(CommonSettingConfig.getInstance().getUsePercentage());

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }


    private WindowManager.LayoutParams getLayoutParmas() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From API 26, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        params.format = PixelFormat.RGBA_8888;
        // Top-left gravity plus screen-sized width and height make the window cover the screen
        // from its origin.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = DrawUtils.getScreenWidth();
        params.height = DrawUtils.getScreenViewHeight();
        return params;
    }

    public void show() {
        // From API 23 the overlay permission is required; without it, show returns silently and
        // nothing is added.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(getContext())) {
            return;
        }

        if (mWindowManager == null) {
            return;
        }

        // Only the first call after a hide adds the view, starts the ad and sends the show events.
        if (!mIsShow) {
            mIsShow = true;
            mWindowManager.addView(this, mLayoutParams);
            showAd();

            SensorDataUtils.trackEventPopShow("悬浮窗功能弹窗");
            SensorDataUtils.trackEventFloatBall("悬浮球弹窗展示", "");
        }
        // This runs on every call, even when the panel is already showing.
        mFloatBoostView.setState(2);
    }

    /**
     * All three tiles are reset to normal, then at most one is highlighted. The junk tile wins if
     * 30 minutes or more have passed since the last clean; otherwise the power tile is highlighted
     * when battery is 50% or lower.
     */
    private void handleGuide() {
        if (mActivity == null) {
            return;
        }
        Random random = new Random();
        BatteryManager batteryManager = (BatteryManager) mActivity.getSystemService(Context.BATTERY_SERVICE);
        // Below API 21 the capacity is never read and stays 0. There, the power branch is always
        // taken whenever the junk branch is not.
        int powerTemp = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            powerTemp = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        //垃圾清理时间大于30分钟
        long preCleanTime = JunkCleanModel.getLastCleanTime();
        mJunkCleanView.setBackgroundResource(R.drawable.float_ball_nomal_item_bg);
        mVirusCleanView.setBackgroundResource(R.drawable.float_ball_nomal_item_bg);
        mElecMannagerView.setBackgroundResource(R.drawable.float_ball_nomal_item_bg);

        mJunkCleanTipView.setVisibility(GONE);
        mWxCleanTipView.setVisibility(GONE);
        mElecMannagerTipView.setVisibility(GONE);
        mJunkCleanIcon.setVisibility(VISIBLE);
        mWxCleanIcon.setVisibility(VISIBLE);
        mElecMannagerIcon.setVisibility(VISIBLE);
        // The threshold is 30*60*1000 = 1,800,000 ms, which fits in an int. Example: a last clean
        // 45 minutes ago gives 2,700,000 ms, so the junk tile is highlighted.
        long lastClean = System.currentTimeMillis() - preCleanTime;
        if (lastClean >= 30 * 60 * 1000) {
            // nextInt(710) yields 0..709, so the junk tip shows a value from 150 to 859 with an
            // "M" suffix.
            int junkCleanInt = 150 + random.nextInt(710);
            mJunkCleanTipView.setText(junkCleanInt + "M");
            mJunkCleanTipView.setVisibility(VISIBLE);
            mJunkCleanIcon.setVisibility(GONE);
            mJunkCleanView.setBackgroundResource(R.drawable.float_ball_strong_item_bg);
        } else if (powerTemp <= 50) {
            // nextInt(15) yields 0..14, so the power tip shows a count from 7 to 21.
            int junkCleanInt = 7 + random.nextInt(15);
            mElecMannagerTipView.setText(junkCleanInt + "项可优化");
            mElecMannagerTipView.setVisibility(VISIBLE);
            mElecMannagerIcon.setVisibility(GONE);
            mElecMannagerView.setBackgroundResource(R.drawable.float_ball_strong_item_bg);
        }
    }


    public void hide() {
        if (mWindowManager == null) {
            return;
        }

        // Removing the view also destroys the ad worker, so the next show builds and loads a fresh
        // ad.
        if (mIsShow) {
            mIsShow = false;
            mWindowManager.removeView(this);
            destroyAd();
        }
    }

    public void setProgress(float progress) {
        mProgress = progress;
        // mFloatBoostView exists only after init, so this must not be called earlier.
        mFloatBoostView.setProgress(progress);
    }

    private void closeSelf() {
        if (mOnCloseListener != null) {
            mOnCloseListener.onClose();
        }
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // btn_close removes the overlay itself before notifying the listener. rly_root and the
        // shortcut branches only notify the listener and leave removal to it. Each tile branch
        // first clears the highlight that handleGuide may have set, then navigates.
        switch (view.getId()) {
            case R.id.btn_close:
                hide();

                SensorDataUtils.trackAPPClicked("悬浮窗","关闭");
                SensorDataUtils.trackEventFloatBall("点击关闭", "");
                closeSelf();
                break;
            case R.id.rly_root:
                SensorDataUtils.trackEventFloatBall("点击关闭", "");
                closeSelf();
                break;
            case R.id.iv_setting:
                GotoUtils.gotoFloatBallSetting(getContext().getApplicationContext());
                SensorDataUtils.trackAPPClicked("悬浮窗","设置");
                SensorDataUtils.trackEventFloatBall("点击设置", "");
                closeSelf();
                break;
            // This clears the junk tile's highlight, then opens junk clean.
            case R.id.lny_junk_clean:
                mJunkCleanView.setBackgroundResource(R.drawable.float_ball_nomal_item_bg);
                mJunkCleanTipView.setVisibility(GONE);
                mJunkCleanIcon.setVisibility(VISIBLE);
                SensorDataUtils.setEntryName("手机悬浮窗");
                GotoUtils.gotoJunkClean(getContext().getApplicationContext(),"垃圾清理");
                SensorDataUtils.trackAPPClicked("悬浮窗","垃圾清理");
                SensorDataUtils.trackFloatBallEvent(true, true, "垃圾清理");
                SensorDataUtils.trackEventPopClick("悬浮窗功能弹窗", "垃圾清理");

                SensorDataUtils.trackEventFloatBall("点击清理", "");
                closeSelf();
                break;
            // This clears the tile whose tip and icon are mWxCleanTipView and mWxCleanIcon, then
            // opens virus clean.
            case R.id.lny_app_manager:
                mVirusCleanView.setBackgroundResource(R.drawable.float_ball_nomal_item_bg);
                mWxCleanTipView.setVisibility(GONE);
                mWxCleanIcon.setVisibility(VISIBLE);
                SensorDataUtils.setEntryName("手机悬浮窗");
                GotoUtils.gotoVirusClean(getContext());
                SensorDataUtils.trackAPPClicked("悬浮窗","病毒扫描");
                SensorDataUtils.trackFloatBallEvent(true, true, "病毒扫描");
                SensorDataUtils.trackEventPopClick("悬浮窗功能弹窗", "病毒扫描");

                SensorDataUtils.trackEventFloatBall("点击杀毒", "");
                closeSelf();
                break;
            // This clears the electricity-manager tile's highlight, then opens power saving.
            case R.id.lny_photo_clean:
                mElecMannagerView.setBackgroundResource(R.drawable.float_ball_nomal_item_bg);
                mElecMannagerTipView.setVisibility(GONE);
                mElecMannagerIcon.setVisibility(VISIBLE);
                SensorDataUtils.setEntryName("手机悬浮窗");
                GotoUtils.gotoPowerSaving(getContext());
                SensorDataUtils.trackAPPClicked("悬浮窗","强力省电");
                SensorDataUtils.trackFloatBallEvent(true, true, "强力省电");
                SensorDataUtils.trackEventPopClick("悬浮窗功能弹窗", "强力省电");

                SensorDataUtils.trackEventFloatBall("点击省电", "");
                closeSelf();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void showAd() {
        // A worker is created only when none exists and an activity is set. The container is
        // emptied first so an earlier banner does not remain.
        if (mAdWorker == null && mActivity != null) {
            if (mAdContainer.getChildCount() > 0) {
                mAdContainer.removeAllViews();
            }

            AdWorkerParams adWorkerParams = new AdWorkerParams();
            adWorkerParams.setBannerContainer(mAdContainer);

            // The listener shows the banner and reveals mAdLayout once loaded. Failure, show
            // failure, close or reward finish hide the layout again.
            mAdWorker = new AdWorker(mActivity, "169", adWorkerParams, new IAdListener() {

                @Override
                public void onAdShowed() {

                }

                @Override
                public void onAdLoaded() {
                    // The load may finish after hide has destroyed the worker and set it to null;
                    // this check stops a destroyed worker from being shown.
                    if (mAdWorker != null) {
                        mAdWorker.show();
                        mAdLayout.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onAdFailed(String s) {
                    mAdLayout.setVisibility(GONE);
                }

                @Override
                public void onAdClicked() {
                    // Clicking the ad removes the whole overlay and destroys the ad, but does not
                    // call OnCloseListener.
                    hide();
                }

                @Override
                public void onAdShowFailed() {
                    mAdLayout.setVisibility(GONE);
                }

                @Override
                public void onAdClosed() {
                    mAdLayout.setVisibility(GONE);
                }

                @Override
                public void onVideoFinish() {

                }

                @Override
                public void onSkippedVideo() {

                }

                @Override
                public void onStimulateSuccess() {

                }

                @Override
                public void onRewardFinish() {
                    mAdLayout.setVisibility(GONE);
                }
            });
        }

        // load is called even when the worker already existed from an earlier call.
        if (mAdWorker != null) {
            mAdWorker.load();
        }
    }

    private void destroyAd() {
        // Setting the worker to null lets the next showAd build a new worker. The ad layout is
        // hidden only when a worker existed.
        if (mAdWorker != null) {
            mAdWorker.destroy();
            mAdWorker = null;
            if (mAdLayout != null) {
                mAdLayout.setVisibility(GONE);
            }
        }
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Without this call, handleGuide never highlights a tile and no ad is requested.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }
}
