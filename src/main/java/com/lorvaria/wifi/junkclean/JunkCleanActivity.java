/*
 * Runs the junk-clean page. It starts a background scan through JunkCleanBusiness and receives
 * per-type results as messages on a main-looper Handler. It keeps those results in a group list,
 * an item map and a second-level map, which the expandable list adapter is built on. onCreate must
 * run initView, initData and initHandler before startEnterTransitionAnimation, because the scan it
 * starts needs the list view, the adapter and the handler. When JunkCleanBusiness reports a
 * non-empty recent clean result, no scan is started and the cleaning view shows that result
 * instead. The scan view's button stops scanning while a scan runs, and after the scan it hands
 * the chosen size to the cleaning view; releaseRes tears the page down once, whichever of
 * onDestroy, onBackPressed or finish calls it first.
 */
package com.lorvaria.wifi.junkclean;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.bean.CleanerPackageStats;
import com.lorvaria.wifi.boost.BoostAnimationHandler;
import com.lorvaria.wifi.boost.consts.IBoostConsts;
import com.lorvaria.wifi.junkclean.bean.JunkCleanInfo;
import com.lorvaria.wifi.junkclean.business.JunkCleanBusiness;
import com.lorvaria.wifi.junkclean.view.JunkCleanScanView;
import com.lorvaria.wifi.junkclean.view.JunkCleaningView;
import com.lorvaria.wifi.main.PermissionActivity;
import com.lorvaria.wifi.main.WifiApplication;
import com.lorvaria.wifi.main.data.PageVisitRecordCache;
import com.lorvaria.wifi.recommend.RecommendBusiness;
import com.lorvaria.wifi.staticstics.StatisticsUtils;
import com.lorvaria.wifi.transition.CircleTransform;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.utils.FunctionUseCountUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.utils.SystemCacheUtils;
import com.lorvaria.wifi.utils.TransitionUtils;
import com.lorvaria.wifi.view.CommonActionBar;
import com.lorvaria.wifi.view.HeaderExpandableListView;
import com.lorvaria.wifi.view.StickyLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xmiles.outsidesdk.utils.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppStateTracker;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 垃圾清理页面
 *
 */
@Route(path = "/boost/JunkCleanActivity")
public class JunkCleanActivity extends BaseActivity implements StickyLayout.OnGiveUpTouchEventListener {

    private final static int REQUEST_USAGE_PERMISIION_CODE = 100;

    /**
     * 用于一键清理完成之后,返回桌面
     */
    public static final int OPERATION_AFTER_COMPLETION_ON_BACK_APP = 1;
    private int mListViewHeaderHeight;
    private int mSizeInfoHeight;
    private CommonActionBar mActionBar;
    private ViewGroup mCleanGroup;
    private View mListHeaderView;
    private JunkCleanScanView mJunkCleanScanView;
    /**
     * Set by the first releaseRes call. It makes later calls skip the teardown and also ends the
     * path-posting loop in handleScanFilePath.
     */
    private boolean mIsReleaseRes;
    private JunkCleaningView mJunkCleaningView;
    private Handler mUIHandler;
    private final int SCAN_FILE_PATH_TYPE = 100086;
    /**
     * True once the user stops the scan or SCAN_TASKS_COMPLETE arrives; startScanTask resets it.
     * It gates onFileSizeChange, the button's clean branch, the path-posting loop and the
     * incomplete-scan event in releaseRes.
     */
    private boolean mIsScanFinish;
    /**
     * Non-null only when JunkCleanBusiness held a non-empty recent result at onCreate. In that
     * case startScanTask returns at once and initView shows that result.
     */
    private Map<String, Long> mRecentCleanResult;
    private boolean mIsOnekeyClean;
    private boolean mIsFirstClean;
    /**
     * Timestamp of the latest onResume, used for clean_time in the scanning events. It is still 0
     * during onCreate, so the event sent there reports 0.
     */
    private long mTime;

    /**
     * With OPERATION_AFTER_COMPLETION_ON_BACK_APP, finish also calls AppUtils.backSystemDesktop.
     */
    @Autowired(name = "operationAfterCompletion")
    int operationAfterCompletion = 0;
    /**
     * When true on Lollipop or later, onCreate switches the page into one-key mode without the
     * enter animation.
     */
    @Autowired(name = "autoHandle")
    boolean autoHandle = false;
    /**
     * Entry name sent with the scanning events; when it is empty or null, the events fall back to
     * SensorDataUtils.getEntryName().
     */
    @Autowired
    public String source = "";

