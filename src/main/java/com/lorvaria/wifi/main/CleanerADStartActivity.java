package com.lorvaria.wifi.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.ActivityUtils;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.account.DeviceActivateManagement;
import com.lorvaria.wifi.account.ILoginCallBack;
import com.lorvaria.wifi.account.UserInfoBean;
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.boost.BoostManager;
import com.lorvaria.wifi.callback.RequestCallback;
import com.lorvaria.wifi.floatball.FloatBallManager;
import com.lorvaria.wifi.lockScreen.LockScreenUtils;
import com.lorvaria.wifi.lockScreen.ad.LockerAdManager;
import com.lorvaria.wifi.main.model.CleanNetModel;
import com.lorvaria.wifi.notification.NotificationViewNew;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;
import com.lorvaria.wifi.permission.PermissionManagement;
import com.lorvaria.wifi.push.CleanPushManager;
import com.lorvaria.wifi.router.RouteServiceManager;
import com.lorvaria.wifi.router.account.IAccountService;
import com.lorvaria.wifi.test.TestUtil;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.GotoUtils;
import com.lorvaria.wifi.utils.LaunchTimer;
import com.lorvaria.wifi.utils.LogUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.utils.ThreadUtils;
import com.lorvaria.wifi.wallpaper.DynamicWallpaperManager;
import com.lorvaria.wifi.widget.WidgetUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xmiles.sceneadsdk.core.AdWorkerParams;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import unnamed.AdWorker;
import unnamed.SimpleAdListener;
import unnamed.TaskRunner;
import unnamed.ToastHelper;

/**
 * Splash screen that loads up to two ads (slots "1203" and "20"), shows at most one at a time, and
 * then leaves through exit(), which runs its navigation only once.
 */
@Route(path = "/main/CleanerADStartActivity")
public class CleanerADStartActivity extends BaseActivity {

    /**
     * Ten minutes in milliseconds (10 * 60 * 1000). Slot 1203 is skipped if both slots were loaded
     * within this window.
     */
    private static final int TWO_AD_TIME_INTERVAL = 600000;//10 * 60 * 1000;

    public static final String HOME_ACTION = "HomeAction";

    public static final int REQUEST_CODE_SET_WALLPAPER = 1001;

    private AdWorker mMainAdWorker20;

    private FrameLayout mMainADContainer20;
    private FrameLayout mSecondADContainer1203;
    private FrameLayout mInnerSecondAdContainer1203;
    private View mSloganLayout;
    private View mIvDefaultPic;
    private TextView mTvSecondSkip1203;
    private AdWorker mSecondAdWorker1203;
    private CountDownTimer mSecondAdTimer1203;

    private static final String TAG = "CleanerADStartActivity";
    private boolean isReachMaxLoadTime;
    boolean isShowingAd;

    private Handler mHandler = new Handler();
    long currentTime;
    //权限检查完成后才允许展示开屏广告
    boolean isItPossibleToDisplayOpenScreenAds;

    private boolean mHasExit;
    private long reward = 0;
    private boolean mIsFirst = true;

    boolean mIsStoreCheckHide = true;
    boolean isSecondAdHasLoad1203;
    boolean isMainAdHasLoad20;
    /**
     * After 10000 ms of loading, playAdRunnable stops waiting and leaves unless an ad can be
     * shown.
     */
    private static final int LOAD_AD_MAX_TIME = 10000;

    /**
     * Incremented by both slots' onAdFailed. It is compared with AD_COUNT, so the counter and
     * AD_COUNT have to count the same slots.
     */
    AtomicInteger hadLoadFailCount = new AtomicInteger();
    /**
     * Number of slots started in showSplashAd, either 1 or 2. It stays 0 when no load starts, and
     * then isAllAdLoadFailed() is true at once.
     */
    private int AD_COUNT;
    //首次跳转内页的类型
    public static final String JUMP_FROM = "JUMP_FROM";
    public static final int JUMP_FROM_TYPE_NOTIFICATION = 1;
    public static final int JUMP_FROM_TYPE_WIDGET = 2;

