/*
 * Shows a native feed ad after a clean, loaded through AdWorker for an ad position id that
 * defaults to "945", while a wave animation plays as the loading state. When the ad loads, the
 * view fills in the icon, title, description and button text, plus either the ad's advanced view
 * on Wi-Fi or its first image. show starts a three-second countdown driven by mHandler, and the
 * close button calls the callback only after that countdown ends. For position "945", show also
 * records a page view and a "cleaning" event. Detaching from the window destroys the worker and
 * sets a flag so that a late load result is ignored.
 */
package com.lorvaria.wifi.junkclean.view;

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
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.test.TestUtil;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.LogUtils;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.view.DelayClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xmiles.sceneadsdk.ad.data.result.NativeAd;
import com.xmiles.sceneadsdk.core.AdWorkerParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import unnamed.AdCloseHelper;
import unnamed.AdEventListener;
import unnamed.AdWorker;

/**
 * 清理完成信息流广告
 */
public class CleanFlowAdView extends RelativeLayout {


    private String adPositionCleanTransitionFlow;
    private RelativeLayout mAdCardLayout;
    private ImageView mAdIconIv;
    private ImageView mAdImageIv;
    private TextView mAdTextTv;
    private TextView mAdTitleTv;
    private RippleFrameLayout mAdBtn;
    private LinearLayout mAdSpecialLayout;

    private AdWorker mAdWorker;
    private LinearLayout mLLDefaultBg;
    private WaveFlowView mLoadingView;
    private TextView mLoadingText;
    private TextView mTvCloseSecend;
    private TextView mAdBtnText;
    private ImageView mTvCloseImg;

    /**
     * This is the message code for the once-per-second countdown tick.
     */
    private final int HANDLER_MAG_CLOSE_SECOND = 1;
    /**
     * show() reads this flag: when it is true, the "cleaning" event is not sent.
     */
    public boolean isDestory = false;
    /**
     * These are the seconds left before closing is allowed. Nothing in this class resets the
     * value, so a second show() starts from whatever value remains.
     */
    private int mCloseSecond = 3;
    private boolean mIsDestory;

