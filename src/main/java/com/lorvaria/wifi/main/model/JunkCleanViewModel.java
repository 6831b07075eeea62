/*
 * Drives the home-screen junk clean card. It starts a file scan through the shared
 * JunkCleanBusiness, keeps a size per junk type as results arrive on a main-looper handler, and
 * draws a total plus width-scaled labels for cache, APK and memory. onResume shows the result
 * panel when the business holds a recent clean result, and the normal panel otherwise. The first
 * normal display starts a scan; later ones replay the business's cached scan result instead. The
 * result panel schedules a return to the normal panel five minutes after the last clean, and
 * onDestroy drops pending messages and detaches the handler from the scan.
 */
package com.lorvaria.wifi.main.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.global.IPageConsts;
import com.lorvaria.wifi.junkclean.IJunkCleanConsts;
import com.lorvaria.wifi.junkclean.IJunkType;
import com.lorvaria.wifi.junkclean.JunkCleanUtils;
import com.lorvaria.wifi.junkclean.bean.JunkCleanInfo;
import com.lorvaria.wifi.junkclean.bean.ScanFileBean;
import com.lorvaria.wifi.junkclean.business.JunkCleanBusiness;
import com.lorvaria.wifi.junkclean.business.JunkCleanModel;
import com.lorvaria.wifi.main.event.HomeTipsLayoutEvent;
import com.lorvaria.wifi.staticstics.StatisticsUtils;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.utils.GotoUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.EventBusManager;

