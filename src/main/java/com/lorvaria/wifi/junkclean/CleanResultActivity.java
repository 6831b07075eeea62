/*
 * Shows the junk clean result screen, whose @Autowired fields are filled from Intent extras by the
 * generated injector. init binds the views, then asks CleanResultViewManager for a result style.
 * Style 888 fills the older layout: it records the cleaned size, loads a native ad and shows any
 * coin reward. Any other value hides that layout and passes the inputs to
 * CleanResultContainerView. Both paths send analytics; the ad worker is created at most once and
 * released in onDestroy, and finish can send the user to the home screen.
 */
package com.lorvaria.wifi.junkclean;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.junkclean.bean.CleanResultDataBean;
import com.lorvaria.wifi.main.result.CleanResultViewManager;
import com.lorvaria.wifi.main.result.view.CleanResultContainerView;
import com.lorvaria.wifi.main.task.bean.CoinRewardResult;
import com.lorvaria.wifi.main.task.view.RewardResultBeanView;
import com.lorvaria.wifi.test.TestUtil;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.utils.GsonUtil;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.utils.TextViewUtils;
import com.lorvaria.wifi.view.DelayClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xmiles.sceneadsdk.ad.data.result.NativeAd;
import com.xmiles.sceneadsdk.core.AdWorkerParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdClickHelper;
import unnamed.AdWorker;
import unnamed.AdWorkerListener;
import unnamed.StatusBarHelper;

/**
 * 垃圾清理结果页面
 *
 */
@Route(path = "/junkclean/CleanResultActivity")
public class CleanResultActivity extends BaseActivity {
    /** 垃圾清理文件大小 */
    @Autowired
    protected long fileSize;

    /** 最近一次清理时间（毫秒）*/
    @Autowired
    protected long lastCleanTime;

    /** 是否为一键清理 */
    @Autowired
    protected boolean isOnekeyClean;
    /**
     * 清理完成后的操作
     * 0(默认)无特殊操作
     * 1 直接跳转到手机桌面
     */
    @Autowired(name = "operationAfterCompletion")
    int operationAfterCompletion = 0;
    /**
     * JSON text of a coin reward. When it is non-empty, initData parses it into CoinRewardResult
     * and shows it in mRewardResultBeanView.
     */
    @Autowired
    protected String beanData;

    private TextView mTvCleanTip;
    private TextView mTvCleanNumber;
    private TextView mTvCleanUnit;
    private TextView mTvCleanRecentTip;
    private TextView mTvCleanRecent;

    private TextView mAdBtn;
    private RelativeLayout mAdCardLayout; //广告区
    private ImageView mAdIconIv; //广告小图标
    private ImageView mAdSourceIv; //广告来源
    private ImageView mAdImageIv; //广告图片
    private TextView mAdTextTv;                     // 广告文字
    private TextView mAdTitleTv;                    // 广告标题
    private RewardResultBeanView mRewardResultBeanView;
    private CleanResultContainerView mResultView;
    /**
     * loadAd creates this lazily and onDestroy releases it. A non-null value means an ad request
     * already exists, so loadAd does nothing.
     */
    private AdWorker mAdWorker;
    /**
     * Root of the older result layout, hidden when the CleanResultContainerView style is used.
     */
    private ConstraintLayout mOldResultView;