    public static final String JUMP_TO = "JUMP_TO";

    @Autowired(name = "routeUri")
    Uri routeUri = null;

    @Autowired(name = "path")
    String path = null;

    //表明打开CleanerADStartActivity的来源
    @Autowired(name = "from")
    String from = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Status bar color can only be set from API 21. The window flags have to be set before
        // super.onCreate and setContentView so they apply to the first layout.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cleaner_start_normal);

        // Views have to be bound before loadAd, because ad callbacks and show methods use these
        // containers.
        initNormalStart();

        loadAd();

        requestPage();

        CleanPushManager.getInstance().registerPushOnMainActivity(this);

        //统计小部件点击，跟是否是新用户无关
        int jumpTo = getIntent().getIntExtra(JUMP_TO, -1);
        int jumpFrom = getIntent().getIntExtra(JUMP_FROM, -1);
        if (jumpTo != -1 && jumpFrom == JUMP_FROM_TYPE_WIDGET) {
            WidgetUtils.uploadWidgetClickSensor(jumpTo);
        }
        // 记录首次启动app的时间
        PreferenceUtil.saveFirstOpenAppTime(System.currentTimeMillis());

        // 刷新内存信息
        BoostManager.getInstance(this).refreshRamAndRomInfo();

        SensorDataUtils.initSuperProperties(getApplication());
        PreferenceUtil.setIsFirstSensorApp(getApplicationContext(), false);

