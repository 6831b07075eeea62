/*
 * Shows the result screen after a boost, with the layout chosen by the value
 * CleanResultViewManager.handleResultStyle() returns. onCreate has ARouter fill the two argument
 * flags. onViewCreated binds every view and, only for style 888, wires the old view: its buttons,
 * tip visibility, either the phone speed task panel or a native ad card, and a pulsing animator.
 * onResume repeats the style check on each resume. It then either refreshes the old view with a
 * random 15 to 29 percent figure or passes such a figure to the newer result view.
 */
package com.lorvaria.wifi.boost;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.fragment.LayoutBaseFragment;
import com.lorvaria.wifi.cleanresult.PhoneSpeedTaskView;
import com.lorvaria.wifi.junkclean.view.CleanCompleteLogoView;
import com.lorvaria.wifi.main.WifiApplication;
import com.lorvaria.wifi.main.result.CleanResultViewManager;
import com.lorvaria.wifi.main.result.view.CleanResultContainerView;
import com.lorvaria.wifi.main.task.view.RewardResultBeanView;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.PermissionUtil;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.utils.TextViewUtils;
import com.lorvaria.wifi.view.DelayClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xmiles.sceneadsdk.ad.data.result.NativeAd;
import com.xmiles.sceneadsdk.core.AdWorkerParams;

import java.util.List;
import java.util.Random;

import unnamed.AdCloseHelper;
import unnamed.AdEventListener;
import unnamed.AdWorker;


/**
 * 新结果页（信息流广告）
 *
 */
@Route(path = "/boost/BoostResultFlowAdFragment")
public class BoostResultFlowAdFragment extends LayoutBaseFragment {

    /**
     * Filled from the "shortTime" argument during onCreate. When true, the old view hides the
     * number line and the plain tip and shows the recent tip instead.
     */
    @Autowired(name = "shortTime")
    boolean shortTime;
    /**
     * Filled from the "showPhoneSpeedTask" argument. It adds a click event to the close button,
     * and together with the tab preference it swaps the ad card for the task panel.
     */
    @Autowired(name = "showPhoneSpeedTask")
    boolean showPhoneSpeedTask;
    /**
     * Created at most once by loadAd; once it is non-null, further loads are blocked.
     */
    private AdWorker mAdWorker;
    private TextView mTvCleanTip;
    private TextView mTvCleanNumber;
    private TextView mTvCleanRecentTip;
    private TextView mTvCleanRecent;

    private ImageView mAdIconIv;
    private TextView mAdTitleTv;
    private TextView mAdTextTv;
    private ImageView mAdImageIv;
    private ImageView mAdSourceIv;

    private RelativeLayout mAdCardLayout;
    private TextView mAdBtn;

    private View superAcceleration;
    /**
     * True only on Android M or later when the usage access permission is missing; resumeOldView
     * uses it to show or hide the super acceleration button.
     */
    private boolean isSuperAcceleration;

    /**
     * Built only by initOldView, so it stays null for the newer style; it is started in
     * resumeOldView and cancelled in onDestroyView.
     */
    private ValueAnimator valueAnimator;

    private LinearLayout mAdSpecialLayout;

    private PhoneSpeedTaskView phoneSpeedTaskView;

    private CleanResultContainerView mResultView;

    private ConstraintLayout mOldResultView;

