/*
 * Keeps a cached list of installed apps and answers view-layer requests by posting result messages
 * through notifyCallBackHandler, usually one code when a request starts and another when it ends.
 * Most work runs as Runnables on one background HandlerThread, which serializes cache loading,
 * whitelist changes, package broadcasts, uninstalls and junk cleaning. The list comes from
 * AppManageModel and its database, and sizes, junk sizes and usage times are written into the
 * cached beans in place. Icons are cached in a static map guarded by its own lock. getInstance
 * creates the singleton, and release destroys it.
 */
package com.lorvaria.wifi.appmanager;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.appmanager.data.AppUsageDataBean;
import com.lorvaria.wifi.appmanager.data.AppUsageInfo;
import com.lorvaria.wifi.appmanager.model.AppManageModel;
import com.lorvaria.wifi.base.model.BaseHandlerCallBackModel;
import com.lorvaria.wifi.bean.CleanerPackageStats;
import com.lorvaria.wifi.junkclean.business.JunkCleanBusiness;
import com.lorvaria.wifi.notificationListen.INotificationManageConsts;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;
import com.lorvaria.wifi.root.Command;
import com.lorvaria.wifi.root.RootManager;
import com.lorvaria.wifi.test.TestUtil;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.LogUtils;
import com.lorvaria.wifi.utils.SystemCacheUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import unnamed.DebugMessageHelper;

/**
 * <b>功能描述：</b>app管理，提供数据给view层。
 * <p>
 * 1：开启新线程用于数据的读写操作
 * <p>
 * 2：提供给view层接口，所有的数据存储，更新均由线程完成，并同步到数据库
 * <p>
 * <br>
 */
public class AppManager extends BaseHandlerCallBackModel {
    /**
     * Created lazily by getInstance and set back to null by release, so a later getInstance builds
     * a fresh instance with a new worker thread.
     */
    public static AppManager sSelf;
    private final boolean DEBUG = false;
    /**
     * Gates the TAG_TIME timing logs, which measure each step of loadInstallApp in milliseconds.
     */
    private final boolean DEBUG_TIME = TestUtil.isDebug();
    private final String TAG = "AppManager";
    private final String TAG_TIME = "AppManager_time";
    private Context mContext;
    private AppManageModel mModel;
    /**
     * Null means not loaded yet, which makes loadInstallApp read it again. Loaders change the
     * beans inside it in place, and callers are handed new ArrayList copies, so they share the
     * beans but not the list.
     */
    private ArrayList<AppInfoBean> mInstallApps;
    /**
     * 用于处理app更新，卸载等change的
     */
    private HandlerThread mAppWorkThread;
    /**
     * Bound to mAppWorkThread's looper. destroy sets it to null, and after that runAppInWorkThread
     * and runInAppWorkThreadDelay silently drop work, so no completion message is sent.
     */
    private Handler mAppWorkHandler;
    private BroadcastReceiver mAppBroadcastReceiver;
    /**
     * Set only when uninstallApps falls back to the proxy activity. handleUninstallAppWithoutRoot
     * acts only while it is true and clears it, so one fallback yields one result message.
     */
    private boolean mUninstallAppWithoutRoot = false;
    /**
     * Holds the caller's list reference from the last uninstallApps call. unInstallChoosedApps and
     * handleUninstallAppWithoutRoot read it later.
     */
    private ArrayList<AppInfoBean> mCurrentUninstallApps;
    /**
     * Read by handleUninstallFinishAndNotify both to decide on cleaning and to fill msg.arg1, so
     * it always reflects the most recent uninstallApps call.
     */
    private boolean mAutoClearJunkAfterUninstall = false;

    /**
     * Synchronized so two first calls cannot build two instances. The context is used only on the
     * first call, and later arguments are ignored.
     */
    public static synchronized AppManager getInstance(Context context) {
        if (sSelf == null) {
            sSelf = new AppManager(context);
        }

        return sSelf;
    }

    /**
     * The application context is stored so the singleton outlives any Activity passed in.
     */
    private AppManager(Context context) {
        super();
        mContext = context.getApplicationContext();
        mAppWorkThread = new HandlerThread(AppManager.class.getName() + ".AppWorkThread");
        // The thread must be started before getLooper, which waits for the looper. The receiver is
        // registered last, so a broadcast can only arrive once the handler and model exist.
        mAppWorkThread.start();
        mAppWorkHandler = new Handler(mAppWorkThread.getLooper());
        mModel = new AppManageModel(mContext);
        initAppBroadcastReceiver();
    }

    public void loadInstallApp() {
        // No forced reload and no size or junk refresh, but usage times are refreshed.
        loadInstallApp(false, false, false,true);
    }

    public void loadInstallApp(boolean force) {
        // Refreshes nothing extra, not even usage, and reloads from the model only when force is
        // true or nothing is cached.
        loadInstallApp(force, false, false, false);
    }

