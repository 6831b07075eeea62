/*
 * Runs the phone-boost screen: it scans running apps, animates the freed-memory figure, stops the
 * scanned apps behind a rocket animation, then shows a result view and a hidden ad fragment.
 * initView starts the flow and registers CallbackHandler with BoostManager. BoostManager posts
 * load and stop messages back to that handler, which drives handleLoadRunningAppFinish,
 * refreshMBText and then startToAccelerate. The rocket's end callback opens the result view.
 * mIsDestroy, mHasFirstLoad and mHasUploadScanning are shared flags: they stop callbacks after
 * exit, stop a second load and keep the scanning analytics event to one send per screen. Each step
 * also reports a cleaning or scanning event.
 */
package com.lorvaria.wifi.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.activity.BaseTransparentActivity;
import com.lorvaria.wifi.base.activity.TitleBarOptions;
import com.lorvaria.wifi.boost.consts.IBoostConsts;
import com.lorvaria.wifi.boost.data.BoostAppInfo;
import com.lorvaria.wifi.boost.data.BoostMemorySizeComparator;
import com.lorvaria.wifi.boost.view.BoostListAdapter2;
import com.lorvaria.wifi.boost.view.BoostNewResultView;
import com.lorvaria.wifi.boost.view.BoostNewRocketRocketView;
import com.lorvaria.wifi.boost.view.BoostViewDelegate;
import com.lorvaria.wifi.dialog.DialogManager;
import com.lorvaria.wifi.main.PermissionActivity;
import com.lorvaria.wifi.main.WifiApplication;
import com.lorvaria.wifi.main.data.PageVisitRecordCache;
import com.lorvaria.wifi.main.home.bean.HomeDataBean;
import com.lorvaria.wifi.main.task.CleanTaskAdManager;
import com.lorvaria.wifi.notification.NewNotificationManager;
import com.lorvaria.wifi.staticstics.StatisticsUtils;
import com.lorvaria.wifi.test.TestUtil;
import com.lorvaria.wifi.transition.CircleTransform;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.CommonSettingConfig;
import com.lorvaria.wifi.utils.DateUtils;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.utils.LogUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.utils.TransitionUtils;
import com.lorvaria.wifi.utils.VBoostUtils;
import com.lorvaria.wifi.view.SuperCommonActionbar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppStateTracker;

@Route(path = "/boost/BoostActivity")
public class BoostActivity extends BaseTransparentActivity {

    /**
     * When operationAfterCompletion equals this value, finish() also sends the user to the system
     * desktop; the default 0 matches no branch there.
     */
    public static final int OPERATION_AFTER_COMPLETION_ON_BACK_APP = 1;
    /**
     * onNewIntent compares an incoming intent's action with this string to decide whether to
     * replay the memory count.
     */
    public static final String ACTION_DELETE_ONE = "com.lorvaria.wifi.main.CleanerMainService.ACTION_DELETE_ONE";

    /**
     * Filled by injection from the "source" extra; initView passes it on as the analytics entry
     * name only when it is non-empty.
     */
    @Autowired
    public String source;

    /**
     * Set by start() or by injection, and read only in finish().
     */
    @Autowired(name = "operationAfterCompletion")
    int operationAfterCompletion = 0;
    private final boolean DEBUG = TestUtil.isDebug();
    private final String TAG = BoostActivity.class.getSimpleName();
    /**
     * When true, the scan and its count animation are skipped: the title group starts invisible
     * and the rocket runs straight to the result view.
     */
    @Autowired(name = SHORT_TIME)
    boolean shortTime;
    /**
     * Becomes visible in startToAccelerateCallBack, is told about the ad page in showFlowAdPage,
     * and is destroyed on back press.
     */
    private BoostNewResultView boostNewResultView;
    // 加速回调处理
    private CallbackHandler mCallbackHandler = new CallbackHandler(Looper.getMainLooper());
    // 界面动画处理
    private BoostViewDelegate mViewDelegate;
    // 判断是否加载完运行的App
    private boolean mLoadRunningAppFinish = false;
    // 一个标志位是否跳转直接到最后的加速结果页面使用
    public static final String SHORT_TIME = "SHORT_TIME";

