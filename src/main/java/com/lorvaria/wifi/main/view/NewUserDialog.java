/*
 * Shows a full-screen new-user gift popup as a RelativeLayout. Once inflated, it wires its
 * buttons, preloads a rewarded video ad, loads a native ad into the pending panel and pulses the
 * claim button. A claim tap goes through clickGetWelfare, which either claims at once or waits on
 * the video; the video's reward or failure callbacks then call getWelfare. A successful server
 * response swaps in the result panel and notifies the Callback. The shared mHandler delays the
 * close button and the video show, and mIsDestroy stops both it and late ad callbacks after
 * detach.
 */
package com.lorvaria.wifi.main.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.ActivityUtils;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.main.event.HomeGuideEvent;
import com.lorvaria.wifi.router.RouteServiceManager;
import com.lorvaria.wifi.test.TestUtil;
import com.lorvaria.wifi.utils.CommonSettingConfig;
import com.lorvaria.wifi.utils.GotoUtils;
import com.lorvaria.wifi.utils.Machine;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.utils.TextViewUtils;
import com.lorvaria.wifi.utils.ThreadUtils;
import com.lorvaria.wifi.view.DelayClickListener;
import com.xmiles.sceneadsdk.core.AdWorkerParams;
import com.xmiles.sceneadsdk.core.IAdListener;

import unnamed.AdWorker;
import unnamed.EventBusManager;
import unnamed.ToastHelper;

public class NewUserDialog extends RelativeLayout {

    /**
     * Tracks the rewarded video so a claim tap can decide to show it, wait for it or claim without
     * it. CLOSE is set once the reward has finished.
     */
    enum STATUS_VIDEO_AD {
        LOADING,
        LOADED,
        LOADFAIL,
        CLOSE,
    }

    private RelativeLayout mGetDialog;
    private RelativeLayout mResultDialog;
    private ImageView mBtnGet;
    private ImageView mBtnClose;
    private FrameLayout mAdFlow;
    private FrameLayout mAdFlowBg;
    private FrameLayout mAdFlowResult;
    private ImageView mResultLight;
    private ImageView mRewardTipLight;
    private RelativeLayout mRewardTipView;
    private View mVideoTipView;
    /**
     * True when the stored preference says the tab is not shown. In that mode a claim skips the
     * video entirely and the withdraw tag is hidden.
     */
    private boolean mIsMarketChecking;

    private AdWorker mAdWorkerFlow;
    private AdWorker mAdWorkerVideo;
    private AdWorker mAdWorkerFlowResult;

    /**
     * Set while the fly-out animation runs, so claim and close taps are ignored until closeDialog
     * clears it.
     */
    private boolean mIsExitAniming;
    /**
     * When true, closing hides the dialog directly, with no fly animation and no guide event.
     */
    private boolean mIsFromOutside;//是否是其他地方显示
    /**
     * Message codes for mHandler: one reveals the close button after a delay, the other shows the
     * preloaded video a second after the tip panel appears.
     */
    private final int HANDLER_MAG_SHOW_CLOSE_BTN = 1;
    private final int HANDLER_MAG_SHOW_AD_VIDEO = 2;
    /**
     * Set when the user claims before the video has finished loading. The later load or failure
     * callback then completes the claim instead of the tap.
     */
    private boolean mIsWaitVideoLoad;

    private Callback mCallback;
    /**
     * Supplied by showDialog and used for rewardSuccess and for the fly target, so showDialog must
     * run before either path.
     */
    private STATUS_VIDEO_AD mVideoAdStatus;

    public interface Callback {
        /**
         * 奖励领取成功
         */
        void rewardSuccess();

        /**
         * 返回福利按钮的位置，点击关闭时，会以动画形式飞入到该位置
         * @return int[2]{x, y}
         */
        int[] getWelfareIconPosition();
    }

    public NewUserDialog(@NonNull Context context) {
        this(context, null);
    }

