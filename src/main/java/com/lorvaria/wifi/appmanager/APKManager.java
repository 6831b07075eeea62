/*
 * Keeps a cached list of .apk files found on shared storage, each marked with whether its package
 * is installed and at which version code, and reports changes as coded messages through
 * notifyCallBackHandler. loadAPKFiles fills the cache by scanning, and cleanAPKFiles deletes files
 * and drops their entries. A package broadcast receiver updates install state, and per-directory
 * file observers patch the cache when an .apk is written, moved or deleted. Cache updates run
 * inside runnables routed through runAPKInWorkThread onto one HandlerThread. getInstance creates
 * the single instance, and release destroys it so the next getInstance builds a fresh one.
 */
package com.lorvaria.wifi.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lorvaria.wifi.appmanager.data.APKFileInfo;
import com.lorvaria.wifi.appmanager.data.AppManageDataParser;
import com.lorvaria.wifi.appmanager.fileobserver.AppManageFileObserver;
import com.lorvaria.wifi.base.model.BaseHandlerCallBackModel;
import com.lorvaria.wifi.global.IGlobalPathConsts;
import com.lorvaria.wifi.test.TestUtil;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.ScanFileNewUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用管理中安装包（.apk）的数据管理类
 */
public class APKManager extends BaseHandlerCallBackModel {

    private final boolean DEBUG = false;

    private final boolean DEBUG_TIME = TestUtil.isDebug();

    private final String TAG = APKManager.class.getSimpleName();

    private final String TAG_TIME = TAG + "_time";

    /**
     * Single instance built by getInstance and cleared by release.
     */
    public static APKManager sSelf;

    /**
     * Application context taken in the constructor and set to null by the cleanup task in destroy;
     * the tasks in handleAppBroadcast and loadAPKFiles check it before use.
     */
    private Context mContext;

    /**
     * Work thread and its handler; destroy sets both to null before anything else, which makes
     * runAPKInWorkThread drop any task submitted afterwards.
     */
    private HandlerThread mAPKWorkThread;

    private Handler mAPKWorkHandler;

    /**
     * Cached scan result: null until the first load or file event creates it, and null again after
     * destroy. Entries are shared objects, so install-state changes made to them also show in
     * lists already handed out.
     */
    private ArrayList<APKFileInfo> mAPKFileInfos;

    /**
     * Shared event callback given to each per-directory observer; it is not in
     * mAppManageFileObservers, so startWatching and stopWatching here only touch the per-directory
     * observers.
     */
    private AppManageFileObserver mSDCardFileObserver;

    private BroadcastReceiver mAppBroadcastReceiver;

    /**
     * One observer per directory under the storage root, filled by createAppManageFileObserver,
     * started after the walk and stopped in destroy.
     */
    private ArrayList<AppManageFileObserver> mAppManageFileObservers;


    /**
     * The first caller's context is used, and later calls return the same instance whatever
     * context they pass; synchronized keeps two threads from building two instances.
     */
    public static synchronized APKManager getInstance(Context context) {
        if (sSelf == null) {
            sSelf = new APKManager(context);
        }
        return sSelf;
    }


    private APKManager(Context context) {
        // Holding the application context keeps a caller's Activity from being held for the life
        // of the singleton.
        mContext = context.getApplicationContext();

        mAPKWorkThread = new HandlerThread("com.lorvaria.wifi.appmanager.APKManager.APKWorkThread");
        // start must come before getLooper, which returns null for a thread that has not been
        // started.
        mAPKWorkThread.start();
        mAPKWorkHandler = new Handler(mAPKWorkThread.getLooper());

        // The constructor runs on the caller's thread, so the directory walk and observer start-up
        // are posted to the work thread rather than run here.
        initSDCardFileObserver();

        initAppBroadcastReceiver();

    }

    /**
     * 注册接收{@link Intent#ACTION_PACKAGE_ADDED}、
     * {@link Intent#ACTION_PACKAGE_REPLACED} 和
     * {@link Intent#ACTION_PACKAGE_REMOVED}的广播
     */
    private void initAppBroadcastReceiver() {

        // onReceive runs on the main thread; handleAppBroadcast moves the real work onto the work
        // thread.
        mAppBroadcastReceiver = new BroadcastReceiver() {
            // 当接收到相关广播时回调
            @Override
            public void onReceive(Context context, Intent intent) {
                handleAppBroadcast(intent);
            }
        };

        IntentFilter filter = new IntentFilter();
        // These actions are sent with a package: data URI, so the filter also declares that scheme
        // below; without it none of them would match.
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);

