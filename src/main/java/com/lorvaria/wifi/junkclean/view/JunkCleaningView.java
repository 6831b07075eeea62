/*
 * Drives a full-screen junk-clean animation from scan through clean to the result page, and chains
 * a video ad and the result view after it. show() starts a spinning storm image and a stream of
 * file-path text, and finishScan() (called by show() or later by the caller) loads app icons and
 * starts the clean. Finishing needs both a 2000 ms minimum timer and a finishClean() call when
 * there is data to clean; stopCleanAnim() then plays the completion logo and hands off to
 * CleanTaskAdManager. Background threads share mJunks (locked on itself) and the volatile flags
 * mIsProduceRandomJunk and isDestroy with the UI thread, and all view updates go through mHandler.
 */
package com.lorvaria.wifi.junkclean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.anim.AnimDrawable;
import com.lorvaria.wifi.imageloader.CleanerImageUtils;
import com.lorvaria.wifi.junkclean.CleanResultView;
import com.lorvaria.wifi.junkclean.business.JunkCleanBusiness;
import com.lorvaria.wifi.main.result.CleanResultViewManager;
import com.lorvaria.wifi.main.task.CleanTaskAdManager;
import com.lorvaria.wifi.main.task.Process.ProcessScheduleListener;
import com.lorvaria.wifi.main.task.bean.CoinRewardResult;
import com.lorvaria.wifi.notification.NewNotificationManager;
import com.lorvaria.wifi.test.TestUtil;
import com.lorvaria.wifi.utils.CommonSettingConfig;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.utils.GsonUtil;
import com.lorvaria.wifi.utils.LogUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.utils.TextViewUtils;
import com.lorvaria.wifi.utils.ThreadUtils;
import com.xmiles.sceneadsdk.core.AdWorkerParams;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdEventListener;
import unnamed.AdWorkerClient;
import com.nostra13.universalimageloader.core.ImageLoader;

public class JunkCleaningView extends FrameLayout {
    /**
     * Message codes for mHandler, with values 1, 2 and 3; clearHandle() removes all three.
     */
    private final int HANDLER_MAG_UPDATE_FILE_PATH = 0b1;
    private final int HANDLER_MAG_FINISH_CLEAN = 0b10;
    private final int HANDLER_MAG_SHOW_VIDEO_AD = 0b11;
    /**
     * Volatile because the path-update thread polls it; once set by onBackPress() it ends that
     * loop and suppresses later tracking events.
     */
    public volatile boolean isDestroy = false;

    private ImageView mStormView;
    private TextView mTvResultMemory;
    private TextView mTvResultMemoryUnit;
    private TextView mTvTipClean;
    private TextView mTvFilePath;
    private TextView mTvResultMemoryComplete;
    private CleanCompleteLogoView mCompleteLogoView;
    private LinearLayout mCompleteTipLayout;
    private CleanFlowAdView mFlowAdView;
    private TextView mTvCompleteTipVideo;
    private FrameLayout adContainer;
    private CleanResultView mResultView;

    private boolean mIsOnekeyClean;

    private long mFileSize;
    private long mLastCleanTime;
    private boolean mIsScanFinish;
    private boolean mIsCleanFinish;
    private boolean mIsLogoScaleFinish;
    private boolean mIsMarketChecking;

    private final int DURATION_CLEAN_ANIM_MIN = 2000;

