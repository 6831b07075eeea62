/*
 * Shows a native feed-ad card with a countdown before it can be closed. show stores a close
 * callback, makes the view visible, starts loading through an AdWorker tied to the hosting
 * Activity, and starts a once-per-second handler countdown. When the ad loads, its icon, title,
 * description and button text are bound. On Wi-Fi an advanced view is shown if one exists;
 * otherwise the first image is used. The card is then registered with the ad. Detaching from the
 * window drops the callback, marks the view destroyed so late load callbacks are ignored, and
 * destroys the worker.
 */
package com.lorvaria.wifi.virus.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.junkclean.view.RippleFrameLayout;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.LogUtils;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.view.DelayClickListener;
import com.lorvaria.wifi.view.LoadingView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xmiles.sceneadsdk.ad.data.result.NativeAd;
import com.xmiles.sceneadsdk.core.AdWorkerParams;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import unnamed.AdEventListener;
import unnamed.AdCloseHelper;
import unnamed.AdWorker;

/**
 * 信息流广告view
 */
public class VirusFlowAdView extends RelativeLayout {

    /**
     * Message id for one countdown tick.
     */
    private final int HANDLER_MAG_CLOSE_SECOND = 1;  // 让倒计时可以关闭的handler消息
    private RelativeLayout mAdCardLayout;
    private LoadingView mLoadingView;
    private ImageView mTvCloseImg;
    private TextView mTvCloseSecend;
    private ImageView mAdIconIv;
    private ImageView mAdImageIv;
    private TextView mAdTextTv, mAdTitleTv;
    private TextView mAdBtnText;
    private LinearLayout mAdSpecialLayout;

    private AdWorker mAdWorker;
    private RippleFrameLayout mAdBtn;
    /**
     * Set on detach and checked in onAdLoaded, so a load that finishes after removal does not
     * touch the views.
     */
    private boolean mIsDestory;// view是否已从窗口移除

    private onCallbackListener mCallback;

    public interface onCallbackListener {
        public void close();
    }