    private RewardResultBeanView mRewardResultView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs the injector that reads both flags from the arguments. It must happen here because
        // initOldView, reached from onViewCreated, reads them.
        ARouter.getInstance().inject(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view is looked up whatever the style, so mResultView is ready for onResume and the
        // old-view fields are ready for initOldView.
        mTvCleanTip = view.findViewById(R.id.tv_clean_tip);
        mTvCleanNumber = view.findViewById(R.id.tv_clean_number);
        mTvCleanRecentTip = view.findViewById(R.id.tv_clean_recent_tip);
        mTvCleanRecent = view.findViewById(R.id.tv_clean_recent);
        CleanCompleteLogoView viewCleanLogo = view.findViewById(R.id.view_complete_logo);
        viewCleanLogo.showStar();
        mAdIconIv = view.findViewById(R.id.ad_icon_iv);
        mAdImageIv = view.findViewById(R.id.ad_image_iv);
        mAdTextTv = view.findViewById(R.id.ad_text_tv);
        mAdTitleTv = view.findViewById(R.id.ad_title_tv);
        mAdSourceIv = view.findViewById(R.id.iv_ad_source);
        superAcceleration = view.findViewById(R.id.super_acceleration);
        TextViewUtils.setTextRegular(mAdTitleTv);
        mAdCardLayout = view.findViewById(R.id.ad_layout);
        mAdBtn = view.findViewById(R.id.ad_btn);
        mAdSpecialLayout = view.findViewById(R.id.ad_special_layout);
        phoneSpeedTaskView = view.findViewById(R.id.phone_speed_task_view);
        mRewardResultView = view.findViewById(R.id.rrb_view);
        mResultView = view.findViewById(R.id.ccv_view);
        mOldResultView = view.findViewById(R.id.ctl_old);

        mAdCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Only style 888 gets the old view's listeners, ad load and animator; onResume makes the
        // same check, so both paths agree.
        int result = CleanResultViewManager.INSTANCE.handleResultStyle();
        if (result == 888) {
            initOldView(view);
        }
    }

    private void initOldView(@NonNull View view) {
        mAdBtn.setOnClickListener(new DelayClickListener() {
            @Override
            public void onDelayClick(View v) {
                AdCloseHelper.close(mAdCardLayout);
            }
        });

        // Opens the system usage access settings so the user can grant the permission that
        // isSuperAcceleration checks. The catch covers the exception thrown when no activity
        // handles that action, and the click is still logged afterwards.
        superAcceleration.setOnClickListener(v -> {
            SensorDataUtils.trackAPPClicked("手机加速权限页", "开启超级加速模式");
            Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivityForResult(intent, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        view.findViewById(R.id.btn_close).setOnClickListener(new DelayClickListener() {
            @Override
            public void onDelayClick(View v) {
                if (showPhoneSpeedTask) {
                    SensorDataUtils.trackAPPClicked("首次加速后引导抽手机页面", "返回");
                }
                getActivity().finish();
            }
        });

        // Exactly one of the plain tip and the recent tip is visible, and the number line appears
        // only alongside the plain tip.
        if (shortTime) {
            mTvCleanTip.setVisibility(View.GONE);
            mTvCleanRecentTip.setVisibility(View.VISIBLE);
            mTvCleanNumber.setVisibility(View.GONE);
        } else {
            mTvCleanTip.setVisibility(View.VISIBLE);
            mTvCleanRecentTip.setVisibility(View.GONE);
            mTvCleanNumber.setVisibility(View.VISIBLE);
        }

        // The task panel replaces the ad only when both the flag and the stored tab preference
        // hold, and no ad is loaded on that path. INVISIBLE, unlike GONE, keeps the hidden view's
        // space in the layout.
        if (showPhoneSpeedTask && PreferenceUtil.getKeyIsShowTab(getContext())) {
            mAdCardLayout.setVisibility(View.INVISIBLE);
            phoneSpeedTaskView.setVisibility(View.VISIBLE);
            SensorDataUtils.trackEventPageView("首次加速后引导抽手机页面");
            PreferenceUtil.setPhoneSpeedTaskRedEnvelope(getContext());
        } else {
            phoneSpeedTaskView.setVisibility(View.INVISIBLE);
            mAdCardLayout.setVisibility(View.VISIBLE);
            loadAd();
        }

        //判断是否缺少超级加速权限
        isSuperAcceleration = false;
        // Below Android M the usage check is skipped and the flag stays false, so the button stays
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean check = PermissionUtil.checkUsagePermission(WifiApplication.getContext());
            if (!check) {
                isSuperAcceleration = true;
            }
        }

        // Scales the button from 1.0 up to 1.2 and back again, repeating without end. Halfway
        // through each 300 ms cycle both axes sit at 1.2. It is only started later, in
        // resumeOldView.
        valueAnimator = ValueAnimator.ofFloat(1.0f, 1.2f, 1.0f);
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            superAcceleration.setScaleX(value);
            superAcceleration.setScaleY(value);
        });

        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setDuration(300);
    }

    @Override
    public void onResume() {
        super.onResume();
        int result = CleanResultViewManager.INSTANCE.handleResultStyle();
        if (result == 888) {
            resumeOldView();
        } else {
            // nextInt(15) yields 0 to 14, so the figure ranges from 15 to 29; for example, a draw
            // of 7 gives 22.
            int randhot = new Random().nextInt(15) + 15;
            mResultView.showResult(randhot);
        }
    }