    /**
     * Icon drawables drawn by dispatchDraw() and picked at random by produceRandomJunk(); filled
     * by initJunkAppInfo() on a worker thread, so every access locks on the list itself.
     */
    private ArrayList<AnimDrawable> mJunks = new ArrayList<>();
    private volatile boolean mIsProduceRandomJunk = true;
    private AdWorkerClient mAdWorkerVideo;
    /**
     * Tracks the preloaded video ad; showVideoAd() branches on it, and the ad listener moves it to
     * LOADED, LOADFAIL or CLOSE.
     */
    private STATUS_VIDEO_AD mVideoAdStatus = STATUS_VIDEO_AD.LOADING;
    /**
     * Set when showVideoAd() runs before the ad has loaded, so onAdLoaded() shows it as soon as it
     * arrives.
     */
    private boolean mIsWaitVideoLoad = false;
    /**
     * Handshake flag between the 2000 ms timer message and finishClean(): whichever arrives first
     * only clears it, and the second one calls stopCleanAnim().
     */
    private boolean mIsWaitCleanFinish;
    /**
     * Stays 1 unless setIsFirstClean(true) reads a value from settings; values 2 and 4 change
     * which steps run after cleaning.
     */
    private int mFirstCleanPathType = 1;
    private int operationAfterCompletion;
    private boolean mIsFirstClean;
    private boolean mIsCleanAnimFinish = false;

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds the view; background threads use it to reach the views.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MAG_UPDATE_FILE_PATH:
                    // Prefixes the random segment with "清理" (cleaning) once the scan has finished
                    // and "扫描" (scanning) before that, after a fixed directory prefix.
                    mTvFilePath.setText(((mIsScanFinish ? "清理" : "扫描") + "中：/storage/emulated/0/.../.../" + msg.obj));
                    break;

                case HANDLER_MAG_FINISH_CLEAN:
                    // First of the two finish signals only clears the flag; see finishClean() for
                    // the other side.
                    if (mIsWaitCleanFinish) {
                        mIsWaitCleanFinish = false;
                        break;
                    }

                    stopCleanAnim();
                    break;
                case HANDLER_MAG_SHOW_VIDEO_AD:
                    showVideoAd();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public JunkCleaningView(@NonNull Context context) {
        super(context);
        init();
    }

    public JunkCleaningView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JunkCleaningView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    private void init() {
        // When the tab preference is false, the video tip is hidden and showVideoAd() goes
        // straight to the result page.
        mIsMarketChecking = !PreferenceUtil.getKeyIsShowTab(getContext());
    }

    /**
     * Binds child views by id, so the layout must contain every id used here or later field access
     * fails.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mStormView = (ImageView) findViewById(R.id.iv_storm);
        mTvResultMemory = (TextView) findViewById(R.id.tv_result_memory);
        mTvResultMemoryUnit = (TextView) findViewById(R.id.tv_result_memory_unit);
        mTvTipClean = (TextView) findViewById(R.id.tv_tip_clean);
        mTvFilePath = (TextView) findViewById(R.id.tv_file_path);
        mTvResultMemoryComplete = (TextView) findViewById(R.id.tv_result_memory_complete);
        mCompleteLogoView = (CleanCompleteLogoView) findViewById(R.id.logo_view);
        mCompleteTipLayout = (LinearLayout) findViewById(R.id.ll_complete_tip);
        mFlowAdView = (CleanFlowAdView) findViewById(R.id.view_flow_ad);
        mTvCompleteTipVideo = (TextView) findViewById(R.id.tv_complete_tip_video);
        adContainer = (FrameLayout) findViewById(R.id.fl_ad_container);
        mResultView = (CleanResultView) findViewById(R.id.crv_view);
        TextView tvResultTipComplete = (TextView) findViewById(R.id.tv_result_tip_complete);
        TextViewUtils.setTextRegular(tvResultTipComplete);
        mTvResultMemory.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "DIN Alternate Bold.ttf"));
        if (mIsMarketChecking) {
            mTvCompleteTipVideo.setVisibility(View.INVISIBLE);
        }
        // The video tip is also hidden when the stored task reward result reports coins already
        // earned.
        if (CommonSettingConfig.getInstance().getTaskRewardResult() != null
                && CommonSettingConfig.getInstance().getTaskRewardResult().isEarnCoin()) {
            mTvCompleteTipVideo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAll();
    }

    /**
     * Shared by detach and onBackPress(); clearing mJunks under its lock stops dispatchDraw() and
     * produceRandomJunk() from using the icons.
     */
    private void clearAll() {
        mStormView.clearAnimation();
        mCompleteLogoView.clearAnimation();
        mCompleteTipLayout.clearAnimation();
        synchronized (mJunks) {
            mJunks.clear();
        }

    }