    public NewUserDialog(@NonNull Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewUserDialog(@NonNull Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs before inflation finishes, so it only reads the preference. Child views are looked up
     * later in onFinishInflate.
     */
    private void init(Context context) {
        setClickable(true);
        mIsMarketChecking = !PreferenceUtil.getKeyIsShowTab(getContext());
    }


    @Override
    protected void onDetachedFromWindow() {
        // Marks the view destroyed before releasing the three ad workers, so late ad callbacks and
        // handler messages return early. Clearing animations on inflated children relies on
        // onFinishInflate having run.
        super.onDetachedFromWindow();
        mIsDestroy = true;
        mBtnGet.clearAnimation();
        mResultLight.clearAnimation();
        mRewardTipLight.clearAnimation();
        if (mAdWorkerFlow != null) {
            mAdWorkerFlow.destroy();
        }
        if (mAdWorkerVideo != null) {
            mAdWorkerVideo.destroy();
        }
        if (mAdWorkerFlowResult != null) {
            mAdWorkerFlowResult.destroy();
        }
        // Only the close-button message is removed. A queued video message is dropped by the
        // mIsDestroy check in handleMessage.
        mHandler.removeMessages(HANDLER_MAG_SHOW_CLOSE_BTN);
    }

    @Override
    protected void onFinishInflate() {
        // Looks up children, wires listeners and starts the ad loads and button pulse as soon as
        // the layout is inflated, before showDialog is called.
        super.onFinishInflate();
        TextViewUtils.setTextAlternateFont((TextView)findViewById(R.id.tv_get_number));
        mGetDialog = findViewById(R.id.dialog_get);
        mResultDialog = findViewById(R.id.dialog_result);
        mAdFlow = findViewById(R.id.ad_flow);
        mAdFlowBg = findViewById(R.id.bg_ad_container_flow);
        mAdFlowResult = findViewById(R.id.ad_flow_result);
        mBtnGet = findViewById(R.id.btn_get);
        mResultLight = findViewById(R.id.img_light);

        mBtnGet.setOnClickListener(new DelayClickListener() {
            @Override
            public void onDelayClick(View v) {
                // Taps during the fly-out are ignored so the claim cannot race closeDialog.
                if (mIsExitAniming) {
                    return;
                }
                SensorDataUtils.trackEventPopClick("新手礼包待领取弹窗", "领取");

                // Cancels the queued close-button reveal so it does not reappear over the tip or
                // result panels, and records that the dialog was shown before claiming.
                mHandler.removeMessages(HANDLER_MAG_SHOW_CLOSE_BTN);
                saveNewUserDialogShowed();
                clickGetWelfare();
            }
        });

        findViewById(R.id.btn_user_agreement).setOnClickListener(new DelayClickListener() {
            @Override
            public void onDelayClick(View v) {
                GotoUtils.gotoUserProtocol(getContext().getApplicationContext());
            }
        });

        findViewById(R.id.btn_privacy_policy).setOnClickListener(new DelayClickListener() {
            @Override
            public void onDelayClick(View v) {
                GotoUtils.gotoPrivatePolicy(getContext().getApplicationContext());
            }
        });

        mBtnClose = findViewById(R.id.btn_close);
        // The close button stays hidden for 5000 ms. showDialog queues the same message again, and
        // each delivery only sets visibility.
        mBtnClose.setVisibility(View.INVISIBLE);
        mHandler.sendEmptyMessageDelayed(HANDLER_MAG_SHOW_CLOSE_BTN, 5000);
        mBtnClose.setOnClickListener(new DelayClickListener() {
            @Override
            public void onDelayClick(View v) {
                if (mIsExitAniming) {
                    return;
                }
                saveNewUserDialogShowed();
                SensorDataUtils.trackEventPopClick("新手礼包待领取弹窗", "关闭");
                // Opened from elsewhere: hide at once. Otherwise fly the panel toward the welfare
                // icon first.
                if (mIsFromOutside) {
                    closeDialog();
                } else {
                    startFlyExitAnim();
                }
            }
        });

        findViewById(R.id.btn_close_result).setOnClickListener(new DelayClickListener() {
            @Override
            public void onDelayClick(View v) {
                SensorDataUtils.trackEventPopClick("新手礼包领取成功弹窗", "关闭");
                closeDialog();
            }
        });

        mRewardTipView = findViewById(R.id.dialog_reward_tip);
        mRewardTipLight = findViewById(R.id.iv_reward_tip_light);
        TextViewUtils.setTextRegular((TextView)findViewById(R.id.tv_reward_gold));

        if (mIsMarketChecking) {
            findViewById(R.id.iv_withdraw_tag).setVisibility(View.INVISIBLE);
        }

        // The video is preloaded here so it is usually ready by the time the user taps claim.
        preloadVideoAd();
        showGetFlowAd();
        startGetBtnAnim();
    }


    /**
     * Set once in onDetachedFromWindow and never reset, so a detached dialog ignores every later
     * message and ad load result.
     */
    private boolean mIsDestroy = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so delayed
     * messages run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mIsDestroy) {
                return;
            }
            switch (msg.what) {
                case HANDLER_MAG_SHOW_CLOSE_BTN:
                    mBtnClose.setVisibility(View.VISIBLE);
                    break;
                case HANDLER_MAG_SHOW_AD_VIDEO:
                    // Reached only via showRewardTipView, so the tip panel has been on screen for
                    // a second before the video opens.
                    mAdWorkerVideo.show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 预加载广告视频
     */
    private void preloadVideoAd() {
        // Stays LOADING until onAdLoaded or onAdFailed moves it.
        mVideoAdStatus = STATUS_VIDEO_AD.LOADING;
        mAdWorkerVideo = new AdWorker((Activity)getContext(), "942", null, new IAdListener() {
            @Override
            public void onAdLoaded() {
                if (mIsDestroy) {
                    return;
                }
                mVideoAdStatus = STATUS_VIDEO_AD.LOADED;
                //confirm按钮已被点击，视频准备好后直接打开
                if (mAdWorkerVideo != null && mIsWaitVideoLoad) {
                    showRewardTipView();
                }
            }

            @Override
            public void onAdShowed() {
                // While the video plays, an amount tip is overlaid on the top activity's content
                // root; onAdClosed removes it.
                addVideoTipView();
            }

            @Override
            public void onAdShowFailed() {
                // A failed show still claims, so the user gets the reward without the video.
                getWelfare();
            }

            @Override
            public void onRewardFinish() {
                mVideoAdStatus = STATUS_VIDEO_AD.CLOSE;
                getWelfare();
            }

            @Override
            public void onAdFailed(String s) {
                if (mIsDestroy) {
                    return;
                }
                mVideoAdStatus = STATUS_VIDEO_AD.LOADFAIL;
                // Failure claims only if a tap is already waiting. Otherwise the next tap sees
                // LOADFAIL and claims directly.
                if (mIsWaitVideoLoad) {
                    getWelfare();
                }
            }

            @Override
            public void onAdClosed() {
                removeVideoTipView();
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onStimulateSuccess() {

            }

            @Override
            public void onSkippedVideo() {

            }

            @Override
            public void onVideoFinish() {

            }
        });
        mAdWorkerVideo.load();
    }

    /**
     * show get welfare dialog flow ad
     */
    private void showGetFlowAd() {
        AdWorkerParams adWorkerParams = new AdWorkerParams();
        // The native ad renders into mAdFlow. On failure its background frame is made INVISIBLE,
        // so it keeps its layout space but shows nothing.
        adWorkerParams.setBannerContainer(mAdFlow);
        mAdWorkerFlow = new AdWorker((Activity)getContext(), "943", adWorkerParams, new IAdListener() {
            @Override
            public void onAdLoaded() {
                if (mAdWorkerFlow != null) {
                    mAdWorkerFlow.show();
                }
            }

            @Override
            public void onAdFailed(String s) {
                if (mAdFlowBg != null) {
                    mAdFlowBg.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onStimulateSuccess() {

            }

            @Override
            public void onAdShowed() {

            }

            @Override
            public void onAdShowFailed() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onVideoFinish() {

            }

            @Override
            public void onRewardFinish() {

            }

            @Override
            public void onSkippedVideo() {

            }
        });
        mAdWorkerFlow.load();
    }

    /**
     * show result dialog flow ad
     */
    private void showResultFlowAd() {
        AdWorkerParams adWorkerParams = new AdWorkerParams();
        // The result-panel ad renders into mAdFlowResult. On failure that container is set GONE
        // and drops out of the layout.
        adWorkerParams.setBannerContainer(mAdFlowResult);
        mAdWorkerFlowResult = new AdWorker((Activity)getContext(), "944", adWorkerParams, new IAdListener() {
            @Override
            public void onAdLoaded() {
                if (mAdWorkerFlowResult != null) {
                    mAdWorkerFlowResult.show();
                }
            }

            @Override
            public void onAdFailed(String s) {
                if (mAdFlowResult != null) {
                    mAdFlowResult.setVisibility(GONE);
                }
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onStimulateSuccess() {

            }

            @Override
            public void onAdShowed() {

            }

            @Override
            public void onAdShowFailed() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onVideoFinish() {

            }

            @Override
            public void onRewardFinish() {

            }

            @Override
            public void onSkippedVideo() {

            }
        });
        mAdWorkerFlowResult.load();
    }

    /**
     * 点击领取奖励
     */
    private void clickGetWelfare() {
        // The network check comes first. With no network nothing changes and the user can tap
        // again.
        if (!Machine.isNetworkOK(getContext())) {
            ToastHelper.show(getContext(), "请检查网络");
            return;
        }

        // Market-checking mode claims at once and never touches the video.
        if (mIsMarketChecking) {
            getWelfare();
            return;
        }

        // A claim already waiting for the video makes further taps no-ops.
        if (mIsWaitVideoLoad) {
            return;
        }

        // LOADFAIL claims now. LOADED shows the tip and then the video 1000 ms later. LOADING or
        // CLOSE sets the wait flag, and onAdLoaded or onAdFailed finishes the claim.
        if (mVideoAdStatus == STATUS_VIDEO_AD.LOADFAIL) {
            getWelfare();
        } else if (mVideoAdStatus == STATUS_VIDEO_AD.LOADED) {
            showRewardTipView();
        } else {
            mIsWaitVideoLoad = true;
        }

    }

    /**
     * 显示领取提示
     */
    private void showRewardTipView() {
        // Hides the pending panel and close button, shows the tip with its rotating light, then
        // queues the video show 1000 ms later.
        mGetDialog.setVisibility(GONE);
        mBtnClose.setVisibility(GONE);
        mRewardTipView.setVisibility(VISIBLE);
        startRewardTipLightAnim();
        mHandler.sendEmptyMessageDelayed(HANDLER_MAG_SHOW_AD_VIDEO, 1000);
    }

    /**
     * 领取福利
     */
    private void getWelfare() {
        // Asks the main route service to grant the newbie reward. Both the success and error
        // listeners hop to the UI thread through ThreadUtils before touching views.
        RouteServiceManager.getInstance().getMainService().receiveNewbieTaskReward(jsonObject -> {
            if (TestUtil.isDebug()) {
                // Debug builds log the response's "data" object.
                Log.i("NewUserDialog", "领取福利 " + jsonObject.optJSONObject("data").toString());
            }
            ThreadUtils.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    getWelfareSuccess();
                }
            });
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ThreadUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // On error the message is toasted and the dialog closes without ever
                        // showing the result panel.
                        ToastHelper.show(getContext(), error.getMessage());
                        NewUserDialog.this.closeDialog();
                    }
                });
            }
        });
    }

    final void getWelfareSuccess() {
        // Hides every pre-claim panel, shows the result panel, starts its ad and rotating light,
        // then reports the reward through mCallback.
        SensorDataUtils.trackEventPopShow("新手礼包领取成功弹窗");
        mGetDialog.setVisibility(GONE);
        mBtnClose.setVisibility(GONE);
        mRewardTipView.setVisibility(GONE);
        mResultDialog.setVisibility(VISIBLE);
        showResultFlowAd();
        startResultLightAnim();

        mCallback.rewardSuccess();
    }

    private void saveNewUserDialogShowed(){
        // Records in preferences that the dialog was shown, whether the user claimed or closed.
        PreferenceUtil.saveShowNewUserDialog();
    }

    /**
     * 显示新手礼包领奖弹窗
     */
    public void showDialog(Callback callback, boolean isFromOutside) {
        // Stores the callback and origin, makes the view visible and sets the global showing flag.
        // The null checks on mBtnGet and mBtnClose cover a call made before inflation.
        mCallback = callback;
        mIsFromOutside = isFromOutside;
        this.setVisibility(VISIBLE);
        CommonSettingConfig.getInstance().setIsNewUserDialogShowing(true);

        if (mBtnGet != null) {
            startGetBtnAnim();
        }

        if (mBtnClose != null) {
            mHandler.sendEmptyMessageDelayed(HANDLER_MAG_SHOW_CLOSE_BTN, 5000);
        }

        SensorDataUtils.trackEventPopShow("新手礼包待领取弹窗");
    }

    /**
     * 关闭弹窗
     */
    final void closeDialog() {
        // Hides the view and clears both the exit flag and the global showing flag. Unless opened
        // from elsewhere, it posts a HomeGuideEvent built with 2 over the event bus.
        this.setVisibility(GONE);
        mIsExitAniming = false;
        CommonSettingConfig.getInstance().setIsNewUserDialogShowing(false);

        if (!mIsFromOutside) {
            notifyShowClearGuide();
        }
    }

    private void notifyShowClearGuide() {
        EventBusManager.getInstance().post(new HomeGuideEvent(2));
    }

    private void startGetBtnAnim() {
        // Scales from 0.8 to 1.2 around the centre in 300 ms and reverses each repeat, so one
        // pulse out and back takes 600 ms. Integer.MAX_VALUE repeats keep it running until
        // cleared.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
        scaleAnimation.setDuration(300);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        mBtnGet.startAnimation(scaleAnimation);
    }

    private void startResultLightAnim() {
        // One full turn per 2000 ms around the centre, repeating forever. Because it uses
        // setAnimation rather than startAnimation, it runs once the view is drawn.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);

        mResultLight.setAnimation(rotateAnimation);
    }

    private void startRewardTipLightAnim() {
        // Same endless 2000 ms spin as the result light, applied to the reward tip's light.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);

        mRewardTipLight.setAnimation(rotateAnimation);
    }

    /**
     * 点击关闭飞入动画
     */
    private void startFlyExitAnim() {
        // A null position means there is no fly target, so the dialog closes immediately.
        int[] welfarePosition = mCallback.getWelfareIconPosition();
        if (welfarePosition == null) {
            closeDialog();
            return;
        }

        mIsExitAniming = true;
        int[] dialogPosition = new int[2];
        mGetDialog.getLocationInWindow(dialogPosition);

        // Computes the panel centre in window coordinates; the translation moves that centre onto
        // the icon. Example: panel at (100,400) sized 500x600 gives centre (350,700), and an icon
        // at (900,100) gives transX 550 and transY -600.
        int startX = dialogPosition[0] + mGetDialog.getWidth() / 2;
        int startY = dialogPosition[1] + mGetDialog.getHeight() / 2;

        // Stops the pulse and hides the close button so neither shows during the flight.
        mBtnGet.clearAnimation();
        mBtnClose.setVisibility(View.INVISIBLE);

        int transX = welfarePosition[0] - startX;
        int transY = welfarePosition[1] - startY;
        ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(mGetDialog, "translationX", 0, transX);
        ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(mGetDialog, "translationY", 0, transY);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mGetDialog, "scaleX", 1, 0);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mGetDialog, "scaleY", 1, 0);
        // The panel shrinks to zero while the whole dialog, background included, fades out.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        AnimatorSet flyAnimator = new AnimatorSet();
        flyAnimator.playTogether(translateXAnimator,
                translateYAnimator,
                scaleXAnimator,
                scaleYAnimator,
                alphaAnimator
        );
        // Starts after 100 ms and runs 500 ms, so the dialog is gone about 600 ms after the tap.
        flyAnimator.setStartDelay(100);
        flyAnimator.setDuration(500);
        flyAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        flyAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After closing, resets translation, scale and alpha so a later showDialog shows
                // the panel in place at full size and opacity.
                NewUserDialog.this.closeDialog();
                mGetDialog.setTranslationX(0);
                mGetDialog.setTranslationY(0);
                mGetDialog.setScaleX(1);
                mGetDialog.setScaleY(1);
                NewUserDialog.this.setAlpha(1);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {

            }
        });

        flyAnimator.start();
    }

    /**
     * 在广告容器上面放置广告领取提示
     */
    private void addVideoTipView() {
        // Attaches the tip to the content root of whichever activity is on top, not this view's
        // own parent.
        Activity activity = ActivityUtils.getTopActivity();
        View view = activity.findViewById(android.R.id.content);
        if (view instanceof  ViewGroup) {
            // The tip view is inflated once and reused until removeVideoTipView drops it; its text
            // is set on every show.
            if (mVideoTipView == null) {
                mVideoTipView = View.inflate(getContext(), R.layout.layout_common_advideo_get_tip, null);
            }
            ((TextView) mVideoTipView.findViewById(R.id.tv_number)).setText("3.88");
            ((TextView) mVideoTipView.findViewById(R.id.tv_unit)).setText("元现金");
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            ((ViewGroup)view).addView(mVideoTipView, layoutParams);
            mVideoTipView.setVisibility(View.VISIBLE);
            mVideoTipView.bringToFront();
        }
    }

    private void removeVideoTipView() {
        // Removes the tip from the top activity's content root and clears the reference, so the
        // next show inflates a fresh one.
        Activity activity = ActivityUtils.getTopActivity();
        View textViewContainer = activity.findViewById(android.R.id.content);
        if (textViewContainer instanceof ViewGroup && mVideoTipView != null) {
            mVideoTipView.setVisibility(View.GONE);
            ((ViewGroup) textViewContainer).removeView(mVideoTipView);
            mVideoTipView = null;
        }
    }

}