    // 判断是否第一次加载
    private boolean mHasFirstLoad = false;
    // 权限设置页面返回时使用的权限id
    private Integer mSinglePermissionId;

    private BoostNewRocketRocketView boostNewRocketRocketView;
    private LottieAnimationView lavRocket;
    private Group groupTitle;
    private FrameLayout flAd;
    private TextView tvTitle;
    private TextView tvFreeSize;
    private TextView tvUnit;
    /**
     * Number of apps in the last non-empty scan, as returned by refreshMBText; only hasData reads
     * it.
     */
    private int count;
    private BoostMemorySizeComparator mBoostMemorySizeComparator;
    /**
     * Sum of getMemorySize over the current list. refreshMBText resets and refills it, and it is
     * the divisor in both app-name index calculations.
     */
    private long totalSize;
    /**
     * The list last passed to refreshMBText; startToAccelerate(false) takes the package names and
     * names to show from it.
     */
    private ArrayList<BoostAppInfo> boostAppInfoDatas;
    private FrameLayout adContainer;
    /**
     * Created hidden in initAdLayout and revealed by showFlowAdPage.
     */
    private BoostResultFlowAdFragment boostResultFlowAdFragment;

    /**
     * 开启手机加速首页
     *
     * @param operationAfterCompletion 手机加速完成后处理操作，见OPERATION_AFTER_COMPLETION_XXX
     */
    public static void start(Context aty, int operationAfterCompletion) {
        // Only the int extra is set, so on this route shortTime stays false and the "source" extra
        // is absent.
        ARouter.getInstance()
                .build("/boost/BoostActivity")
                .withInt("operationAfterCompletion", operationAfterCompletion)
                .navigation(aty);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppStateTracker.setInForeground(true);
        // 1000 matches the request code used by the delayed toOpenPermission call in initView.
        // Other codes, non-OK results and null data are ignored.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            if (data != null) {
                PermissionActivity.handlePermissionResult(this, mSinglePermissionId);
            }
        }
    }

    /**
     * The comparator must exist before any load result arrives, because handleLoadRunningAppFinish
     * sorts with it. The handler is registered before loading begins so that no message is missed.
     */
    private void startToLoad(View childAt) {
        mBoostMemorySizeComparator = new BoostMemorySizeComparator();
        BoostManager.getInstance(getApplicationContext()).addCallBackHandler(mCallbackHandler);
        PreferenceUtil.setFunctionOpenCount(WifiApplication.getContext(), false);
        if (shortTime) {
            startToAccelerate(true);
        } else {
            startEnterTransitionAnimation(childAt);
            boostNewRocketRocketView.scan();
        }
        StatisticsUtils.doClickStatistics("Phone boost page", "clean button", "boost result page");
        SensorDataUtils.trackEventDetectionClick("手机加速-一键加速");
    }

    /**
     * Delays the first app load until the shared-element enter transition ends. Below Lollipop, or
     * when the window has no such transition, loading starts at once.
     */
    private void startEnterTransitionAnimation(View childAt) {
        boolean transitionAnimationRunning = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

        } else {
            CircleTransform.setup(this, childAt);

            Transition sharedElementEnterTransition = getWindow().getSharedElementEnterTransition();
            if (sharedElementEnterTransition != null) {
                transitionAnimationRunning = true;
                sharedElementEnterTransition.addListener(new TransitionUtils.TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        // The listener removes itself so that a later run of the same transition
                        // does not trigger loading again.
                        transition.removeListener(this);
                        startFirstLoadData();
                    }
                });
            }
        }
        if (!transitionAnimationRunning) {
            startFirstLoadData();
        } else {
            // A 500 ms fallback also starts loading in case the transition end callback does not
            // fire; mHasFirstLoad makes whichever comes second do nothing.
            if (mCallbackHandler != null) {
                mCallbackHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startFirstLoadData();
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String action = intent.getAction();
            // A delete-one intent with a valid key_index replays refreshMBText on the adapter's
            // data. That replays the count-up and, when it ends, calls startToAccelerate(false)
            // again.
            if (ACTION_DELETE_ONE.equals(action)) {
                int index = intent.getIntExtra("key_index", -1);
                if (index != -1 && mListAdapter2.getDatas() != null) {
                    refreshMBText(mListAdapter2.getDatas(), true);
                }
            }
        }
    }

    /**
     * Skips if loading already started or the user has left. Otherwise it asks BoostManager to
     * load running apps, and the results arrive later as handler messages.
     */
    private void startFirstLoadData() {
        if (mHasFirstLoad || mIsDestroy) {
            return;
        }
        mHasFirstLoad = true;
        BoostManager.getInstance(getApplicationContext()).loadRunningAppInfos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection here fills source, operationAfterCompletion and shortTime from the intent
        // extras.
        ARouter.getInstance().inject(this);
    }


    @Override
    public int backgroundColor() {
        return R.color.color_00000000;
    }

    @Override
    public boolean isNeedLightStatusBar() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start time for the clean_time value sent in the scanning event, measured from the latest
        // resume.
        mTime = System.currentTimeMillis();
        // Animation type 1 is the value CallbackHandler checks before finishing this screen on
        // WHAT_STOP_APP_FINISH.
        BoostAnimationHandler.getInstance(this.getApplicationContext()).setAnimationType(1);
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_boost_new;
    }

    @Override
    public @Nullable
    TitleBarOptions titleBarOptions() {
        return null;
    }

    @Override
    public void initView() {
        SuperCommonActionbar superCommonActionbar = findViewById(R.id.boost_title_bar);
        superCommonActionbar.getBackImage().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        boostNewRocketRocketView = findViewById(R.id.boost_new_rocket_rocket_view);
        flAd = findViewById(R.id.fl_ad);
        groupTitle = findViewById(R.id.group_title);
        tvTitle = findViewById(R.id.group_tv_title);
        tvFreeSize = findViewById(R.id.group_tv_free_size);
        tvUnit = findViewById(R.id.group_tv_unit);
        boostNewResultView = findViewById(R.id.boost_result_view);
        adContainer = findViewById(R.id.fl_ad_container);
        rootView.setBackgroundResource(R.drawable.boost_activity_bg);
        superCommonActionbar.getTitleTextView().setTextColor(getResources().getColor(R.color.color_ffffff));
        superCommonActionbar.setBackgroundResource(R.color.color_00000000);
        superCommonActionbar.setDefaultTopMargin();
        superCommonActionbar.hideUnderLine();
        mViewDelegate = new BoostViewDelegate();
        // The first content child is the view CircleTransform attaches to for the enter
        // transition.
        View childAt = baseContentMain.getChildAt(0);
        if (shortTime) {
            groupTitle.setVisibility(View.INVISIBLE);
        } else {
            groupTitle.setVisibility(View.VISIBLE);
        }
        // totalSize is still 0 here, so this event always reports 0 MB and the nothing-to-clean
        // result.
        sensorBeginClean();
        startToLoad(childAt);
        // When the caller asks for a permission, the request is sent 600 ms later with request
        // code 1000, and the returned id is kept for onActivityResult.
        if (getIntent().hasExtra("need_permission") && getIntent().getBooleanExtra("need_permission", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSinglePermissionId = PermissionActivity.toOpenPermission(BoostActivity.this, 1000);
                }
            }, 600);
        }
        SensorDataUtils.trackEventDetectionShow("手机加速");
        SensorDataUtils.trackEventPageView("手机加速扫描页");
        if (!TextUtils.isEmpty(source)) {
            SensorDataUtils.setEntryName(source);
        }
        PageVisitRecordCache.getInstance().setLastPhoneBootTime(System.currentTimeMillis());
        PreferenceUtil.saveShowGuidePhoneBoot();
        // The adapter is created only after startToLoad; onNewIntent reads its data.
        mListAdapter2 = new BoostListAdapter2(getApplicationContext());
        initAdLayout();
    }

    /**
     * Builds the result ad fragment hidden in fl_ad and pre-loads the task ad into adContainer.
     * The phone-speed task flag is true only if the tab is enabled, today's date string differs
     * from the stored one, and a task value exists that is not yet harvested.
     */
    private void initAdLayout() {
        boolean showPhoneSpeedTask = false;
        boolean keyIsShowTab = PreferenceUtil.getKeyIsShowTab(WifiApplication.getContext());
        if (keyIsShowTab) {
            String phoneSpeedTaskRedEnvelop = PreferenceUtil.getPhoneSpeedTaskRedEnvelop(WifiApplication.getContext());
            if (!DateUtils.getStringDate().equals(phoneSpeedTaskRedEnvelop)) {
                HomeDataBean.PhoneSpeedTask phoneSpeedTask = CommonSettingConfig.getInstance().getPhoneSpeedTask();
                if (phoneSpeedTask != null) {
                    HomeDataBean.PhoneSpeedTask.PhoneSpeedTaskValue phoneSpeedTaskValue = phoneSpeedTask.getPhoneSpeedTaskValue();
                    if (phoneSpeedTaskValue != null) {
                        if (!phoneSpeedTaskValue.isHarvest()) {
                            showPhoneSpeedTask = true;
                        }
                    }
                }
            }

        }
        boostResultFlowAdFragment = (BoostResultFlowAdFragment) ARouter.getInstance()
                .build("/boost/BoostResultFlowAdFragment")
                .withBoolean("shortTime", shortTime)
                .withBoolean("showPhoneSpeedTask", showPhoneSpeedTask)
                .withTransition(0, 0)
                .navigation();
        // Replace and hide happen in one transaction, so the fragment is attached but not visible
        // until showFlowAdPage. State loss is allowed so that the commit does not fail after state
        // is saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_ad, boostResultFlowAdFragment)
                .hide(boostResultFlowAdFragment)
                .commitAllowingStateLoss();
        CleanTaskAdManager.INSTANCE.preInitAd(this, adContainer);
    }

    /**
     * The from argument is ignored, and the call behaves the same as the no-argument overload.
     */
    public void showFlowAdPage(String from) {
        showFlowAdPage();
    }

    /**
     * Passes the text to the ad fragment created in initAdLayout.
     */
    public void showRewardResult(String text) {
        boostResultFlowAdFragment.showResultRewardView(text);
    }


    /**
     * Does nothing once the user has left. Otherwise it marks the result view as having shown the
     * flow result, reveals the hidden fragment and reports the result-page cleaning event.
     */
    public void showFlowAdPage() {
        if (mIsDestroy) {
            return;
        }
        if (boostNewResultView != null) {
            boostNewResultView.setHasShowFlowResult(true);
        }
        getSupportFragmentManager().beginTransaction()
                .show(boostResultFlowAdFragment)
                .commitAllowingStateLoss();
        try {
            JSONObject params1 = new JSONObject();
            params1.put("clean_type", "手机加速");
            params1.put("doing_state", "清理结果页");
            params1.put("open_entrance", SensorDataUtils.getEntryName());
            SensorDataUtils.trackEvent("cleaning", params1);
            if (TestUtil.isDebug()) {
                String entryName = SensorDataUtils.getEntryName() + ":";
                Toast.makeText(WifiApplication.getContext(), entryName + "手机加速: 清理结果页", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private long mTime;

    /**
     * Sorts the apps with the memory-size comparator before counting, so the names shown during
     * the count-up follow that order. It then records use counts, the number of apps and the boost
     * time.
     */
    private void handleLoadRunningAppFinish(ArrayList<BoostAppInfo> boostAppInfos) {
        Collections.sort(boostAppInfos, mBoostMemorySizeComparator);
        count = refreshMBText(boostAppInfos, true);
        PreferenceUtil.addUseBoostTimes();
        VBoostUtils.setCleanAppNum(boostAppInfos.size());
        VBoostUtils.updatePreTime(System.currentTimeMillis());
        SensorDataUtils.trackEventOverPage("手机加速");
    }

    private BoostListAdapter2 mListAdapter2;
    /**
     * True once a scanning event has been sent. It is set by refreshMBText or by the empty-result
     * branch, and it keeps onDestroy from also reporting an unfinished scan.
     */
    private boolean mHasUploadScanning;

    /**
     * 刷新大MB下面的列表
     */
    private int refreshMBText(ArrayList<BoostAppInfo> boostMemoryAppInfos, boolean isShowForLoad) {
        boostAppInfoDatas = boostMemoryAppInfos;

        int count = 0;
        totalSize = 0;
        for (BoostAppInfo boostAppInfo : boostMemoryAppInfos) {
            totalSize = totalSize + boostAppInfo.getMemorySize();
            count++;
        }
        if (!mHasUploadScanning) {
            try {
                JSONObject params = new JSONObject();
                params.put("clean_ram", FileUtil.computeFileSizeForMB(totalSize));
                // The local count of this scan, since the field is assigned only after this method
                // returns.
                params.put("clean_resule", count > 0 ? "可清理" : "状态良好");
                // Elapsed milliseconds since onResume, or 0 if onResume has not set mTime.
                params.put("clean_time", mTime > 0 ? System.currentTimeMillis() - mTime : 0);
                params.put("clean_type", "手机加速");
                params.put("doing_state", "已完成");
                params.put("open_entrance", SensorDataUtils.getEntryName());
                SensorDataUtils.trackEvent("scanning", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHasUploadScanning = true;
        }

        // Accelerating count-up; each frame shows the current size and unit and names the app the
        // value has reached.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, totalSize);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            float fileSize = (float) valueAnimator1.getAnimatedValue();
            String[] fileSizeArray = FileUtil.computeFileSizeAndUnit((long) fileSize, 1);
            tvFreeSize.setText(fileSizeArray[0]);
            tvUnit.setText(fileSizeArray[1]);
            // Maps the animated value onto the list: with 3 apps and totalSize 300, a value of 150
            // gives index 1, and the final value 300 gives 3, which the clamp below reduces to 2.
            int index = (int) (fileSize * boostMemoryAppInfos.size() / totalSize);
            if (index > boostMemoryAppInfos.size() - 1) {
                index = boostMemoryAppInfos.size() - 1;
            }
            tvTitle.setText(String.format("扫描中 %s", boostMemoryAppInfos.get(index).getAppName()));
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                String[] fileSizeArray = FileUtil.computeFileSizeAndUnit(0L, 1);
                tvFreeSize.setText(fileSizeArray[0]);
                tvUnit.setText(fileSizeArray[1]);
                groupTitle.setVisibility(View.VISIBLE);
            }
        });
        valueAnimator.setDuration(1000);
        // A 0-to-0 animator used only as a 500 ms pause after the count-up. Its end starts the
        // release phase.
        ValueAnimator valueDormant = ValueAnimator.ofFloat(0, 0);
        valueDormant.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tvTitle.setText("正在释放内存");
                startToAccelerate(false);
            }
        });
        valueDormant.setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();
        // Playing the two in sequence keeps the release from starting until the count-up has
        // finished.
        animatorSet.playSequentially(valueAnimator, valueDormant);
        animatorSet.start();
        // Returns the local count; handleLoadRunningAppFinish stores it in the count field.
        return count;
    }

    /**
     * Runs the 3000 ms rocket animation, whose end callback shows the result view. With shortTime
     * false it first stops the scanned apps by package name and counts the figure down from
     * totalSize to 0 over the same 3000 ms, which needs boostAppInfoDatas from refreshMBText.
     */
    public void startToAccelerate(boolean shortTime) {
        SensorDataUtils.trackAPPClicked("手机加速", "加速");
        if (shortTime) {
            boostNewRocketRocketView.setVisibility(View.VISIBLE);
            boostNewRocketRocketView.startToAccelerate(3000, () -> {
                startToAccelerateCallBack(shortTime);
            });
        } else {
            // The scanned apps are stopped while the release animation runs. The stop reports only
            // its own done code, not 30201, which would finish this screen.
            ArrayList<String> packageNames = new ArrayList<>();
            for (BoostAppInfo info : boostAppInfoDatas) {
                packageNames.add(info.getPackageName());
            }
            BoostManager.getInstance(getApplicationContext()).stopAppsByPkgname(packageNames, IBoostConsts.What.WHAT_JUNK_CLEAN_STOP_APP_MEMORY);
            boostNewRocketRocketView.setVisibility(View.VISIBLE);
            boostNewRocketRocketView.startToAccelerate(3000, () -> {
                startToAccelerateCallBack(shortTime);
            });

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(totalSize, 0);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                float animatedValue = (float) animation.getAnimatedValue();
                LogUtils.Logger("animatedValue-> " + animatedValue);
                // Same mapping as the count-up in reverse: with 3 apps and totalSize 300, a value
                // of 100 gives index 1 and the start value 300 is clamped to 2.
                int index = (int) (animatedValue * boostAppInfoDatas.size() / totalSize);
                if (index > boostAppInfoDatas.size() - 1) {
                    index = boostAppInfoDatas.size() - 1;
                }
                tvTitle.setText(String.format("正在释放内存 %s", boostAppInfoDatas.get(index).getAppName()));
                String[] fileSizeArray = FileUtil.computeFileSizeAndUnit((long) animatedValue, 1);
                tvFreeSize.setText(fileSizeArray[0]);
                tvUnit.setText(fileSizeArray[1]);
                LogUtils.Logger("fileSize-> " + Arrays.toString(fileSizeArray));
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The title group is hidden when the countdown ends, ahead of the result view.
                    groupTitle.setVisibility(View.INVISIBLE);
                }
            });
            valueAnimator.setDuration(3000);
            valueAnimator.start();
        }
    }

    /**
     * 加速动画开始
     */
    private void sensorBeginClean() {
        try {
            JSONObject params = new JSONObject();

            params.put("clean_ram", FileUtil.computeFileSizeForMB(totalSize));
            params.put("clean_resule", totalSize > 0 ? "可清理" : "状态良好");
            params.put("clean_time", "");
            params.put("clean_type", "手机加速");
            params.put("doing_state", "动画开始");
            params.put("open_entrance", SensorDataUtils.getEntryName());
            SensorDataUtils.trackEvent("cleaning", params);
            if (TestUtil.isDebug()) {
                Toast.makeText(BoostActivity.this, SensorDataUtils.getEntryName() + ":" + "手机加速: 动画开始", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean mIsCleanAnimFinish = false;

    /**
     * 清理动画状态记录
     */
    private void sensorCleanAnimStatus() {
        String doingState;
        if (mIsCleanAnimFinish) {
            doingState = "完成动画后返回";
        } else {
            doingState = "中止动画";
        }
        try {
            JSONObject params = new JSONObject();
            params.put("clean_ram", FileUtil.computeFileSizeForMB(totalSize));
            params.put("clean_resule", totalSize > 0 ? "可清理" : "状态良好");
            params.put("clean_time", "");
            params.put("clean_type", "手机加速");
            params.put("doing_state", doingState);
            params.put("open_entrance", SensorDataUtils.getEntryName());
            SensorDataUtils.trackEvent("cleaning", params);
            if (TestUtil.isDebug()) {
                Toast.makeText(BoostActivity.this, SensorDataUtils.getEntryName() + ":" + "手机加速: " + doingState, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the rocket animation ends. It returns early after back press; otherwise it marks
     * the animation finished, records the boost time, posts notification type 32, swaps the rocket
     * for the result view and reports completion.
     */
    private void startToAccelerateCallBack(boolean shortTime) {
        if (mIsDestroy) {
            return;
        }
        mIsCleanAnimFinish = true;
        BoostManager.getInstance(getApplicationContext()).setLastBoostTime();
        NewNotificationManager.getInstance().notificationNotifyByType(32);
        boostNewRocketRocketView.setVisibility(View.INVISIBLE);
        boostNewResultView.setVisibility(View.VISIBLE);
        boostNewResultView.show(this, shortTime, totalSize);
        SensorDataUtils.trackEventPageView("手机加速结果页");
        SensorDataUtils.trackAPPClicked("手机加速", "退出手机加速");
        try {
            JSONObject params = new JSONObject();
            params.put("clean_ram", FileUtil.computeFileSizeForMB(totalSize));
            params.put("clean_resule", totalSize > 0 ? "可清理" : "状态良好");
            params.put("clean_time", "");
            params.put("clean_type", "手机加速");
            params.put("doing_state", "已完成");
            params.put("open_entrance", SensorDataUtils.getEntryName());
            SensorDataUtils.trackEvent("cleaning", params);
            LogUtils.Logger("BoostSensorEvent", "已完成手机加速");
            if (TestUtil.isDebug()) {
                Toast.makeText(BoostActivity.this, SensorDataUtils.getEntryName() + ":" + "手机加速: 已完成", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否有待加速的数据
     */
    private boolean hasData() {
        return count > 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sensorCleanAnimStatus();
        mIsDestroy = true;
        if (boostNewRocketRocketView != null) {
            boostNewRocketRocketView.cancelAll();
        }
        boostNewResultView.destroy();
        StatisticsUtils.doClickStatistics("Phone boost page", "Back_Button", "Home");

        // 记录悬浮球开启弹窗的次数和时间
        if (!PreferenceUtil.isOpenFloatBall(this.getApplicationContext()) && DialogManager.shouldShowOpenFloatBallDialog()) {
            int count = PreferenceUtil.getOpenFloatBallDialogCount(this.getApplicationContext());
            PreferenceUtil.setKeyOpenFloatBallDialogCount(this.getApplicationContext(), ++count);
            PreferenceUtil.setKeyOpenFloatBallDialogTime(this.getApplicationContext(), System.currentTimeMillis());
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (operationAfterCompletion == OPERATION_AFTER_COMPLETION_ON_BACK_APP) {
            AppUtils.backSystemDesktop();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops BoostManager from posting to a destroyed screen.
        super.onDestroy();
        BoostManager.getInstance(WifiApplication.getContext()).cleanCallBackHandler(mCallbackHandler);
        // An unfinished scanning event is sent only if the app list never arrived and no scanning
        // event was sent before.
        if (!mLoadRunningAppFinish && !mHasUploadScanning) {
            try {
                JSONObject params = new JSONObject();
                params.put("clean_ram", "");
                params.put("clean_resule", "");
                params.put("clean_time", "");
                params.put("clean_type", "手机加速");
                params.put("doing_state", "未完成");
                params.put("open_entrance", SensorDataUtils.getEntryName());
                SensorDataUtils.trackEvent("scanning", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 申明的回调，来更新UI
     */
    class CallbackHandler extends Handler {

        public CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mIsDestroy) {
                return;
            }
            if (mViewDelegate == null) {
                return;
            }
            switch (msg.what) {
                case IBoostConsts.What.WHAT_STOP_APP_FINISH:
                    // The screen closes on a stop-finished message only while the shared animation
                    // type is 1, the value onResume sets.
                    if (BoostAnimationHandler.getInstance(BoostActivity.this.getApplicationContext()).getAnimationType() == 1) {
                        BoostActivity.this.finish();
                    }
                    break;
                case IBoostConsts.What.WHAT_LOAD_RUNNING_APP_START:
                    mLoadRunningAppFinish = false;
                    break;
                case IBoostConsts.What.WHAT_LOAD_RUNNING_APP_FINISH:
                    // A null or empty list means nothing to stop. In that case the scanning event
                    // reports a 0-size result and the short rocket path runs straight to the
                    // result view.
                    ArrayList<BoostAppInfo> boostAppInfos = null;
                    if (msg.obj != null) {
                        boostAppInfos = (ArrayList<BoostAppInfo>) msg.obj;
                    }
                    if (boostAppInfos == null || boostAppInfos.isEmpty()) {
                        // 没有可加速的进程
                        if (!mHasUploadScanning) {
                            try {
                                JSONObject params = new JSONObject();
                                params.put("clean_ram", 0);
                                params.put("clean_resule", "状态良好");
                                params.put("clean_time", 0);
                                params.put("clean_type", "手机加速");
                                params.put("doing_state", "已完成");
                                params.put("open_entrance", SensorDataUtils.getEntryName());
                                SensorDataUtils.trackEvent("scanning", params);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mHasUploadScanning = true;
                        }
                        startToAccelerate(true);
                    } else {
                        handleLoadRunningAppFinish(boostAppInfos);
                    }
                    // Set after either branch, so onDestroy sees the scan as done whether or not
                    // apps were found.
                    mLoadRunningAppFinish = true;
                    break;
                // An explicit exit message closes the screen without checking the animation type.
                case IBoostConsts.What.WHAT_BOOST_ACTIVITY_EXIT:
                    BoostActivity.this.finish();
                    break;
            }
        }
    }
}