    private void startStormAnim() {

        // Pivots at the view centre (0.5 of its own width and height) and repeats forever at one
        // turn per second until clearAnimation() or the scale-out in stopCleanAnim().
        RotateAnimation stormAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        stormAnim.setRepeatCount(Animation.INFINITE);
        stormAnim.setInterpolator(new LinearInterpolator());
        stormAnim.setDuration(1000);
        mStormView.startAnimation(stormAnim);
    }

    /**
     * Background producer of flying icons. Each round launches up to five icons less than 50 ms
     * apart, then pauses 100 to 600 ms. It stops once stopCleanAnim or onBackPress clears
     * mIsProduceRandomJunk.
     */
    private void startAppIconAnim() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                Random r = new Random();
                try {
                    while (mIsProduceRandomJunk) {
                        produceRandomJunk();
                        Thread.sleep((long) (r.nextFloat() * 50));
                        produceRandomJunk();
                        Thread.sleep((long) (r.nextFloat() * 50));
                        produceRandomJunk();
                        Thread.sleep((long) (r.nextFloat() * 50));
                        produceRandomJunk();
                        Thread.sleep((long) (r.nextFloat() * 50));
                        produceRandomJunk();
                        Thread.sleep((long) (r.nextFloat() * 500 + 100));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Posts a random path segment every 100 ms until both scan and clean have finished or the view
     * is destroyed; shutdown() right after submitting lets the single worker thread end when the
     * loop exits.
     */
    private void startUpdateFilePath() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                while ((!mIsScanFinish || !mIsCleanFinish) && !isDestroy) {
                    // Picks random in 2..4 and keeps length/random*(random-1) characters of the
                    // 32-character hex UUID: 2 keeps 16, 3 keeps 20, 4 keeps 24.
                    int random = (int) (Math.random() * 3 + 2);
                    String filePath = UUID.randomUUID().toString().replaceAll("-", "");
                    filePath = filePath.substring(0, filePath.length() / random * (random - 1));
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = HANDLER_MAG_UPDATE_FILE_PATH;
                        msg.obj = filePath;
                        mHandler.sendMessage(msg);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Caller must set mFileSize first, as finishScan() does; the real clean runs only when no
     * earlier clean time was passed and there is data to clean.
     */
    private void startClean() {
        if (mLastCleanTime <= 0 && mFileSize > 0) {
            mTvTipClean.setVisibility(View.VISIBLE);
            mTvResultMemory.setVisibility(View.VISIBLE);
            mTvResultMemoryUnit.setVisibility(View.VISIBLE);
            mTvResultMemory.setText("0");
            mTvResultMemoryUnit.setText("B");
            // Counts the shown size up from 0 to mFileSize over 2000 ms; at half way with
            // mFileSize 2048 it formats 1024 bytes through computeFileSizeAndUnit, which returns
            // the number and unit as two strings.
            ValueAnimator memoryAnim = ValueAnimator.ofFloat(0, 1);
            memoryAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float valuef = (float) animation.getAnimatedValue();
                    String[] values = FileUtil.computeFileSizeAndUnit((long) (mFileSize * valuef), 1);
                    mTvResultMemory.setText(values[0]);
                    mTvResultMemoryUnit.setText(values[1]);
                }
            });
            memoryAnim.setDuration(DURATION_CLEAN_ANIM_MIN);
            memoryAnim.start();

            // Arms the two-signal finish, so the completion animation waits for both this timer
            // and finishClean(), whichever is later.
            mIsWaitCleanFinish = true;
            mHandler.sendEmptyMessageDelayed(HANDLER_MAG_FINISH_CLEAN, DURATION_CLEAN_ANIM_MIN);
            JunkCleanBusiness.getInstance(getContext().getApplicationContext()).setIsCleanMemory(false);
            JunkCleanBusiness.getInstance(getContext().getApplicationContext()).cleanJunkFileTask();
            JunkCleanBusiness.getInstance(getContext().getApplicationContext()).saveLastCleanData(mFileSize);

            NewNotificationManager.getInstance().notificationNotifyByType(8);
        } else {
            // Without a clean to run, the timer alone ends the animation after 2000 ms, since the
            // flag is not armed here.
            mHandler.sendEmptyMessageDelayed(HANDLER_MAG_FINISH_CLEAN, DURATION_CLEAN_ANIM_MIN);
        }
        startAppIconAnim();
        sensorBeginClean();
        // Casts the context to Activity, so this view must be hosted directly by an Activity.
        CleanTaskAdManager.INSTANCE.preInitAd((Activity) getContext(), adContainer);
    }

