/*
 * Finds junk by category (app and system cache, ad folders, residual folders of uninstalled apps,
 * big files, APK files and running apps), keeps the newest ScanFileBean per category in a shared
 * map, and later deletes files or stops apps that remain selected. A caller registers a status
 * Handler through startScanFileTask. Each category runs on the pool, or answers through the
 * main-thread handler for running apps and APK files, and posts GAIN_SCAN_FILE per item and
 * SCAN_FILE_COMPLETE per category; SCAN_TASKS_COMPLETE follows once the pending map empties.
 * Folder rules come from a server and are cached in two tables that the scans read.
 */
package com.lorvaria.wifi.junkclean.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.APKManager;
import com.lorvaria.wifi.appmanager.data.APKFileInfo;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.appmanager.model.AppManageModel;
import com.lorvaria.wifi.base.model.BaseHandlerCallBackModel;
import com.lorvaria.wifi.bean.CleanerPackageStats;
import com.lorvaria.wifi.boost.BoostManager;
import com.lorvaria.wifi.boost.consts.IBoostConsts;
import com.lorvaria.wifi.boost.data.BoostAppInfo;
import com.lorvaria.wifi.database.CleanerDao;
import com.lorvaria.wifi.global.IGlobalPathConsts;
import com.lorvaria.wifi.junkclean.IJunkCleanConsts;
import com.lorvaria.wifi.junkclean.IJunkType;
import com.lorvaria.wifi.junkclean.bean.AppJunkJsonObject;
import com.lorvaria.wifi.junkclean.bean.JunkCleanInfo;
import com.lorvaria.wifi.junkclean.bean.ScanFileBean;
import com.lorvaria.wifi.junkclean.net.JunkCleanNetController;
import com.lorvaria.wifi.junkclean.net.JunkCleanResponse;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.utils.Machine;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.ScanFileUtils;
import com.lorvaria.wifi.utils.SystemCacheUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. Scan results, pending tasks and the thread pool are shared by every
 * caller, so a scan started from one screen can be stopped or read from another.
 */
public class JunkCleanBusiness extends BaseHandlerCallBackModel {
    /**
     * Created lazily by getInstance; it keeps the Context of the first caller for its whole life.
     */
    private static JunkCleanBusiness sInstance;
    /**
     * Latest result per category. A bean is replaced whole when its category finishes, emptied by
     * cleanScanResultByType, and replayed by startScanFileTask while it is younger than five
     * minutes.
     */
    private ConcurrentHashMap<IJunkType, ScanFileBean> mScanResult;
    /**
     * Package names whose junk is left unselected, filled once by initIngoreChooseAppList; only
     * the keys are compared.
     */
    private HashMap<String, String> mIngoreAppList;

    private Context mContext;
    /**
     * Categories whose task is still pending. Each task removes its own key before calling
     * notifyScanTaskCompletedMessage, which reports that all scans are done once this map is
     * empty.
     */
    private ConcurrentHashMap<IJunkType, Thread> mScanThreadList;
    /**
     * Futures from the pool for the same tasks, kept so that stop and pause can cancel them with
     * interruption.
     */
    private ConcurrentHashMap<IJunkType, Future<?>> mScanFutureList = new ConcurrentHashMap<>();
    /**
     * Static lock used only by getInstance.
     */
    private static Object mLock = new Object();
    /**
     * Main-looper handler that receives the running-app list and the APK list; built by
     * initHandler in the constructor.
     */
    private Handler mHandler;
    /**
     * Ten-thread pool running scan, clean and network tasks; its schedule method staggers the
     * replays of cached results.
     */
    private ScheduledExecutorService mThreadPool;
    private AppManageModel mAppManageModel;
    /**数据中心**/
    private CleanerDao mDao;
    /**网络数据**/
    private JunkCleanNetController mNetController;
    /**
     * Set when the APK list has arrived or the scan was stopped or paused; the two-second APK
     * timeout checks it to know whether to give up. It is volatile because it is written and read
     * on different threads.
     */
    private volatile boolean isScanAppFileFinished;

    private JunkCleanBusiness(Context context) {
        super();
        mContext = context;
        mScanThreadList = new ConcurrentHashMap<>();
        mScanResult = new ConcurrentHashMap<>();
        mThreadPool = Executors.newScheduledThreadPool(10);
        mAppManageModel = new AppManageModel(context);
        mNetController = new JunkCleanNetController(context);
        mDao = new CleanerDao(context);
        initHandler();
    }

    /**
     * Returns the live map itself, so callers see later updates and removals made by scans and
     * cleaning.
     */
    public ConcurrentHashMap<IJunkType, ScanFileBean> getScanResult() {
        return mScanResult;
    }

    /**
     * Double-checked lock on mLock, so only one instance is built even when two threads call first
     * at once; later calls ignore their context argument.
     */
    public static JunkCleanBusiness getInstance(Context context) {
        if (sInstance == null) {
            synchronized (mLock) {
                if (sInstance == null) {
                    sInstance = new JunkCleanBusiness(context);
                }
            }
        }

        return sInstance;
    }

