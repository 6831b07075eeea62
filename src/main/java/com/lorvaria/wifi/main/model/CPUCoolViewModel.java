/*
 * Builds the home-screen card for CPU cooling. When cooling is possible, it shows a
 * temperature-drop title and a strip of running-app icons; otherwise it shows a finished panel.
 * Each resume re-runs initData, which on the normal path registers a CallbackHandler with the
 * shared BoostManager, requests running apps and fills the title at once with a random figure.
 * Only the running-app reply is handled, and nothing is handled after onDestroy sets isDestory. A
 * click sends analytics and then opens the cooler or the permission page.
 */
package com.lorvaria.wifi.main.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.boost.BoostManager;
import com.lorvaria.wifi.boost.consts.IBoostConsts;
import com.lorvaria.wifi.global.IPageConsts;
import com.lorvaria.wifi.utils.GotoUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.utils.VBoostUtils;
import com.lorvaria.wifi.view.ImageLayoutView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Random;

public class CPUCoolViewModel extends BaseViewModel implements View.OnClickListener {
    private Context mContext;
    private View mRootView;
    private ImageLayoutView mImageView;
    private TextView mTitleView;
    private View mNormalView;
    private View mFinishView;

    private BoostManager mBoostManager;
    private CallbackHandler mUiHandler = new CallbackHandler(Looper.getMainLooper());
    private boolean isDestory;

    public CPUCoolViewModel(LayoutInflater inflater, ViewGroup parent, Context context) {
        super(inflater, parent, context);
        mContext = context;
        mRootView = inflater.inflate(R.layout.view_model_cpu_cool_layout, parent, false);
        mImageView = (ImageLayoutView) mRootView.findViewById(R.id.imageLayout);
        mTitleView = (TextView) mRootView.findViewById(R.id.title);
        mNormalView = mRootView.findViewById(R.id.normal_layout);
        mFinishView = mRootView.findViewById(R.id.finish_layout);
        mRootView.setOnClickListener(this);
    }

    private void initData() {
        // Uses VBoostUtils.isCanBoostCPU, combined with the same fully boosted check as the boost
        // card.
        if (VBoostUtils.isCanBoostCPU() && !BoostManager.getInstance(mContext.getApplicationContext()).shouldEnterFullyBoostedByMain()) {
            mNormalView.setVisibility(View.VISIBLE);
            mFinishView.setVisibility(View.GONE);

            // Registered once per instance, so later resumes only re-request running apps.
            if (mBoostManager == null) {
                mBoostManager = BoostManager.getInstance(mContext);
                mBoostManager.addCallBackHandler(mUiHandler);
            }
            mBoostManager.loadRunningAppInfos();//获取最近运行的应用信息
            // The title does not wait for BoostManager. It is set synchronously on each
            // normal-path resume.
            handleCpuInfo();
        } else {
            mNormalView.setVisibility(View.GONE);
            mFinishView.setVisibility(View.VISIBLE);
        }
    }

    private void handleLoadRunningAppFinish(Message msg) {
        if (msg == null || mImageView == null) return;
        if (msg.obj != null) {
            ArrayList appInfoArrayList = (ArrayList) msg.obj;
            // Strip width is the screen width minus 50dp, with the same size arguments as the
            // app-manager card.
            mImageView.init(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(50),
                    SizeUtils.dp2px(41), SizeUtils.dp2px(-8), SizeUtils.dp2px(80)).setImageStyle(
                    Color.parseColor("#ffffff"), 4).setImageListFromBoostAppInfo(appInfoArrayList);
        }
    }

    private void handleCpuInfo() {
        Random percent = new Random();
        // nextInt(4) gives 0..3, so the drop shown is 2..5 degrees and always a single digit.
        int persent = 2 + percent.nextInt(4);
        String text = String.format("降低%1$s℃手机温度", persent);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        // Example: for 3 the text is 降低3℃手机温度. Index 2 is the digit and index 3 the ℃ sign, so the
        // range 2..4 covers "3℃". These fixed bounds depend on the value being one digit.
        int start2 = 2;
        int end2 = 4;

        builder.setSpan(new StyleSpan(Typeface.BOLD), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//加粗
        builder.setSpan(new RelativeSizeSpan(2f), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTitleView.setText(builder);
    }

    @Override
    public View getView() {
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Runs before the permission check, so every click records analytics, and the allowed
        // branch records it a second time.
        sendSensorData();
        if (PreferenceUtil.isCanJumpToPage(mContext, IPageConsts.PAGE_COOL)) {
            sendSensorData();
            GotoUtils.gotoCPUCooler(mContext);
        } else {
            GotoUtils.gotoOpenPermission(mContext, IPageConsts.PAGE_COOL);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    class CallbackHandler extends Handler {
        public CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once onDestroy has run.
            if (isDestory) return;
            int what = msg.what;
            switch (what) {
                case IBoostConsts.What.WHAT_LOAD_RUNNING_APP_FINISH:
                    handleLoadRunningAppFinish(msg);
                    break;
            }

        }
    }

    @Override
    public void onDestroy() {
        isDestory = true;
        super.onDestroy();
    }

    /**
     * Sets the entry name before tracking the click, which is the value the boost card's scanning
     * event reads back.
     */
    public static void sendSensorData(){
        SensorDataUtils.setEntryName("首页图案");
        SensorDataUtils.trackAPPClicked("清理","CPU温度");
    }
}