    private void resumeOldView() {
        superAcceleration.setVisibility(isSuperAcceleration ? View.VISIBLE : View.GONE);
        mTvCleanTip.setText("加速完成");
        // The isStarted guard keeps a second resume from restarting the running pulse. This step
        // needs initOldView to have built the animator.
        if (!valueAnimator.isStarted()) {
            valueAnimator.start();
        }

        int randhot = new Random().nextInt(15) + 15;
        // Uses HTML so that only the percentage takes the #F7F200 colour; with randhot at 20, only
        // "20%" is coloured.
        mTvCleanNumber.setText(Html.fromHtml("已释放<font color=\"#F7F200\">" + randhot + "%</font>内存"));
    }

    @Override
    public void onDestroyView() {
        // The null check covers the newer style, where initOldView never ran. Cancelling stops the
        // endless repeat from scaling a view that is gone.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        super.onDestroyView();
    }

    public void showResultRewardView(final String title) {
        // A null or empty title is ignored, leaving the reward view unchanged.
        if (!TextUtils.isEmpty(title)) {
            mRewardResultView.show(title);
        }
    }

    public void loadAd() {
        //广告
        if (mAdWorker == null) {
            AdWorkerParams params = new AdWorkerParams();
            params.setBannerContainer(mAdCardLayout);
            // Returning before the worker exists leaves mAdWorker null, so a later call can try
            // again.
            if (isDetached() || getActivity() == null) {
                return;
            }

            mAdWorker = new AdWorker(getActivity(),
                    "1046", params, new AdEventListener() {
                //广告加载成功
                @Override
                public void onAdLoaded() {
                    //每次加载广告的时候都去获取数据
                    if (isDetached() || getActivity() == null) {
                        // The callback can arrive after the fragment has left its activity; Glide
                        // and the views need a live activity, so nothing is filled then.
                        return;
                    }
                    NativeAd data = mAdWorker.getNativeADData();
                    if (data != null) {
                        mAdBtn.setVisibility(View.VISIBLE);
                        Glide.with(getActivity())
                                .load(data.getIconUrl())
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(mAdIconIv);
                        // A custom ad view is used only on Wi-Fi. removeAllViews comes first so
                        // that repeated loads never stack views in the special layout.
                        if (AppUtils.isWifi(getActivity()) && data.getAdvancedView() != null) {
                            //如果是wifi环境并且广告带有自定义视图的时候
                            mAdSpecialLayout.setVisibility(View.VISIBLE);
                            mAdImageIv.setVisibility(View.GONE);
                            mAdSpecialLayout.removeAllViews();
                            mAdSpecialLayout.addView(data.getAdvancedView());
                        } else {
                            //如果是普通图片广告的时候
                            mAdSpecialLayout.setVisibility(View.GONE);
                            mAdImageIv.setVisibility(View.VISIBLE);
                            List<String> imageUrlList = data.getImageUrlList();
                            // Only the first image URL is shown; a null or empty list leaves the
                            // image view without a new picture.
                            if (imageUrlList != null && !imageUrlList.isEmpty()) {
                                Glide.with(getActivity())
                                        .load(imageUrlList.get(0))
                                        .into(mAdImageIv);
                            }
                        }
                        int tag = data.getAdTag();
                        // A tag of 0 leaves the source icon untouched. Any other value is used as
                        // a drawable resource id, and an exception from setting it is caught and
                        // only logged.
                        if (tag != 0) {
                            try {
                                mAdSourceIv.setImageResource(tag);
                                mAdSourceIv.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        mAdTitleTv.setText(data.getTitle());
                        mAdTextTv.setText(data.getDescription());

                        // Runs after the icon, image and texts are set, with the card layout
                        // passed as both arguments.
                        data.registerView(mAdCardLayout, mAdCardLayout);
                    }
                }

                @Override
                public void onAdFailed(String reason) {
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdShowFailed() {
                }

                @Override
                public void onVideoFinish() {
                    super.onVideoFinish();
                }
            });
            mAdWorker.load();
        }

    }

    @Override
    public int layoutResID() {
        return R.layout.activity_boost_result;
    }
}