    /***
     * 跳转到垃圾清理页面
     */
    public static void start(Context context, int operationAfterCompletion) {
        // Only operationAfterCompletion is put into the route here; the other autowired extras are
        // not set by this method.
        ARouter.getInstance().build("/boost/JunkCleanActivity")
                .withInt("operationAfterCompletion", operationAfterCompletion)
                .navigation(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are written back into the intent so that the reads below and
        // startEnterTransitionAnimation all see one-key mode with no animation, which makes the
        // scan start immediately.
        if (autoHandle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getIntent().putExtra("activity_animation", false);
            getIntent().putExtra("is_onekey_clean", true);
        }
        mIsOnekeyClean = getIntent().getBooleanExtra("is_onekey_clean", false);
        mIsFirstClean = getIntent().getBooleanExtra("is_first_clean", false);
        mIsReleaseRes = false;
        JunkCleanBusiness junkCleanBusiness = JunkCleanBusiness.getInstance(getApplicationContext());
        Map<String, Long> recentCleanResult = junkCleanBusiness.getRecentCleanResult();
        // A non-empty recent result makes the page report a completed scan with zero size and show
        // that result instead of scanning again.
        if (!recentCleanResult.isEmpty()) {
            mRecentCleanResult = recentCleanResult;
            try {
                JSONObject properties = new JSONObject();
                properties.put("clean_ram", 0);
                properties.put("clean_resule", "状态良好");
                properties.put("clean_time", mTime > 0 ? System.currentTimeMillis() - mTime : 0);
                properties.put("clean_type", mIsOnekeyClean ? "一键清理" : "垃圾清理");
                properties.put("doing_state", "已完成");
                if (TextUtils.isEmpty(source)) {
                    properties.put("open_entrance", SensorDataUtils.getEntryName());
                } else {
                    properties.put("open_entrance", source);
                }
                SensorDataUtils.trackEvent("scanning", properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        setContentView(R.layout.junk_clean_content);
        StatusBarUtil.setTranslate(this, true);

        // The order matters. initView fetches the list view that initData attaches the adapter to,
        // and mUIHandler must exist before startEnterTransitionAnimation may call startScanTask,
        // which passes that handler to the scan task.
        initView();
        initData();
        initHandler();
        startEnterTransitionAnimation();

        //打开功能次数统计
        PreferenceUtil.setFunctionOpenCount(WifiApplication.getContext(), false);
        //模拟扫描路径的显示
        handleScanFilePath();
        updateBottomBtnStatus(false);
        SensorDataUtils.trackEventPageView("垃圾清理扫描页");
        // Called after initView has looked up mJunkCleaningView, which is still null before that
        // point.
        mJunkCleaningView.setOperationAfterCompletion(operationAfterCompletion);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, before the request code is checked.
        AppStateTracker.setSkipNext(true);
        // Only a successful result for request code 1000 that carries data is forwarded to
        // PermissionActivity together with mSinglePermissionId.
        if (resultCode == RESULT_OK && requestCode == 1000 && data != null) {
            PermissionActivity.handlePermissionResult(this, mSinglePermissionId);
        }
    }

    private void startEnterTransitionAnimation() {
        // The extra defaults to false, so without it the scan starts right away in the else
        // branch.
        boolean animation = getIntent().getBooleanExtra("activity_animation", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animation) {
            CircleTransform.setup(this, mCleanGroup);
            // When a shared-element enter transition exists, the scan is started from its end
            // callback, so scanning does not begin during the transition.
            if (getWindow().getSharedElementEnterTransition() != null) {
                getWindow().getSharedElementEnterTransition().addListener(new TransitionUtils.TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        // The listener removes itself so that a later run of the same transition
                        // does not start a second scan.
                        getWindow().getSharedElementEnterTransition().removeListener(this);
                        startScanTask();

                    }
                });
            }
        } else {
            startScanTask();
        }
    }

    private void initView() {
        mSizeInfoHeight = getResources().getDimensionPixelSize(R.dimen.junk_clean_size_info_height);

        mListViewHeaderHeight = getResources().getDimensionPixelSize(R.dimen.junk_clean_head_size);


        // Only plain junk-clean mode stores the last junk-clean time in PageVisitRecordCache; each
        // mode calls its own PreferenceUtil save method.
        if (mIsOnekeyClean) {
            PreferenceUtil.saveShowGuideOnekey();
        } else {
            PreferenceUtil.saveShowGuideJunkClean();
            PageVisitRecordCache.getInstance().setLastJunkCleanTime(System.currentTimeMillis());
        }

        mCleanGroup = findViewById(R.id.junk_clean_content_view);

        mJunkCleanScanView = findViewById(R.id.jcs_view);
        // The list view lives inside the scan view, so it can only be fetched after jcs_view has
        // been found.
        mCleanFolderListView = mJunkCleanScanView.getCleanFolderListView();

        // The footer is added before initData sets the adapter, which older platform versions
        // require for ListView footers.
        View footerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.junk_clean_footer_view, null);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getApplicationContext().getResources().getDimensionPixelSize(R.dimen.junk_clean_list_footer_height)));
        mCleanFolderListView.getExpandableListView().addFooterView(footerView);