    /**
     * 装载已安装的app信息，使用于应用页面，数据大小，垃圾大小为可选操作，因为加载比较慢
     * @param force 读取新的数据
     * @param refreshSystemCache 刷新系统缓存
     * @param refreshJunk 刷新垃圾
     */
    public void loadInstallApp(boolean force, boolean refreshSystemCache,
                               boolean refreshJunk, boolean refreshUsage) {
        final boolean finalForce = force;
        final boolean finalRefreshSystemCache = refreshSystemCache;
        final boolean finalRefreshJunk = refreshJunk;
        final boolean finalRefreshUsage = refreshUsage;
        final long totalStartTime = System.currentTimeMillis();
        if (DEBUG_TIME) {
            DebugMessageHelper.withTag(TAG_TIME).d("loadInstallApp - start :" + totalStartTime);
        }
        // Sent on the caller's thread before the work is queued. 20101 follows on both the
        // early-exit path (with no obj) and the normal path (with the list).
        notifyCallBackHandler(20100);
        runAppInWorkThread(new Runnable() {
            @Override
            public void run() {
                long startTime = 0;
                if (mContext == null || mModel == null) {
                    notifyCallBackHandler(20101);
                    return;
                }
                // Trace: the first call sees mInstallApps == null and reloads. A later call with
                // force false reuses the cached beans together with the sizes and usage already
                // written into them.
                boolean needReloadData = (mInstallApps == null) || finalForce;
                if (needReloadData) {
                    startTime = System.currentTimeMillis();
                    // The model calls run in this fixed order on the same list: read the installed
                    // apps, store rows not yet in the database, then fillAndCleanData.
                    mInstallApps = mModel.getInstallApps();
                    if (DEBUG_TIME) {
                        DebugMessageHelper.withTag(TAG_TIME).d("loadInstallApp - getInstallTime :" + (System.currentTimeMillis() - startTime));
                    }
                    startTime = System.currentTimeMillis();
                    mModel.addOrIgnoreAppInfosToDb(mInstallApps);
                    if (DEBUG_TIME) {
                        DebugMessageHelper.withTag(TAG_TIME).d("loadInstallApp - addOrUpdateDbTime :" + (System.currentTimeMillis() - startTime));
                    }

                    startTime = System.currentTimeMillis();
                    mModel.fillAndCleanData(mInstallApps);
                    if (DEBUG_TIME) {
                        DebugMessageHelper.withTag(TAG_TIME).d("loadInstallApp - fillAndCleanTime :" + (System.currentTimeMillis() - startTime));
                    }
                }

                ArrayList<AppInfoBean> appInfos = new ArrayList<>();
                // Each optional refresh blocks the worker until it is done. loadAppSizeSync waits
                // on a latch for every package, so a full refresh delays every task queued behind
                // it.
                if (mInstallApps != null && !mInstallApps.isEmpty()) {
                    if (finalRefreshSystemCache) {
                        startTime = System.currentTimeMillis();
                        loadAppSizeSync(mContext, mInstallApps);
                        if (DEBUG_TIME) {
                            DebugMessageHelper.withTag(TAG_TIME).d("loadInstallApp - loadAppSizeTime :" + (System.currentTimeMillis() - startTime));
                        }
                    }
                    if (finalRefreshJunk) {
                        startTime = System.currentTimeMillis();
                        loadJunkSizeSync(mContext, mInstallApps);
                        if (DEBUG_TIME) {
                            DebugMessageHelper.withTag(TAG_TIME).d("loadInstallApp - loadJunkSizeTime :" + (System.currentTimeMillis() - startTime));
                        }
                    }
                    Log.i("tester", "refreshUsage:" + finalRefreshUsage);
                    if (finalRefreshUsage) {
                        loadAppUsage();
                        Log.i("tester", "refreshUsage finish");
                    }

                    // The receiver gets a copy of the membership as it stands now, but the beans
                    // themselves are shared with the cache.
                    appInfos.addAll(mInstallApps);

                }
                // A separate plain thread fills the static icon map. It iterates a copy so that
                // worker-thread changes to mInstallApps cannot disturb the loop. Each icon is
                // loaded while holding the map lock, and a failure for one package skips only that
                // package. It runs alongside the 20101 message, so icons may be missing when the
                // receiver first looks.
                new Thread() {
                    @Override
                    public void run() {
                            if (mInstallApps != null) {
                                for (AppInfoBean appUsageInfo : new ArrayList<AppInfoBean>(mInstallApps)) {
                                    try {
                                        synchronized (mInstallMap) {
                                            if (!mInstallMap.containsKey(appUsageInfo.getPackageName()))
                                                mInstallMap.put(appUsageInfo.getPackageName(), AppUtils.getAppIcon(mContext, appUsageInfo.getPackageName()));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                    }
                }.start();
                // Built directly as a Message and handed to notifyCallBackHandler. obj is the
                // snapshot, which is empty when no apps are cached.
                Message msg = new Message();
                msg.what = 20101;
                msg.obj = appInfos;
                notifyCallBackHandler(msg);
                if (DEBUG_TIME) {
                    DebugMessageHelper.withTag(TAG_TIME).d("loadInstallApp - totaltime :" + (System.currentTimeMillis() - totalStartTime));
                }
            }
        });
    }

    /**
     * Performs the same steps as loadInstallApp synchronously on the calling thread and returns
     * the snapshot instead of sending it. No 20100 is sent. When the context or model is missing
     * it still sends 20101 and returns null. Size refresh blocks on a latch, so this must run off
     * the main thread.
     */
    public ArrayList<AppInfoBean> loadInstallAppInThread(boolean force, boolean refreshSystemCache,
                               boolean refreshJunk, boolean refreshUsage) {
        final boolean finalForce = force;
        final boolean finalRefreshSystemCache = refreshSystemCache;
        final boolean finalRefreshJunk = refreshJunk;
        final boolean finalRefreshUsage = refreshUsage;
        long startTime = 0;
        if (mContext == null || mModel == null) {
            notifyCallBackHandler(20101);
            return null;
        }
        // Same reload rule as loadInstallApp: reload only when nothing is cached or force is set.
        boolean needReloadData = (mInstallApps == null) || finalForce;
        if (needReloadData) {
            startTime = System.currentTimeMillis();
            mInstallApps = mModel.getInstallApps();
            if (DEBUG_TIME) {
                DebugMessageHelper.withTag(TAG_TIME).d("loadInstallApp - getInstallTime :" + (System.currentTimeMillis() - startTime));
            }
            startTime = System.currentTimeMillis();
            mModel.addOrIgnoreAppInfosToDb(mInstallApps);
            if (DEBUG_TIME) {
                DebugMessageHelper.withTag(TAG_TIME).d("loadInstallApp - addOrUpdateDbTime :" + (System.currentTimeMillis() - startTime));
            }

            startTime = System.currentTimeMillis();
            mModel.fillAndCleanData(mInstallApps);
            if (DEBUG_TIME) {
                DebugMessageHelper.withTag(TAG_TIME).d("loadInstallApp - fillAndCleanTime :" + (System.currentTimeMillis() - startTime));
            }
        }

        ArrayList<AppInfoBean> appInfos = new ArrayList<>();
        if (mInstallApps != null && !mInstallApps.isEmpty()) {
            if (finalRefreshSystemCache) {
                startTime = System.currentTimeMillis();
                loadAppSizeSync(mContext, mInstallApps);
                if (DEBUG_TIME) {
                    DebugMessageHelper.withTag(TAG_TIME).d("loadInstallApp - loadAppSizeTime :" + (System.currentTimeMillis() - startTime));
                }
            }
            if (finalRefreshJunk) {
                startTime = System.currentTimeMillis();
                loadJunkSizeSync(mContext, mInstallApps);
                if (DEBUG_TIME) {
                    DebugMessageHelper.withTag(TAG_TIME).d("loadInstallApp - loadJunkSizeTime :" + (System.currentTimeMillis() - startTime));
                }
            }
            if (finalRefreshUsage) {
                loadAppUsage();
            }

            appInfos.addAll(mInstallApps);

        }
        // Same icon-filling thread as in loadInstallApp. It may still be running after this method
        // returns.
        new Thread() {
            @Override
            public void run() {
                if (mInstallApps != null) {
                    for (AppInfoBean appUsageInfo : new ArrayList<AppInfoBean>(mInstallApps)) {
                        try {
                            synchronized (mInstallMap) {
                                if (!mInstallMap.containsKey(appUsageInfo.getPackageName()))
                                    mInstallMap.put(appUsageInfo.getPackageName(), AppUtils.getAppIcon(mContext, appUsageInfo.getPackageName()));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }.start();
        // A copy, so callers can change the list without touching the cache.
        return appInfos;
    }

    /**
     * 加载安装包的大小和垃圾大小，因为时间可能比较长，所以只能在子线程做
     */
    public void loadAppSizeAndJunkSize() {
        // Brackets the work with 20110 and 20111. If nothing is loaded yet, 20111 arrives with no
        // obj, so loadInstallApp has to run first.
        notifyCallBackHandler(20110);
        runAppInWorkThread(new Runnable() {
            @Override
            public void run() {
                if (mContext == null || mInstallApps == null || mInstallApps.isEmpty()) {
                    notifyCallBackHandler(20111);
                    return;
                }

                // Sizes are loaded before junk. Both block the worker, and the message is sent
                // only after both have finished.
                loadAppSizeSync(mContext, mInstallApps);
                loadJunkSizeSync(mContext, mInstallApps);
                //返回一份新的数据
                ArrayList<AppInfoBean> newAppInfos = new ArrayList<AppInfoBean>();
                newAppInfos.addAll(mInstallApps);
                Message msg = new Message();
                msg.what = 20111;
                msg.obj = newAppInfos;
                notifyCallBackHandler(msg);
            }
        });
    }

    /**
     * 加载app占用的数据大小
     *
     * @param context
     * @param appInfos
     */
    private void loadAppSizeSync(Context context, ArrayList<AppInfoBean> appInfos) {
        // Iterating a copy keeps the latch count equal to the number of callbacks expected even if
        // the cache changes meanwhile. This relies on SystemCacheUtils calling
        // onGetAppCacheCompleted exactly once per package, because await below has no timeout.
        if (context == null || appInfos == null || appInfos.isEmpty()) {
            return;
        }
        List<AppInfoBean> appInfos2 = new ArrayList<AppInfoBean>();
        appInfos2.addAll(appInfos);
        //线程等待计数
        final CountDownLatch latch = new CountDownLatch(appInfos2.size());

        for (final AppInfoBean appInfo : appInfos2) {
            // Icons are also cached here, on the worker thread, under the same map lock that the
            // background icon threads use.
            synchronized (mInstallMap) {
                if (!mInstallMap.containsKey(appInfo.getPackageName())) {
                    mInstallMap.put(appInfo.getPackageName(), AppUtils.getAppIcon(context, appInfo.getPackageName()));
                }
            }
            SystemCacheUtils.getAppCacheByPackageName(context, appInfo.getPackageName(), new SystemCacheUtils.onSystemCacheListener() {
                @Override
                public void onGetAppCacheCompleted(CleanerPackageStats stats, boolean isCompleted) {
                    // The total is code + data + cache. For example, 1000 + 400 + 100 stores 1500
                    // as the app size.
                    long size = stats.codeSize + stats.dataSize + stats.cacheSize;
                    appInfo.setAppSize(size);
                    latch.countDown();
                }

                @Override
                public void onCleanAppCacheCompleted() {

                }
            });
        }
        try {
            // An interrupt is printed and swallowed, so the method can return with some sizes not
            // yet set.
            latch.await();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载app的垃圾大小
     *
     * @param context
     * @param appInfos
     */
    private void loadJunkSizeSync(Context context, ArrayList<AppInfoBean> appInfos) {
        // Runs sequentially on the calling thread. A single one-element array is reused for each
        // package because getFilePathSizeByPackageName takes an array.
        if (context == null || appInfos == null || appInfos.isEmpty()) {
            return;
        }
        JunkCleanBusiness junkCleanBusiness = JunkCleanBusiness.getInstance(context);
        String[] pkgName = new String[1];
        for (AppInfoBean appInfo : appInfos) {
            pkgName[0] = appInfo.getPackageName();
            long size = junkCleanBusiness.getFilePathSizeByPackageName(pkgName);
            appInfo.setJunkSize(size);
        }
    }


    /**
     * 加载单个app的垃圾大小
     *
     * @param context
     * @param appInfo
     */
    private void loadSingleJunkSizeSync(Context context, AppInfoBean appInfo) {
        // Single-app form of loadJunkSizeSync. It measures whatever JunkCleanBusiness finds for
        // the package at call time.
        if (context == null || appInfo == null) {
            return;
        }
        JunkCleanBusiness junkCleanBusiness = JunkCleanBusiness.getInstance(context);
        String[] pkgName = new String[1];
        pkgName[0] = appInfo.getPackageName();
        long size = junkCleanBusiness.getFilePathSizeByPackageName(pkgName);
        appInfo.setJunkSize(size);
    }

    /**
     * 加载单个app占用的数据大小
     *
     * @param context
     * @param appInfo
     */
    private void loadSingleAppSizeSync(Context context, final AppInfoBean appInfo) {
        // A latch of one turns the asynchronous cache callback into a blocking call. Unlike
        // loadAppSizeSync, this does not check the context for null.
        if (appInfo == null) {
            return;
        }
        //线程等待计数
        final CountDownLatch latch = new CountDownLatch(1);
        SystemCacheUtils.getAppCacheByPackageName(context, appInfo.getPackageName(), new SystemCacheUtils.onSystemCacheListener() {
            @Override
            public void onGetAppCacheCompleted(CleanerPackageStats stats, boolean isCompleted) {
                long size = stats.codeSize + stats.dataSize + stats.cacheSize;
                appInfo.setAppSize(size);
                latch.countDown();
            }

            @Override
            public void onCleanAppCacheCompleted() {

            }
        });

        try {
            latch.await();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Static, so it is shared with the plain icon threads and survives destroy and release. Every
     * access in this class synchronizes on it. Entries are keyed by package name and are never
     * removed here, not even when a package is uninstalled.
     */
    public static HashMap<String, Drawable> mInstallMap = new HashMap<>();

    /**
     * 给选中应用加入白名单列表
     *
     * @param appInfos
     */
    public void addAppsInWhiteList(ArrayList<AppInfoBean> appInfos) {
        // Runs through setAppsInWhiteList, which works on the worker thread and keys its cache
        // update by bean id.
        setAppsInWhiteList(appInfos, true);
    }

    /**
     * 给选中应用移除白名单列表
     *
     * @param appInfos
     */
    public void removeAppsInWhiteList(ArrayList<AppInfoBean> appInfos) {
        setAppsInWhiteList(appInfos, false);
    }

    /**
     * 给选中应用加入白名单列表
     *
     * @param appInfo
     */
    public void addAppInWhiteList(AppInfoBean appInfo) {
        // A null bean yields an empty list, and setAppsInWhiteList answers that with the failure
        // code 20302.
        ArrayList<AppInfoBean> appInfos = new ArrayList<AppInfoBean>();
        if (appInfo != null) {
            appInfos.add(appInfo);
        }
        setAppsInWhiteList(appInfos, true);
    }


    /**
     * 给选中应用移除白名单列表
     *
     * @param appInfo
     */
    public void removeAppInWhiteList(AppInfoBean appInfo) {
        ArrayList<AppInfoBean> appInfos = new ArrayList<AppInfoBean>();
        if (appInfo != null) {
            appInfos.add(appInfo);
        }
        setAppsInWhiteList(appInfos, false);
    }


    /**
     * An empty or null name gives an empty list. The whitelist call still runs and reports failure
     * with 20302.
     */
    public void addAppInWhiteListByPkgname(String pkgname) {
        ArrayList<String> pkgnames = new ArrayList<String>();
        if (!TextUtils.isEmpty(pkgname)) {
            pkgnames.add(pkgname);
        }
        addAppsInWhiteListByPkgnames(pkgnames);
    }

    /**
     * 将应用加入白名单
     *
     * @param pkgnames
     */
    public void addAppsInWhiteListByPkgnames(final ArrayList<String> pkgnames) {
        // Names are resolved against the cache on the worker, and names not cached are dropped.
        // The nested setAppsInWhiteList then runs inline, because runAppInWorkThread executes
        // immediately when already on the worker looper.
        runAppInWorkThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<AppInfoBean> appInfos = new ArrayList<AppInfoBean>();
                if (pkgnames != null) {
                    for (String pkgname : pkgnames) {
                        AppInfoBean appInfo = getAppInfoByPkgName(pkgname);
                        if (appInfo != null) {
                            appInfos.add(appInfo);
                        }
                    }
                }
                setAppsInWhiteList(appInfos, true);
            }
        });
    }

    /**
     * 给选中应用设置白名单、非白名单
     *
     * @param appInfos
     * @param isInWhitelist 是否加入白名单
     */
    public void setAppsInWhiteList(final ArrayList<AppInfoBean> appInfos, final boolean isInWhitelist) {
        // Start codes are 20300/20400, sent on the caller's thread. The worker then sends
        // 20302/20402 on empty input, or 20301/20401 followed by 20303 with a full snapshot, in
        // both directions.
        if (isInWhitelist) {
            notifyCallBackHandler(20300);
        } else {
            notifyCallBackHandler(20400);

        }
        runAppInWorkThread(new Runnable() {
            @Override
            public void run() {
                if (appInfos == null || appInfos.isEmpty() || mModel == null) {
                    if (isInWhitelist) {
                        notifyCallBackHandler(20302);
                    } else {
                        notifyCallBackHandler(20402);
                    }
                    return;
                }
                //数据库批量操作
                mModel.updateAppInfosInWhiteList(appInfos, isInWhitelist);
                //同步到当前缓存中
                for (AppInfoBean appInfo : appInfos) {
                    // This calls the long overload, so beans are matched to cached ones by
                    // database id, not by package name. A bean whose id is not cached updates only
                    // the database. The update time is copied from the passed bean after the
                    // database call.
                    AppInfoBean currentInfo = getAppInfoByPkgName(appInfo.getId());
                    if (currentInfo != null) {
                        currentInfo.setInWhiteList(isInWhitelist);
                        currentInfo.setInWhiteListUpdateTime(appInfo.getInWhiteListUpdateTime());
                    }
                }
                if (isInWhitelist) {
                    notifyCallBackHandler(20301);
                } else {
                    notifyCallBackHandler(20401);
                }
                Message msg = new Message();
                msg.what = 20303;
                ArrayList<AppInfoBean> newAppInfos = new ArrayList<AppInfoBean>();
                if (mInstallApps != null && !mInstallApps.isEmpty()) {
                    newAppInfos.addAll(mInstallApps);
                }
                msg.obj = newAppInfos;
                notifyCallBackHandler(msg);
            }
        });
    }

    /***************************应用安装，卸载广播事件*****************************************/
    /**
     * app安装，卸载广播监听，主要监听更新，卸载
     */
    private void initAppBroadcastReceiver() {
        // The receiver does no work itself. handleAppBroadcast queues everything onto the worker
        // thread.
        mAppBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //处理app安装信息
                handleAppBroadcast(intent);
            }
        };

        IntentFilter appIt = new IntentFilter();
        appIt.addAction(Intent.ACTION_PACKAGE_ADDED);
        appIt.addAction(Intent.ACTION_PACKAGE_REPLACED);
        appIt.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: URI data, and a filter without this scheme would not
        // match them.
        appIt.addDataScheme("package");
        mContext.registerReceiver(mAppBroadcastReceiver, appIt);
    }

    /**
     * 处理app安装的广播事件
     *
     * @param intent1
     */
    public void handleAppBroadcast(final Intent intent1) {
        // Passing true forces a post, so broadcasts are always handled after work already queued,
        // even when delivered on the worker thread.
        final Intent intent = intent1;
        runAppInWorkThread(new Runnable() {
            @Override
            public void run() {
                if (intent == null || mContext == null || mModel == null) {
                    return;
                }
                String action = intent.getAction();
                if (action == null || TextUtils.isEmpty(action)) {
                    return;
                }
                String pkgname = null;
                // Example: "package:com.example.app" splits into ["package", "com.example.app"],
                // and index 1 is taken as the package name.
                String data = intent.getDataString();
                if (data != null) {
                    String[] dataInfos = data.split(":");

                    int dataInfosLen = dataInfos.length;
                    if (dataInfosLen >= 2) {
                        pkgname = dataInfos[1];
                    }
                }
                if (pkgname == null || TextUtils.isEmpty(pkgname)) {
                    return;
                }
                // An update sends REMOVED and ADDED with EXTRA_REPLACING before REPLACED; only
                // REPLACED handles it, so the app is neither dropped nor added twice.
                if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) && !action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                    return;
                }

                // Install path: cache the icon, read the app through the model, store it, read
                // back its row id, measure its sizes, and append it to the cache only if the cache
                // is loaded. 20200 is sent even when the lookup returned null.
                if (action.equals(Intent.ACTION_PACKAGE_ADDED)) { //安装
                    synchronized (mInstallMap) {
                        if (!mInstallMap.containsKey(pkgname)) {
                            mInstallMap.put(pkgname, AppUtils.getAppIcon(mContext, pkgname));
                        }
                    }
                    //读取app信息
                    AppInfoBean appInfo = mModel.getAppInfoByPkgName(pkgname);
                    //写入数据库
                    if (appInfo != null) {
                        mModel.addOrIgnoreAppInfoToDb(appInfo);
                        // The row is read back so that the bean carries the database id.
                        // setAppsInWhiteList later matches cached beans by that id.
                        AppInfoBean appInfo2 = mModel.getAppInfoFromDbByPkgName(appInfo.getPackageName());
                        if (appInfo2 != null) {
                            appInfo.setId(appInfo2.getId());
                        }
                        //写入最新数据大小
                        loadSingleAppSizeSync(mContext, appInfo);
                        loadSingleJunkSizeSync(mContext, appInfo);

                        //更新后台缓存数据
                        if (mInstallApps != null) {
                            // If the cache is not loaded yet, nothing is appended. The next
                            // loadInstallApp reads the app from the model instead.
                            mInstallApps.add(appInfo);
                        }
                    }

                    //通知应用新安装app
                    Message msg = new Message();
                    msg.what = 20200;
                    msg.obj = appInfo;
                    notifyCallBackHandler(msg);

                } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {  //卸载成功
                    // A cached bean is removed from the list. Otherwise the stored row is used so
                    // the database still gets cleaned. 20201 carries null when neither source
                    // knows the package.
                    AppInfoBean appInfo = getAppInfoByPkgName(pkgname);
                    //移除内存数据
                    if (appInfo != null && mInstallApps != null) {
                        // Removes the cached bean found just above, so the match uses that same
                        // object.
                        mInstallApps.remove(appInfo);
                    } else {
                        appInfo = mModel.getAppInfoFromDbByPkgName(pkgname);
                    }
                    //移除数据库
                    if (appInfo != null) {
                        mModel.deleteAppInfoFromDb(appInfo);
                        // The files the app left behind, for the clean-residual-files prompt.
                        loadSingleJunkSizeSync(mContext, appInfo);
                    }
                    //通知应用
                    Message msg = new Message();
                    msg.what = 20201;
                    msg.obj = appInfo;
                    notifyCallBackHandler(msg);

                } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {  //更新
                    //读取app信息
                    AppInfoBean appInfo = mModel.getAppInfoByPkgName(pkgname);
                    //更新数据库
                    if (appInfo != null) {
                        // When the app is cached, the fresh data is copied into the cached bean,
                        // and that bean is used from then on. This keeps references held through
                        // the list pointing at up-to-date data.
                        AppInfoBean currentAppInfo = getAppInfoByPkgName(pkgname);
                        //赋值不会变化的信息
                        if (currentAppInfo != null) {
                            currentAppInfo.copyWithoutIdAndWhiteList(appInfo);
                            appInfo = currentAppInfo;
                        }
                        // insert or ignore keeps the stored row, so its whitelist and listen
                        // columns survive the update ("insert or replace" would reset them).
                        mModel.addOrIgnoreAppInfoToDb(appInfo);
                        AppInfoBean appInfo2 = mModel.getAppInfoFromDbByPkgName(pkgname);
                        // Relies on the row existing after the insert-or-ignore above. The id and
                        // whitelist state are taken from the stored row, so they win over the
                        // fresh package data.
                        appInfo.setId(appInfo2.getId());
                        appInfo.setInWhiteList(appInfo2.isInWhiteList());
                        appInfo.setInWhiteListUpdateTime(appInfo2.getInWhiteListUpdateTime());
                        //更新最新数据大小
                        loadSingleAppSizeSync(mContext, appInfo);
                        loadSingleJunkSizeSync(mContext, appInfo);
                    }
                    //通知应用
                    Message msg = new Message();
                    // obj is null when the model could not read the updated package.
                    msg.what = 20202;
                    msg.obj = appInfo;
                    notifyCallBackHandler(msg);
                }
            }
        }, true);
    }


    /**
     * 查询应用列表
     *
     * @param pkgname
     * @return
     */
    private AppInfoBean getAppInfoByPkgName(String pkgname) {
        // Linear search over a copy, returning the first bean whose package name matches. Returns
        // null while nothing is cached.
        if (pkgname == null || mInstallApps == null) {
            return null;
        }
        List<AppInfoBean> appInfos = new ArrayList<AppInfoBean>();
        if (mInstallApps != null) {
            appInfos.addAll(mInstallApps);
        }
        AppInfoBean appInfo = null;
        for (AppInfoBean appInfo2 : appInfos) {
            if (appInfo2 != null && pkgname.equals(appInfo2.getPackageName())) {
                appInfo = appInfo2;
                break;
            }
        }
        return appInfo;
    }

    /**
     * 查询应用列表
     *
     * @param id
     * @return
     */
    private AppInfoBean getAppInfoByPkgName(long id) {
        // Despite its name, this overload matches on getId(), the database id, not on the package
        // name.
        if (mInstallApps == null) {
            return null;
        }
        AppInfoBean appInfo = null;
        ArrayList<AppInfoBean> appInfos = new ArrayList<AppInfoBean>(mInstallApps);
        for (AppInfoBean appInfo2 : appInfos) {
            if (appInfo2 != null && id == appInfo2.getId()) {
                appInfo = appInfo2;
                break;
            }
        }
        return appInfo;
    }

    /***************************应用卸载的相关逻辑*****************************************/
    public void uninstallApps(final ArrayList<AppInfoBean> appInfos, final boolean autoClearJunk) {
        // 20600 is sent at once, and 20601 is sent later in every path except the non-root path,
        // where it waits for handleUninstallAppWithoutRoot. The list and flag are stored before
        // validation, so even an empty call replaces the previous ones.
        notifyCallBackHandler(20600);
        runAppInWorkThread(new Runnable() {
            @Override
            public void run() {
                mCurrentUninstallApps = appInfos;
                mAutoClearJunkAfterUninstall = autoClearJunk;
                if (mContext == null || appInfos == null || appInfos.isEmpty()) {
                    notifyCallBackHandler(20601);
                    return;
                }
                //拷贝一份，防止发生变化
                ArrayList<AppInfoBean> appInfos2 = new ArrayList<AppInfoBean>(appInfos);
                RootManager rootManager = RootManager.getInstance();

                boolean isRoot = false;
                // If root is not already held, the worker blocks while asking for it, then checks
                // again.
                if (rootManager.hasRootPermission()) {
                    isRoot = true;
                } else {
                    rootManager.getRootPermissionSync();
                    isRoot = rootManager.hasRootPermission();
                }

                if (isRoot) {
                    for (AppInfoBean appInfo : appInfos2) {
                        //通过root执行卸载命令
                        Command command = new Command("pm uninstall " + appInfo.getPackageName());
                        rootManager.executeCommandSync(command, true);
                    }
                    //处理卸载结果
                    handleUninstallFinishAndNotify(appInfos2);
                } else {
                    // FLAG_ACTIVITY_NEW_TASK is needed because mContext is the application
                    // context, not an Activity. The result is reported later through
                    // handleUninstallAppWithoutRoot.
                    mUninstallAppWithoutRoot = true;
                    //无root权限，启动卸载代理页面
                    Intent it = new Intent();
                    it.setClass(mContext, UninstallListenerProxyActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(it);
                }

            }
        });
    }


    /**
     * Runs on the calling thread and starts AppUtils.unInstallApp for each stored app. Returns
     * false when uninstallApps has not stored a non-empty list.
     */
    public boolean unInstallChoosedApps() {
        if (mCurrentUninstallApps == null || mCurrentUninstallApps.isEmpty()) {
            return false;
        }
        for (AppInfoBean appInfo: mCurrentUninstallApps){
            AppUtils.unInstallApp(mContext, appInfo.getPackageName());
        }
        return true;
    }

    /**
     * 返回app的结果
     */
    public void handleUninstallAppWithoutRoot() {
        //延迟处理卸载结果
        runInAppWorkThreadDelay(new Runnable() {
            @Override
            public void run() {
                if (!mUninstallAppWithoutRoot || mContext == null) {
                    return;
                }
                mUninstallAppWithoutRoot = false;
                //读取信息
                ArrayList<AppInfoBean> appInfos = new ArrayList<AppInfoBean>();
                if (mCurrentUninstallApps != null && !mCurrentUninstallApps.isEmpty()) {
                    // Copies the list so that dropping failed entries later does not change
                    // mCurrentUninstallApps.
                    appInfos.addAll(mCurrentUninstallApps);
                }
                //处理卸载结果
                handleUninstallFinishAndNotify(appInfos);
            }
        }, 2000L);
    }

    /**
     * 清除并通知处理结果
     *
     * @param uninstallApps
     */
    private void handleUninstallFinishAndNotify(ArrayList<AppInfoBean> uninstallApps) {
        //筛选卸载成功的
        if (uninstallApps != null) {
            // The loop walks backwards so removals do not skip entries. Trace: [a, b, c] with b
            // still installed gives i=2 keep c, i=1 remove b, i=0 keep a, ending with [a, c]. The
            // passed list itself is changed.
            for (int i = uninstallApps.size() - 1; i >= 0; i--) {
                AppInfoBean appInfo = uninstallApps.get(i);
                boolean canUninstall = !AppUtils.isAppInstall(mContext, appInfo.getPackageName());
                //移除失败的卸载
                if (!canUninstall) {
                    uninstallApps.remove(appInfo);
                }
            }

            //更新后台列表
            boolean findApp = false;
            if (mInstallApps != null) {
                // Removes from the cache every bean whose package name matches a successful
                // uninstall, walking backwards for the same reason as above.
                for (int i = mInstallApps.size() - 1; i >= 0; i--) {
                    AppInfoBean installInfo = mInstallApps.get(i);
                    String pkgname = installInfo.getPackageName();
                    if (!TextUtils.isEmpty(pkgname)) {
                        for (AppInfoBean removeAppInfo : uninstallApps) {
                            findApp = pkgname.equals(removeAppInfo.getPackageName());
                            if (findApp) {
                                mInstallApps.remove(installInfo);
                                break;
                            }
                        }
                    }
                }
            }
            // Only the successfully removed packages are cleaned, in one synchronous call.
            if (mAutoClearJunkAfterUninstall) { //自动清理卸载的缓存
                cleanAppsJunkSync(uninstallApps);
            }
        }
        //通知处理结果
        Message msg = new Message();
        // obj holds only the packages that are really gone. arg1 is 1 when auto-clean was
        // requested, and 0 otherwise.
        msg.what = 20601;
        msg.obj = uninstallApps;
        msg.arg1 = mAutoClearJunkAfterUninstall?1:0;
        notifyCallBackHandler(msg);
    }

    /***************************清理app缓存逻辑*****************************************/
    /**
     * 清理app垃圾
     *
     * @param appInfos
     */
    public void cleanAppsJunk(final ArrayList<AppInfoBean> appInfos) {
        // Sends 20700 first and 20701 afterwards. obj is the caller's own list, not a copy.
        notifyCallBackHandler(20700);
        runAppInWorkThread(new Runnable() {
            @Override
            public void run() {

                //清理垃圾
                cleanAppsJunkSync(appInfos);
                //通知清理结果
                Message msg = new Message();
                msg.what = 20701;
                msg.obj = appInfos;
                notifyCallBackHandler(msg);
            }
        });
    }

    /**
     * 执行清理app垃圾
     */
    private void cleanAppsJunkSync(ArrayList<AppInfoBean> appInfos) {
        // Builds one name array so that JunkCleanBusiness removes the files for every package in a
        // single call. Three apps give an array of length three.
        if (appInfos == null || appInfos.isEmpty()) {
            return;
        }
        int len = appInfos.size();
        String[] pkgNames = new String[len];
        for (int i = 0; i < len; i++) {
            AppInfoBean info = appInfos.get(i);
            pkgNames[i] = info.getPackageName();
        }

        JunkCleanBusiness.getInstance(mContext).deleteFilePathByPackageName(pkgNames);
    }


    /*********************************通知栏的逻辑****************************************************/
    //主要依赖于appInfo的 needListenNotification字段

    /**
     * 将需要监听的包填入数据库
     */
    public void updateAppInfosInNeedListenWithDefault() {
        // Posts directly, so the work is always queued. If the handler is gone, nothing runs and
        // no message is sent. With nothing cached, the list is read from the database instead of
        // the model's package scan. The cached list itself is passed to filterSystemApps.
        if (mAppWorkHandler != null) {
            mAppWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mInstallApps == null) {
                        mInstallApps = mModel.getAppInfosFromDb();
                    }
                    //过滤系统应用
                    AppUtils.filterSystemApps(mInstallApps);
                    //列表中的包默认不监听
                    for (AppInfoBean appInfo : mInstallApps) {
                        // Only packages in PACKGENAMES are switched off. Every other bean keeps
                        // its current needListenNotification value before the batch write.
                        if (INotificationManageConsts.PACKAGENAME.PACKGENAMES.contains(appInfo.getPackageName())) {
                            appInfo.setNeedListenNotification(false);
                        }
                    }

                    LogUtils.Logger("appInfos size = " + mInstallApps.size());
                    //写入数据库
                    mModel.updateAppInfosInNeedListenWithDefault(mInstallApps);

                    //将判断是否是第一次进来从true到false
                    SharedPreferencesUtils.commitBoolean(mContext, "first_manage", false);
                    //通知调用者
                    notifyCallBackHandler(INotificationManageConsts.What.WHAT_UPDATE_DEFAULT);
                }
            });

        }
    }

    /**
     * 对某个app设置，允许当前app发送通知给app，如果是允许接收，则发送通知刷新
     *
     * @param needListen 是否允许监听通知
     * @param pkgName
     */
    public void toggleAndUpdateNotificationManagerAllowedToApp(final String pkgName, final boolean needListen) {
        if (mAppWorkHandler != null) {
            mAppWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the database row changes. Cached beans keep their old flag, and a
                    // notification is sent only when listening is enabled.
                    mModel.updateNeedListenFromDbByPkgName(pkgName, needListen);
                    LogUtils.Logger(pkgName + ":" + needListen);
                    if (needListen) {
                        notifyCallBackHandler(INotificationManageConsts.What.WHAT_UPDATE_NEED_LISTEN);
                    }
                }
            });
        }
    }