        AppUtils.uploadingAliSensorData();

    }

    @Override
    public void onResume() {
        super.onResume();
        //提前统计首次launch的时长
        LaunchTimer.endRecord("launch");
        if (isReachMaxLoadTime){
            isShowAd();
        }
    }

    /**
     * The audit status decides mIsStoreCheckHide. Either callback then goes on to
     * requestPermissions, so the start flow continues even when the request fails.
     */
    final void getConfigData(){
        final CleanerADStartActivity activity = this;
        RouteServiceManager.getInstance().getMainService().checkAuditStatus(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final boolean optBoolean = response.optBoolean("data");
                TaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        mIsStoreCheckHide = optBoolean;
                        PreferenceUtil.setKeyIsShowTab(activity,
                            !activity.mIsStoreCheckHide);
                        requestPermissions();
                        if (mIsStoreCheckHide) {//安测的时候需要关闭应用锁
                            //更改锁屏状态
                            (LockScreenUtils.getIns(activity)).changeLockScreenSwitch(false);
                            LockerAdManager.INSTANCE.setActivity(activity);
                        }
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        // On a failed request the flag is cleared, so ads can still be shown and
                        // the tab stays visible.
                        mIsStoreCheckHide = false;
                        PreferenceUtil.setKeyIsShowTab(activity.getApplicationContext(), true);
                        requestPermissions();
                    }
                });
            }
        });
    }

    /**
     * Without an access token it logs in first. Both login outcomes reach getConfigData, so the
     * permission step always runs.
     */
    private void requestPage(){
        IAccountService accountProvider = RouteServiceManager.getInstance().getAccountProvider();
        String accessToken = accountProvider.getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            accountProvider.autoLogin(new ILoginCallBack() {
                @Override
                public void success(UserInfoBean infoBean) {
                    ThreadUtils.execute(()-> {
                        CleanPushManager.getInstance().updatePushID();
                    });
                    LogUtils.Logger("dev", "用户信息：" + JSON.toJSON(infoBean).toString());
                    CleanNetModel.getInstance().getListConfig(response -> getConfigData());
                }

                @Override
                public void error(String msg) {
                    ToastHelper.show(getApplicationContext(), msg);
                    getConfigData();
                }
            });
        } else {
            CleanNetModel.getInstance().getListConfig(response -> getConfigData());
            CleanNetModel.getInstance().getListConfigByType(10);
            CleanNetModel.getInstance().getListConfigByType(15);
        }
    }

    final void requestPermissions(){
        final CleanerADStartActivity activity = this;
        PermissionManagement.checkPermissionOnStart(this, result -> {
            if (TestUtil.isDebug()) {
                CleanNetModel.getInstance().getListConfig(null);
            }
            // For results 4 and 5 the IMEI request is skipped here.
            if (result != 4 && result != 5) {
                DeviceActivateManagement.getInstance().hasRequestIMEI();
            }

            PreferenceUtil.setKeyIsShowWifiAd(activity.getApplicationContext(),
                result == 1);
            // Ads are held back until this callback runs. Any ad that loaded earlier is shown by
            // the isShowAd call below.
            isItPossibleToDisplayOpenScreenAds = true;
            if (PreferenceUtil.isFirstStartApp(activity.getApplicationContext())) {
                PreferenceUtil.setIsFirstStartApp(activity.getApplicationContext(),
                    false);
            } else {
                mIsFirst = false;
            }
            activity.isShowAd();
        });
        FloatBallManager.getInstance().setActivity(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SensorDataUtils.trackSetupWallPaper("返回app", "首次启动");
        isItPossibleToDisplayOpenScreenAds = true;
        isShowAd();
        if (DynamicWallpaperManager.isWallpaperRunning(this)) {
            SensorDataUtils.trackSetupWallPaper("设置成功", "首次启动");
        }
    }

    private void gotoHomeActivity(boolean b) {
        // mIsFirst is set to false just before it is read, so the CleanerStartActivity branch is
        // never taken and HomeActivity is always started.
        mIsFirst = false;
        if (mIsFirst) {
            startActivity(new Intent(this, CleanerStartActivity.class));
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("fromStartPage", b);
            intent.putExtra(HomeActivity.EXTRA_REWARD, reward);
            intent.putExtra("fromHomeAction", from);
            // Copying this activity's extras comes last, so the extras put above can be
            // overwritten by ones with the same key.
            intent.putExtras(getIntent());
            startActivity(intent);
        }
        TaskRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!(PermissionManagement.showPermissionDialog())) {
                    if (PreferenceUtil.getPermissionHadShowConfig()) {
                        DeviceActivateManagement.getInstance().hasRequestIMEI();
                    }
                }
            }
        },2000);
    }

    /**
     * Decides the next step. A showing ad wins, then the permission gate, then the exit paths.
     * Slot 1203 is tried before slot 20, and if neither has loaded it leaves only after the
     * max-load timeout.
     */
    private void isShowAd(){
        LogUtils.Logger(TAG, String.format("isShowAd mIsStoreCheckHide=%b, isAllAdLoadFailed=%b, "
            + "isSecondAdHasLoad1203=%b, isMainAdHasLoad20=%b, isItPossibleToDisplayOpenScreenAds=%b, "
            + "isReachMaxLoadTime=%b", mIsStoreCheckHide, isAllAdLoadFailed(), isSecondAdHasLoad1203,
            isMainAdHasLoad20, isItPossibleToDisplayOpenScreenAds, isReachMaxLoadTime));
        if (isShowingAd) {
            LogUtils.Logger(TAG, "isShowAd showing ad");
            return;
        }
        if (!isItPossibleToDisplayOpenScreenAds) {
            //这个变量是为了保证首次不会显示广告
            LogUtils.Logger(TAG, "isShowAd isItPossibleToDisplayOpenScreenAds false");
            return;
        }
        if(mIsStoreCheckHide || isAllAdLoadFailed()){
            exit();
        }else {
            if (isSecondAdHasLoad1203) {
                showSecondAd1203();
                sensorFullAd();
            } else if (isMainAdHasLoad20) {
                showMainAd20();
                sensorFullAd();
            } else if (!isSecondAdHasLoad1203 && !isMainAdHasLoad20) {
                if (isReachMaxLoadTime) {
                    exit();
                }
            }
        }
    }

    private void sensorFullAd() {
        if (mIsFirst) {
            SensorDataUtils.trackFirstWaterFallAd();
        }
    }

    final boolean isAllAdLoadFailed() {
        // If one slot fails and the other has not reported yet, the count equals 1, which is less
        // than an AD_COUNT of 2. So this is false until every started slot has failed.
        return hadLoadFailCount.get() == AD_COUNT;
    }

    final boolean isAnotherAdLoadFailed() {
        // True when exactly one failure has been counted, whichever slot failed.
        return hadLoadFailCount.get() == 1;
    }

    /**
     * 初始化启动视图
     */
    private void initNormalStart() {
        mMainADContainer20 = findViewById(R.id.activity_main_20_start_ad_container);
        mSecondADContainer1203 = findViewById(R.id.activity_second_1203_start_ad_container);

        mInnerSecondAdContainer1203 = findViewById(R.id.first_second_1203_ad_container);

        mIvDefaultPic = findViewById(R.id.iv_default_pic);
        mSloganLayout = findViewById(R.id.slogan_layout);

        mTvSecondSkip1203 = findViewById(R.id.tv_skip);
    }

    public void loadAd() {

        // When opened from HomeActivity no ads are loaded and AD_COUNT stays 0.
        // isAllAdLoadFailed() is then true, so isShowAd exits at once.
        if (!TextUtils.isEmpty(from) && HOME_ACTION.equals(from)) {
            //从HomeActivity打开的闪屏页，不加载广告
            PreferenceUtil.setIsHasLaunchApp(AppUtils.getApplication(), true);
            return;
        }

        Log.e(TAG, "start loadAd");
        // 广告开始加载的时间
        currentTime = System.currentTimeMillis();


        RouteServiceManager.getInstance().getAccountProvider().checkNewUser(new RequestCallback<com.alibaba.fastjson.JSONObject>() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject data) {
                boolean finishTask = data.getBoolean("finishTask");
                // The timeout starts before the ads load, so a slow ad network cannot keep the
                // splash screen open forever.
                startPlayAdRunnable();
                if (!finishTask) {
                    reward = data.getLong("cashBean");
                }
                showSplashAd();
            }

            @Override
            public void onFailed(int code, String msg) {
                // If the check fails no ad is loaded, but the timeout still fires and leads to
                // exit.
                startPlayAdRunnable();
                ToastHelper.show(getApplicationContext(), msg);
            }

        });
    }

    private void showSplashAd() {
        // The flag defaults to true and is written false right after it is read. So slot 1203 is
        // never loaded on the very first launch.
        boolean isSkipFirstAd = SharedPreferencesUtils.getBoolean(this, "first_start_skip_1203_ad", true);
        SharedPreferencesUtils.commitBoolean(this, "first_start_skip_1203_ad", false);
        if (mSecondAdWorker1203 == null && !isSkipFirstAd && !isInInterval()) {
            AD_COUNT++;
            loadSecondAd1203();
        }
        if (mMainAdWorker20 == null) {
            AD_COUNT++;
            loadMainAd20();
        }

    }

    private void startPlayAdRunnable() {
        this.isReachMaxLoadTime = false;
        mHandler.postDelayed(playAdRunnable, LOAD_AD_MAX_TIME);
    }

    /**
     * Fires after LOAD_AD_MAX_TIME. It destroys one slot that has not loaded yet and re-runs
     * isShowAd only while the activity is visible. Otherwise onResume re-runs it once
     * isReachMaxLoadTime is set.
     */
    private Runnable playAdRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "reach max load ad time");
            isReachMaxLoadTime = true;
            if(!isMainAdHasLoad20){
                destroyMainAdWorker20();
            }else if(!isSecondAdHasLoad1203){
                destroySecondAdWorker1203();
            }
            if (isActivityShow()) {
                Log.e(TAG, "start play");
                isShowAd();
            }
        }
    };

    /**
     * 前贴片
     */
    private void loadSecondAd1203() {
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(mInnerSecondAdContainer1203);
        mSecondAdWorker1203 = new AdWorker(this,"1203", params, new SimpleAdListener() {

            @Override
            public void onAdLoaded() {
                isSecondAdHasLoad1203 = true;
                Log.e(TAG, "id=1203 Ad loaded");
                if (TestUtil.isDebug()) {
                    Toast.makeText(getApplicationContext(),
                            "1203广告加载时间为：" + (System.currentTimeMillis()
                                    - currentTime), Toast.LENGTH_SHORT).show();
                }
                if (isItPossibleToDisplayOpenScreenAds) {
                    if (mIsStoreCheckHide) {
                        showDefaultLayout();
                        exit();
                    } else if (isMainAdHasLoad20 || isAnotherAdLoadFailed()) {
                        showSecondAd1203();
                    }
                }
            }

            // When slot 1203 ends it hands over to slot 20 if slot 20 is ready. Otherwise it
            // leaves.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                isShowingAd = false;
                isSecondAdHasLoad1203 = false;
                if (isMainAdHasLoad20) {
                    showMainAd20();
                } else {
                    exit();
                }
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdShowFailed() {
                Log.e(TAG, "id=1203 onAdShowFailed");
                isSecondAdHasLoad1203 = false;
                isShowingAd = false;
                if (isMainAdHasLoad20) {
                    showMainAd20();
                } else {
                    exit();
                }
            }

            @Override
            public void onAdFailed(String msg) {
                Log.e(TAG, String.format("id=1203 Ad onAdFailed msg=%s", msg));
                hadLoadFailCount.incrementAndGet();
                isSecondAdHasLoad1203 = false;
                isShowingAd = false;
                if (isItPossibleToDisplayOpenScreenAds && isAllAdLoadFailed()) {
                    exit();
                }
                if (TestUtil.isDebug()) {
                    TaskRunner.post(() -> {
                        Toast.makeText(getApplicationContext(), "id=1203开屏广告加载失败" + msg, Toast.LENGTH_SHORT).show();
                        SensorsDataAutoTrackHelper.trackTabHost(msg);
                    });
                }
            }

            @Override
            public void onVideoFinish() {
                super.onVideoFinish();
                Log.e(TAG, String.format("id=1203 Ad onVideoFinish"));
                isSecondAdHasLoad1203 = false;
                isShowingAd = false;
                if (isMainAdHasLoad20) {
                    showMainAd20();
                } else {
                    exit();
                }
            }

        });
        mSecondAdWorker1203.load();
        if(TestUtil.isDebug()) {
            TaskRunner.post(()-> Toast.makeText(CleanerADStartActivity.this.getApplicationContext(), "调用广告load", Toast.LENGTH_SHORT).show());
        }
    }

    private void loadMainAd20() {
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(mMainADContainer20);
        mMainAdWorker20 = new AdWorker(this, "20", params, new SimpleAdListener() {

            @Override
            public void onAdLoaded() {
                isMainAdHasLoad20 = true;
                Log.e(TAG, "id=20 Ad loaded");
                if (TestUtil.isDebug()) {
                    Toast.makeText(getApplicationContext(),
                            "id=20广告加载时间为：" + (System.currentTimeMillis()
                                    - currentTime), Toast.LENGTH_SHORT).show();
                }
                if (isItPossibleToDisplayOpenScreenAds) {
                    if (mIsStoreCheckHide) {
                        showDefaultLayout();
                        exit();
                    } else if (isAnotherAdLoadFailed() || AD_COUNT == 1) {
                        showMainAd20();
                    }
                }

            }

            @Override
            public void onAdClosed() {
                Log.e(TAG, "id= 20 onAdClosed");
                super.onAdClosed();
                isMainAdHasLoad20 = false;
                isShowingAd = false;
                exit();
                if (TestUtil.isDebug()) {
                    TaskRunner.post(() -> Toast.makeText(getApplicationContext(), "id=20 onAdClosed", Toast.LENGTH_SHORT).show());
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdShowFailed() {
                Log.e(TAG, "id= 20 onAdShowFailed");
                isMainAdHasLoad20 = false;
                isShowingAd = false;
                exit();
                if(TestUtil.isDebug()) {
                    TaskRunner.post(() -> Toast.makeText(getApplicationContext(), "id=20 onAdShowFailed", Toast.LENGTH_SHORT).show());
                }
            }

            @Override
            public void onAdFailed(String msg) {
                Log.e(TAG, String.format("id=20 Ad onAdFailed msg=%s", msg));
                hadLoadFailCount.incrementAndGet();
                isMainAdHasLoad20 = false;
                isShowingAd = false;
                if (isItPossibleToDisplayOpenScreenAds && isAllAdLoadFailed()) {
                    exit();
                }
                if (TestUtil.isDebug()) {
                    TaskRunner.post(() -> {
                        Toast.makeText(getApplicationContext(), "id=20开屏广告加载失败" + msg, Toast.LENGTH_SHORT).show();
                        SensorsDataAutoTrackHelper.trackTabHost(msg);
                    });
                }
            }

            @Override
            public void onVideoFinish() {
                super.onVideoFinish();
                Log.e(TAG, "id=20 Ad onVideoFinish");
                isMainAdHasLoad20 = false;
                isShowingAd = false;

                exit();
                if(TestUtil.isDebug()) {
                    TaskRunner.post(()-> Toast.makeText(getApplicationContext(), "id=20 onVideoFinish", Toast.LENGTH_SHORT).show());
                }
            }

        });
        mMainAdWorker20.load();
        if(TestUtil.isDebug()) {
            TaskRunner.post(()-> Toast.makeText(getApplicationContext(), "调用广告load", Toast.LENGTH_SHORT).show());
        }
    }

    private boolean isInInterval() {
        long lastTimeMillis = SharedPreferencesUtils.getLong(this, "last_view_two_ad_timemillis", 0);
        // With no stored time the default is 0, so the difference is large and the check is false.
        return (System.currentTimeMillis() - lastTimeMillis) < TWO_AD_TIME_INTERVAL;
    }


    final void showDefaultLayout(){
        Log.e(TAG, "showMainAd20");
        mMainADContainer20.setVisibility(View.INVISIBLE);
        mSecondADContainer1203.setVisibility(View.INVISIBLE);
        mSloganLayout.setVisibility(View.GONE);
        mIvDefaultPic.setVisibility(View.VISIBLE);
    }

    final void showMainAd20() {
        Log.e(TAG, "showMainAd20");
        isShowingAd = true;
        // Stops the timeout so it cannot exit while an ad is on screen.
        removePlayAdRunnable();
        mMainADContainer20.setVisibility(View.VISIBLE);
        mSecondADContainer1203.setVisibility(View.INVISIBLE);
        mSloganLayout.setVisibility(View.GONE);
        mIvDefaultPic.setVisibility(View.GONE);
        // show() is posted so it runs after the container becomes visible and is laid out.
        mMainADContainer20.post(new Runnable() {
            @Override
            public void run() {
                mMainAdWorker20.show();
            }
        });
        if (TestUtil.isDebug()) {
            TaskRunner.post(() -> Toast.makeText(CleanerADStartActivity.this.getApplicationContext(), "展示id=20广告", Toast.LENGTH_SHORT).show());
        }
    }

    final void showSecondAd1203() {
        Log.e(TAG, "showSecondAd1203");
        isShowingAd = true;
        removePlayAdRunnable();
        mMainADContainer20.setVisibility(View.INVISIBLE);
        mSecondADContainer1203.setVisibility(View.VISIBLE);
        mSloganLayout.setVisibility(View.VISIBLE);
        mIvDefaultPic.setVisibility(View.GONE);
        mSecondADContainer1203.post(new Runnable() {
            @Override
            public void run() {
                mSecondAdWorker1203.show();
            }
        });
        // Counts down for 3 s and updates the label once per second, for example 3000 ms gives
        // "3". When it finishes the label shows the skip text.
        mSecondAdTimer1203 = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvSecondSkip1203.setText(String.format(getString(R.string.start_activity_second_ad_skip_sec_1203),
                        millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mTvSecondSkip1203.setText(getString(R.string.start_activity_second_ad_skip_1203));
            }
        };
        mTvSecondSkip1203.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Skipping slot 1203 moves on to slot 20 if it is ready, otherwise it leaves.
                if (isMainAdHasLoad20) {
                    showMainAd20();
                } else {
                    exit();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mSecondAdTimer1203.start();
        if (TestUtil.isDebug()) {
            TaskRunner.post(()-> Toast.makeText(CleanerADStartActivity.this.getApplicationContext(), "展示id=1203广告", Toast.LENGTH_SHORT).show());
        }
    }

    private void removePlayAdRunnable() {
        mHandler.removeCallbacks(playAdRunnable);
    }

    private void startGetData() {
        try {
            Context context = getApplicationContext();
            Intent intent = new Intent();
            intent.setClass(context, CleanerMainService.class);
            intent.setAction("com.lorvaria.wifi.main.CleanerMainService.ACTION_USERBROADCAST");
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Destroying both workers and stopping the timer and timeout means no callback reaches
        // this finished activity.
        super.onDestroy();
        destroyMainAdWorker20();
        destroySecondAdWorker1203();

        if (mSecondAdTimer1203 != null){
            mSecondAdTimer1203.cancel();
        }
        removePlayAdRunnable();
    }

    private void destroySecondAdWorker1203(){
        if (mSecondAdWorker1203 != null){
            mSecondAdWorker1203.destroy();
        }
    }

    private void destroyMainAdWorker20(){
        if (mMainAdWorker20 != null){
            mMainAdWorker20.destroy();
        }
    }

    /** 客户端统一一个出口 */
    final void exit() {
        // Several callbacks can reach this point. The flag keeps navigation and finish() to one
        // run.
        if (mHasExit) {
            return;
        }
        mHasExit = true;
        int jumpTo = getIntent().getIntExtra(JUMP_TO, -1);
        if (jumpTo != -1) {
            //如果是通知栏推送过来的 需要根据类型做特殊跳转
            int jumpFrom = getIntent().getIntExtra(JUMP_FROM, -1);
            if (jumpFrom == JUMP_FROM_TYPE_NOTIFICATION) {
                //回到HomeActivity
                checkHomeActivity();
                //跳转到点击的指定页面
                NotificationViewNew.notificationClick(this, jumpTo);
            } else if (jumpFrom == JUMP_FROM_TYPE_WIDGET) {
                //回到HomeActivity
                checkHomeActivity();
                //跳转到点击的指定页面
                WidgetUtils.widgetClick(this, jumpTo);
            } else {
                // 正常启动回到homeActivity页面
                gotoHomeActivity(true);
            }
        } else {
            //正常启动方式：先回到homeActivity页面，路由目标再打开在它上面
            gotoHomeActivity(true);
            if (routeUri != null) {
                ARouter.getInstance().build(routeUri).navigation();

            } else if (path != null) {
                ARouter.getInstance().build(path).navigation();
            }
        }

        startGetData();

        // 两个广告都加载时记录时间，用于间隔判断
        if(AD_COUNT == 2){
            SharedPreferencesUtils.commitLong(this, "last_view_two_ad_timemillis", System.currentTimeMillis());
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceUtil.setIsHasLaunchApp(AppUtils.getApplication(), false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The failure count is reset, but AD_COUNT and the loaded flags are kept.
        hadLoadFailCount.set(0);
        SensorDataUtils.initSuperProperties(this.getApplication());
        GotoUtils.goToMainHomeFlag = false;
    }

    private void checkHomeActivity() {
        String topActivityClassName = AppUtils.getTopActivityClassName(getApplicationContext());
        // HomeActivity is started only when a top activity is known and HomeActivity is not in the
        // stack yet.
        if (topActivityClassName != null) {
            if (!ActivityUtils.isActivityExistsInStack(HomeActivity.class)) {
                gotoHomeActivity(false);
            }
        }
    }
}