        /*动态注册:*/
        filter.addDataScheme("package");
        mContext.registerReceiver(mAppBroadcastReceiver, filter);
    }

    /**
     * 广播接收：监听app操作
     * @param intent
     */
    public void handleAppBroadcast(final Intent intent) {

        // post is true, so the task is always queued, even when called on the work thread, and
        // runs after any load already waiting in the queue.
        runAPKInWorkThread(new Runnable() {
            @Override
            public void run() {
                if (intent != null && mContext != null) {
                    String action = intent.getAction();

                    if (action == null || TextUtils.isEmpty(action)) {
                        return;
                    }

                    String pkgName = null;
                    // The data string looks like "package:com.example.app"; splitting on ':' gives
                    // ["package", "com.example.app"], and index 1 is the package name. A string
                    // with no colon yields one element and the broadcast is ignored.
                    String data = intent.getDataString();
                    if (data != null) {
                        String [] array = data.split(":");
                        if (array.length >= 2) {
                            pkgName = array[1];
                        }
                    }

                    if (pkgName == null || TextUtils.isEmpty(pkgName)) {
                        return;
                    }

                    // All three actions do the same thing: refresh the install state of the cached
                    // entries for the package and, if any matched, send code 20405 with those
                    // entries. A package with no cached .apk sends nothing.
                    if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                        ArrayList<APKFileInfo> result = changeAPKFileByPkgname(pkgName);
                        if (result != null && !result.isEmpty()) {
                            // 发送已安装apk的通知
                            Message msg = new Message();
                            msg.what = 20405;
                            msg.obj = result;
                            notifyCallBackHandler(msg);
                        }
                    } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                        ArrayList<APKFileInfo> result = changeAPKFileByPkgname(pkgName);
                        if (result != null && !result.isEmpty()) {
                            // 发送卸载apk的通知
                            Message msg = new Message();
                            msg.what = 20405;
                            msg.obj = result;
                            notifyCallBackHandler(msg);
                        }
                    } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                        ArrayList<APKFileInfo> result = changeAPKFileByPkgname(pkgName);
                        if (result != null && !result.isEmpty()) {
                            // 发送替换apk的通知
                            Message msg = new Message();
                            msg.what = 20405;
                            msg.obj = result;
                            notifyCallBackHandler(msg);
                        }
                    }
                }
            }
        }, true);

    }

    /**
     * Sends code 20400 at once on the caller's thread, then on the work thread rebuilds or reuses
     * the cache and sends code 20401 with a copy of it. Code 20402 is sent instead when the
     * context is gone.
     */
    public void loadAPKFiles(final boolean refresh) {
        notifyCallBackHandler(20400);

        runAPKInWorkThread(new Runnable() {
            @Override
            public void run() {

                if (mContext == null) {
                    notifyCallBackHandler(20402);
                    return;
                }

                // A cached list is reused unless refresh is true; the first load always scans
                // because the cache starts out null.
                boolean needRefresh = (mAPKFileInfos == null || refresh);
                if (needRefresh) {
                    // The cache is replaced before scanning, so entries from an earlier scan do
                    // not survive a refresh.
                    mAPKFileInfos = new ArrayList<>();

                    new ScanFileNewUtils().scanFile(IGlobalPathConsts.PATH_SDCARD, "apk",
                            new ScanFileNewUtils.OnScanResultListener() {
                                @Override
                                public void onScan(File file) {
                                }

                                @Override
                                public void onResult(ConcurrentHashMap<String, HashMap<String, Long>> resultMap) {
                                    if (resultMap != null && resultMap.get("apk") != null) {
                                        // Copied before iterating, so the loop works on its own
                                        // map rather than the scanner's.
                                        HashMap<String, Long> files = new HashMap<>(resultMap.get("apk"));
                                        PackageManager mPackageManager = mContext.getPackageManager();
                                        for (String filePath : files.keySet()) {

                                            // Paths the parser can't turn into an entry return
                                            // null and are left out of the cache.
                                            APKFileInfo fileInfo = AppManageDataParser.createAPKFileInfoFromPath(mPackageManager, filePath);
                                            if (fileInfo != null) {
                                                String packageName = fileInfo.getPackageName();
                                                // Only installed packages get setInstall(true) and a
                                                // version code; other entries are left as the parser
                                                // created them.
                                                if (AppUtils.isAppInstall(mContext, packageName)) {
                                                    fileInfo.setInstall(true);
                                                    int versionCode = AppUtils.getAppVersionCode(mContext, packageName);
                                                    fileInfo.setInstallVersionCode(versionCode);
                                                }
                                                mAPKFileInfos.add(fileInfo);
                                            }

                                        }
                                    }

                                }
                            });
                }
                // Callers receive a new list, so they can hold or change it without touching the
                // cache, though the APKFileInfo objects inside are shared.
                ArrayList<APKFileInfo> dataInfo = new ArrayList<>();
                if (mAPKFileInfos != null && !mAPKFileInfos.isEmpty()) {
                    dataInfo.addAll(mAPKFileInfos);
                }


                // 发送通知加载满足条件的数据
                Message msg = new Message();
                msg.what = 20401;
                // arg1 is 1 for a refresh and 0 otherwise.
                msg.arg1 = (refresh ? 1 : 0);
                msg.obj = dataInfo;
                notifyCallBackHandler(msg);
            }
        });

    }

    /**
     * 应用管理：
     * 清理apk文件
     * @param choosedApks
     */
    public void cleanAPKFiles(final ArrayList<APKFileInfo> choosedApks) {
        // 发送清理请求通知
        notifyCallBackHandler(20500);

        // Code 20500 goes out on the caller's thread before any file is touched. Deletion and the
        // cache update happen on the work thread, then code 20501 carries the same list that was
        // passed in, which may be null.
        runAPKInWorkThread(new Runnable() {
            @Override
            public void run() {

                // 删除文件并更新缓存的mAPKFileInfos数据
                if (choosedApks != null) {
                    for (APKFileInfo apkFile : choosedApks) {
                        String filePath = apkFile.getPath();
                        if (filePath != null && !TextUtils.isEmpty(filePath)) {
                            File file = new File(filePath);
                            if (file.exists()) {
                                file.delete();
                            }

                            // 更新APKManager缓存的mAPKFileInfos对应数据项
                            if (mAPKFileInfos != null) {

                                // 倒序遍历！ 因为可能移除元素！
                                for (int i = mAPKFileInfos.size() - 1; i >= 0; i--) {
                                    // For a list [a, b, c] where a and b match, forward indexes
                                    // would remove a, then read index 1, which now holds c, and so
                                    // miss b.
                                    APKFileInfo existFile = mAPKFileInfos.get(i);
                                    String existPath = existFile.getPath();
                                    if (filePath.equals(existPath)) {
                                        mAPKFileInfos.remove(existFile);
                                    }
                                }
                            }

                        }
                    }

                }


                // 发送清理完成通知
                Message msg = new Message();
                msg.what = 20501;
                msg.obj = choosedApks;
                notifyCallBackHandler(msg);
            }
        });
    }

    /**
     * 根据APK包名从缓存中获取对应的APK文件实例
     * @param pkgName
     * @return ArrayList<APKFileInfo>
     */
    private ArrayList<APKFileInfo> getAPKFileInfoByPkgName(String pkgName) {
        // Returns null when the package name is null or nothing has been loaded yet, and an empty
        // list when no cached entry has that package. Matches are the cache's own objects, not
        // copies.
        if (pkgName == null || mAPKFileInfos == null) {
            return null;
        }

        ArrayList<APKFileInfo> result = new ArrayList<>();
        for (APKFileInfo info : mAPKFileInfos) {
            if (info != null) {
                if (pkgName.equals(info.getPackageName())) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    /**
     * 修改缓存中apk文件的状态，需要在子线程操作
     * @param pkgName
     * @return
     */
    private ArrayList<APKFileInfo> changeAPKFileByPkgname(String pkgName) {
        // Because the result holds the cache's own objects, setting fields on them updates the
        // cache in place.
        ArrayList<APKFileInfo> result = getAPKFileInfoByPkgName(pkgName);

        if (result != null && !result.isEmpty()) {
            // Install state and version are queried once and applied to every matching entry.
            boolean install = AppUtils.isAppInstall(mContext, pkgName);
            int versionCode = AppUtils.getAppVersionCode(mContext, pkgName);

            for (APKFileInfo info : result) {
                if (info != null) {
                    // 修改apk文件安装状态，不清空mAPKFileInfos
                    info.setInstall(install);
                    info.setInstallVersionCode(versionCode);
                }
            }
        }

        return result;
    }

    /**
     * 创建sdcard文件检测器mSDCardFileObserver
     */
    private void initSDCardFileObserver() {
        runAPKInWorkThread(new Runnable() {
            @Override
            public void run() {

                mSDCardFileObserver = new AppManageFileObserver() {
                    @Override
                    public void onEvent(int event, final String name, final String path) {
                        // Only names ending in .apk are handled; any other name is ignored.
                        if (name == null || !name.endsWith(".apk") || path == null) {
                            return;
                        }
                        // Only a finished write, a move in or out, or a delete triggers an update.
                        // onEvent runs on the observer's own thread, so the update is posted to
                        // the work thread.
                        if (event == FileObserver.MOVED_FROM || event == FileObserver.MOVED_TO || event == FileObserver.CLOSE_WRITE || event == FileObserver.DELETE) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // A file event can arrive before any load, so the cache may be
                                    // created here.
                                    if (mAPKFileInfos == null) {
                                        mAPKFileInfos = new ArrayList<>();
                                    }
                                    // Drops entries whose file is gone as well as the entry for
                                    // this path. For a CLOSE_WRITE on an existing a.apk, the old
                                    // entry is removed and a freshly parsed one is appended below;
                                    // a DELETE leaves it removed.
                                    for (int i = mAPKFileInfos.size() - 1; i >= 0; i--) {
                                        APKFileInfo info = mAPKFileInfos.get(i);
                                        String infoPath = info.getPath();
                                        File infoFile = new File(infoPath);
                                        if (!infoFile.exists() || path.equals(infoPath)) {
                                            mAPKFileInfos.remove(info);
                                        }
                                    }
                                    File file = new File(path);
                                    if (file.exists()) {
                                        APKFileInfo info = AppManageDataParser.createAPKFileInfoFromPath(mContext, path);
                                        if (info != null) {
                                            mAPKFileInfos.add(info);
                                        }
                                    }
                                    // Code 20410 is sent after every handled event, even if
                                    // nothing changed, and the message carries no list.
                                    notifyCallBackHandler(20410);
                                }
                            };

                            runAPKInWorkThread(runnable);
                        }
                    }
                };

                // The list is created before the walk because createAppManageFileObserver adds to
                // it.
                mAppManageFileObservers = new ArrayList<>();
                File file = new File(IGlobalPathConsts.PATH_SDCARD);

                createAppManageFileObserver(file);
                if (mAppManageFileObservers != null && !mAppManageFileObservers.isEmpty()) {
                    for (AppManageFileObserver fileObserver : mAppManageFileObservers) {
                        fileObserver.startWatching();
                    }
                }
            }
        });
    }

    /**
     * Walks the tree depth-first and adds one observer per directory, because a FileObserver
     * watches a single directory. A root holding Download and Download/apk gives three observers.
     * Files, missing paths and directories whose listFiles returns null add nothing below them.
     */
    private void createAppManageFileObserver(File file) {
        if (file != null && file.exists() && file.isDirectory()) {
            AppManageFileObserver fileObserver = new AppManageFileObserver(file.getAbsolutePath());
            fileObserver.setFileObserver(mSDCardFileObserver);
            mAppManageFileObservers.add(fileObserver);

            File[] childFiles = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory();
                }
            });
            if (childFiles != null && childFiles.length > 0) {
                for (File childFile : childFiles) {
                    createAppManageFileObserver(childFile);
                }
            }
        }
    }

    private void runAPKInWorkThread(Runnable runnable) {
        runAPKInWorkThread(runnable, false);
    }

    /**
     * Runs the task inline only when already on the work looper and post is false; otherwise it is
     * queued. Once destroy has cleared the handler, the task is dropped without running.
     */
    private void runAPKInWorkThread(Runnable runnable, boolean post) {
        if (mAPKWorkHandler == null || runnable == null) {
            return;
        }

        if (Looper.myLooper() == mAPKWorkHandler.getLooper() && !post) {
            runnable.run();
        } else {
            mAPKWorkHandler.post(runnable);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Local copies let the posted cleanup still reach the handler and thread after the fields
        // are cleared.
        final Handler workHandler = mAPKWorkHandler;
        final HandlerThread workThread = mAPKWorkThread;
        mAPKWorkHandler = null;
        mAPKWorkThread = null;
        // The receiver is unregistered right away on the calling thread, so no broadcast is
        // handled after destroy.
        if (mAppBroadcastReceiver != null && mContext != null) {
            mContext.unregisterReceiver(mAppBroadcastReceiver);
            mAppBroadcastReceiver = null;
        }
        if (workHandler != null && workThread != null) {
            // Cleanup is posted rather than run here, so it runs after tasks already queued and on
            // the thread that works with the observers and the cache.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAppManageFileObservers != null) {
                        for (AppManageFileObserver fileObserver : mAppManageFileObservers) {
                            fileObserver.stopWatching();
                        }
                        mAppManageFileObservers.clear();
                    }
                    if (mAPKFileInfos != null) {
                        mAPKFileInfos.clear();
                        mAPKFileInfos = null;
                    }
                    mContext = null;
                    // Quitting comes last, so the looper stops once this task has finished.
                    workThread.quit();
                }
            });
        }
    }

    /**
     * Destroys the current instance and clears sSelf; a getInstance call made after this builds a
     * new instance.
     */
    public static synchronized void release() {
        if (sSelf != null) {
            sSelf.destroy();
            sSelf = null;
        }
    }


}