    /**
     * 引起安装包的最近使用时间的更新
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public void loadAppUsage() {
        // Runs on the calling thread and sends 20800, but no end code. The boolean overload sends
        // 20801. On API 21 and above, monthly buckets covering the last two years are read, and
        // lastTimeUsed is set on cached beans that have stats. Beans without stats keep their
        // previous value.
        notifyCallBackHandler(20800);
        HashMap<String, AppUsageInfo> appRecentUsageMap = new HashMap<String, AppUsageInfo>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
            Calendar endCalendar = Calendar.getInstance();
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.add(Calendar.YEAR, -2);
            List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_MONTHLY, startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());
            if (usageStatsList != null) {
                for (UsageStats usageStats : usageStatsList) {
                    AppUsageInfo usageInfo = new AppUsageInfo(mContext, usageStats);
                    // Later buckets for the same package overwrite earlier ones, so the value kept
                    // comes from whichever bucket appears last in the returned list.
                    appRecentUsageMap.put(usageStats.getPackageName(), usageInfo);
                }
            }

            List<AppInfoBean> appInfos = new ArrayList<>();
            if (mInstallApps != null) {
                appInfos.addAll(mInstallApps);
            }
            // Iterates a copy of the cache. A failure on one bean skips only that bean.
            for (AppInfoBean appInfo : appInfos) {
                try {
                    AppUsageInfo usageInfo = appRecentUsageMap.get(appInfo.getPackageName());
                    if (usageInfo != null) {
                        appInfo.setLastTimeUsed(usageInfo.getLastTimeUsed());
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        } else {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Below API 21, a package counts as recent when it is the base package of any recent
            // task. Every cached bean gets recentApp set to true or false.
            List<ActivityManager.RecentTaskInfo> mRecentTaskInfos = am.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_WITH_EXCLUDED);
            if (mRecentTaskInfos != null) {
                for (ActivityManager.RecentTaskInfo taskInfo : mRecentTaskInfos) {
                    AppUsageInfo usageInfo = new AppUsageInfo(mContext, taskInfo);
                    appRecentUsageMap.put(taskInfo.baseIntent.getComponent().getPackageName(), usageInfo);
                }
            }

            ArrayList<AppInfoBean> appInfos = new ArrayList<AppInfoBean>();
            if (mInstallApps != null) {
                appInfos.addAll(mInstallApps);
            }
            for (AppInfoBean appInfo : appInfos) {
                AppUsageInfo usageInfo = appRecentUsageMap.get(appInfo.getPackageName());

                if (usageInfo != null) {
                    appInfo.setRecentApp(true);
                } else {
                    appInfo.setRecentApp(false);
                }
            }
        }
    }

    /**
     * 引起安装包的最近使用时间的更新
     */
    public void loadAppUsage(boolean isInThread) {

        // With true, the work runs on the worker (inline if already there). With false, it runs on
        // the caller's thread. Both send 20801 with a snapshot once usage is loaded.
        if (isInThread) {
            runAppInWorkThread(new Runnable() {
                @Override
                public void run() {
                    loadAppUsage();
                    //返回当前缓存列表
                    ArrayList<AppInfoBean> appInfos = new ArrayList<AppInfoBean>();
                    if (mInstallApps != null) {
                        appInfos.addAll(mInstallApps);
                    }
                    Message msg = new Message();
                    msg.what = 20801;
                    msg.obj = appInfos;
                    notifyCallBackHandler(msg);
                }
            });
        } else {
            loadAppUsage();
            //返回当前缓存列表
            ArrayList<AppInfoBean> appInfos = new ArrayList<AppInfoBean>();
            if (mInstallApps != null) {
                appInfos.addAll(mInstallApps);
            }
            Message msg = new Message();
            msg.what = 20801;
            msg.obj = appInfos;
            notifyCallBackHandler(msg);
        }


    }