    private void initHandler() {
        // Both cases run on the main thread and build the same item list and per-item child map
        // pair that the thread-based scans build, with null child lists because these entries have
        // no sub-items.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 加载的APK文件列表
                    case 20401:
                        ArrayList<APKFileInfo> APKFileList = (ArrayList<APKFileInfo>) msg.obj;
                        if (APKFileList != null) {
                            IJunkType mJunkType = IJunkType.APK_FILE;

                            ArrayList<JunkCleanInfo> itemList = new ArrayList<>();
                            HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondItemList = new HashMap<>();

                            for (APKFileInfo child : APKFileList) {
                                JunkCleanInfo junkCleanFileInfo = new JunkCleanInfo();

                                String apkName = child.getAppName();
                                String path = child.getPath();
                                long size = child.getSize();

                                junkCleanFileInfo.setName(apkName);
                                junkCleanFileInfo.setPath(path);
                                junkCleanFileInfo.setFileSize(size);
                                // Found APK files start selected, unlike big files.
                                junkCleanFileInfo.setIsChoosed(true);
                                junkCleanFileInfo.setType(mJunkType);

                                itemList.add(junkCleanFileInfo);
                                secondItemList.put(junkCleanFileInfo, null);
                            }

                            ScanFileBean scanFileBean = new ScanFileBean();
                            scanFileBean.setJunkType(mJunkType);
                            scanFileBean.setItemList(itemList);
                            scanFileBean.setSecondItemList(secondItemList);

                            // No scan time is set on this bean, unlike the other categories. The
                            // bean is stored before the completion message so that a listener
                            // reading getScanResult already sees it.
                            mScanResult.put(mJunkType, scanFileBean);
                            notifyScanFileCompletedMessage(mJunkType, itemList, secondItemList);
                            mScanThreadList.remove(mJunkType);
                            notifyScanTaskCompletedMessage();
                        }

                        // Marks completion and unregisters even when the list was null, so the
                        // pending two-second timeout returns without publishing an empty result.
                        isScanAppFileFinished = true;
                        APKManager.getInstance(mContext).removeCallBackHandler(20401, mHandler);
                        break;

                    // 正在运行的应用列表
                    case IBoostConsts.What.WHAT_LOAD_RUNNING_APP_FINISH:
                        ArrayList<BoostAppInfo> boostAppInfoList = (ArrayList<BoostAppInfo>) msg.obj;
                        IJunkType junkType = IJunkType.MEMORY;

                        ArrayList<JunkCleanInfo> memoryItemList = new ArrayList<>();
                        HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> memorySecondItemList = new HashMap<>();

                        for (BoostAppInfo child : boostAppInfoList) {
                            JunkCleanInfo junkCleanFileInfo = new JunkCleanInfo();
                            junkCleanFileInfo.setPackageName(child.getPackageName());
                            junkCleanFileInfo.setFileSize(child.getMemorySize());
                            junkCleanFileInfo.setName(child.getAppName());

                            // System apps are listed but left unselected; user apps start
                            // selected.
                            if (child.isSystemApp()) {
                                junkCleanFileInfo.setIsSystem(true);
                                junkCleanFileInfo.setIsChoosed(false);
                            } else {
                                junkCleanFileInfo.setIsSystem(false);
                                junkCleanFileInfo.setIsChoosed(true);
                            }

                            junkCleanFileInfo.setType(junkType);

                            memoryItemList.add(junkCleanFileInfo);
                            memorySecondItemList.put(junkCleanFileInfo, null);
                        }

                        // Because every child list here is null, only ignore-list unchecking, the
                        // android./player filter and the per-item GAIN_SCAN_FILE notices take
                        // effect. Entries it removes leave the map but stay in memoryItemList.
                        calculateJunkFileSize(memorySecondItemList, false);

                        ScanFileBean scanFileBean = new ScanFileBean();
                        scanFileBean.setJunkType(junkType);
                        scanFileBean.setItemList(memoryItemList);
                        scanFileBean.setSecondItemList(memorySecondItemList);

                        // Stored and reported like the thread-based categories; removing the
                        // MEMORY key is harmless when it was never registered, and the completion
                        // check then looks at the other pending categories.
                        mScanResult.put(junkType, scanFileBean);
                        notifyScanFileCompletedMessage(junkType, memoryItemList, memorySecondItemList);
                        mScanThreadList.remove(junkType);
                        notifyScanTaskCompletedMessage();
                        break;

                    default:

                        break;
                }
            }
        };
    }

    /**
     * Sums the top-level item sizes across all categories; saveLastCleanData compares this total
     * with the amount actually cleaned.
     */
    private long getAllFileSize() {
        long size = 0;
        if (mScanResult == null || mScanResult.isEmpty()) {
            return 0;
        }

        for (Map.Entry<IJunkType, ScanFileBean> entry : mScanResult.entrySet()) {
            ScanFileBean junkItem = entry.getValue();
            ArrayList<JunkCleanInfo> itemList = junkItem.getItemList();
            if (itemList == null || itemList.size() <= 0) {
                continue;
            }

            for (JunkCleanInfo item : itemList) {
                size += item.getFileSize();
            }
        }

        return size;
    }

    /**
     * 获取上次清理记录（5 分钟内有效）
     */
    public Map<String, Long> getRecentCleanResult() {
        // 300000 ms is five minutes; an older or absent record gives an empty map, so callers have
        // to check for the keys fileSize and lastCleanTime.
        Map<String, Long> cleanSize = new HashMap<>();
        // 数据持久化操作
        long lastCleanTime = JunkCleanModel.getLastCleanTime();
        long lastCleanFileSize = JunkCleanModel.getLastCleanFileSize();
        JunkCleanModel.isCleanAllFile();

        if (System.currentTimeMillis() - lastCleanTime < 300000L) {
            cleanSize.put("fileSize", lastCleanFileSize);
            cleanSize.put("lastCleanTime", lastCleanTime);
        }

        return cleanSize;
    }

    /**
     * Registers statusHandler for the five message codes this class posts, then for each requested
     * category either replays a result younger than five minutes or starts a fresh scan. Replays
     * are scheduled one second apart: with CACHE and AD_JUNK cached and RESIDUAL_FILE not, CACHE
     * replays after 1 s, AD_JUNK after 2 s, and RESIDUAL_FILE is submitted at once.
     */
    public void startScanFileTask(Handler statusHandler, final List<IJunkType> junkTypeList) {
        addCallBackHandler(IJunkCleanConsts.GAIN_SCAN_FILE, statusHandler);
        addCallBackHandler(IJunkCleanConsts.SCAN_FILE_COMPLETE, statusHandler);
        addCallBackHandler(IJunkCleanConsts.SCAN_TASKS_COMPLETE, statusHandler);
        addCallBackHandler(IJunkCleanConsts.CLEAN_JUNK_FILE_COMPLETE, statusHandler);
        addCallBackHandler(IBoostConsts.What.WHAT_JUNK_CLIEAN_ANIMATE_EXIT, statusHandler);

        // Must run before any scan, because calculateJunkFileSize reads the list loaded here.
        initIngoreChooseAppList();

        int timeDelay = 1;
        if (!junkTypeList.contains(IJunkType.BIG_FILE)) {
            // 首次
            if (PreferenceUtil.isFirstEnterMainActivity(mContext)) {
                startThreadByType(IJunkType.BIG_FILE);
            }
        }

        for (IJunkType junkType : junkTypeList) {
            ScanFileBean scanFileBean = mScanResult.get(junkType);
            // 5 分钟内的扫描结果直接复用
            if (scanFileBean != null && scanFileBean.getScanTime() > 0
                    && System.currentTimeMillis() - scanFileBean.getScanTime() <= 300000L) {
                // The replay re-derives selection flags, re-sends the stored lists and then counts
                // itself done exactly as a real scan would.
                Thread thread = new Thread() {
                    @Override
                    public void run() {

                        // 恢复扫描结果
                        resetScanFilesInfo(junkType);
                        notifyScanFileCompletedMessage(junkType, scanFileBean.getItemList(),
                                scanFileBean.getSecondItemList());
                        mScanThreadList.remove(junkType);
                        notifyScanTaskCompletedMessage();
                    }

                };
                // Registered before scheduling, so the count checked by
                // notifyScanTaskCompletedMessage includes this task even if an earlier one
                // finishes first.
                mScanThreadList.put(junkType, thread);
                mScanFutureList.put(junkType, mThreadPool.schedule(thread, timeDelay, TimeUnit.SECONDS));

                timeDelay++;
            } else {
                // MEMORY and APK_FILE return null because they start their work inside
                // startThreadByType and report through mHandler, so nothing is registered for them
                // here.
                Thread thread = startThreadByType(junkType);
                if (thread != null) {
                    mScanThreadList.put(junkType, thread);
                    mScanFutureList.put(junkType, mThreadPool.submit(thread));
                }
            }

        }
    }

    /**
     * Same flow as the overload above but registers no handler; results reach only handlers that
     * are already registered for these message codes.
     */
    public void startScanFileTask(final List<IJunkType> junkTypeList) {
        initIngoreChooseAppList();

        int timeDelay = 1;
        if (!junkTypeList.contains(IJunkType.BIG_FILE)) {
            // 首次进入主界面
            if (PreferenceUtil.isFirstEnterMainActivity(mContext)) {
                startThreadByType(IJunkType.BIG_FILE);
            }
        }

        for (IJunkType junkType : junkTypeList) {
            ScanFileBean scanFileBean = mScanResult.get(junkType);
            if (scanFileBean != null && scanFileBean.getScanTime() > 0
                    && System.currentTimeMillis() - scanFileBean.getScanTime() <= 300000L) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        resetScanFilesInfo(junkType);
                        notifyScanFileCompletedMessage(junkType, scanFileBean.getItemList(),
                                scanFileBean.getSecondItemList());
                        mScanThreadList.remove(junkType);
                        notifyScanTaskCompletedMessage();
                    }

                };
                mScanThreadList.put(junkType, thread);
                mScanFutureList.put(junkType, mThreadPool.schedule(thread, timeDelay, TimeUnit.SECONDS));

                timeDelay++;
            } else {
                Thread thread = startThreadByType(junkType);
                if (thread != null) {
                    mScanThreadList.put(junkType, thread);
                    mScanFutureList.put(junkType, mThreadPool.submit(thread));
                }
            }

        }
    }

    /**
     * Time of the last system cache cleaning, in milliseconds; on Android M and later the CACHE
     * scan ignores system cache sizes for 60 s after it.
     */
    private long mCleanSystemCacheTime = 0; // 清理系统缓存的时间
    /**
     * When false, cleanJunkFileTask leaves running apps alone; changed through setIsCleanMemory.
     */
    private boolean mIsCleanMemory = true;

    /**
     * Builds the scan task for one category without starting it; the caller submits the returned
     * thread to the pool. MEMORY and APK_FILE instead begin loading immediately and return null.
     */
    private Thread startThreadByType(final IJunkType junkType) {
        Thread thread = null;
        switch (junkType) {
            case CACHE:
                thread = new Thread("scanSystemCacheThread") {
                    @Override
                    public void run() {
                    	/* 清除mScanResult中对应类型的数据 */
                        cleanScanResultByType(IJunkType.CACHE);
                        final ArrayList<JunkCleanInfo> itemList = new ArrayList<>();
                        final HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondItemList = new HashMap<>();
                        final ArrayList<JunkCleanInfo> packageList = new ArrayList<>();

                        // Synthetic parent row whose children are per-app system cache sizes from
                        // SystemCacheUtils; its size is always the sum of those children.
                        final JunkCleanInfo systemCache = new JunkCleanInfo();
                        systemCache.setType(IJunkType.CACHE);
                        systemCache.setIsSystem(true);
                        systemCache.setName(mContext.getResources().getString(
                                R.string.junk_clean_system_cache));
                        systemCache.setIcon(R.drawable.junk_clean_system_cache);
                        systemCache.setIsChoosed(true);

                        itemList.add(systemCache);
                        secondItemList.put(systemCache, packageList);

                        // Announces the still-empty system cache row at once, so the screen can
                        // show it before any sizes arrive.
                        notifyGainFileMessage(IJunkType.CACHE, systemCache, null);


                        // Per-app cache rules from the clean_app_junk table, keyed by app with
                        // their matched folders as children.
                        final HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> appJunList = parseJunkTypeData(IJunkType.CACHE);

                        // 解决卸载应用之后缓存未及时更新列表的情况
                        ArrayList<AppInfoBean> appInfoList = mAppManageModel.getInstallApps();
                        Iterator<JunkCleanInfo> iterator = appJunList.keySet().iterator();
                        while (iterator.hasNext()) {
                            JunkCleanInfo item = iterator.next();
                            boolean isInstalled = false;
                            for (AppInfoBean appInfoBean : appInfoList) {
                                String packageName = appInfoBean.getPackageName();
                                if (item.getPackageName().equals(packageName)) {
                                    isInstalled = true;
                                    break;
                                }
                            }

                            if (!isInstalled) {
                                iterator.remove();
                            }
                        }
                        // Pruning mode: zero-size folders are dropped and apps whose folders sum
                        // to zero are removed, so an app with folders of 0 and 5 MB keeps only the
                        // 5 MB folder.
                        calculateJunkFileSize(appJunList, true);

                        // Only apps left with a positive size become top-level items; the others
                        // also leave the child map, so itemList and secondItemList stay in step.
                        iterator = appJunList.keySet().iterator();
                        while (iterator.hasNext()) {
                            JunkCleanInfo item = iterator.next();
                            if (item.getFileSize() > 0) {
                                itemList.add(item);
                            } else {
                                // 移除垃圾文件为 0B 的数据
                                iterator.remove();
                            }
                        }
                        secondItemList.putAll(appJunList);

                        // Example: if the system cache was cleaned 30 s ago on API 23 or later,
                        // this is false, every reported size is skipped and the system row is
                        // removed on completion; below API 23 sizes are always taken.
                        boolean isGetCache = (System.currentTimeMillis() - mCleanSystemCacheTime > 60000
                                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M);

                        SystemCacheUtils.getAppsCache(mContext, new SystemCacheUtils.onSystemCacheListener() {
                            @Override
                            public void onGetAppCacheCompleted(CleanerPackageStats stats, boolean isAllCompleted) {
                                if (stats.cacheSize > 0 && isGetCache) {
                                    JunkCleanInfo child = new JunkCleanInfo();
                                    child.setPackageName(stats.packageName);

                                    // 获取应用名称
                                    AppInfoBean info = mAppManageModel.getAppInfoByPkgName(stats.packageName);
                                    String name = null;
                                    if (info != null) {
                                        name = info.getAppName();
                                    }
                                    child.setName(name);
                                    child.setIsChoosed(true);
                                    child.setType(IJunkType.CACHE);
                                    child.setFileSize(stats.cacheSize);
                                    child.setIsSystem(true);

                                    ArrayList<JunkCleanInfo> childList = secondItemList.get(systemCache);
                                    // The child list was put into the map under systemCache before
                                    // the query, so new children land in the same list that is
                                    // later stored and cleaned.
                                    childList.add(child);

                                    long size = 0;
                                    for (JunkCleanInfo info1 : childList) {
                                        size += info1.getFileSize();
                                    }
                                    systemCache.setFileSize(size);
                                    notifyGainFileMessage(IJunkType.CACHE, systemCache, child);
                                }

                                if (isAllCompleted) {
                                    // A system row with no children would show as empty junk, so
                                    // it is dropped from the visible list while its map entry
                                    // stays for cleanSystemCacheTask.
                                    if (secondItemList.get(systemCache).size() == 0) {
                                        itemList.remove(systemCache);
                                    }

                                    ScanFileBean scanFileBean = new ScanFileBean();
                                    scanFileBean.setScanTime(System.currentTimeMillis());
                                    scanFileBean.setJunkType(IJunkType.CACHE);
                                    scanFileBean.setItemList(itemList);
                                    scanFileBean.setSecondItemList(secondItemList);

                                    mScanResult.put(IJunkType.CACHE, scanFileBean);

                                    // sleep throws if stop or pause interrupted this task, which
                                    // ends it without sending completion messages; the other scans
                                    // use the same check before reporting.
                                    try {
                                        Thread.currentThread();
                                        Thread.sleep(1);
                                    } catch (InterruptedException e) {
                                        return;
                                    }

                                    notifyScanFileCompletedMessage(IJunkType.CACHE, itemList,
                                            secondItemList);
                                    mScanThreadList.remove(junkType);
                                    notifyScanTaskCompletedMessage();

                                }
                            }

                            @Override
                            public void onCleanAppCacheCompleted() {
                            }

                        });
                    }
                };
                break;

            case BIG_FILE:
                thread = new Thread("scanBigFileThread") {
                    @Override
                    public void run() {
                        cleanScanResultByType(IJunkType.BIG_FILE);
                        // 首次进入主界面时只保存结果，不通知界面
                        final boolean isFirstEnter = PreferenceUtil.isFirstEnterMainActivity(mContext);
                        final ArrayList<JunkCleanInfo> itemList = new ArrayList<>();
                        final HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondItemList = new HashMap<>();

                        // 按 100MB 的大小扫描文件
                        ScanFileUtils.scanFileListBySize(104857600L, new ScanFileUtils.onScanFileListener() {
                            @Override
                            public void getFile(String filePath, long fileSize) {
                                // The display name is the last path segment, so
                                // /sdcard/Movies/a.mp4 shows as a.mp4.
                                String[] names = filePath.split(File.separator);
                                JunkCleanInfo item = new JunkCleanInfo();
                                if (names.length > 0) {
                                    item.setName(names[names.length - 1]);
                                }
                                item.setPath(filePath);
                                item.setFileSize(fileSize);
                                item.setIcon(R.drawable.junk_clean_big_files);
                                item.setType(IJunkType.BIG_FILE);
                                // Big files start unselected, so they are deleted only when the
                                // user chooses them.
                                item.setIsChoosed(false);

                                itemList.add(item);
                                secondItemList.put(item, null);

                                if (!isFirstEnter) {
                                    notifyGainFileMessage(IJunkType.BIG_FILE, item, null);
                                }
                            }
                        });

                        ScanFileBean scanFileBean = new ScanFileBean();
                        scanFileBean.setScanTime(System.currentTimeMillis());
                        scanFileBean.setJunkType(IJunkType.BIG_FILE);
                        scanFileBean.setItemList(itemList);
                        scanFileBean.setSecondItemList(secondItemList);

                        mScanResult.put(IJunkType.BIG_FILE, scanFileBean);

                        // Returning here also skips the pending-map removal, so no
                        // SCAN_TASKS_COMPLETE is triggered by this silent run.
                        if (isFirstEnter) {
                            return;
                        }

                        try {
                            Thread.currentThread();
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            return;
                        }

                        notifyScanFileCompletedMessage(IJunkType.BIG_FILE, itemList, secondItemList);
                        mScanThreadList.remove(IJunkType.BIG_FILE);
                        notifyScanTaskCompletedMessage();
                    }
                };
                break;

            case RESIDUAL_FILE:
                thread = new Thread("scanResidualFileThread") {
                    @Override
                    public void run() {

                        ArrayList<JunkCleanInfo> itemList = new ArrayList<>();

                        // Every app with recorded base folders, each as a key with a null child
                        // list.
                        HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondItemList = getAllAppBasePath(null, null);

                        // A live view of the map: removing through its iterator removes the entry
                        // from secondItemList as well.
                        Set<JunkCleanInfo> tempKeySet = secondItemList.keySet();

                        ArrayList<AppInfoBean> appInfoList = mAppManageModel.getInstallApps();

                        //去除仍然安装的应用的残留文件
                        Iterator<JunkCleanInfo> iter = tempKeySet.iterator();
                        while (iter.hasNext()) {
                            JunkCleanInfo info1 = iter.next();
                            for (AppInfoBean appInfoBean : appInfoList) {
                                if (appInfoBean.getPackageName().equals(info1.getPackageName())) {
                                    iter.remove();
                                    break;
                                }
                            }
                        }

                        iter = tempKeySet.iterator();
                        while (iter.hasNext()) {
                            JunkCleanInfo info1 = iter.next();
                            info1.setIsChoosed(true);
                            info1.setType(IJunkType.RESIDUAL_FILE);
                            // Sizes the comma-separated base paths; a zero total also unselects
                            // the item just before it is removed below.
                            calculatePathsFileSize(info1);
                            if (info1.getFileSize() > 0) {
                                notifyGainFileMessage(IJunkType.RESIDUAL_FILE, info1, null);
                                itemList.add(info1);
                            } else {
                                // 移除获取软件残留文件为 0B 的数据
                                iter.remove();
                            }

                        }

                        ScanFileBean scanFileBean = new ScanFileBean();
                        scanFileBean.setScanTime(System.currentTimeMillis());
                        scanFileBean.setJunkType(IJunkType.RESIDUAL_FILE);
                        scanFileBean.setItemList(itemList);
                        scanFileBean.setSecondItemList(secondItemList);

                        // Stored before the interruption check, so a stopped scan still leaves its
                        // result for later reads and replays.
                        mScanResult.put(IJunkType.RESIDUAL_FILE, scanFileBean);

                        try {
                            Thread.currentThread();
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            return;
                        }

                        notifyScanFileCompletedMessage(IJunkType.RESIDUAL_FILE, itemList, secondItemList);
                        mScanThreadList.remove(junkType);
                        notifyScanTaskCompletedMessage();
                    }
                };
                break;

            case AD_JUNK:
                thread = new Thread("scanAdJunkThread") {
                    @Override
                    public void run() {

                        ArrayList<JunkCleanInfo> itemList = new ArrayList<>();

                        // May be null when the table query returns no cursor.
                        HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondItemList = parseJunkTypeData(IJunkType.AD_JUNK);

                        if (secondItemList != null) {
                            for (JunkCleanInfo info : secondItemList.keySet()) {
                                itemList.add(info);
                            }
                        }

                        // Non-pruning mode: sizes come from the children, and an app whose folders
                        // total zero is kept but unselected.
                        calculateJunkFileSize(secondItemList, false);

                        ScanFileBean scanFileBean = new ScanFileBean();
                        scanFileBean.setScanTime(System.currentTimeMillis());
                        scanFileBean.setJunkType(IJunkType.AD_JUNK);
                        scanFileBean.setItemList(itemList);
                        scanFileBean.setSecondItemList(secondItemList);

                        mScanResult.put(IJunkType.AD_JUNK, scanFileBean);

                        try {
                            Thread.currentThread();
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            return;
                        }

                        notifyScanFileCompletedMessage(IJunkType.AD_JUNK, itemList, secondItemList);
                        mScanThreadList.remove(junkType);
                        notifyScanTaskCompletedMessage();
                    }
                };
                break;

            case MEMORY:
                // 首先清空原来数据
                cleanScanResultByType(IJunkType.MEMORY);

                BoostManager boostManager = BoostManager.getInstance(mContext);
                // Registers this class's own handler, not the caller's; the list arrives in
                // initHandler's running-app case.
                boostManager.addCallBackHandler(IBoostConsts.What.WHAT_LOAD_RUNNING_APP_FINISH, mHandler);
                boostManager.addCallBackHandler(IBoostConsts.What.WHAT_LOAD_RUNNING_APP_BATCH_FINISH, mHandler);
                boostManager.loadRunningAppInfos();

                break;

            case APK_FILE:
                // Reset before registering, so the reply or the timeout from this run sees a fresh
                // flag.
                isScanAppFileFinished = false;
                cleanScanResultByType(IJunkType.APK_FILE);

                APKManager apkManager = APKManager.getInstance(mContext);
                // 注册接收APK列表的消息
                apkManager.addCallBackHandler(20401, mHandler);

                apkManager.loadAPKFiles(false);

                //给两秒的搜索时间
                mHandler.postDelayed(() -> {
                    //如果已经完成扫描
                    if (isScanAppFileFinished) return;

                    //还没完成扫描
                    //取消
                    APKManager.getInstance(mContext).removeCallBackHandler(20401, mHandler);

                    //返回空数据
                    ArrayList<JunkCleanInfo> itemList = new ArrayList<>();
                    HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondItemList = new HashMap<>();

                    ScanFileBean scanFileBean = new ScanFileBean();
                    scanFileBean.setJunkType(IJunkType.APK_FILE);
                    scanFileBean.setItemList(itemList);
                    scanFileBean.setSecondItemList(secondItemList);

                    //并存入结果中
                    mScanResult.put(IJunkType.APK_FILE, scanFileBean);

                    notifyScanFileCompletedMessage(IJunkType.APK_FILE, itemList, secondItemList);
                    mScanThreadList.remove(IJunkType.APK_FILE);
                }, 2*1000);
                break;

            default:
                break;
        }
        return thread;
    }

    /**
     * Sends the finished lists of one category to the handlers registered for SCAN_FILE_COMPLETE,
     * under the keys fileType, itemList and secondItemList; delivery goes through the base class's
     * notifyCallBackHandler.
     */
    private void notifyScanFileCompletedMessage(IJunkType type, ArrayList<JunkCleanInfo> itemList,
                                                HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondItemList) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileType", type);
        bundle.putSerializable("itemList", itemList);
        bundle.putSerializable("secondItemList", secondItemList);
        msg.what = IJunkCleanConsts.SCAN_FILE_COMPLETE;
        msg.setData(bundle);
        notifyCallBackHandler(msg);
    }

    /**
     * Posts SCAN_TASKS_COMPLETE only when no category remains in mScanThreadList, so the last task
     * to finish triggers it; each caller removes its own key first.
     */
    private void notifyScanTaskCompletedMessage() {

        if (mScanThreadList.size() <= 0) {
            Message msg = new Message();
            msg.what = IJunkCleanConsts.SCAN_TASKS_COMPLETE;
            notifyCallBackHandler(msg);
        }

    }

    /**
     * Posted once by cleanJunkFileTask after every category has been processed and the cleaned
     * results removed.
     */
    private void notifyCleanTaskCompletedMessage() {
        Message msg = new Message();
        msg.what = IJunkCleanConsts.CLEAN_JUNK_FILE_COMPLETE;
        notifyCallBackHandler(msg);
    }

    /**
     * Progress message for one found item under GAIN_SCAN_FILE; secondItemInfo is the child just
     * added when there is one, otherwise null.
     */
    private void notifyGainFileMessage(IJunkType type, JunkCleanInfo info, JunkCleanInfo secondItemInfo) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileType", type);
        bundle.putSerializable("result_ItemInfo", info);
        bundle.putSerializable("result_secondItemInfo", secondItemInfo);
        msg.what = IJunkCleanConsts.GAIN_SCAN_FILE;
        msg.setData(bundle);
        notifyCallBackHandler(msg);
    }

    /**
     * Detaches the handler from every message code, including clean results, cancels all pending
     * scan futures with interruption and empties both pending maps. Setting isScanAppFileFinished
     * makes the pending APK timeout return without effect.
     */
    public void stopScanFileTask(Handler handler) {
        if (handler == null)
            return;

        isScanAppFileFinished = true;
        removeCallBackHandler(IJunkCleanConsts.GAIN_SCAN_FILE, handler);
        removeCallBackHandler(IJunkCleanConsts.SCAN_FILE_COMPLETE, handler);
        removeCallBackHandler(IJunkCleanConsts.SCAN_TASKS_COMPLETE, handler);
        removeCallBackHandler(IJunkCleanConsts.CLEAN_JUNK_FILE_COMPLETE, handler);
        removeCallBackHandler(IBoostConsts.What.WHAT_JUNK_CLIEAN_ANIMATE_EXIT, handler);


        for (IJunkType junkType : IJunkType.values()) {
            Thread thread = mScanThreadList.remove(junkType);
            Future<?> future = mScanFutureList.remove(junkType);
            if (future != null) {
                future.cancel(true);
            }
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }
        }

        // APK类型是异步的
        APKManager apkManager = APKManager.getInstance(mContext);
        apkManager.removeCallBackHandler(20401, handler);

        BoostManager boostManager = BoostManager.getInstance(mContext);
        boostManager.removeCallBackHandler(IBoostConsts.What.WHAT_LOAD_RUNNING_APP_FINISH, handler);
        boostManager.removeCallBackHandler(IBoostConsts.What.WHAT_LOAD_RUNNING_APP_BATCH_FINISH, handler);

    }

    /**
     * Works like stopScanFileTask but keeps CLEAN_JUNK_FILE_COMPLETE and
     * WHAT_JUNK_CLIEAN_ANIMATE_EXIT registered, so a clean started before the pause can still
     * report to this handler.
     */
    public void pauseScanFileTask(Handler handler) {
        if (handler == null)
            return;

        isScanAppFileFinished = true;
        removeCallBackHandler(IJunkCleanConsts.GAIN_SCAN_FILE, handler);
        removeCallBackHandler(IJunkCleanConsts.SCAN_FILE_COMPLETE, handler);
        removeCallBackHandler(IJunkCleanConsts.SCAN_TASKS_COMPLETE, handler);

        for (IJunkType junkType : IJunkType.values()) {
            Thread thread = mScanThreadList.remove(junkType);
            Future<?> future = mScanFutureList.remove(junkType);
            if (future != null) {
                future.cancel(true);
            }
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }
        }

        APKManager apkManager = APKManager.getInstance(mContext);
        apkManager.removeCallBackHandler(20401, handler);

        BoostManager boostManager = BoostManager.getInstance(mContext);
        boostManager.removeCallBackHandler(IBoostConsts.What.WHAT_LOAD_RUNNING_APP_FINISH, handler);
        boostManager.removeCallBackHandler(IBoostConsts.What.WHAT_LOAD_RUNNING_APP_BATCH_FINISH, handler);

    }

    /**
     * Removes every queued message and posted runnable on mHandler, including the two-second APK
     * timeout and list replies not yet handled.
     */
    public void removeHandlerCallbacksAndMessages() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 清除缓存的扫描数据
     */
    private void cleanScanResultByType(IJunkType junkType) {
        // After removal the bean's lists are cleared in place, so any holder of the same list
        // objects, such as a listener that kept them, sees them empty.
        ScanFileBean scanFileBean = mScanResult.remove(junkType);
        if (scanFileBean != null) {
            ArrayList<JunkCleanInfo> itemList = scanFileBean.getItemList();
            if (itemList != null) {
                itemList.clear();
            }

            HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondItemList = scanFileBean.getSecondItemList();
            if (secondItemList != null) {
                secondItemList.clear();
            }
        }
    }

    /**
     * getAllFileSize reads mScanResult at call time, while cleanJunkFileTask removes categories on
     * a pool thread; calling this before cleaning compares the full scanned total with
     * cleanFileSize, and equal values record that everything was cleaned.
     */
    public void saveLastCleanData(long cleanFileSize) {
        // 数据持久化操作
        long fileSize = getAllFileSize();
        JunkCleanModel.saveLastCleanTime(System.currentTimeMillis());
        JunkCleanModel.saveLastCleanFileSize(cleanFileSize);
        JunkCleanModel.saveIsCleanAllFile(fileSize == cleanFileSize);

    }

    /**
     * 清理垃圾文件
     */
    public void cleanJunkFileTask() {

        // Cleans every stored category on a pool thread, then removes the cleaned results and
        // posts CLEAN_JUNK_FILE_COMPLETE.
        Thread thread = new Thread("cleanJunkFileThread") {
            @Override
            public void run() {
                List<IJunkType> keyList = new ArrayList<>();

                for (IJunkType junkType : mScanResult.keySet()) {

                    ScanFileBean scanFileBean = mScanResult.get(junkType);
                    if (scanFileBean != null) {
                        HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondItemList = scanFileBean
                                .getSecondItemList();
                        switch (scanFileBean.getJunkType()) {
                            case CACHE:
                                // System cache goes first; cleanSystemCacheTask removes the system
                                // row from the map, so cleanFilesTask then deletes only the
                                // per-app cache folders.
                                cleanSystemCacheTask(secondItemList);
                                cleanFilesTask(secondItemList);
                                keyList.add(IJunkType.CACHE);
                                break;

                            case RESIDUAL_FILE:
                                cleanFilesTask(secondItemList);
                                keyList.add(IJunkType.RESIDUAL_FILE);
                                break;

                            case BIG_FILE:
                                cleanFilesTask(secondItemList);
                                keyList.add(IJunkType.BIG_FILE);
                                break;

                            case AD_JUNK:
                                cleanFilesTask(secondItemList);
                                keyList.add(IJunkType.AD_JUNK);
                                break;

                            // Running apps are stopped through BoostManager rather than deleted;
                            // MEMORY is not added to keyList, so its result stays in mScanResult
                            // after cleaning.
                            case MEMORY:
                                if (mIsCleanMemory) {
                                    if (secondItemList != null && secondItemList.size() > 0) {
                                        Set<JunkCleanInfo> keySet = secondItemList.keySet();
                                        ArrayList<String> packageNameList = new ArrayList<>();
                                        for (JunkCleanInfo info : keySet) {
                                            // 被选中清理的应用
                                            if (info.isChoosed() && info.getPackageName() != null) {
                                                packageNameList.add(info.getPackageName());
                                            }
                                        }

                                        BoostManager boostManager = BoostManager.getInstance(mContext);
                                        boostManager.stopAppsByPkgname(packageNameList, IBoostConsts.What.WHAT_JUNK_CLEAN_STOP_APP_MEMORY);
                                    }
                                }
                                break;


                            case APK_FILE:
                                cleanFilesTask(secondItemList);
                                keyList.add(IJunkType.APK_FILE);
                                break;


                            default:

                                break;
                        }

                    }

                }

                // Results are removed only after all categories are processed, so the loop over
                // mScanResult above does not see its own removals.
                for (IJunkType mJunkType : keyList) {
                    if (mJunkType == IJunkType.MEMORY) {
                        if (mIsCleanMemory) {
                            cleanScanResultByType(mJunkType);
                        }
                    } else {
                        cleanScanResultByType(mJunkType);
                    }
                }

                notifyCleanTaskCompletedMessage();
            }

        };

        // Runs on the shared pool, so a clean may overlap a scan that is still running.
        mThreadPool.execute(thread);
    }

    /**
     * Finds the first CACHE key marked system, cleans the system cache if that row is selected and
     * records the time for the CACHE scan's 60 s rule, then removes the key whether selected or
     * not and stops looking.
     */
    private void cleanSystemCacheTask(HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondItemList) {
        if (secondItemList != null) {
            Iterator<JunkCleanInfo> iterator = secondItemList.keySet().iterator();
            while (iterator.hasNext()) {
                JunkCleanInfo item = iterator.next();
                if (item.getType() == IJunkType.CACHE && item.isSystem()) {
                    if (item.isChoosed()) {
                        SystemCacheUtils.cleanSystemCache(mContext,
                                new SystemCacheUtils.onSystemCacheListener() {
                                    @Override
                                    public void onGetAppCacheCompleted(CleanerPackageStats stats, boolean isAllCompleted) {

                                    }

                                    @Override
                                    public void onCleanAppCacheCompleted() {
                                    }
                                });
                        mCleanSystemCacheTime = System.currentTimeMillis();
                    }
                    iterator.remove();
                    break;
                }
            }
        }

    }

    /**
     * For each selected top-level item it deletes every child's comma-separated paths when there
     * are children, otherwise its own paths. Children are deleted whenever their parent is
     * selected; their own flags are not read. A child path of A,B deletes A, then B.
     */
    private void cleanFilesTask(HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondItemList) {

        if (secondItemList != null) {
            Set<JunkCleanInfo> itemList = secondItemList.keySet();
            for (JunkCleanInfo junkCleanInfo : itemList) {

                if (junkCleanInfo.isChoosed()) {
                    // 获取下级目录数据
                    ArrayList<JunkCleanInfo> childList = secondItemList.get(junkCleanInfo);
                    // 针对二级目录list
                    if (childList != null && childList.size() > 0) {
                        for (JunkCleanInfo cleanInfo : childList) {
                            String path = cleanInfo.getPath();
                            if (path != null) {
                                String[] subPaths = path.split(",");
                                for (String subPath : subPaths) {
                                    FileUtil.deleteFileOrDirectory(subPath);
                                }
                            }
                        }

                    } else {
                        String path = junkCleanInfo.getPath();
                        if (path != null) {
                            String[] subPaths = path.split(",");
                            for (String subPath : subPaths) {
                                FileUtil.deleteFileOrDirectory(subPath);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Collects selected package names from CACHE and MEMORY results, each name at most once; for
     * the selected system cache row the packages of all its children are taken. Other categories
     * add nothing.
     */
    public ArrayList<String> getCleanAppPackageList() {
        ArrayList<String> packageNameList = new ArrayList<>();
        for (IJunkType junkType : mScanResult.keySet()) {
            ScanFileBean scanFileBean = mScanResult.get(junkType);
            if (scanFileBean != null) {
                HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondItemList = scanFileBean
                        .getSecondItemList();
                switch (scanFileBean.getJunkType()) {
                    case CACHE:
                        Set<JunkCleanInfo> itemList = secondItemList.keySet();
                        for (JunkCleanInfo item : itemList) {
                            if (item.isChoosed()) {
                                if (item.isSystem()) {
                                    for (JunkCleanInfo childItem : secondItemList.get(item)) {
                                        if (childItem.getPackageName() != null
                                                && !packageNameList.contains(childItem.getPackageName())) {
                                            packageNameList.add(childItem.getPackageName());
                                        }
                                    }
                                } else {
                                    if (item.getPackageName() != null
                                            && !packageNameList.contains(item.getPackageName())) {
                                        packageNameList.add(item.getPackageName());
                                    }

                                }

                            }
                        }

                        break;

                    case RESIDUAL_FILE:

                        break;

                    case BIG_FILE:

                        break;
                    case AD_JUNK:

                        break;

                    case MEMORY:
                        Set<JunkCleanInfo> keySet = secondItemList.keySet();
                        for (JunkCleanInfo info : keySet) {
                            // 被选中清理的应用
                            if (info.isChoosed() && info.getPackageName() != null
                                    && !packageNameList.contains(info.getPackageName())) {
                                packageNameList.add(info.getPackageName());
                            }
                        }
                        break;


                    case APK_FILE:

                        break;


                    default:

                        break;
                }

            }

        }

        return packageNameList;
    }

    /**
     * 广告垃圾和系统缓存垃圾
     */
    private HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> parseJunkTypeData(IJunkType junkType) {
        // Reads the clean_app_junk rows of one category; each row's content is a JSON array of
        // objects holding a description and a paths array of SD-card-relative paths. Returns null
        // when the query gives no cursor.
        StringBuffer selection = new StringBuffer();
        selection.append("junktype=").append(junkType.getIndex());
        HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> junkInfoList = null;
        Cursor cursor = mDao.queryInfo("clean_app_junk", selection.toString(), null);

        if (cursor != null) {
            try {
                junkInfoList = new HashMap<>();
                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(cursor.getColumnIndex("packagename"));
                    String appName = cursor.getString(cursor.getColumnIndex("appname"));
                    String path = cursor.getString(cursor.getColumnIndex("content"));

                    JunkCleanInfo junkCleanInfo = new JunkCleanInfo();
                    junkCleanInfo.setName(appName);
                    junkCleanInfo.setPackageName(packageName);
                    junkCleanInfo.setType(junkType);
                    junkCleanInfo.setIsChoosed(true);

                    // A row whose JSON cannot be parsed is skipped, while the remaining rows still
                    // load.
                    try {
                        JSONArray jsonArray = new JSONArray(path);
                        int jsonArrayCount = jsonArray.length();
                        // Stays null when the array is empty, so such an app maps to a null child
                        // list, which pruning mode in calculateJunkFileSize removes.
                        ArrayList<JunkCleanInfo> secondJunkInfo = null;
                        if (jsonArrayCount > 0) {
                            secondJunkInfo = new ArrayList<>();
                        }

                        long size = 0;

                        for (int i = 0; i < jsonArrayCount; i++) {
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            String description = (String) obj.get("description");
                            StringBuffer filePath = new StringBuffer();
                            long fileSize = 0;
                            JSONArray pathJsonArray = obj.getJSONArray("paths");
                            if (pathJsonArray != null) {
                                int subJsonArrayCount = pathJsonArray.length();
                                for (int j = 0; j < subJsonArrayCount; j++) {
                                    String str = (String) pathJsonArray.get(j);
                                    if (str != null) {
                                        String path1 = resolveSdCardPath(str);
                                        // 文件路径是否存在
                                        if (path1 != null && (new File(path1)).exists()) {
                                            filePath.append(path1).append(",");
                                            // 统计文件大小
                                            fileSize += ScanFileUtils.getPathFileSize(path1);
                                        }
                                    }
                                }

                                // 去逗号
                                if (filePath.length() > 0) {
                                    // Drops the trailing comma, so the joined string splits back
                                    // into exactly the kept paths.
                                    filePath = filePath.delete(filePath.length() - 1, filePath.length());
                                }
                            }

                            // A description without any existing path adds no child and adds zero
                            // to the app's size.
                            if (filePath.length() > 0) {
                                JunkCleanInfo junkCleanInfo1 = new JunkCleanInfo();
                                junkCleanInfo1.setName(description);
                                junkCleanInfo1.setPackageName(packageName);
                                junkCleanInfo1.setPath(filePath.toString());
                                junkCleanInfo1.setIcon(R.drawable.junk_clean_folder);
                                junkCleanInfo1.setType(junkType);
                                junkCleanInfo1.setFileSize(fileSize);
                                secondJunkInfo.add(junkCleanInfo1);
                            }

                            size += fileSize;
                        }

                        junkCleanInfo.setFileSize(size);
                        junkInfoList.put(junkCleanInfo, secondJunkInfo);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return junkInfoList;
    }

    /**
     * 统计各应用的垃圾大小，并取消勾选忽略列表中的应用
     *
     * @param isSystem 为 true 时移除没有子项或子项大小为 0 的应用
     */
    private HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> calculateJunkFileSize(
            HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> junList, boolean isSystem) {

        boolean isExist = false;
        Set<JunkCleanInfo> packageNameList = junList.keySet();
        // Ignore-list matching is skipped when the list is absent or empty.
        isExist = (mIngoreAppList != null && mIngoreAppList.size() > 0);

        Iterator<JunkCleanInfo> iterator = packageNameList.iterator();
        while (iterator.hasNext()) {
            JunkCleanInfo item = iterator.next();

            String packageName = item.getPackageName();

            if (packageName != null && isExist) {
                Set<String> keySet = mIngoreAppList.keySet();
                for (String tempPackageName : keySet) {
                    if (tempPackageName != null && tempPackageName.equals(packageName)) {
                        item.setIsChoosed(false);
                        break;
                    }
                }
            }

            // Packages starting with android. or containing player are removed from the map in
            // both modes.
            if (packageName.startsWith("android.")
                    || packageName.contains("player")) {
                iterator.remove();
            } else {
                List<JunkCleanInfo> childList = junList.get(item);
                // Pruning mode removes apps with no child list and drops zero-size children,
                // removing the app when their sum is zero; an empty child list passes through
                // unchanged.
                if (isSystem) {
                    if (childList == null) {
                        iterator.remove();
                        continue;
                    } else if (childList != null && childList.size() > 0) {
                        Iterator<JunkCleanInfo> iterator1 = childList.iterator();
                        long size = 0;
                        while (iterator1.hasNext()) {
                            JunkCleanInfo childItem = iterator1.next();
                            calculatePathsFileSize(childItem);
                            if (childItem.getFileSize() <= 0) {
                                iterator1.remove();
                            } else {
                                size += childItem.getFileSize();
                            }

                        }

                        if (size == 0) {
                            iterator.remove();
                            continue;
                        }
                    }

                } else {
                    // 统计子节点和大小
                    if (childList != null && childList.size() > 0) {
                        long fileSize = 0;
                        for (JunkCleanInfo childInfo : childList) {
                            calculatePathsFileSize(childInfo);
                            fileSize += childInfo.getFileSize();
                        }
                        item.setFileSize(fileSize);

                        if (fileSize == 0) {
                            item.setIsChoosed(false);
                        }
                    }
                }

                // Both modes then recompute the app size from the remaining children and unselect
                // the app when the total is zero; every surviving app is announced with
                // GAIN_SCAN_FILE.
                if (childList != null && childList.size() > 0) {
                    // 统计子节点和大小
                    long fileSize = 0;
                    for (JunkCleanInfo childInfo : childList) {
                        calculatePathsFileSize(childInfo);

                        fileSize += childInfo.getFileSize();
                    }
                    item.setFileSize(fileSize);
                    if (fileSize == 0) {
                        item.setIsChoosed(false);
                    }
                }
                notifyGainFileMessage(item.getType(), item, null);
            }
        }

        return junList;
    }

    /**
     * Loads the ignore list once per instance; later calls keep the first result.
     */
    private void initIngoreChooseAppList() {
        if (mIngoreAppList == null) {
            mIngoreAppList = new HashMap<>();
            String data = FileUtil.readTextFromAssert(mContext, "package_ignore_clean_list.txt");
            // Each line is split on commas; the second field becomes the key compared with package
            // names, and the first field becomes its value.
            String[] lines = data.split("\n");
            for (String line : lines) {
                String[] items = line.split(",");
                mIngoreAppList.put(items[1], items[0]);
            }

            // The current input method and home launcher are added too, so their data is never
            // preselected for cleaning.
            String inputMethodPackageName = Machine.getCurrentInputMethodApp(mContext);
            //不要勾选默认桌面
            String homeLauncherPackageName = Machine.getCurrentHomeLauncher(mContext);
            mIngoreAppList.put(inputMethodPackageName, null);
            mIngoreAppList.put(homeLauncherPackageName, null);
        }

    }

    /**
     * 获取所有垃圾文件的大小
     */
    public long getAllJunkSize() {
        // Gives the same total as getAllFileSize, summing top-level sizes only.
        long allJunkSize = 0;
        for (IJunkType key : mScanResult.keySet()) {
            ScanFileBean scanFileBean = mScanResult.get(key);

            ArrayList<JunkCleanInfo> itemList = scanFileBean.getItemList();
            if (itemList != null && itemList.size() > 0) {
                for (JunkCleanInfo junkCleanInfo : itemList) {
                    allJunkSize += junkCleanInfo.getFileSize();
                }
            }
        }

        return allJunkSize;
    }

    /**
     * 以json数据形式上传给服务器
     */
    public void uploadSdCardPath() {

        // Sends installed apps and the SD card folder paths to the server; the response goes to
        // JunkCleanResponse with an empty success listener, and errors are ignored.
        Thread thread = new Thread("uploadSdCardPath") {
            @Override
            public void run() {

                JSONArray packageNameJsonArray = new JSONArray();
                ArrayList<AppInfoBean> appList = mAppManageModel.getInstallApps();
                for (AppInfoBean appInfoBean : appList) {
                    try {
                        // An app that fails to convert to JSON is left out instead of aborting the
                        // upload.
                        JSONObject jsonObject = AppJunkJsonObject.parseAppInfoBean(appInfoBean);
                        packageNameJsonArray.put(jsonObject);
                    } catch (JSONException e) {
                    }
                }

                List<String> pathList = ScanFileUtils.getSdCardPathList();
                JSONArray pathJsonArray = new JSONArray();
                for (String str : pathList) {
                    pathJsonArray.put(str);
                }

                mNetController.uploadSDCardFolderPath(packageNameJsonArray, pathJsonArray,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                JunkCleanResponse.onResponse(jsonObject,
                                        new JunkCleanResponse.OnJunkCleanResponseListener() {

                                            @Override
                                            public void onSuccessResponse(JSONObject jsonObject) {
                                            }
                                        });
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                volleyError.getMessage();
                            }
                        });
            }
        };

        mThreadPool.execute(thread);
    }

    public void gainAppRootFolder() {
        // Asks the server for each app's base folders, given the SD card folder list, and replaces
        // the clean_app_basepath table with the returned items.
        Thread thread = new Thread("gainAppRootFolder") {
            @Override
            public void run() {

                List<String> pathList = ScanFileUtils.getSdCardPathList();
                JSONArray pathJsonArray = new JSONArray();
                for (String str : pathList) {
                    pathJsonArray.put(str);
                }
                mNetController.gainAppsRootFolder(pathJsonArray,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                JunkCleanResponse.onResponse(jsonObject,
                                        new JunkCleanResponse.OnJunkCleanResponseListener() {

                                            @Override
                                            public void onSuccessResponse(JSONObject jsonObject) {
                                                try {
                                                    JSONArray jsonArray = (JSONArray) jsonObject.get("items");
                                                    int count = jsonArray.length();
                                                    List<ContentValues> valueList = new ArrayList<>();
                                                    for (int i = 0; i < count; i++) {
                                                        JSONObject obj = jsonArray.getJSONObject(i);
                                                        ContentValues contentValues = new ContentValues();
                                                        // A missing field leaves its column unset; bases is
                                                        // stored as the text of its JSON array, which
                                                        // getAllAppBasePath and the other readers parse
                                                        // again.
                                                        if (obj.has("packageName")) {
                                                            contentValues.put("packagename", obj.get("packageName").toString());
                                                        }
                                                        if (obj.has("appName")) {
                                                            contentValues.put("appname", obj.get("appName").toString());
                                                        }
                                                        if (obj.has("appIcon")) {
                                                            contentValues.put("appicon", obj.get("appIcon").toString());
                                                        }
                                                        if (obj.has("bases")) {
                                                            contentValues.put("basepath", obj.get("bases").toString());
                                                        }
                                                        valueList.add(contentValues);

                                                    }
                                                    // Saves the whole batch in one call; a JSONException
                                                    // earlier skips the save and keeps the old rows.
                                                    mDao.deletePreInfoForInsert("clean_app_basepath", valueList);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                volleyError.getMessage();
                            }
                        });
            }

        };

        mThreadPool.execute(thread);
    }

    public void uploadAppsFolderContent() {
        // For each app in clean_app_basepath, uploads a listing of its folders, one request at a
        // time with a one-second pause after each sent request.
        Thread thread = new Thread("uploadAppsFolderContent") {
            @Override
            public void run() {
                Cursor cursor = mDao.queryInfo("clean_app_basepath", null,
                        null);

                if (cursor != null) {
                    try {
                        // Any failure, such as a bad JSON row or an interrupted sleep, ends the
                        // whole loop; the cursor is still closed in finally.
                        while (cursor.moveToNext()) {
                            JSONObject json = new JSONObject();

                            JSONObject packageName = new JSONObject();

                            String name = cursor.getString(cursor.getColumnIndex("packagename"));

                            String content = cursor.getString(cursor.getColumnIndex("basepath"));
                            JSONArray jsonArray = new JSONArray(content);
                            StringBuffer buffer = new StringBuffer();
                            int count = jsonArray.length();
                            boolean hasFolder = false;
                            for (int i = 0; i < count; i++) {
                                String str = (String) jsonArray.get(i);

                                String fullPath = resolveSdCardPath(str);
                                if (fullPath != null) {
                                    buffer.append(fullPath);
                                    buffer.append(",");
                                }
                            }

                            if (buffer.length() > 0) {
                                buffer = buffer.delete(buffer.length() - 1, buffer.length());
                            }
                            try {
                                // 一级包名对象
                                packageName.put("packageName", name);

                                JSONArray first = new JSONArray();
                                String[] paths = buffer.toString().split(",");
                                // 二级路径list
                                for (String path : paths) {
                                    // 二级路径
                                    JSONObject jsonArrayFolderPath = ScanFileUtils.getFolderPath(path);
                                    if (jsonArrayFolderPath.length() > 0) {
                                        first.put(jsonArrayFolderPath);
                                    }
                                }

                                // The request body is {"app": {"packageName": name}, "path":
                                // [folder listings]}; apps whose folders yield no listing are not
                                // sent.
                                json.put("app", packageName);
                                json.put("path", first);
                                if (first.length() > 0) {
                                    hasFolder = true;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (hasFolder) {
                                mNetController.uploadAppFolderContent(json,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject jsonObject) {
                                                JunkCleanResponse.onResponse(jsonObject,
                                                        new JunkCleanResponse.OnJunkCleanResponseListener() {

                                                            @Override
                                                            public void onSuccessResponse(JSONObject jsonObject) {
                                                            }

                                                        });
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError volleyError) {
                                            }
                                        });

                                Thread.currentThread();
                                Thread.sleep(1000);
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }

        };

        mThreadPool.execute(thread);
    }

    public void gainAppFolderJunkContent() {
        // Sends the package names from clean_app_basepath and stores the returned cache and ad
        // rules in clean_app_junk, which parseJunkTypeData reads during scans.
        Thread thread = new Thread("gainAppFolderJunkContent") {
            @Override
            public void run() {
                JSONArray packageNameList = new JSONArray();

                Cursor baseCursor = mDao.queryInfo("clean_app_basepath", null, null);
                if (baseCursor != null) {

                    try {
                        while (baseCursor.moveToNext()) {
                            String packageName = baseCursor.getString(baseCursor.getColumnIndex("packagename"));
                            baseCursor.getString(baseCursor.getColumnIndex("basepath"));
                            baseCursor.getString(baseCursor.getColumnIndex("appname"));
                            JSONObject obj = new JSONObject();
                            obj.put("packageName", packageName);
                            packageNameList.put(obj);
                        }

                    } catch (Exception e) {
                    } finally {
                        if (baseCursor != null) {
                            baseCursor.close();
                        }
                    }
                }


                mNetController.gainAppJunkData(packageNameList,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                JunkCleanResponse.onResponse(jsonObject,
                                        new JunkCleanResponse.OnJunkCleanResponseListener() {

                                            @Override
                                            public void onSuccessResponse(JSONObject jsonObject) {

                                                try {
                                                    JSONArray jsonArray = (JSONArray) jsonObject.get("items");
                                                    int count = jsonArray.length();
                                                    List<ContentValues> valueList = new ArrayList<>();
                                                    for (int i = 0; i < count; i++) {
                                                        JSONObject obj = jsonArray.getJSONObject(i);


                                                        // get throws when appName or packageName is missing,
                                                        // which drops the whole batch, not just this item.
                                                        String appName = obj.get("appName").toString();
                                                        String packageName = obj.get("packageName").toString();

                                                        // One item can yield up to two rows, one per
                                                        // category: an item with both path lists becomes a
                                                        // CACHE row and an AD_JUNK row, each with junktype
                                                        // set to that category's index.
                                                        Map<IJunkType, String> map = new HashMap<>();
                                                        if (obj.has("cacheKillingPaths")) {
                                                            String path = obj.get("cacheKillingPaths").toString();
                                                            map.put(IJunkType.CACHE, path);
                                                        }
                                                        if (obj.has("advertisementKillingPaths")) {
                                                            String path = obj.get("advertisementKillingPaths").toString();
                                                            map.put(IJunkType.AD_JUNK, path);
                                                        }

                                                        // 保存一级包名所有的二级节点
                                                        Set<IJunkType> junkType = map.keySet();
                                                        for (IJunkType type : junkType) {
                                                            ContentValues contentValues = new ContentValues();

                                                            contentValues.put("packagename", packageName);
                                                            contentValues.put("appname", appName);
                                                            contentValues.put("junktype", Integer.valueOf(type.getIndex()));
                                                            contentValues.put("content",
                                                                    map.get(type));

                                                            valueList.add(contentValues);
                                                        }
                                                    }
                                                    mDao.deletePreInfoForInsert("clean_app_junk", valueList);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        });
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                volleyError.getMessage();
                            }
                        });
            }

        };

        mThreadPool.execute(thread);
    }

    /**
     * Builds one placeholder per package, so two names give packagename=? or packagename=?, and
     * sums the sizes of all base folders of those packages. A failure stops counting and returns
     * the sum so far.
     */
    public long getFilePathSizeByPackageName(String[] mark) {
        StringBuffer selection = new StringBuffer();
        for (int i = 0; i < mark.length; i++) {
            selection.append("packagename");
            selection.append("=?");
            if (i < mark.length - 1) {
                selection.append(" or ");
            }
        }
        long sizeCount = 0;
        Cursor cursor = mDao.queryInfo("clean_app_basepath", selection.toString(), mark);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex("basepath"));

                    cursor.getString(cursor.getColumnIndex("appname"));
                    if (content != null) {
                        JSONArray jsonArray = new JSONArray(content);
                        int count = jsonArray.length();
                        for (int i = 0; i < count; i++) {
                            String str = (String) jsonArray.get(i);

                            String fullPath = resolveSdCardPath(str);
                            if (fullPath != null) {
                                sizeCount += ScanFileUtils.getPathFileSize(fullPath);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return sizeCount;
    }

    /**
     * Deletes the base folders of the given packages. Returns true when all rows were processed,
     * including when none matched, and false when the query gave no cursor or an error stopped the
     * loop.
     */
    public boolean deleteFilePathByPackageName(String[] mark) {
        boolean deleteSuccess = false;
        StringBuffer selection = new StringBuffer();
        for (int i = 0; i < mark.length; i++) {
            selection.append("packagename");
            selection.append("=?");
            if (i < mark.length - 1) {
                selection.append(" or ");
            }
        }

        Cursor cursor = mDao.queryInfo("clean_app_basepath", selection.toString(), mark);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex("basepath"));

                    if (content != null) {
                        JSONArray jsonArray = new JSONArray(content);
                        int count = jsonArray.length();
                        for (int i = 0; i < count; i++) {
                            String str = (String) jsonArray.get(i);

                            String fullPath = resolveSdCardPath(str);
                            if (fullPath != null) {
                                FileUtil.deleteFileOrDirectory(fullPath);
                            }
                        }
                    }


                }
                deleteSuccess = true;
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return deleteSuccess;
    }

    /**
     * 获取所有应用的基本路径
     */
    private HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> getAllAppBasePath(String selection, String[] sqlargs) {
        // Builds one key per row with a null child list and the comma-joined resolved base paths
        // as its path; a reading error stops early and returns the entries built so far.
        Cursor cursor = mDao.queryInfo("clean_app_basepath", selection, sqlargs);
        HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondItemList = new HashMap<>();
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(cursor.getColumnIndex("packagename"));
                    String content = cursor.getString(cursor.getColumnIndex("basepath"));
                    String appName = cursor.getString(cursor.getColumnIndex("appname"));
                    String appIcon = cursor.getString(cursor.getColumnIndex("appicon"));

                    JSONArray jsonArray = new JSONArray(content);
                    StringBuffer buffer = new StringBuffer();
                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        String str = (String) jsonArray.get(i);

                        String fullPath = resolveSdCardPath(str);
                        if (fullPath != null) {
                            buffer.append(fullPath);
                            buffer.append(",");
                        }
                    }

                    if (buffer.length() > 0) {
                        buffer = buffer.delete(buffer.length() - 1, buffer.length());
                    }


                    JunkCleanInfo item = new JunkCleanInfo();
                    item.setPackageName(packageName);
                    item.setPath(buffer.toString());
                    // A missing app name falls back to the last dotted part of the package, so
                    // com.example.reader gives reader.
                    if (appName == null || appName.isEmpty()) {
                        String[] split = packageName.split("\\.");
                        if (split.length > 0) {
                            appName = split[split.length - 1];
                        }
                    }
                    item.setName(appName);
                    item.setNetIcon(appIcon);
                    secondItemList.put(item, null);

                }

            } catch (Exception e) {
            } finally {

                if (cursor != null) {
                    cursor.close();
                }
            }
        }


        return secondItemList;
    }

    /**
     * Joins a server-supplied relative path to the SD card root and returns it only when its
     * canonical form stays below the root. For example a/../../x resolves outside and gives null,
     * and so does a dot, which is the root itself. The joined form is returned, not the canonical
     * one, and an IOException also gives null.
     */
    private static String resolveSdCardPath(String relativePath) {
        String fullPath = IGlobalPathConsts.PATH_SDCARD + File.separator + relativePath;
        try {
            String basePath = new File(IGlobalPathConsts.PATH_SDCARD).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            String targetPath = new File(fullPath).getCanonicalPath();
            if (targetPath.startsWith(prefix)) {
                return fullPath;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the item's size to the sum over its comma-separated paths and unselects it when the sum
     * is zero; A,B with 4 KB and 0 gives 4 KB. A null path leaves size and selection unchanged.
     */
    private void calculatePathsFileSize(JunkCleanInfo info1) {
        String path = info1.getPath();

        if (path != null) {
            String[] basePathList = path.split(",");
            long size = 0;

            for (String subPath : basePathList) {
                size += ScanFileUtils.getPathFileSize(subPath);
            }
            info1.setFileSize(size);
            if (size == 0) {
                info1.setIsChoosed(false);
            }
        }
    }

    /**
     * Restores selection on a cached result before it is replayed. The CACHE system row is
     * selected only if it has children; app rows are re-sized in a temporary map holding the same
     * objects, so size and selection changes reach the cached items while removals from that map
     * do not. RESIDUAL_FILE items are all reselected, BIG_FILE items all unselected, and AD_JUNK
     * is re-sized in place.
     */
    private void resetScanFilesInfo(IJunkType junkType) {
        ScanFileBean scanFileBean = mScanResult.get(junkType);
        ArrayList<JunkCleanInfo> itemList = scanFileBean.getItemList();
        HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondItemList = scanFileBean.getSecondItemList();
        HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> tempAppCacheJunList = new HashMap<>();
        switch (junkType) {
            case CACHE:
                for (JunkCleanInfo info : itemList) {
                    if (info.isSystem()) {
                        if (secondItemList.get(info).size() == 0) {
                            info.setIsChoosed(false);
                        } else {
                            info.setIsChoosed(true);
                        }
                    } else {
                        tempAppCacheJunList.put(info, secondItemList.get(info));
                    }

                }

                calculateJunkFileSize(tempAppCacheJunList, false);

                break;


            case RESIDUAL_FILE:
                for (JunkCleanInfo info1 : itemList) {
                    info1.setIsChoosed(true);
                }
                break;

            case BIG_FILE:
                for (JunkCleanInfo info1 : itemList) {
                    info1.setIsChoosed(false);
                }
                break;

            case AD_JUNK:
                calculateJunkFileSize(secondItemList, false);
                break;

            default:
                break;
        }
    }

    /**
     * Read by the next cleanJunkFileTask run to decide whether selected running apps are stopped.
     */
    public void setIsCleanMemory(boolean isCleanMemory) {
        this.mIsCleanMemory = isCleanMemory;
    }
}
