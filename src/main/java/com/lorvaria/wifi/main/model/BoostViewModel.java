/*
 * Builds the home-screen card for phone boosting. When a boost is possible, it shows memory usage
 * and a strip of running-app icons; otherwise it shows a finished panel with a boost percentage.
 * Each resume re-runs initData, which on the normal path registers a CallbackHandler with the
 * shared BoostManager and requests memory figures and running apps. The handler routes the two
 * reply kinds to the methods that fill the title and the icon strip, and it drops every message
 * once onDestroy has set isDestory. A click goes through sendSensorData, which also starts the
 * boost flow, or opens the permission page.
 */
package com.lorvaria.wifi.main.model;

import android.content.Context;
import android.content.Intent;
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
import com.lorvaria.wifi.anim.AnimateManager;
import com.lorvaria.wifi.boost.BoostActivity;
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
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BoostViewModel extends BaseViewModel implements View.OnClickListener {
    private Context mContext;
    private View mRootView;
    private ImageLayoutView mImageView;
    private TextView mTitleView;
    private View mNormalView;
    private View mFinishView;
    private TextView mFinishHint;

    /**
     * Shown in the finished panel. It stays at 15 until the normal path of initData has run once,
     * and after that it keeps the last random value.
     */
    private int persent = 15;
    private BoostManager mBoostManager;
    private CallbackHandler mUiHandler = new CallbackHandler(Looper.getMainLooper());
    /**
     * Set by onDestroy and checked first in CallbackHandler.handleMessage, so replies that arrive
     * later touch no views.
     */
    private boolean isDestory;

    public BoostViewModel(LayoutInflater inflater, ViewGroup parent, Context context) {
        super(inflater, parent, context);
        mContext = context;
        mRootView = inflater.inflate(R.layout.view_model_boost_layout, parent, false);
        mImageView = (ImageLayoutView) mRootView.findViewById(R.id.imageLayout);
        mTitleView = (TextView) mRootView.findViewById(R.id.title);
        mNormalView = mRootView.findViewById(R.id.normal_layout);
        mFinishView = mRootView.findViewById(R.id.finish_layout);
        mFinishHint = (TextView) mRootView.findViewById(R.id.finish_hint);
        // The whole card is the only click target.
        mRootView.setOnClickListener(this);
    }

    private void initData() {
        // The normal panel is shown only when VBoostUtils allows a boost and BoostManager does not
        // call for the fully boosted state from the main screen.
        if (VBoostUtils.isCanBoost() && !BoostManager.getInstance(mContext.getApplicationContext()).shouldEnterFullyBoostedByMain()) {
            mNormalView.setVisibility(View.VISIBLE);
            mFinishView.setVisibility(View.GONE);

            Random percent = new Random();
            // nextInt(8) gives 0..7, so the value is 7..14. It is redrawn on every normal-path
            // resume.
            persent = 7 + percent.nextInt(8);
            // Registered once per instance, and later resumes reuse the same manager and handler.
            if (mBoostManager == null) {
                mBoostManager = BoostManager.getInstance(mContext);
                mBoostManager.addCallBackHandler(mUiHandler);
            }

            // The results come back as WHAT_GET_RAM_AND_ROM_INFO_FINISH and
            // WHAT_LOAD_RUNNING_APP_FINISH messages on mUiHandler.
            mBoostManager.getRamAndRomInfo();//获取内存占用信息
            mBoostManager.loadRunningAppInfos();//获取最近运行的应用信息
        } else {
            mNormalView.setVisibility(View.GONE);
            mFinishView.setVisibility(View.VISIBLE);
            mFinishHint.setText("已加速" + persent + "%");
        }
    }


    private void handleLoadRunningAppFinish(Message msg) {
        // A null obj leaves the icon strip as it was.
        if (msg == null || mImageView == null) return;
        if (msg.obj != null) {
            ArrayList appInfoArrayList = (ArrayList) msg.obj;
            mImageView.init(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(50),
                    SizeUtils.dp2px(41), SizeUtils.dp2px(10), SizeUtils.dp2px(80)).setImageStyle(
                    Color.parseColor("#ffffff"), 4).setImageListFromBoostAppInfo(appInfoArrayList);
        }
    }

    private void handleGetRamAndRomInfo(Message msg) {
        if (msg == null || mTitleView == null) return;

        // msg.obj must be a map holding both key_total_memory and key_avail_memory, since each
        // value is unboxed to a long below.
        HashMap<String, Long> data = (HashMap<String, Long>) msg.obj;

        long totalMem = data.get("key_total_memory");
        long availMem = data.get("key_avail_memory");

        long usedMem = totalMem - availMem;//总的内存占用
        // The used amount goes to VBoostUtils before startRun. The percentage below then subtracts
        // VBoostUtils.getCleanMemory from it.
        VBoostUtils.setUsedMemory(usedMem);
        VBoostUtils.startRun();
        // Example: total 4000, available 1000 and clean memory 200 give (3000 - 200) / 4000 * 100
        // = 70. The int cast truncates, so 70.9 would show as 70.
        int percent = (int) ((double) (usedMem - (long) VBoostUtils.getCleanMemory()) / totalMem * 100d);
        SpannableStringBuilder builder = new SpannableStringBuilder(percent + "%" + "内存已使用");
        String hightingString2 = percent + "%";
        // The number and % sign open the text, so for 70 the span runs from 0 to 3 and covers
        // "70%".
        int start2 = builder.toString().indexOf(hightingString2);
        int end2 = start2 + hightingString2.length();

        builder.setSpan(new StyleSpan(Typeface.BOLD), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//加粗
        // Bold and double size apply only to the percentage, not to the label after it.
        builder.setSpan(new RelativeSizeSpan(2f),start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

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
        if (PreferenceUtil.isCanJumpToPage(mContext, IPageConsts.PAGE_BOOST)) {
            sendSensorData(mContext, false);
        } else {
            GotoUtils.gotoOpenPermission(mContext, IPageConsts.PAGE_BOOST);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    class CallbackHandler extends Handler {
        public CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (isDestory) return;

            int what = msg.what;
            switch (what) {
                case IBoostConsts.What.WHAT_LOAD_RUNNING_APP_FINISH:
                    handleLoadRunningAppFinish(msg);
                    break;
                case IBoostConsts.What.WHAT_GET_RAM_AND_ROM_INFO_FINISH:
                    handleGetRamAndRomInfo(msg);
                    break;
            }

        }
    }

    /**
     * Performs the navigation as well as the analytics. onClick depends on it to open either the
     * boost result view or BoostActivity.
     */
    public static void sendSensorData(Context context, boolean isNeedPermission) {
        SensorDataUtils.trackAPPClicked("清理", "手机加速");

        // When the main screen should already show the fully boosted state, it logs a finished
        // scan with zero memory and zero time, then opens the result view instead of the activity.
        if (BoostManager.getInstance(context.getApplicationContext()).shouldEnterFullyBoostedByMain()) {
            try {
                JSONObject object = new JSONObject();
                object.put("clean_ram", 0);
                object.put("clean_resule", "状态良好");//加速结果
                object.put("clean_time", 0);
                object.put("clean_type", "手机加速");
                object.put("doing_state", "已完成");
                // Reads the entry name that other cards store through
                // SensorDataUtils.setEntryName.
                object.put("open_entrance", SensorDataUtils.getEntryName());
                com.lorvaria.wifi.utils.SensorDataUtils.trackEvent("scanning", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnimateManager.openBoostResultView(context, null, -1, false);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, BoostActivity.class);
            intent.putExtra("need_permission", isNeedPermission);
            // NEW_TASK lets the activity start from a context that is not an Activity, such as the
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GotoUtils.startActivitySafely(context, intent);
        }
    }

    @Override
    public void onDestroy() {
        // From here on, CallbackHandler.handleMessage returns at once for any message.
        isDestory = true;
        super.onDestroy();
    }
}