    /**
     * 加载今日使用的数据
     */
    public void loadTodayAppUsage(Observer<List<AppUsageDataBean>> observer){
        // Calls the observer synchronously on the calling thread, and below API 21 never calls it.
        // Queries daily buckets overlapping the last hour, and keeps only packages that are
        // installed and not flagged as system apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
            Calendar endCalendar = Calendar.getInstance();
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.add(Calendar.HOUR_OF_DAY, -1);
            List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());
            List<AppUsageDataBean> result = new ArrayList<>();
            List<PackageInfo> installPackages = getInstallPackages();
            if (usageStatsList != null) {
                for (UsageStats usageStats : usageStatsList) {
                    if (exist(installPackages, usageStats.getPackageName())) {
                        AppUsageDataBean bean = new AppUsageDataBean();
                        bean.setAppName(AppUtils.getAppName(mContext, usageStats.getPackageName()));
                        bean.setPackageName(usageStats.getPackageName());
                        bean.setLastUsageTime(usageStats.getLastTimeUsed());
                        bean.setTotalUsageTime(usageStats.getTotalTimeInForeground());
                        result.add(bean);
                    }
                }
            }
            // Sorts ascending by foreground time, then reverses to descending. For example, 5, 30
            // and 12 minutes sort to 5, 12, 30 and end as 30, 12, 5.
            Collections.sort(result, (o1, o2) -> Long.compare(o1.getTotalUsageTime(),o2.getTotalUsageTime()));
            Collections.reverse(result);
            observer.onChanged(result);
        }

    }

    /**
     * 获取今日使用时长前三的App列表
     * @param observer
     */
    public void getTop3TodayAppUsage(Observer<List<AppUsageDataBean>> observer) {
        // Takes up to the first three entries of the descending list. A list of two yields two,
        // and an empty list yields an empty result.
        loadTodayAppUsage(appUsageDataBeans -> {
            List<AppUsageDataBean> result = new ArrayList<>();
            for (int i=0;i<3;i++) {
                if (appUsageDataBeans.size() > i) {
                    result.add(appUsageDataBeans.get(i));
                }
            }
            observer.onChanged(result);
        });
    }

    /**
     * Linear scan by exact package name. loadTodayAppUsage calls it once per usage entry.
     */
    public boolean exist(List<PackageInfo> installPackageInfos,String packageName) {
        for (PackageInfo packageInfo : installPackageInfos) {
            if (packageInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取除系统应用外的App
     * @return
     */
    public List<PackageInfo> getInstallPackages() {
        List<PackageInfo> installedPackages = mContext.getPackageManager().getInstalledPackages(0);
        List<PackageInfo> result = new ArrayList<>();
        for (int i = 0;i < installedPackages.size();i++) {
            PackageInfo packageInfo = installedPackages.get(i);
            //判断是否为系统预装的应用程序
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <=0) {
                result.add(packageInfo);
            }
        }
        return result;
    }

    /**
     * 获取所有的App
     * @return
     */
    public List<PackageInfo> getInstallSystemPackages() {
        // Returns the package manager's list as is, system packages included.
        List<PackageInfo> installedPackages = mContext.getPackageManager().getInstalledPackages(0);
        return installedPackages;
    }

    /***************************操作内部需要的子线程******************************/
    private void runAppInWorkThread(Runnable runnable) {
        // The default does not force a post, so a caller already on the worker runs the Runnable
        // inline.
        runAppInWorkThread(runnable, false);
    }

    /**
     * 在工作线程执行耗时操作
     * @param runnable
     * @param post 强制post消息到队列
     */
    private void runAppInWorkThread(Runnable runnable, boolean post) {
        if (mAppWorkHandler == null || runnable == null) {
            return;
        }
        //如果本身就是在子线程
        if ((Looper.myLooper() == mAppWorkHandler.getLooper()) && !post) {
            runnable.run();
        } else {
            mAppWorkHandler.post(runnable);
        }
    }

    private void runInAppWorkThreadDelay(Runnable runnable, long delay) {
        if (mAppWorkHandler == null || runnable == null) {
            return;
        }
        // Used only for the 2000 ms uninstall check. The Runnable is dropped if the handler is
        // already gone.
        mAppWorkHandler.postDelayed(runnable, delay);
    }

    /*******************************生命周期****************************************/
    @Override
    public void destroy() {
        super.destroy();
        // Clearing the handler first makes later requests drop their work. HandlerThread.quit then
        // discards messages still queued, including a pending delayed uninstall check.
        mAppWorkHandler = null;
        if (mAppWorkThread != null) {
            mAppWorkThread.quit();
            mAppWorkThread = null;
        }
        if (mInstallApps != null) {
            mInstallApps.clear();
            mInstallApps = null;
        }
        if (mModel != null) {
            mModel.destroy();
            mModel = null;
        }
        // The static icon map is left as it is. The instance remains in sSelf unless release is
        // used.
        mContext = null;
    }

    /**
     * Synchronized like getInstance, so destroy and clearing sSelf cannot interleave with the
     * creation of a new instance.
     */
    public static synchronized void release() {
        if (sSelf != null) {
            sSelf.destroy();
            sSelf = null;
        }
    }
}