    /**
     * Seconds left before closing is allowed, counted down by the handler.
     */
    private int mCloseSecond = 3;
    /**
     * Ad position id given to the AdWorker. It is also compared with "945" to decide which clicks
     * and page views are tracked.
     */
    private String adPositionCleanTransitionFlow;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the view. Each tick reschedules itself while time remains. For example, 3 becomes "2s", then
     * "1s", then 0, which shows the close icon, hides the text and stops. The close button
     * therefore works about three seconds after show.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_MAG_CLOSE_SECOND) {
                mCloseSecond -= 1;

                if (mCloseSecond <= 0) {
                    mTvCloseImg.setVisibility(VISIBLE);
                    mTvCloseSecend.setVisibility(INVISIBLE);
                } else {
                    mTvCloseSecend.setText(mCloseSecond + "s");
                    mHandler.sendEmptyMessageDelayed(HANDLER_MAG_CLOSE_SECOND, 1000);
                }
            }
            super.handleMessage(msg);
        }
    };

    public VirusFlowAdView(Context context) {
        super(context);
        init();
    }

    public VirusFlowAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VirusFlowAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        adPositionCleanTransitionFlow = "945";
        // Inflated without a parent and then added with MATCH_PARENT params, so the layout root
        // fills this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.clean_result_flow_view, null);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mTvCloseSecend = view.findViewById(R.id.tv_close_second);
        mTvCloseImg = view.findViewById(R.id.iv_close_img);
        mAdIconIv = view.findViewById(R.id.ad_icon_iv);
        mAdImageIv = view.findViewById(R.id.ad_image_iv);
        mAdTextTv = view.findViewById(R.id.ad_text_tv);
        mAdTitleTv = view.findViewById(R.id.ad_title_tv);
        mAdCardLayout = view.findViewById(R.id.ad_layout);
        mAdBtn = view.findViewById(R.id.ad_btn);
        mAdBtnText = view.findViewById(R.id.tv_btn_text);
        mAdSpecialLayout = view.findViewById(R.id.ad_special_layout);

        // This listener only records the tap for analytics. Ad clicks themselves go through
        // registerView.
        mAdCardLayout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });

        // A tap on the action button is recorded as "关闭" only for position "945", and the card is
        // then handed to AdCloseHelper.close.
        mAdBtn.setOnClickListener(new DelayClickListener() {
            @Override
            public void onDelayClick(View v) {
                if ("945".equals(adPositionCleanTransitionFlow)) {  // 关闭的时候需要统计关闭
                    SensorDataUtils.trackAPPClicked("病毒完成信息流广告页", "关闭");
                }

                AdCloseHelper.close(mAdCardLayout);
            }
        });

        view.findViewById(R.id.btn_close).setOnClickListener(new DelayClickListener() {
            @Override
            public void onDelayClick(View v) {
                // Taps are ignored until the countdown reaches zero. After detach the callback is
                // null and nothing happens.
                if (mCloseSecond > 0) {
                    return;
                }
                if (mCallback != null) {
                    mCallback.close();
                }
            }
        });
    }

    /**
     * Only takes effect if called before loadAd first builds the worker, which keeps the position
     * it was created with.
     */
    public void setAdPositionCleanTransitionFlow(String adPositionCleanTransitionFlow) {
        this.adPositionCleanTransitionFlow = adPositionCleanTransitionFlow;
    }

    /**
     * Returns quietly if the context has no Activity. The worker is built only once, so later
     * calls neither reload nor replace the ad.
     */
    public void loadAd() {
        final Activity context = ActivityUtils.getActivityByContext(getContext());
        if (context == null) {
            return;
        }
        if (mAdWorker == null) {
            AdWorkerParams params = new AdWorkerParams();
            params.setBannerContainer(mAdCardLayout);
            mAdWorker = new AdWorker(context, adPositionCleanTransitionFlow, params, new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    // Both checks stop binding into views of a removed card or a destroyed
                    // Activity.
                    if (mIsDestory) {
                        return;
                    }
                    if (context.isDestroyed()) {
                        return;
                    }
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(GONE);
                    }

                    // With no native data, nothing is bound and the card keeps its layout
                    // defaults.
                    NativeAd nativeADData = mAdWorker.getNativeADData();
                    if (nativeADData != null) {
                        LogUtils.Logger("cjm", "信息流承接页内容：" + nativeADData.toJSONData().toString());
                        mAdBtn.setVisibility(VISIBLE);
                        mAdBtn.startRipple();
                        // An empty button text keeps the layout's default label.
                        if (!TextUtils.isEmpty(nativeADData.getBtnText())) {
                            mAdBtnText.setText(nativeADData.getBtnText());
                        }

                        Glide.with(context).load(nativeADData.getIconUrl()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mAdIconIv);

                        // The advanced view is used only on Wi-Fi. removeAllViews keeps repeated
                        // loads from stacking views.
                        if (AppUtils.isWifi(context) && nativeADData.getAdvancedView() != null) {
                            mAdSpecialLayout.setVisibility(VISIBLE);
                            mAdImageIv.setVisibility(GONE);
                            mAdSpecialLayout.removeAllViews();
                            mAdSpecialLayout.addView(nativeADData.getAdvancedView());
                        } else {
                            mAdSpecialLayout.setVisibility(GONE);
                            mAdImageIv.setVisibility(VISIBLE);
                            List<String> imageUrlStrings = nativeADData.getImageUrlList();
                            if (imageUrlStrings != null && !imageUrlStrings.isEmpty()) {
                                // Only the first image URL is shown.
                                Glide.with(context).load(imageUrlStrings.get(0)).into(mAdImageIv);
                            }
                        }

                        mAdTitleTv.setText(nativeADData.getTitle());
                        mAdTextTv.setText(nativeADData.getDescription());
                        // Passes the card to the ad so it can handle clicks and impressions.
                        nativeADData.registerView(mAdCardLayout, mAdCardLayout);
                    }
                }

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
                public void onAdFailed(String s) {
                }

                @Override
                public void onAdShowFailed() {
                }
            });
            mAdWorker.load();
        }
    }

    public void show(onCallbackListener callback) {
        this.mCallback = callback;
        setVisibility(VISIBLE);

        loadAd();

        //倒计时关闭
        mTvCloseSecend.setText(mCloseSecond + "s");
        // Starts the countdown. The first tick runs one second after the current value is shown.
        mHandler.sendEmptyMessageDelayed(HANDLER_MAG_CLOSE_SECOND, 1000);

        // The page view is tracked only for position "945".
        if ("945".equals(adPositionCleanTransitionFlow)) {
            //清理完成信息流广告页
            SensorDataUtils.trackEventPageView("清理完成信息流广告页");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mCallback = null;
        mIsDestory = true;
        // Destroys the worker and drops the reference, so no callbacks arrive after detach.
        if (mAdWorker != null) {
            mAdWorker.destroy();
            mAdWorker = null;
        }
    }
}