    /**
     * Reports the "animation start" state of the "cleaning" event; clean_type is the one-key or
     * junk-clean label from mIsOnekeyClean, the three clean_* fields are sent empty, and debug
     * builds echo it in a toast.
     */
    public void sensorBeginClean() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clean_ram", "");
            jsonObject.put("clean_resule", "");
            jsonObject.put("clean_time", "");
            jsonObject.put("clean_type", mIsOnekeyClean ? "一键清理" : "垃圾清理");
            jsonObject.put("doing_state", "动画开始");
            jsonObject.put("open_entrance", SensorDataUtils.getEntryName());
            SensorDataUtils.trackEvent("cleaning", jsonObject);
            if (TestUtil.isDebug()) {
                String typeName = SensorDataUtils.getEntryName() + ":";
                String stateName = (mIsOnekeyClean ? "一键清理" : "垃圾清理");
                Toast.makeText(getContext(), typeName + stateName + ": 动画开始", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * External finish signal, paired with the 2000 ms timer started in startClean().
     */
    public void finishClean() {
        if (mIsWaitCleanFinish) {
            mIsWaitCleanFinish = false;
            return;
        }
        stopCleanAnim();
    }

    private void sensorCleanComplete() {
        if (isDestroy) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clean_ram", "");
            jsonObject.put("clean_resule", "");
            jsonObject.put("clean_time", "");
            jsonObject.put("clean_type", mIsOnekeyClean ? "一键清理" : "垃圾清理");
            jsonObject.put("doing_state", "已完成");
            jsonObject.put("open_entrance", SensorDataUtils.getEntryName());
            SensorDataUtils.trackEvent("cleaning", jsonObject);
            if (TestUtil.isDebug()) {
                String typeName = SensorDataUtils.getEntryName() + ":";
                String stateName = (mIsOnekeyClean ? "一键清理" : "垃圾清理");
                Toast.makeText(getContext(), typeName + stateName + ": 已完成", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarded by mIsCleanFinish so the second finish signal or a repeated call does nothing; it
     * also stops the icon producer and ends the path-update loop once the scan has finished.
     */
    public void stopCleanAnim() {

        if (mIsCleanFinish) {
            return;
        }

        mIsCleanFinish = true;
        mIsProduceRandomJunk = false;

        //显示清理完成
        if (mFileSize <= 0) {
            //无数据
            mTvResultMemoryComplete.setVisibility(View.INVISIBLE);
        } else {
            String[] cleanResultMemory = FileUtil.computeFileSizeAndUnit(mFileSize, 1);
            String lastCleanTime = "";
            if (mLastCleanTime > 0) {
                // Elapsed time since the last clean. For example, 125 s gives "2分" followed by
                // "5秒前", and exactly 120 s gives "2分前".
                long totalSeconds = (System.currentTimeMillis() - mLastCleanTime) / 1000;
                // Uses a strict comparison, so exactly 60 s still reads "60秒前".
                if (totalSeconds > 60) {
                    lastCleanTime = (totalSeconds / 60) + "分";
                    long remainSeconds = (totalSeconds % 60);

                    if (remainSeconds == 0) {
                        lastCleanTime += "前";
                    } else {
                        lastCleanTime += remainSeconds + "秒前";
                    }
                } else {
                    lastCleanTime = totalSeconds + "秒前";
                }
            }
            // Text is the optional elapsed-time prefix followed by the released-size sentence with
            // the formatted number and unit.
            mTvResultMemoryComplete.setText(lastCleanTime + "已为您释放内存" + cleanResultMemory[0] + cleanResultMemory[1]);
        }

        mStormView.animate().scaleX(0).scaleY(0).alpha(0).setDuration(1000).start();
        mTvResultMemory.animate().alpha(0).setDuration(500).start();
        mTvResultMemoryUnit.animate().alpha(0).setDuration(500).start();
        mTvTipClean.animate().alpha(0).setDuration(500).start();
        mTvFilePath.animate().alpha(0).setDuration(500).start();
        int[] stormLocation = new int[2];
        mStormView.getLocationInWindow(stormLocation);
        int[] logoLocation = new int[2];
        mCompleteLogoView.getLocationInWindow(logoLocation);

        // Vertical distance from the storm centre to the logo centre; with the logo at top 800 and
        // height 200 and the storm at top 300 and height 400, it is 900 - 500 = 400.
        final int logoMoveY = logoLocation[1] + mCompleteLogoView.getHeight() / 2 - (stormLocation[1] + mStormView.getHeight() / 2);

        if (mFirstCleanPathType == 2) {
            mTvCompleteTipVideo.setVisibility(View.INVISIBLE);
        }

        // Starts the logo invisible at zero scale on top of the storm centre, so it appears to
        // grow out of the storm.
        mCompleteLogoView.setTranslationY(-logoMoveY);
        mCompleteLogoView.setAlpha(0);
        mCompleteLogoView.setScaleX(0);
        mCompleteLogoView.setScaleY(0);

        mCompleteLogoView.setVisibility(View.VISIBLE);
        // A listener set on a ViewPropertyAnimator stays attached for later animations started
        // through animate(), so the translation below ends through this same listener again;
        // mIsLogoScaleFinish makes that second end a no-op.
        mCompleteLogoView.animate().scaleX(1).scaleY(1).alpha(1).setStartDelay(300).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mIsLogoScaleFinish) {
                    return;
                }

                mIsLogoScaleFinish = true;

                mCompleteLogoView.showStar();
                // Moves the logo back by half the offset; in the 400 px example it settles 200 px
                // above its laid-out place.
                mCompleteLogoView.animate().translationY(logoMoveY / 2).setDuration(300).start();
                mCompleteTipLayout.setAlpha(0);
                // Slides the tip layout up by dp_30 while fading it in, and shows it only once
                // that animation starts.
                mCompleteTipLayout.animate().translationY(-getResources().getDimensionPixelSize(R.dimen.dp_30)).alpha(1).setDuration(300).setStartDelay(200).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mCompleteTipLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        sensorCleanComplete();
                        // Marks the finish animation as done so onBackPress() reports a return
                        // after completion rather than an abort.
                        mIsCleanAnimFinish = true;
                        CleanTaskAdManager.INSTANCE.proceedAdTask((Activity) getContext(), JunkCleaningView.this, new ProcessScheduleListener() {
                            @Override
                            public void onProcessBegin() {
                                // New task flow shows the result view at its start and later
                                // passes the reward to it as JSON.
                                if (mResultView != null) {
                                    gotoCleanViewResult();
                                }
                            }

                            @Override
                            public void onProcessEnd(CoinRewardResult reward) {
                                if (mResultView != null) {
                                    mResultView.showRewardBean(GsonUtil.toJson(reward));
                                }
                            }

                            @Override
                            public void onOldProcessBegin() {
                                // Older flow goes to showVideoAd() after one second through the
                                // handler, so clearHandle() can still cancel it.
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessageDelayed(HANDLER_MAG_SHOW_VIDEO_AD, 1000);
                                }
                            }
                        }, "task_junk_clean");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * Reads the path type only for a first clean; otherwise it keeps its earlier value, initially
     * 1.
     */
    public void setIsFirstClean(boolean isFirst) {
        mIsFirstClean = isFirst;
        if (isFirst) {
            mFirstCleanPathType = CommonSettingConfig.getInstance().getFirstCleanPathType();
        }
    }

    /**
     * Starts the storm and path text before the scan result is known; if isScanFinish is false the
     * caller must call finishScan() later or the clean never starts.
     */
    public void show(boolean isOnekeyClean, boolean isScanFinish, ArrayList<String> pkgs, long fileSize, long lastCleanTime) {
        mIsOnekeyClean = isOnekeyClean;
        setVisibility(VISIBLE);
        startStormAnim();
        startUpdateFilePath();

        mLastCleanTime = lastCleanTime;
        mIsScanFinish = isScanFinish;
        if (isScanFinish) {
            finishScan(pkgs, fileSize);
        }

        preLoadVideoAd();

    }

    /**
     * Sets mFileSize before startClean(), which depends on it; icon loading runs on its own
     * thread, so icons may join the animation after it begins.
     */
    public void finishScan(ArrayList<String> pkgs, long fileSize) {
        mIsScanFinish = true;
        // The worker thread removes entries from pkgs, so the caller's list is emptied or
        // shortened.
        initJunkAppInfo(pkgs);
        mFileSize = fileSize;
        startClean();
    }


    /**
     * Order of checks: the market-check flag first, then path type 2, then the video-ad status; a
     * CLOSE status shows nothing and leaves the result to the fallback below.
     */
    private void showVideoAd() {
        if (mIsMarketChecking) {
            gotoCleanResult();
            return;
        }

        if (mFirstCleanPathType == 2) {
            showFlowAd();
            return;
        }

        sensorAfterVideo();
        if (mVideoAdStatus == STATUS_VIDEO_AD.LOADED) {
            if (mAdWorkerVideo != null) {
                mAdWorkerVideo.show();
            }
            preShowFlowAd();
        } else if (mVideoAdStatus == STATUS_VIDEO_AD.LOADING) {
            mIsWaitVideoLoad = true;
        } else if (mVideoAdStatus == STATUS_VIDEO_AD.LOADFAIL) {
            showFlowAd();
        }

        // Fallback after 10 s: if no video ad has been shown and the result view has not been
        // opened, the result view opens anyway.
        ThreadUtils.runInUIThreadDelay(() -> {
            if (!hasShowAd && !hasShowFlowResult) {
                gotoCleanResult();
            }
        }, 10000);
    }

    /**
     * Returns true only when the view is already destroyed and nothing is sent, otherwise false
     * after reporting the post-clean video state.
     */
    private boolean sensorAfterVideo() {
        try {
            if (isDestroy) {
                return true;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clean_ram", "");
            jsonObject.put("clean_resule", "");
            jsonObject.put("clean_time", "");
            jsonObject.put("clean_type", mIsOnekeyClean ? "一键清理" : "垃圾清理");
            jsonObject.put("doing_state", "清理完成后开始视频");
            jsonObject.put("open_entrance", SensorDataUtils.getEntryName());
            SensorDataUtils.trackEvent("cleaning", jsonObject);
            if (TestUtil.isDebug()) {
                String typeName = SensorDataUtils.getEntryName() + ":";
                String stateName = (mIsOnekeyClean ? "一键清理" : "垃圾清理");
                Toast.makeText(getContext(), typeName + stateName + ": 清理完成后开始视频", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void preShowFlowAd() {
        if (mFirstCleanPathType == 4) {
            return;
        }
    }

    private void showFlowAd() {
        if (mFirstCleanPathType == 4) {
            gotoCleanResult();
            return;
        }

        gotoCleanResult();
    }

    /**
     * Draws icons on top of the children, only while the producer runs, and only those marked as
     * currently flying; the lock keeps the worker threads from changing the list mid-loop.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        synchronized (mJunks) {
            if (mJunks.size() > 0 && mIsProduceRandomJunk) {
                AnimDrawable animDrawable;
                for (int i = 0; i < mJunks.size(); i++) {
                    animDrawable = mJunks.get(i);
                    if (animDrawable.isNeedDraw()) {
                        animDrawable.draw(canvas);
                    }
                }
            }
        }
    }

    /**
     * Takes packages at random until the list is empty or mJunks holds ten, loading each icon
     * synchronously through ImageLoader, then always appends three built-in default icons.
     */
    private void initJunkAppInfo(ArrayList<String> pkgList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Random r = new Random();
                ArrayList<String> pkgs = pkgList;
                while (pkgs.size() > 0 && mJunks.size() < 10) {
                    int index = r.nextInt(pkgs.size());
                    String pkg = pkgs.remove(index);
                    String imgUri = CleanerImageUtils.getAppImageUri(pkg);
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imgUri);
                    BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
                    AnimDrawable animDrawable = new AnimDrawable(getContext(), drawable);
                    synchronized (mJunks) {
                        mJunks.add(animDrawable);
                    }
                }
                synchronized (mJunks) {
                    mJunks.add(new AnimDrawable(getContext(), R.drawable.junk_cleaning_default_app_1));
                    mJunks.add(new AnimDrawable(getContext(), R.drawable.junk_cleaning_default_app_2));
                    mJunks.add(new AnimDrawable(getContext(), R.drawable.junk_cleaning_default_app_3));
                }
            }
        }).start();

    }

    /**
     * Called from the producer thread: picks a random icon under the lock and skips the round if
     * that icon is already flying, so one drawable never runs two flights at once.
     */
    private void produceRandomJunk() {
        final Random r = new Random();
        final AnimDrawable animDrawable;
        synchronized (mJunks) {
            if (mJunks.size() == 0) {
                return;
            }
            int i = r.nextInt(mJunks.size());
            animDrawable = mJunks.get(i);
        }
        if (animDrawable.isNeedDraw()) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Flight lasts 300 to 600 ms; the icon starts at a random x and at the storm's top
                // or bottom edge (even odds), and ends centred on the storm while shrinking to 0.3
                // scale and 30 percent alpha.
                int duration = (int) (r.nextFloat() * 300 + 300);
                animDrawable.cleanAnim();
                ValueAnimator scaleAnimator = animDrawable.getScaleAnimator(1, 0.3f, duration);
                float cX = getMeasuredWidth() * r.nextFloat();
                ValueAnimator translateAnim = animDrawable.getTranslateAnim(
                        cX,
                        getMeasuredWidth() / 2f - animDrawable.getIntrinsicWidth() / 2f,
                        Math.random() * 1000 > 500 ? mStormView.getBottom() : mStormView.getTop(),
                        mStormView.getTop() + mStormView.getHeight() / 2 - animDrawable.getIntrinsicHeight() / 2f,
                        duration
                );
                ValueAnimator alphaAnimator = animDrawable.getAlphaAnimator(255f, 255f * 0.3f, duration);
                animDrawable.playTogether(translateAnim, scaleAnimator, alphaAnimator);
                // Needs the draw flag only between start and end, which is what dispatchDraw() and
                // the skip above read.
                animDrawable.startAnim(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animDrawable.setNeedDraw(false);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        animDrawable.setNeedDraw(true);
                    }
                });
            }
        });
    }