    private LinearLayout mAdSpecialLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_result);

        StatusBarHelper.setup(this, null);

        // setContentView must run before init, because initView looks up every view by id in that
        // layout.
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the 888 path calls loadAd, so the worker may never exist; clearing the field drops
        // the reference once it has been destroyed.
        if (mAdWorker != null) {
            mAdWorker.destroy();
            mAdWorker = null;
        }
    }

    private void init() {
        initView();
        // Only a return value of 888 takes the older layout path with ad loading and reward
        // display; every other value uses the container view.
        if (CleanResultViewManager.INSTANCE.handleResultStyle() == 888){
            initData();
        }else{
            mOldResultView.setVisibility(View.GONE);
            // The container only gets the four routed values in a data bean. beanData, the
            // cleaned-size total and the ad are not touched on this path.
            mResultView.showResult(new CleanResultDataBean(fileSize,lastCleanTime,isOnekeyClean,operationAfterCompletion));
        }
        // Runs on both paths, after the result views have been filled.
        sensorPage();
    }

    /**
     * 初始化View
     */
    private void initView() {
        mTvCleanTip = findViewById(R.id.tv_clean_tip);
        mTvCleanNumber = findViewById(R.id.tv_clean_number);
        TextViewUtils.setTextAlternateFont(mTvCleanNumber);
        mTvCleanUnit = findViewById(R.id.tv_clean_unit);
        mTvCleanRecentTip = findViewById(R.id.tv_clean_recent_tip);
        mTvCleanRecent = findViewById(R.id.tv_clean_recent);

        // 广告区
        mAdIconIv = findViewById(R.id.ad_icon_iv);
        mAdSourceIv = findViewById(R.id.iv_ad_source);
        mAdImageIv = findViewById(R.id.ad_image_iv);
        mAdTextTv = findViewById(R.id.ad_text_tv);
        mAdTitleTv = findViewById(R.id.ad_title_tv);
        TextViewUtils.setTextRegular(mAdTitleTv);
        mAdCardLayout = findViewById(R.id.ad_layout);
        mAdBtn = findViewById(R.id.ad_btn);
        mAdSpecialLayout = findViewById(R.id.ad_special_layout);

        mRewardResultBeanView = findViewById(R.id.rrb_view);

        mResultView = findViewById(R.id.ccv_view);
        mOldResultView = findViewById(R.id.ctl_old);
        // A tap on the ad card only reports the click to Sensors Data here. The same card is also
        // passed to registerView in onAdLoaded.
        mAdCardLayout.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The ad button passes the card layout to AdClickHelper, so a button tap is handled as a
        // tap on the card.
        mAdBtn.setOnClickListener(new DelayClickListener() {
            @Override
            public void onDelayClick(View v) {
                AdClickHelper.click(mAdCardLayout);
            }
        });

        // Closing goes through the overridden finish, which also applies operationAfterCompletion.
        findViewById(R.id.btn_close).setOnClickListener(new DelayClickListener() {
            @Override
            public void onDelayClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化数据
     */
    @SuppressLint("SetTextI18n")
    private void initData() {
        // The ad request starts first; its data arrives later in onAdLoaded and fills the ad
        // views.
        loadAd();
        // Only positive sizes are added to the running total kept by PreferenceUtil; zero or
        // negative sizes are not recorded.
        if (fileSize > 0) {
            PreferenceUtil.addCleanFileSize(fileSize);
        }
        // A fresh clean (size above zero and no earlier clean time) shows the large number and
        // unit; fileSize 5 MB with lastCleanTime 0 takes this branch. Every other case shows the
        // recent-clean line instead.
        if (fileSize > 0 && lastCleanTime <= 0) {
            mTvCleanTip.setVisibility(View.VISIBLE);
            mTvCleanNumber.setVisibility(View.VISIBLE);
            mTvCleanUnit.setVisibility(View.VISIBLE);
            // The returned array holds the number at index 0 and the unit at index 1, which go
            // into separate views.
            String[] sizeAndUnit = FileUtil.computeFileSizeAndUnit(fileSize, 1);
            mTvCleanNumber.setText(sizeAndUnit[0]);
            mTvCleanUnit.setText(sizeAndUnit[1]);
        } else {
            mTvCleanRecentTip.setVisibility(View.VISIBLE);
            mTvCleanRecent.setVisibility(View.VISIBLE);
            if (fileSize > 0) {
                String[] sizeAndUnit = FileUtil.computeFileSizeAndUnit(fileSize, 1);
                // Stays empty when lastCleanTime is not positive, so the line then starts directly
                // with the fixed phrase and the size.
                String recentTime = "";
                if (lastCleanTime > 0) {
                    // Elapsed whole seconds since the last clean; integer division truncates, so
                    // 1999 ms gives 1.
                    long secondsTime = (System.currentTimeMillis() - lastCleanTime) / 1000;
                    // Above 60 s, the text is minutes plus leftover seconds, so 125 s gives
                    // "2分5秒前". Exactly 60 s goes to the else branch as "60秒前".
                    if (secondsTime > 60) {
                        recentTime = secondsTime / 60 + "分";

                        long s = secondsTime % 60;
                        if (s != 0) {
                            recentTime = recentTime + s + "秒前";
                        } else {
                            // An exact number of minutes, such as 120 s, gives "2分前" with no
                            // seconds part.
                            recentTime = recentTime + "前";
                        }


                    } else {
                        recentTime = secondsTime + "秒前";
                    }

                }
                // Joins the relative time, a fixed phrase and the size with its unit into one
                // line.
                mTvCleanRecent.setText(recentTime + "已为您清理了" + sizeAndUnit[0] + sizeAndUnit[1]);
            } else {
                // When nothing was cleaned (fileSize zero or below), only a fixed message is
                // shown, with no time or size.
                mTvCleanRecent.setText("恭喜您");
            }
        }

        // beanData is optional; a null or empty string skips the reward view.
        if (!TextUtils.isEmpty(beanData)) {
            CoinRewardResult result = GsonUtil.fromJson(beanData,CoinRewardResult.class);
            mRewardResultBeanView.show(result,0);
        }
    }

    /**
     * Sends one "cleaning" event, with clean_type set from isOnekeyClean, open_entrance from
     * SensorDataUtils and the other clean_* properties as empty strings. It then sends a page view
     * named after the same flag.
     */
    private void sensorPage() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clean_ram","");
            jsonObject.put("clean_resule","");
            jsonObject.put("clean_time","");
            jsonObject.put("clean_type",isOnekeyClean ? "一键清理" : "垃圾清理");
            jsonObject.put("doing_state","清理结果页");
            jsonObject.put("open_entrance", SensorDataUtils.getEntryName());
            SensorDataUtils.trackEvent("cleaning",jsonObject);
            // When TestUtil.isDebug() is true, the entry name and clean type also appear in a
            // short toast, so the event can be checked on screen.
            if (TestUtil.isDebug()){
                String open_entrance = SensorDataUtils.getEntryName() + ":";
                String type = isOnekeyClean ? "一键清理" : "垃圾清理";
                Toast.makeText(getApplicationContext(), open_entrance + type + ": 清理结果页", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorDataUtils.trackEventPageView(isOnekeyClean ? "一键清理结果页" : "垃圾清理结果页");
    }

    /**
     * Builds and starts at most one AdWorker per activity; later calls see a non-null worker and
     * return.
     */
    public void loadAd() {
        if (mAdWorker == null) {
            AdWorkerParams adWorkerParams = new AdWorkerParams();
            // The card layout serves as the banner container and is also the view registered with
            // the native ad once it loads.
            adWorkerParams.setBannerContainer(mAdCardLayout);
            mAdWorker = new AdWorker(this, "108", adWorkerParams, new AdWorkerListener() {
                @Override
                public void onAdLoaded() {
                    // A null result leaves every ad view as the layout first set it.
                    NativeAd adBean = mAdWorker.getNativeADData();
                    if (adBean != null) {
                        mAdBtn.setVisibility(View.VISIBLE);

                        Glide.with(CleanResultActivity.this)
                                .load(adBean.getIconUrl())
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(mAdIconIv);

                        // When AppUtils.isWifi is true and the ad provides its own advanced view,
                        // that view replaces the static image. Otherwise the first image URL is
                        // loaded, and a null or empty list leaves the image view blank.
                        if (AppUtils.isWifi(CleanResultActivity.this) && adBean.getAdvancedView() != null) {
                            mAdSpecialLayout.setVisibility(View.VISIBLE);
                            mAdImageIv.setVisibility(View.GONE);
                            // Clearing first leaves only the current advanced view in the
                            // container.
                            mAdSpecialLayout.removeAllViews();
                            mAdSpecialLayout.addView(adBean.getAdvancedView());
                        } else {
                            mAdSpecialLayout.setVisibility(View.GONE);
                            mAdImageIv.setVisibility(View.VISIBLE);
                            List<String> urls = adBean.getImageUrlList();
                            if (urls != null && !urls.isEmpty()) {
                                Glide.with(CleanResultActivity.this)
                                        .load(urls.get(0))
                                        .into(mAdImageIv);
                            }
                        }

                        // A tag of 0 skips the source badge. A nonzero tag is used as a drawable
                        // resource id; if setting it throws, the exception is logged and the badge
                        // stays hidden.
                        if (adBean.getAdTag() != 0) {
                            try {
                                mAdSourceIv.setImageResource(adBean.getAdTag());
                                mAdSourceIv.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        mAdTitleTv.setText(adBean.getTitle());
                        mAdTextTv.setText(adBean.getDescription());
                        // Runs after all text and images are set, with the card passed as both
                        // arguments.
                        adBean.registerView(mAdCardLayout, mAdCardLayout);
                    }
                }

                // These callbacks do nothing beyond the listener's defaults, so a failed load
                // simply leaves the ad views unfilled.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                }

                @Override
                public void onVideoFinish() {
                    super.onVideoFinish();
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdFailed(String result) {

                }

                @Override
                public void onAdShowFailed() {

                }
            });
            // Called only after mAdWorker has been assigned, because onAdLoaded reads the worker
            // through that field.
            mAdWorker.load();
        }
    }

    /**
     * super.finish runs first, so the activity closes for every value; only an
     * operationAfterCompletion of 1 then calls AppUtils.backSystemDesktop.
     */
    @Override
    public void finish() {
        super.finish();
        if (operationAfterCompletion == 1) {
            AppUtils.backSystemDesktop();
        }
    }
}