    /**
     * The no-argument Handler is bound to the Looper of the thread that creates the view, which is
     * normally the main thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The countdown runs like this: show sets "3s", then the ticks give "2s", then "1s",
            // and at 0 the close image replaces the text and no further tick is posted.
            if( msg.what == HANDLER_MAG_CLOSE_SECOND ){
                mCloseSecond--;
                if(mCloseSecond <= 0){
                    mTvCloseImg.setVisibility(VISIBLE);
                    mTvCloseSecend.setVisibility(INVISIBLE);
                }else{
                    mTvCloseSecend.setText(mCloseSecond+"s");
                    mHandler.sendEmptyMessageDelayed(HANDLER_MAG_CLOSE_SECOND, 1000);

                }
            }
            super.handleMessage(msg);
        }
    };

    public interface onCallbackListener{
        void close();
    }

    private onCallbackListener mCallback;


    public CleanFlowAdView(Context context) {
        super(context);
        init();
    }

    public CleanFlowAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CleanFlowAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init(){
        adPositionCleanTransitionFlow = "945";
        // The layout is inflated without a parent and then added with MATCH_PARENT params, so it
        // fills this layout.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.clean_result_flow_view,null);
        addView(root,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mTvCloseSecend = root.findViewById(R.id.tv_close_second);
        mTvCloseImg = root.findViewById(R.id.iv_close_img);
        mAdIconIv = root.findViewById(R.id.ad_icon_iv);
        mAdImageIv = root.findViewById(R.id.ad_image_iv);
        mAdTextTv = root.findViewById(R.id.ad_text_tv);
        mAdTitleTv = root.findViewById(R.id.ad_title_tv);
        mAdCardLayout = root.findViewById(R.id.ad_layout);
        mAdBtn = root.findViewById(R.id.ad_btn);
        mAdBtnText = root.findViewById(R.id.tv_btn_text);
        mAdSpecialLayout = root.findViewById(R.id.ad_special_layout);

        mLoadingView = root.findViewById(R.id.wave_view);
        mLLDefaultBg = root.findViewById(R.id.ll_default_bg);
        mLoadingText = root.findViewById(R.id.tv_loading_text);

        // This listener only reports the card click to Sensors analytics.
        mAdCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mAdBtn.setOnClickListener(new DelayClickListener() {
            @Override
            public void onDelayClick(View view) {
                // Only position 945 reports this button click to analytics before the card is
                // closed through AdCloseHelper.
                if("945".equals(adPositionCleanTransitionFlow)){
                    SensorDataUtils.trackAPPClicked("清理完成信息流广告页","关闭");
                }else if("108".equals(adPositionCleanTransitionFlow)){
                }

                AdCloseHelper.close(mAdCardLayout);

            }
        });

        root.findViewById(R.id.btn_close).setOnClickListener(new DelayClickListener() {
            @Override
            public void onDelayClick(View view) {
                // Taps are ignored until the countdown has reached zero.
                if(mCloseSecond <= 0){
                    if(mCallback != null) mCallback.close();
                }



            }
        });

    }


    public void setAdPositionCleanTransitionFlow(String adID) {
        this.adPositionCleanTransitionFlow = adID;
    }

    /**
     * The loading wave always starts. The worker is created only once, so later calls only restart
     * the animation. If no Activity can be found for the context, nothing is loaded.
     */
    public void loadAd(){

        mLoadingView.start();
        Activity context = ActivityUtils.getActivityByContext(getContext());
        if(context == null) return;
        if(mAdWorker == null) {
            AdWorkerParams bannerParams = new AdWorkerParams();
            // The ad card itself is passed to the SDK as the banner container.
            bannerParams.setBannerContainer(mAdCardLayout);
            mAdWorker = new AdWorker(context, adPositionCleanTransitionFlow, bannerParams, new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    // These guards stop the callback from touching views or calling Glide after
                    // the view is detached or the Activity is destroyed. Glide.with rejects a
                    // destroyed Activity.
                    if(mIsDestory){
                        return;
                    }
                    if(context.isDestroyed()){
                        return;
                    }
                    mLLDefaultBg.setVisibility(VISIBLE);

                    mLoadingView.setVisibility(GONE);
                    mLoadingText.setVisibility(GONE);
                    NativeAd nativeAd = mAdWorker.getNativeADData();
                    if (nativeAd != null) {
                        LogUtils.Logger("cjm", "信息流承接页内容：" + nativeAd.toJSONData().toString());
                        mAdBtn.setVisibility(VISIBLE);
                        mAdBtn.startRipple();
                        if(!TextUtils.isEmpty(nativeAd.getBtnText())){
                            mAdBtnText.setText(nativeAd.getBtnText());
                        }

                        Glide.with(context)
                                .load(nativeAd.getIconUrl())
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(mAdIconIv);
                        // The advanced view is used only on Wi-Fi; otherwise the first image URL
                        // is loaded. removeAllViews keeps repeated loads from stacking views.
                        if (AppUtils.isWifi(context) && nativeAd.getAdvancedView() != null) {
                            mAdSpecialLayout.setVisibility(VISIBLE);
                            mAdImageIv.setVisibility(GONE);
                            mAdSpecialLayout.removeAllViews();
                            mAdSpecialLayout.addView(nativeAd.getAdvancedView());
                        } else {
                            mAdSpecialLayout.setVisibility(GONE);
                            mAdImageIv.setVisibility(VISIBLE);
                            List<String> imageList = nativeAd.getImageUrlList();
                            if (imageList != null && !imageList.isEmpty()) {
                                Glide.with(context)
                                        .load(imageList.get(0))
                                        .into(mAdImageIv);
                            }
                        }
                        mAdTitleTv.setText(nativeAd.getTitle());
                        mAdTextTv.setText(nativeAd.getDescription());
                        nativeAd.registerView(mAdCardLayout, mAdCardLayout);
                    }
                }

                @Override
                public void onAdFailed(String errorMsg) {

                }

                @Override
                public void onAdShowFailed() {
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onVideoFinish() {
                    super.onVideoFinish();
                }
            });
            mAdWorker.load();
        }
    }

    public void show(onCallbackListener callback, String info) {
        mCallback = callback;
        setVisibility(VISIBLE);
        // The ad is loaded only if preShow has not already created the worker.
        if(mAdWorker == null){
            loadAd();
        }
        mTvCloseSecend.setText(mCloseSecond+"s");
        // The first tick arrives one second after the view is shown.
        mHandler.sendEmptyMessageDelayed(HANDLER_MAG_CLOSE_SECOND, 1000);

        if("945".equals(adPositionCleanTransitionFlow)){
            SensorDataUtils.trackEventPageView("清理完成信息流广告页");
            JSONObject jsonObject = new JSONObject();
            try {
                // This return leaves show() entirely, after the page view has already been tracked
                // but before the "cleaning" event is sent.
                if(isDestory){
                    return;
                }
                // These keys are sent empty; only clean_type carries the info argument.
                jsonObject.put("clean_ram","");
                jsonObject.put("clean_resule","");
                jsonObject.put("clean_time","");
                jsonObject.put("clean_type",info);
                jsonObject.put("doing_state","清理视频广告承接页");
                jsonObject.put("open_entrance", SensorDataUtils.getEntryName());
                SensorDataUtils.trackEvent("cleaning",jsonObject);
                // Debug builds also show the entry name and clean type in a toast.
                if(TestUtil.isDebug()) {
                    String test = SensorDataUtils.getEntryName() + ":";
                    Toast.makeText(getContext(), test + info + ": 清理视频广告承接页", Toast.LENGTH_SHORT).show();
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
    public void preShow(){
        loadAd();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mCallback = null;
        // The flag is set before the worker is destroyed so that any later onAdLoaded callback
        // returns early.
        mIsDestory = true;
        if(mAdWorker != null){
            mAdWorker.destroy();
            mAdWorker = null;
        }
    }
}