        // The same button serves two steps: while mIsScanFinish is false it stops scanning, and
        // afterwards it starts cleaning. Both paths hide the scan view first.
        mJunkCleanScanView.setListener(view -> {
            mJunkCleanScanView.setVisibility(View.GONE);
            if (!mIsScanFinish) {
                //停止扫描触发
                mIsScanFinish = true;
                stopScanFileByClick();
                mJunkCleanScanView.stopAnim();
                SensorDataUtils.trackAPPClicked("垃圾清理", "停止扫描");
            } else {
                // Only the group-level chosen flags are checked. If none is set, the click shows a
                // toast and returns before the click statistics below.
                boolean isNoChoosedItems = true;
                for (JunkCleanInfo groupInfo : mGroupList) {
                    if (groupInfo.isChoosed()) {
                        isNoChoosedItems = false;
                        break;
                    }
                }
                //未选中任何一项
                if (isNoChoosedItems) {
                    Toast.makeText(getApplicationContext(), R.string.junk_clean_file_no_select_item_tips, Toast.LENGTH_SHORT).show();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }

                ArrayList<String> cleanAppPackageList = JunkCleanBusiness.getInstance(getApplicationContext()).getCleanAppPackageList();
                // The size handed to the cleaning view is the adapter's total of chosen files, not
                // calAllFilesSize, which counts every item.
                long length = mAdapter.getAllChoosedFileSize();
                mJunkCleaningView.show(mIsOnekeyClean, true, cleanAppPackageList, length, 0);
                SensorDataUtils.trackEventDetectionClick(mIsOnekeyClean ? "一键清理-一键清理" : "垃圾清理-一键清理");
                SensorDataUtils.trackEventOverPage(mIsOnekeyClean ? "一键清理" : "垃圾清理");
            }
            StatisticsUtils.doClickStatistics("Junk clean page", "junk clean_button", "junk result page");
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        SensorDataUtils.trackEventDetectionShow(mIsOnekeyClean ? "一键清理" : "垃圾清理");
        // Looked up after setListener, whose lambda only reads this field when the button is
        // clicked.
        mJunkCleaningView = findViewById(R.id.view_junk_cleaning);
        mJunkCleaningView.setIsFirstClean(mIsFirstClean);
        // With a recent result, the cleaning view opens with true and the stored fileSize and
        // lastCleanTime. In one-key mode without one, it opens with false and no data, which
        // finishScan supplies after the scan.
        if (mRecentCleanResult != null) {
            mJunkCleaningView.show(mIsOnekeyClean, true, new ArrayList<>(), mRecentCleanResult.get("fileSize"), mRecentCleanResult.get("lastCleanTime"));
        } else if (mIsOnekeyClean) {
            mJunkCleaningView.show(mIsOnekeyClean, false, null, 0, 0);
        }
    }

    HeaderExpandableListView mCleanFolderListView;
    JunkCleanTypeListAdapter mAdapter;

    private List<JunkCleanInfo> mGroupList;

    /**
     * Maps each group to its first-level items; a null value means no item has arrived for that
     * group yet.
     */
    HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> mItemList;

    /**
     * Maps a first-level item to its second-level items, such as the per-package entries under the
     * system cache item.
     */
    private HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> mSecondItemList;

    private void initData() {
        mGroupList = new ArrayList<>();
        mItemList = new HashMap<>();

        List<JunkCleanInfo> groupInfos = JunkCleanUtils.getJunkTypeInfos(getApplicationContext());

        for (JunkCleanInfo groupInfo : groupInfos) {
            mGroupList.add(groupInfo);
            // Every group starts with a null entry; the handler creates the list when the first
            // item for that group arrives.
            mItemList.put(groupInfo, null);
        }

        mSecondItemList = new HashMap<>();
        mAdapter = new JunkCleanTypeListAdapter(this, mGroupList, mItemList, mSecondItemList);
        mAdapter.setGroupIconColor(getResources().getColor(R.color.common_level_one_color));

        mAdapter.setListener(new JunkCleanTypeListAdapter.onAdapterListener() {
            @Override
            public void onFileSizeChange(long changeSize) {
                // Size changes before the scan ends are ignored; after it, updateBottomBtnStatus
                // is called with true.
                if (mIsScanFinish) {
                    long size = 0;
                    if (mAdapter != null) {
                        size = mAdapter.getAllChoosedFileSize();
                    }
                    updateBottomBtnStatus(true);
                }
            }

            @Override
            public void onReloadSystemCache(String packageName) {
                // Queued package names are reloaded in the next onResume.
                mReloadSystemCacheList.add(packageName);
            }

            @Override
            public void onDataChanged() {
                mCleanFolderListView.updateHeaderView();
            }
        });

        mCleanFolderListView.getExpandableListView().setAdapter(mAdapter);
    }

    /**
     * Static, so names queued by one instance of the page stay queued until the next onResume of
     * any instance drains the list.
     */
    private static List<String> mReloadSystemCacheList = new ArrayList<>();

    private void initHandler() {
        // Bound to the main looper, so every scan message and every change to the item maps runs
        // on the UI thread. The guards below drop messages that arrive after releaseRes has
        // dropped the maps or the adapter.
        mUIHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (mItemList == null || mSecondItemList == null) {
                    return;
                }
                if (mIsDestroy) {
                    return;
                }
                if (mAdapter == null) {
                    return;
                }
                // One item found while scanning a type. It is appended to that group's list unless
                // contains() already finds it, then the group size and the header total are
                // recomputed.
                if (msg.what == IJunkCleanConsts.GAIN_SCAN_FILE) {
                    Bundle bundle = msg.getData();
                    IJunkType type = (IJunkType) bundle.getSerializable("fileType");
                    JunkCleanInfo itemInfo = (JunkCleanInfo) bundle.getSerializable("result_ItemInfo");
                    JunkCleanInfo groupInfo = getGroupInfoByType(type);
                    ArrayList<JunkCleanInfo> itemList = mItemList.get(groupInfo);
                    if (itemList == null) {
                        itemList = new ArrayList<>();
                        mItemList.put(groupInfo, itemList);
                    }
                    if (!itemList.contains(itemInfo)) {
                        itemList.add(itemInfo);
                    }
                    // A system cache item carries one second-level entry per message, which is
                    // appended to its child list. Any other item carries a whole child list, which
                    // replaces the earlier one for that item only when it is non-empty.
                    if (type == IJunkType.CACHE && itemInfo.isSystem()) {
                        JunkCleanInfo secondItemInfo = (JunkCleanInfo) bundle.getSerializable("result_secondItemInfo");
                        if(secondItemInfo != null) {
                            ArrayList<JunkCleanInfo> childItemList = mSecondItemList.get(itemInfo);
                            if (childItemList == null) {
                                childItemList = new ArrayList<>();
                                mSecondItemList.put(itemInfo, childItemList);
                            }
                            childItemList.add(secondItemInfo);
                        }
                    } else {
                        ArrayList<JunkCleanInfo> secondItemInfo = (ArrayList<JunkCleanInfo>) bundle.getSerializable("result_secondItemInfo");
                        if (secondItemInfo != null && secondItemInfo.size() > 0) {
                            ArrayList<JunkCleanInfo> childItemList = new ArrayList<>(secondItemInfo);
                            mSecondItemList.put(itemInfo, childItemList);
                        }
                    }
                    mAdapter.calculateGroupFileSize(type);

                    mAdapter.notifyDataSetChanged();
                    // The header total counts every scanned item, chosen or not.
                    mJunkCleanScanView.updateJunkFileSize(calAllFilesSize());
                } else if (msg.what == IJunkCleanConsts.SCAN_FILE_COMPLETE) {
                    Bundle bundle = msg.getData();
                    IJunkType type = (IJunkType) bundle.getSerializable("fileType");
                    ArrayList<JunkCleanInfo> itemList = (ArrayList<JunkCleanInfo>) bundle.getSerializable("itemList");
                    HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondItemList = (HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>>) bundle.getSerializable("secondItemList");
                    //设置列表子项
                    cleanItemsInfoByType(type);
                    // cleanItemsInfoByType has just emptied the incremental lists in place, so
                    // storing the final list leaves no stale duplicates.
                    JunkCleanInfo groupInfo = getGroupInfoByType(type);
                    mItemList.put(groupInfo, itemList);

                    // group counts as chosen only when every item in it is chosen
                    boolean isAllChoosed = true;
                    // A null or empty list leaves isAllChoosed true, so such a group ends up
                    // chosen.
                    if (itemList != null) {
                        // Memory items are ordered non-system first, then system, each part
                        // largest first. For example, non-system sizes 5 and 9 and a system size
                        // of 20 end up as 9, 5, 20.
                        if (type == IJunkType.MEMORY) {
                            ArrayList<JunkCleanInfo> systemList = new ArrayList<>();
                            ArrayList<JunkCleanInfo> nonSystemList = new ArrayList<>();
                            for (JunkCleanInfo info : itemList) {
                                if (info.isSystem()) {
                                    //系统进程
                                    systemList.add(info);
                                } else {
                                    //非系统进程
                                    nonSystemList.add(info);
                                }
                            }
                            sortItemList(systemList);
                            sortItemList(nonSystemList);
                            // The received list is rebuilt in place, so the object just stored in
                            // mItemList takes the new order.
                            itemList.clear();
                            itemList.addAll(nonSystemList);
                            itemList.addAll(systemList);
                        } else {
                            sortItemList(itemList);
                        }
                        for (JunkCleanInfo itemInfo : itemList) {
                            if (!itemInfo.isChoosed()) {
                                isAllChoosed = false;
                                break;
                            }
                        }
                    }

                    // Child lists with two or more entries are sorted largest first. putAll then
                    // replaces existing child lists that have equal keys and adds the rest.
                    if (secondItemList != null) {
                        Collection<ArrayList<JunkCleanInfo>> values = secondItemList.values();
                        for (ArrayList<JunkCleanInfo> list : values) {
                            if (list != null && list.size() > 1) {
                                sortItemList(list);
                            }
                        }
                        mSecondItemList.putAll(secondItemList);
                    }
                    // Marking the group finished lets the header's choose toggle act on it.
                    groupInfo.setIsScanFinish(true);
                    groupInfo.setIsChoosed(isAllChoosed);
                    mAdapter.calculateGroupFileSize(type);
                    mAdapter.notifyDataSetChanged();
                    mJunkCleanScanView.updateJunkFileSize(calAllFilesSize());
                } else if (msg.what == IJunkCleanConsts.SCAN_TASKS_COMPLETE) {


                    mJunkCleanScanView.showScanResultView();
                    // Captured once here and reported in megabytes in the scanning event.
                    long cleanSize = mAdapter.getAllChoosedFileSize();
                    updateBottomBtnStatus(true);
                    mAdapter.setIsScanFinish(true);
                    // getGroupIndexByType returns -1 for a type with no group, and the check skips
                    // it.
                    int cacheGroupIndex = getGroupIndexByType(IJunkType.CACHE);
                    if (cacheGroupIndex >= 0) {
                        mCleanFolderListView.getExpandableListView().expandGroup(cacheGroupIndex);
                    }

                    int bigFileIndex = getGroupIndexByType(IJunkType.BIG_FILE);
                    if (bigFileIndex >= 0) {
                        mCleanFolderListView.getExpandableListView().expandGroup(bigFileIndex);
                    }
                    mAdapter.notifyDataSetChanged();
                    mCleanFolderListView.getHeaderView().setVisibility(View.VISIBLE);
                    initHeaderExpandableListViewListener();
                    // Set after the list is ready. This ends the path-posting loop and enables the
                    // button's clean branch and onFileSizeChange.
                    mIsScanFinish = true;
                    //监控
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("clean_ram", FileUtil.computeFileSizeForMB(cleanSize));
                        properties.put("clean_resule", "可清理");
                        properties.put("clean_time", mTime > 0 ? System.currentTimeMillis() - mTime : 0);
                        properties.put("clean_type", mIsOnekeyClean ? "一键清理" : "垃圾清理");
                        properties.put("doing_state", "已完成");
                        if (TextUtils.isEmpty(source)) {
                            properties.put("open_entrance", SensorDataUtils.getEntryName());
                        } else {
                            properties.put("open_entrance", source);
                        }
                        SensorDataUtils.trackEvent("scanning", properties);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // In one-key mode, the cleaning view receives the package list and the chosen
                    // size without any button click.
                    if (mIsOnekeyClean) {
                        //onekeyClean逻辑
                        ArrayList<String> cleanAppPackageList = JunkCleanBusiness.getInstance(getApplicationContext()).getCleanAppPackageList();
                        long length = mAdapter.getAllChoosedFileSize();
                        mJunkCleaningView.finishScan(cleanAppPackageList, length);
                    }
                } else if (msg.what == IJunkCleanConsts.CLEAN_JUNK_FILE_COMPLETE) {
                    // When cleaning finishes, the cleaning view is told and one function use is
                    // counted.
                    mJunkCleaningView.finishClean();
                    FunctionUseCountUtils.statisticsEvent(getApplicationContext(), 4);
                } else if (msg.what == IBoostConsts.What.WHAT_JUNK_CLIEAN_ANIMATE_EXIT) {
                    finish();
                }
            }
        };
    }

    private void initHeaderExpandableListViewListener() {
        mCleanFolderListView.setHeaderUpdateListener(new HeaderExpandableListView.OnHeaderUpdateListener() {

            @Override
            public void updateHeaderView(View headerView, final int groupPosition) {
                // Nothing is bound for a hidden header, for a negative group position, or after
                // releaseRes has dropped the adapter.
                if (null == mAdapter || headerView.getVisibility() != View.VISIBLE || groupPosition < 0) {
                    return;
                }
                try {
                    JunkCleanInfo groupInfo = (JunkCleanInfo) mAdapter.getGroup(groupPosition);
                    JunkCleanTypeListAdapter.ItemViewHolder holder = (JunkCleanTypeListAdapter.ItemViewHolder) headerView.getTag();

                    // The view holder is built once and kept in the header's tag; later calls only
                    // rebind it to the current group.
                    if (holder == null) {
                        holder = mAdapter.getViewHolder();
                        holder.mNameView = (TextView) headerView.findViewById(R.id.junk_clean_group_name);
                        holder.mExpandView = headerView.findViewById(R.id.junk_clean_group_expand);
                        holder.mSizeView = (TextView) headerView.findViewById(R.id.junk_clean_group_size);
                        holder.mLoadContetnView = headerView.findViewById(R.id.junk_clean_group_load);
                        holder.mFinishView = (ImageView) headerView.findViewById(R.id.junk_clean_group_finish);
                        holder.mContentView = headerView.findViewById(R.id.junk_clean_group_content);
                        headerView.findViewById(R.id.junk_clean_group_loading).setVisibility(View.GONE);
                        headerView.setTag(holder);
                        final TextView sizeView = holder.mSizeView;
                        // The toggle reads its group from the view's tag, which is reset on each
                        // update, so it acts on the group bound last.
                        holder.mFinishView.setOnClickListener(v -> {
                            JunkCleanInfo groupInfo1 = (JunkCleanInfo) v.getTag();
                            // Toggling works only after the group's scan has finished, whether by
                            // completion or by stopScanFileByClick.
                            if (groupInfo1 != null && groupInfo1.isScanFinish()) {
                                final boolean isChoosed = groupInfo1.isChoosed();

                                List<JunkCleanInfo> itemList = mItemList.get(groupInfo1);
                                // Items of zero size keep their state, and every other item takes
                                // the opposite of the group's old state. For example, a chosen
                                // group with sizes 0 and 30 leaves the 0 item as it is, unchooses
                                // the 30 item and then unchooses the group.
                                if (itemList != null && itemList.size() > 0) {
                                    for (JunkCleanInfo itemInfo : itemList) {
                                        if (itemInfo.getFileSize() > 0) {
                                            itemInfo.setIsChoosed(!isChoosed);
                                        }

                                    }
                                    mAdapter.calculateGroupFileSize(groupInfo1.getType());
                                    groupInfo1.setIsChoosed(!isChoosed);
                                    mAdapter.notifyDataSetChanged();
                                }
                                // The size text is reloaded even when the group has no items.
                                mAdapter.loadFileSize(groupInfo1, sizeView);
                            }
                        });

                    }

                    holder.mFinishView.setTag(groupInfo);

                    holder.mNameView.setText(groupInfo.getName());
                    int choosedItemCount = mAdapter.choosedItemsCount(groupPosition);
                    holder.mFinishView.setTag(groupInfo);
                    // The count of chosen items decides which choose icon the pinned group shows.
                    mAdapter.updateGroupViewChooseIcon(holder.mFinishView, choosedItemCount);
                    mAdapter.loadFileSize(groupInfo, holder.mSizeView);
                    int childCount = mAdapter.getChildrenCount(groupPosition);
                    // Big-file groups hide the load content view; every other group shows it.
                    if (groupInfo.getType() == IJunkType.BIG_FILE) {
                        holder.mLoadContetnView.setVisibility(View.GONE);
                    } else {
                        holder.mLoadContetnView.setVisibility(View.VISIBLE);
                    }

                    // With children, the arrow shows whether the group is expanded. With none, the
                    // arrow is hidden and the size text becomes the cleaned label, replacing what
                    // loadFileSize set above.
                    if (childCount > 0) {
                        holder.mExpandView.setVisibility(View.VISIBLE);
                        if (mCleanFolderListView.getExpandableListView().isGroupExpanded(groupPosition)) {
                            holder.mExpandView.setBackgroundResource(R.drawable.common_group_up);
                        } else {
                            holder.mExpandView.setBackgroundResource(R.drawable.common_group_down);
                        }
                    } else {
                        holder.mExpandView.setVisibility(View.INVISIBLE);
                        String srt = getResources().getString(R.string.junk_clean_file_cleaned);
                        holder.mSizeView.setText(srt);
                        holder.mLoadContetnView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onExpandableScroll(View headerView, int groupPosition, boolean expanded) {
            }
        });
    }

    private void startScanTask() {
        // A recent clean result suppresses scanning entirely.
        if (mRecentCleanResult != null) {
            return;
        }
        // Types are collected in group order, so the scan is asked for the type of each listed
        // group.
        List<IJunkType> scanTypes = new ArrayList<>();
        for (JunkCleanInfo info : mGroupList) {
            scanTypes.add(info.getType());
        }
        mJunkCleanScanView.startAnim(0);
        // The scan task reports back through messages on mUIHandler, which handleMessage
        // processes.
        JunkCleanBusiness.getInstance(getApplicationContext()).startScanFileTask(mUIHandler, scanTypes);
        mUIHandler.postDelayed(() -> {
            if (!mIsScanFinish) {

            }
        }, 1000);
        updateBottomBtnStatus(false);
        // Reset after the scan starts, so the button and the path-posting loop treat the page as
        // scanning.
        mIsScanFinish = false;
    }

    private void updateViewColor(int score, int color) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setGroupIconColor(color);
        mAdapter.notifyDataSetChanged();

    }


    /**
     * Estimates the list's scroll offset by assuming every row has the first visible child's
     * height. For a child top of -30, first visible position 2, row height 100 and header height
     * 50, it returns 30 + 200 + 50 = 280. The header height is added only once the header row has
     * scrolled past.
     */
    public int getScrollY() {
        int top = 0;
        View c = mCleanFolderListView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = mCleanFolderListView.getExpandableListView().getFirstVisiblePosition();
        int listViewHeaderViewHeight = 0;
        if (firstVisiblePosition >= 1) {
            listViewHeaderViewHeight = mListHeaderView.getHeight();
        }
        top = -c.getTop() + firstVisiblePosition * c.getHeight() + listViewHeaderViewHeight;
        return top;
    }


    /**
     * Returns the first group of the given type, or null when none matches.
     */
    private JunkCleanInfo getGroupInfoByType(IJunkType type) {
        JunkCleanInfo info = null;
        for (JunkCleanInfo group : mGroupList) {
            if (group.getType() == type) {
                info = group;
                break;
            }
        }
        return info;
    }

    private int getGroupIndexByType(IJunkType type) {
        int index = -1;
        for (int i = 0; i < mGroupList.size(); i++) {
            if (mGroupList.get(i).getType() == type) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Sorts in place by file size, largest first. Collections.sort is stable, so equal sizes keep
     * their order; for example, 5, 20, 10 becomes 20, 10, 5.
     */
    private void sortItemList(final List<JunkCleanInfo> objList) {
        Collections.sort(objList, new Comparator<JunkCleanInfo>() {

            @Override
            public int compare(JunkCleanInfo lhs, JunkCleanInfo rhs) {
                long leftValue = lhs.getFileSize();
                long rightValue = rhs.getFileSize();

                // An explicit three-way comparison avoids the overflow that subtracting two long
                // sizes and casting to int could cause.
                if (leftValue > rightValue) {
                    return -1;
                } else if (leftValue == rightValue) {
                    return 0;
                } else {
                    return 1;
                }
            }

        });
    }

    /**
     * Empties the group's item list and every second-level list under its items in place, leaving
     * the map entries themselves. A group with no list yet is left alone.
     */
    private void cleanItemsInfoByType(IJunkType itemType) {
        JunkCleanInfo groupInfo = getGroupInfoByType(itemType);

        ArrayList<JunkCleanInfo> childItemList = mItemList.get(groupInfo);

        if (null != childItemList) {

            for (JunkCleanInfo itemInfo : childItemList) {
                ArrayList<JunkCleanInfo> secondItemList = mSecondItemList.get(itemInfo);
                if (null != secondItemList && secondItemList.size() > 0) {
                    secondItemList.clear();
                }
            }
            childItemList.clear();
        }

    }

    private void cleanAllItemsInfo() {
        // The lists are JunkCleanBusiness's cached scan results, so they are only let go here,
        // not cleared. After this, mItemList and mSecondItemList are null; handleMessage and calAllFilesSize
        // check for that.
        mItemList = null;
        mSecondItemList.clear();
        mSecondItemList = null;
    }

    /**
     * Sums the sizes of all first-level items, chosen or not. Second-level entries are not added,
     * and a dropped map gives 0.
     */
    private long calAllFilesSize() {
        long totalSize = 0;

        if (mItemList != null) {
            Collection<ArrayList<JunkCleanInfo>> values = mItemList.values();
            for (ArrayList<JunkCleanInfo> itemList : values) {
                if (itemList != null && itemList.size() > 0) {
                    for (JunkCleanInfo itemInfo : itemList) {
                        totalSize += itemInfo.getFileSize();
                    }
                }
            }
        }

        return totalSize;
    }

    @Override
    public void onResume() {
        // Stamped before super.onResume; it is the start time for clean_time in later scanning
        // events.
        mTime = System.currentTimeMillis();
        super.onResume();
        mCleanFolderListView.requestLayout();
        mJunkCleanScanView.updateJunkFileSize(calAllFilesSize());
        BoostAnimationHandler.getInstance(getApplicationContext()).setAnimationType(0);

        // The system cache size of each queued package is fetched again. The list is cleared right
        // after the requests are issued, not when their callbacks arrive.
        if (mReloadSystemCacheList != null && mReloadSystemCacheList.size() > 0) {
            for (String packageName : mReloadSystemCacheList) {
                SystemCacheUtils.getAppCacheByPackageName(getApplicationContext(), packageName, new SystemCacheUtils.onSystemCacheListener() {
                    @Override
                    public void onCleanAppCacheCompleted() {

                    }

                    @Override
                    public void onGetAppCacheCompleted(CleanerPackageStats stats, boolean isCompleted) {
                        // The first system item of the cache group holds the per-package entries.
                        JunkCleanInfo groupInfo = getGroupInfoByType(IJunkType.CACHE);
                        ArrayList<JunkCleanInfo> itemList = mItemList.get(groupInfo);
                        JunkCleanInfo systemItemInfo = null;

                        for (JunkCleanInfo itemInfo : itemList) {
                            if (itemInfo.isSystem()) {
                                systemItemInfo = itemInfo;
                                break;
                            }
                        }
                        if (systemItemInfo != null) {
                            List<JunkCleanInfo> secondItemList = mSecondItemList.get(systemItemInfo);
                            for (Iterator<JunkCleanInfo> it = secondItemList.iterator(); it.hasNext(); ) {
                                JunkCleanInfo itemInfo = it.next();

                                // A package whose cache is now zero or less is removed and the
                                // loop stops; a positive size replaces the stored one.
                                if (itemInfo.getPackageName().equals(packageName)) {
                                    if (stats.cacheSize <= 0) {
                                        it.remove();
                                        break;
                                    } else {
                                        itemInfo.setFileSize(stats.cacheSize);

                                    }
                                }
                            }
                            // Re-sorted because an updated size can change the order.
                            sortItemList(secondItemList);


                        }
                        mAdapter.notifyDataSetChanged();

                    }

                });
            }
            mReloadSystemCacheList.clear();
        }
    }

    /**
     * onDestroy, onBackPressed and finish each call releaseRes, but only the first call performs
     * the teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseRes();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        releaseRes();
    }

    @Override
    public void finish() {
        super.finish();
        releaseRes();
        // This check runs after releaseRes, so it happens whether or not an earlier path already
        // released resources.
        if(operationAfterCompletion == OPERATION_AFTER_COMPLETION_ON_BACK_APP) {
            AppUtils.backSystemDesktop();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mJunkCleaningView.getVisibility() == View.VISIBLE) {

            return super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }

    }


    /**
     * Edges count as inside. A view at (100, 200) sized 50 by 40 accepts x from 100 to 150 and y
     * from 200 to 240, compared against the event's getX and getY.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y || ev.getY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the cleaning view is hidden and the list sits at its top, meaning
     * position 0 is first and its top child is not above the list edge.
     */
    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        if (mJunkCleaningView.getVisibility() == View.VISIBLE) {
            return false;
        }

        if (mCleanFolderListView.getExpandableListView().getFirstVisiblePosition() == 0) {
            View view = mCleanFolderListView.getChildAt(0);
            if (view != null && view.getTop() >= 0) {
                return true;
            }

        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first key-down of a back press records statistics and asks RecommendBusiness
        // about a recommendation. Repeats from a held key skip both, and the default handling runs
        // in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            StatisticsUtils.doClickStatistics("Junk clean page", "Back_Button", "Home");

            RecommendBusiness.getInstance().goToRecommendIfNecessary(7, true);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void releaseRes() {
        // Queued messages and callbacks are removed on every call, before the once-only guard, so
        // messages already queued never run after teardown starts.
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        // The guard makes the rest run once, even though three lifecycle paths call this method.
        if (mIsReleaseRes) {
            return;
        } else {
            mIsReleaseRes = true;
        }
        if (mJunkCleaningView != null) {
            mJunkCleaningView.onBackPress();
        }
        // The scan task is stopped with the same handler it was given in startScanTask.
        JunkCleanBusiness.getInstance(getApplicationContext()).stopScanFileTask(mUIHandler);
        if (mJunkCleanScanView != null) {
            mJunkCleanScanView.stopAnim();
        }
        // Dropping the adapter makes handleMessage and the header listener return early from now
        // on.
        if (mAdapter != null) {
            mAdapter.destory();
            mAdapter = null;
        }
        // Both maps must still exist, because cleanAllItemsInfo calls clear on mSecondItemList.
        if (mItemList != null && mSecondItemList != null) {
            cleanAllItemsInfo();
        }
        JunkCleanBusiness.getInstance(getApplicationContext()).setIsCleanMemory(true);
        // A page left before the scan finished reports the scan as not completed, with zero size.
        if (!mIsScanFinish) {
            try {
                JSONObject properties = new JSONObject();
                properties.put("clean_ram", 0);
                properties.put("clean_resule", "");
                properties.put("clean_time", mTime > 0 ? System.currentTimeMillis() - mTime : 0);
                properties.put("clean_type", mIsOnekeyClean ? "一键清理" : "垃圾清理");
                properties.put("doing_state", "未完成");
                if (TextUtils.isEmpty(source)) {
                    properties.put("open_entrance", SensorDataUtils.getEntryName());
                } else {
                    properties.put("open_entrance", source);
                }
                SensorDataUtils.trackEvent("scanning", properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses the scan rather than stopping it. It then marks each group finished, so the header
     * toggle accepts clicks even for types whose results never arrived.
     */
    private void stopScanFileByClick() {
        JunkCleanBusiness busiess = JunkCleanBusiness.getInstance(this);
        busiess.pauseScanFileTask(mUIHandler);
        if (mGroupList != null) {
            for (JunkCleanInfo group : mGroupList) {
                group.setIsScanFinish(true);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void handleScanFilePath() {
        // A new single-thread executor is created on each call and runs the loop off the UI
        // thread.
        ExecutorService scanThread = Executors.newSingleThreadExecutor();
        scanThread.execute(new Runnable() {
            @Override
            public void run() {
                // Polls every 100 ms until the scan finishes or the page releases its resources.
                while (true) {
                    if (!mIsScanFinish && !mIsReleaseRes) {
                        // random is 2, 3 or 4, and the 32-character UUID without dashes is cut to
                        // 32 / random * (random - 1) characters. That gives 16 for 2, 20 for 3 (10
                        // * 2 after integer division) and 24 for 4.
                        int random = (int) (Math.random() * 3 + 2);
                        String randomStringPath = UUID.randomUUID().toString().replaceAll("-", "");
                        int index = randomStringPath.length() / random * (random - 1);
                        String filePath = randomStringPath.substring(0, index);
                        // Each random path is posted to mUIHandler with what set to
                        // SCAN_FILE_PATH_TYPE and the path as obj.
                        if (mUIHandler != null) {
                            Message msg = mUIHandler.obtainMessage();
                            msg.what = SCAN_FILE_PATH_TYPE;
                            msg.obj = filePath;
                            mUIHandler.sendMessage(msg);
                        }
                    } else {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private Integer mSinglePermissionId;

    private void updateBottomBtnStatus(boolean isEnable) {

    }
}