public class JunkCleanViewModel extends BaseViewModel implements View.OnClickListener {
    /**
     * Private id for the delayed switch back to the normal panel; it shares mUiHandler with the
     * message ids sent by JunkCleanBusiness.
     */
    private static final int MSG_HANDLE_NORMAL = 32;
    private Context mContext;
    private View mJunkCleanView;
    private View mNormalView;
    private Button mBtnJump;
    private View mResultView;
    private ImageView mIvResultIcon;
    private TextView mTvResultTitle;
    private TextView mTvResultContent;
    private TextView mTvTotalSize;
    private TextView mTvCacheSize;
    private TextView mTvApkFileSize;
    private TextView mTvMemorySize;
    private JunkCleanBusiness mJunkCleanBusiness;
    /**
     * Latest size per junk type. A new report for a type replaces the old entry, so the total is a
     * sum over types, not over reports.
     */
    private Map<IJunkType, Long> mSizes = new HashMap<>();
    private long mLastCleanTime = JunkCleanModel.getLastCleanTime();
    /**
     * Becomes true once a scan has been started, so later normal displays reuse getScanResult
     * instead of scanning again.
     */
    private boolean mHasScan = false;

    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int msgId = msg.what;
            switch (msgId) {
                // Once every scan task is done, this handler is detached from the scan.
                case IJunkCleanConsts.SCAN_TASKS_COMPLETE:
                    JunkCleanBusiness.getInstance(mContext.getApplicationContext())
                            .stopScanFileTask(mUiHandler);
                    break;
                case IJunkCleanConsts.SCAN_FILE_COMPLETE:
                    // Each SCAN_FILE_COMPLETE message carries one junk type and its item list in
                    // its bundle.
                    handleScanFileComplete(msg);
                    break;
                case MSG_HANDLE_NORMAL:
                    handleNormal();
                    break;
                default:
                    break;
            }
        }
    };

    public JunkCleanViewModel(LayoutInflater inflater, ViewGroup container, Context context) {
        super(inflater, container, context);
        mContext = context;
        mJunkCleanView = inflater.inflate(R.layout.home_junk_clean, container, false);
        if (mJunkCleanView != null) {
            initView();
        }
    }

    private void initView() {
        mNormalView = mJunkCleanView.findViewById(R.id.rly_normal);
        mResultView = mJunkCleanView.findViewById(R.id.rly_result);
        mTvTotalSize = (TextView) mJunkCleanView.findViewById(R.id.tv_total_size);
        mTvCacheSize = (TextView) mJunkCleanView.findViewById(R.id.tv_cache_size);
        mTvApkFileSize = (TextView) mJunkCleanView.findViewById(R.id.tv_apk_size);
        mTvMemorySize = (TextView) mJunkCleanView.findViewById(R.id.tv_memory_size);
        mBtnJump = (Button) mJunkCleanView.findViewById(R.id.btn_junk_clean);
        mIvResultIcon = (ImageView) mJunkCleanView.findViewById(R.id.iv_result_icon);
        mIvResultIcon.setImageResource(R.drawable.junk_clean_result_icon);
        mTvResultTitle = (TextView) mJunkCleanView.findViewById(R.id.tv_result_title);
        mTvResultTitle.setText("垃圾清理");
        mTvResultContent = (TextView) mJunkCleanView.findViewById(R.id.tv_result_content);
        mBtnJump.setOnClickListener(this);
        mResultView.setOnClickListener(this);
        mNormalView.setOnClickListener(this);

        // Waits for layout so the button has a real position and size, then reports them once as a
        // type-1 HomeTipsLayoutEvent on the event bus.
        mBtnJump.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, because global layout fires again on every later layout pass and
                // the event must be posted only once.
                mBtnJump.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] location = new int[2];
                // Fills location with the button's x and y in window coordinates.
                mBtnJump.getLocationInWindow(location);
                HomeTipsLayoutEvent event = new HomeTipsLayoutEvent();
                event.setX(location[0]);
                event.setY(location[1]);
                event.setWidth(mBtnJump.getWidth());
                event.setHeight(mBtnJump.getHeight());
                event.setType(1);
                EventBusManager.getInstance().post(event);
            }
        });
    }

    /**
     * 处理正常一级界面
     */
    private void handleNormal() {
        mLastCleanTime = JunkCleanModel.getLastCleanTime();
        mNormalView.setVisibility(View.VISIBLE);
        mResultView.setVisibility(View.GONE);
        // The junk types to scan come from JunkCleanUtils; only their types are passed to
        // startScanFileTask.
        List<JunkCleanInfo> mJunkModels = JunkCleanUtils.getJunkTypeInfos(mContext.getApplicationContext());
        List<IJunkType> junks = new ArrayList<>();
        for (JunkCleanInfo model : mJunkModels){
            junks.add(model.getType());
        }
        if(mJunkCleanBusiness==null){
            mJunkCleanBusiness = JunkCleanBusiness.getInstance(mContext.getApplicationContext());
            mJunkCleanBusiness.addCallBackHandler(mUiHandler);
        }
        // After the first scan, the cached result is redrawn through handleScanFileSave rather
        // than starting a new scan.
        if(mHasScan){
            handleScanFileSave(mJunkCleanBusiness.getScanResult());
        }else{
            mJunkCleanBusiness.startScanFileTask(junks);
            mHasScan = true;
        }
    }


    /**
     * 这里处理，结果界面
     */
    private void handleResult() {
        mResultView.setVisibility(View.VISIBLE);
        mNormalView.setVisibility(View.GONE);

        long cleanSize = JunkCleanModel.getLastCleanFileSize();
        long lastCleanTime = JunkCleanModel.getLastCleanTime();
        // Time left of the five-minute result window. If the last clean was 2 minutes ago, rest =
        // 300000 − 120000 = 180000 ms, so the normal panel returns after 3 minutes.
        long rest = 5 * 60 * 1000L - (System.currentTimeMillis() - lastCleanTime);
        String cleanSizeStr = FileUtil.computeFileSize(cleanSize);
        mTvResultContent.setText("已清理" + cleanSizeStr);

        // Clears any earlier pending switch, so repeated resumes leave at most one
        // MSG_HANDLE_NORMAL queued.
        if (mUiHandler.hasMessages(MSG_HANDLE_NORMAL)) {
            mUiHandler.removeMessages(MSG_HANDLE_NORMAL);
        }
        // If five minutes have already passed, rest is zero or negative and nothing is scheduled,
        // so the result panel stays until the next resume.
        if (rest > 0) {
            mUiHandler.sendEmptyMessageDelayed(MSG_HANDLE_NORMAL, rest);
        }
    }

    private void handleScanFileSave(ConcurrentHashMap<IJunkType, ScanFileBean> result){
        // A null result means no cached scan yet, so the labels keep their current state.
        if(result==null)
            return;
        for (IJunkType junkType : result.keySet()) {
            ScanFileBean bean = result.get(junkType);
            // Each cached type is drawn as if its completion message had just arrived.
            handleScanFileComplete(bean);
        }
    }

    /**
     * Renders one type's scan result from a cached ScanFileBean, with the same steps as the
     * Message overload below.
     */
    private void handleScanFileComplete(ScanFileBean scanFileBean){
        IJunkType fileType = scanFileBean.getJunkType();
        ArrayList<JunkCleanInfo> itemList = scanFileBean.getItemList();
        // A null list returns early and keeps the previous size stored for this type.
        if (itemList == null) {
            return;
        }
        long size = 0;
        long totalSize = 0;

        for (JunkCleanInfo model : itemList) {
            size += model.getFileSize();
        }
        mSizes.put(fileType, size);


        // The total is recomputed from all stored types. With CACHE at 30 MB and APK at 10 MB
        // stored, it shows 40 MB whichever type reported last.
        for (IJunkType key : mSizes.keySet()) {
            totalSize += mSizes.get(key);
        }

        String sizeStr = FileUtil.computeFileSize(size);
        String totalSizeStr = FileUtil.computeFileSize(totalSize);
        mTvTotalSize.setText(totalSizeStr);

        // A width of 0 means the type has no junk: the label loses its background and shows
        // placeholder text instead of a size.
        int width = getViewWidth(size);
        switch (fileType) {
            case CACHE:
                if (width > 0) {
                    mTvCacheSize.setBackgroundResource(R.drawable.junk_clean_cache_bg);
                    mTvCacheSize.setTextColor(Color.parseColor("#ffffff"));
                    mTvCacheSize.setText(sizeStr);
                    // Sets the width in pixels on the label's existing layout params;
                    // requestLayout makes the new width take effect.
                    mTvCacheSize.getLayoutParams().width = width;
                    mTvCacheSize.requestLayout();
                } else {
                    mTvCacheSize.setBackground(null);
                    mTvCacheSize.setTextColor(Color.parseColor("#727272"));
                    mTvCacheSize.setText("状态良好");
                }
                break;
            case APK_FILE:
                if (width > 0) {
                    mTvApkFileSize.setBackgroundResource(R.drawable.junk_clean_apk_bg);
                    mTvApkFileSize.setTextColor(Color.parseColor("#ffffff"));
                    mTvApkFileSize.setText(sizeStr);
                    mTvApkFileSize.getLayoutParams().width = width;
                    mTvApkFileSize.requestLayout();
                } else {
                    mTvApkFileSize.setBackground(null);
                    mTvApkFileSize.setTextColor(Color.parseColor("#727272"));
                    mTvApkFileSize.setText("状态良好");
                }
                break;
            case MEMORY:
                if (width > 0) {
                    mTvMemorySize.setBackgroundResource(R.drawable.junk_clean_memory_bg);
                    mTvMemorySize.setTextColor(Color.parseColor("#ffffff"));
                    mTvMemorySize.setText(sizeStr);
                    mTvMemorySize.getLayoutParams().width = width;
                    mTvMemorySize.requestLayout();
                } else {
                    mTvMemorySize.setBackground(null);
                    mTvMemorySize.setTextColor(Color.parseColor("#727272"));
                    mTvMemorySize.setText("状态良好");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Renders one type's result from a SCAN_FILE_COMPLETE message. The bundle keys "fileType" and
     * "itemList" must match what the scan puts in the message, and the list is cast without a type
     * check.
     */
    private void handleScanFileComplete(Message msg) {
        Bundle data = msg.getData();
        IJunkType fileType = (IJunkType) data.getSerializable("fileType");
        ArrayList<JunkCleanInfo> itemList = (ArrayList<JunkCleanInfo>) data.getSerializable("itemList");
        if (itemList == null) {
            return;
        }

        long size = 0;
        long totalSize = 0;

        // Sums the item sizes for this type only; the total across types is built from mSizes
        // below.
        for (JunkCleanInfo model : itemList) {
            size += model.getFileSize();
        }
        // Stores or replaces this type's size before the total is summed, so the total includes
        // this report.
        mSizes.put(fileType, size);

        for (IJunkType key : mSizes.keySet()) {
            totalSize += mSizes.get(key);
        }

        String sizeStr = FileUtil.computeFileSize(size);
        String totalSizeStr = FileUtil.computeFileSize(totalSize);
        mTvTotalSize.setText(totalSizeStr);

        // Same width rule and label switching as the ScanFileBean overload.
        int width = getViewWidth(size);
        switch (fileType) {
            case CACHE:
                if (width > 0) {
                    mTvCacheSize.setBackgroundResource(R.drawable.junk_clean_cache_bg);
                    mTvCacheSize.setTextColor(Color.parseColor("#ffffff"));
                    mTvCacheSize.setText(sizeStr);
                    mTvCacheSize.getLayoutParams().width = width;
                    mTvCacheSize.requestLayout();
                } else {
                    mTvCacheSize.setBackground(null);
                    mTvCacheSize.setTextColor(Color.parseColor("#727272"));
                    mTvCacheSize.setText("状态良好");
                }
                break;
            case APK_FILE:
                if (width > 0) {
                    mTvApkFileSize.setBackgroundResource(R.drawable.junk_clean_apk_bg);
                    mTvApkFileSize.setTextColor(Color.parseColor("#ffffff"));
                    mTvApkFileSize.setText(sizeStr);
                    mTvApkFileSize.getLayoutParams().width = width;
                    mTvApkFileSize.requestLayout();
                } else {
                    mTvApkFileSize.setBackground(null);
                    mTvApkFileSize.setTextColor(Color.parseColor("#727272"));
                    mTvApkFileSize.setText("状态良好");
                }
                break;
            case MEMORY:
                if (width > 0) {
                    mTvMemorySize.setBackgroundResource(R.drawable.junk_clean_memory_bg);
                    mTvMemorySize.setTextColor(Color.parseColor("#ffffff"));
                    mTvMemorySize.setText(sizeStr);
                    mTvMemorySize.getLayoutParams().width = width;
                    mTvMemorySize.requestLayout();
                } else {
                    mTvMemorySize.setBackground(null);
                    mTvMemorySize.setTextColor(Color.parseColor("#727272"));
                    mTvMemorySize.setText("状态良好");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取View的宽度
     */
    private int getViewWidth(long size) {
        // The label width scales between 50dp and 200dp, converted to pixels for the current
        // density.
        int maxWidth = SizeUtils.dp2px(200);
        int minWidth = SizeUtils.dp2px(50);
        int result = 0;
        // 1024 * 1024 * 1024 = 1073741824 still fits in an int. Sizes of 1 GB or more get the
        // maximum width. Sizes above 100 MB scale linearly with size / 1 GB. Other positive sizes
        // get the minimum width, and 0 gives width 0.
        if (size < 1024 * 1024 * 1024) {
            if (size > 100 * 1024 * 1024) {
                // With 3x density (min 150 px, max 600 px), 512 MB gives 150 + 450 × 0.5 = 375 px.
                result = (int) (minWidth + (maxWidth - minWidth) * ((double) size / (double) (1024 * 1024 * 1024)));
            } else if (size > 0) {
                result = minWidth;
            }
        } else {
            result = maxWidth;
        }
        return result;
    }

    @Override
    public View getView() {
        return mJunkCleanView;
    }

    @Override
    public void onResume() {
        super.onResume();
        JunkCleanModel.getLastCleanTime();
        // A non-empty recent clean result means a clean just happened, so the result panel is
        // shown instead of rescanning.
        if (!JunkCleanBusiness.getInstance(mContext.getApplicationContext()).getRecentCleanResult().isEmpty()) {
            handleResult();
        } else {
            handleNormal();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mUiHandler != null) {
            // Passing null removes every pending message, including the scheduled
            // MSG_HANDLE_NORMAL, so nothing touches the views after destroy.
            mUiHandler.removeCallbacksAndMessages(null);
        }
        // Detaches this handler from the scan, then clears the business's own pending handler
        // messages.
        JunkCleanBusiness.getInstance(mContext.getApplicationContext()).stopScanFileTask(mUiHandler);
        JunkCleanBusiness.getInstance(mContext.getApplicationContext()).removeHandlerCallbacksAndMessages();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_junk_clean:
            case R.id.rly_normal:
            case R.id.rly_result:
                if (PreferenceUtil.isCanJumpToPage(mContext, IPageConsts.PAGE_CLEAN)) {
                    sendSensorData();
                    // Detaches the scan handler before opening the clean screen, so scan results
                    // stop updating this card.
                    JunkCleanBusiness.getInstance(mContext.getApplicationContext()).stopScanFileTask(mUiHandler);
                    GotoUtils.gotoJunkClean(mContext, "垃圾清理");
                } else {
                    GotoUtils.gotoOpenPermission(mContext, IPageConsts.PAGE_CLEAN);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Static, so other entry points can log the same junk clean click. It records the click, the
     * entry name and a Home click statistic.
     */
    public static void sendSensorData(){
        SensorDataUtils.trackAPPClicked("清理", "垃圾清理");
        SensorDataUtils.setEntryName("首页图案");
        StatisticsUtils.doClickStatistics("Home"
                ,"Junk clean"
                ,"Junk clean page");
    }
}