    /**
     * Needs an Activity context; the ad client is built once and reused, but load() runs on every
     * call, and the result view's ad is loaded here too so it is ready when shown.
     */
    private void preLoadVideoAd() {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        if (mAdWorkerVideo == null) {
            AdWorkerParams params = new AdWorkerParams();
            params.setBannerContainer(null);
            mAdWorkerVideo = new AdWorkerClient((Activity) getContext(), "111", params, new AdEventListener() {

                @Override
                public void onAdLoaded() {
                    // If showVideoAd() already ran while loading, the ad is shown here and the
                    // wait flag cleared.
                    mVideoAdStatus = STATUS_VIDEO_AD.LOADED;
                    if (mIsWaitVideoLoad) {
                        mAdWorkerVideo.show();
                        preShowFlowAd();
                        mIsWaitVideoLoad = false;
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mVideoAdStatus = STATUS_VIDEO_AD.CLOSE;
                    destroyVideoAd();
                    showFlowAd();
                }

                @Override
                public void onAdShowFailed() {
                    destroyVideoAd();
                    showFlowAd();
                }

                @Override
                public void onAdFailed(String msg) {
                    mVideoAdStatus = STATUS_VIDEO_AD.LOADFAIL;
                    if (TestUtil.isDebug()) {
                        Toast.makeText(getContext(), "广告加载失败msg", Toast.LENGTH_SHORT).show();
                    }
                    destroyVideoAd();
                }

                @Override
                public void onVideoFinish() {
                    super.onVideoFinish();
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdShowed() {
                    super.onAdShowed();
                    LogUtils.Logger("CleanVideoAd", "onShow");
                    // Blocks the 10 s fallback in showVideoAd() from opening the result view over
                    // the ad.
                    hasShowAd = true;
                }
            });
        }
        mAdWorkerVideo.load();

        if (mResultView != null) {
            //预先加载结果页广告
            mResultView.loadAd((Activity) getContext());
        }

    }

    /**
     * Nulls the field after destroy so later null checks skip the released client and
     * preLoadVideoAd() would build a new one.
     */
    private void destroyVideoAd() {
        if (mAdWorkerVideo != null) {
            mAdWorkerVideo.destroy();
            mAdWorkerVideo = null;
        }
    }

    public void setOperationAfterCompletion(int operationAfterCompletion) {
        this.operationAfterCompletion = operationAfterCompletion;
    }

    /**
     * Both flags are read by the 10 s fallback in showVideoAd(); hasShowAd is set when the video
     * ad appears and hasShowFlowResult when the result view opens.
     */
    boolean hasShowAd;
    boolean hasShowFlowResult;

    private void gotoCleanResult() {
        gotoCleanViewResult();

    }

    private void gotoCleanViewResult() {
        // Set first so the 10 s fallback will not open the result a second time.
        hasShowFlowResult = true;

        if (null != mResultView) {
            mResultView.setVisibility(View.VISIBLE);
        }
        // Pushes the clean type, size, last clean time and follow-up operation before initData(),
        // which reads them.
        mResultView.setOnekeyClean(mIsOnekeyClean);
        mResultView.setFileSize(mFileSize);
        mResultView.setLastCleanTime(mLastCleanTime);
        mResultView.setOperationAfterCompletion(operationAfterCompletion);
        mResultView.initData();

        // Switches to the new result layout unless the manager returns 888.
        if (CleanResultViewManager.INSTANCE.handleResultStyle() != 888) {
            //显示新结果页
            mResultView.showNewResultView();
            return;
        }
    }

    /**
     * Tears everything down in place: stops the path loop and tracking, releases animations, icons
     * and the ad, drops pending messages and halts the producer, then reports whether the user
     * left after the finish animation or aborted it.
     */
    public void onBackPress() {
        isDestroy = true;
        if (mFlowAdView != null) {
            mFlowAdView.isDestory = true;
        }
        clearAll();
        destroyVideoAd();
        clearHandle();
        mIsProduceRandomJunk = false;

        String stateName = mIsCleanAnimFinish ? "完成动画后返回" : "中止动画";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clean_ram", "");
            jsonObject.put("clean_resule", "");
            jsonObject.put("clean_time", "");
            jsonObject.put("clean_type", mIsOnekeyClean ? "一键清理" : "垃圾清理");
            jsonObject.put("doing_state", stateName);
            jsonObject.put("open_entrance", SensorDataUtils.getEntryName());
            SensorDataUtils.trackEvent("cleaning", jsonObject);
            if (TestUtil.isDebug()) {
                String typeName = SensorDataUtils.getEntryName() + ":";
                String typeName2 = (mIsOnekeyClean ? "一键清理" : "垃圾清理");
                Toast.makeText(getContext(), typeName + typeName2 + ": " + stateName, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops every pending message of the three types, including the delayed finish timer and the
     * delayed video-ad step.
     */
    public void clearHandle() {
        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_MAG_UPDATE_FILE_PATH);
            mHandler.removeMessages(HANDLER_MAG_FINISH_CLEAN);
            mHandler.removeMessages(HANDLER_MAG_SHOW_VIDEO_AD);
        }
    }

    /**
     * Lifecycle of the preloaded video ad as seen by showVideoAd(); it starts at LOADING.
     */
    enum STATUS_VIDEO_AD {
        LOADING, LOADED, LOADFAIL, CLOSE

    }
}
