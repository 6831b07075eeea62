package com.lorvaria.wifi.utils;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.bean.CleanerPackageStats;
import com.lorvaria.wifi.observer.AppCacheSizeObserver;
import com.lorvaria.wifi.observer.RemoveAppCacheObserver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SystemCacheUtils {
    private static boolean isException = true;

    /**
     * 为随机挑选的非系统应用模拟缓存大小，并按延时逐个在主线程回调
     * @param context
     * @param listener
     */
    private static void getFakeAppCache(final Context context,final onSystemCacheListener listener){
        final Handler handler = new Handler(Looper.getMainLooper());


        final long romSize = RomRamUtils.getTotalRom();
        ArrayList<AppInfoBean> installAppList = AppManager.getInstance(context).loadInstallAppInThread(false,
                false,
                false,
                true);
        final ArrayList<AppInfoBean> noSystemPkgName = new ArrayList<>();
        for (AppInfoBean appInfo:installAppList) {
            if(!appInfo.isSystemApp()){
                noSystemPkgName.add(appInfo);
            }
        }
        final double delayTime = Math.random()*700+3300;
        int scanCount = (int)(noSystemPkgName.size()*0.2);
        if(scanCount < 1){
            CleanerPackageStats stats  = new CleanerPackageStats();
            stats.cacheSize = 0;
            stats.codeSize = 0;
            stats.dataSize = 0;
            stats.packageName = "";
            handler.postDelayed(() -> listener.onGetAppCacheCompleted(stats,true),(long)delayTime);
        }else {
            final int finalScanCount = scanCount;
            Map<String,String> filterMap = new HashMap<>();
            if(romSize < 32*1024*1024*1024L){
                //如果当前手机的rom小于32G,模拟的垃圾大小为rom总量的0.01%~0.5%
                for (int i = 0 ; i < finalScanCount;i++) {
                    final int curIndex = i;
                    AppInfoBean packageInfo = noSystemPkgName.
                            get(new Random().nextInt(noSystemPkgName.size()));
                    if(filterMap.containsKey(packageInfo.getPackageName())){
                        i--;
                        continue;
                    }
                    CleanerPackageStats stats  = new CleanerPackageStats();
                    double random = romSize * (Math.random() * 0.0049 + 0.0001);
                    stats.cacheSize = (long)random;
                    stats.codeSize = (long)(random*0.3);
                    stats.dataSize = (long)(random*1.1);
                    stats.packageName = packageInfo.getPackageName();
                    filterMap.put(packageInfo.getPackageName(),"added");
                    boolean isCompleted = finalScanCount -1 == curIndex;
                    handler.postDelayed(() ->
                            listener.onGetAppCacheCompleted(stats,isCompleted),
                            (long)(delayTime/finalScanCount*curIndex));
                }
            }else {
                //如果当前手机的rom不小于32G,我们随机拿到包名模拟的垃圾大小在5M~80M
                for (int i = 0 ; i < finalScanCount;i++) {
                    final int curIndex = i;
                    AppInfoBean packageInfo = noSystemPkgName.
                            get(new Random().nextInt(noSystemPkgName.size()));
                    if(filterMap.containsKey(packageInfo.getPackageName())){
                        i--;
                        continue;
                    }
                    CleanerPackageStats stats  = new CleanerPackageStats();
                    double random = 5*1024*1024 + Math.random() * (75*1024*1024);
                    LogUtils.Logger("random======"+random);
                    stats.cacheSize = (long)random;
                    stats.codeSize = (long)(random*0.3);
                    stats.dataSize = (long)(random*1.1);
                    stats.packageName = packageInfo.getPackageName();
                    filterMap.put(packageInfo.getPackageName(),"added");
                    boolean isCompleted = finalScanCount -1 == curIndex;
                    handler.postDelayed(() ->
                            listener.onGetAppCacheCompleted(stats,isCompleted),
                            (long)(delayTime/finalScanCount*curIndex));
                }
            }
        }
    }

    /**
     * 获取手机内所有应用的缓存
     * @param context
     */
    public static void getAppsCache(final Context context,final onSystemCacheListener target){
        // The hidden API answers asynchronously, so the simulated sizes may start as well: only
        // the first completed scan is passed on.
        final onSystemCacheListener listener = new onSystemCacheListener() {
            private boolean mIsCompleted;

            @Override
            public synchronized void onGetAppCacheCompleted(CleanerPackageStats pStats, boolean isCompleted) {
                if (!mIsCompleted) {
                    mIsCompleted = isCompleted;
                    target.onGetAppCacheCompleted(pStats, isCompleted);
                }
            }

            @Override
            public void onCleanAppCacheCompleted() {
                target.onCleanAppCacheCompleted();
            }
        };
        final PackageManager packageManager = context.getPackageManager();
        Method getPackageSizeInfo = null;
        try { //反射调用此方法,因为隐藏
            getPackageSizeInfo = PackageManager.class.getMethod("getPackageSizeInfo",
                    String.class,
                    IPackageStatsObserver.class);
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            isException = true;
            AppCacheSizeObserver appCacheSizeObserver = new AppCacheSizeObserver(new AppCacheSizeObserver.onAppCacheSizeListener() {
                @Override
                public void onGetAppCacheSizeCompleted(PackageStats pStats, boolean isCompleted) {
                    CleanerPackageStats stats  = new CleanerPackageStats();
                    if (pStats != null) {
                        stats.cacheSize = pStats.cacheSize;
                        stats.codeSize = pStats.codeSize;
                        stats.dataSize = pStats.dataSize;
                        stats.packageName = pStats.packageName;
                    }
                    listener.onGetAppCacheCompleted(stats,isCompleted);
                    isException=false;
                }
            },packageInfos.size());
            for (PackageInfo info:packageInfos
                 ) {
                getPackageSizeInfo.invoke(packageManager,info.packageName,appCacheSizeObserver);
            }
            if(isException){
                getFakeAppCache(context,listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getFakeAppCache(context,listener);
        }
    }

    /**
     * 获取特定包名的缓存大小
     * @param context
     * @param packageName
     * @param listener
     */
    public static boolean getAppCacheByPackageName(final Context context, String packageName, final onSystemCacheListener listener){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            final PackageManager packageManager = context.getPackageManager();
            Method getPackageSizeInfo = null;
            try { //反射调用此方法,因为隐藏
                getPackageSizeInfo = PackageManager.class.getMethod("getPackageSizeInfo",
                        String.class,
                        IPackageStatsObserver.class);
                AppCacheSizeObserver appCacheSizeObserver = new AppCacheSizeObserver(new AppCacheSizeObserver.onAppCacheSizeListener() {
                    @Override
                    public void onGetAppCacheSizeCompleted(PackageStats pStats, boolean isCompleted) {
                        CleanerPackageStats stats  = new CleanerPackageStats();
                        if (pStats != null) {
                            stats.cacheSize = pStats.cacheSize;
                            stats.codeSize = pStats.codeSize;
                            stats.dataSize = pStats.dataSize;
                            stats.packageName = pStats.packageName;
                        }
                        listener.onGetAppCacheCompleted(stats,isCompleted);
                    }
                },1);
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName,0);
                if(packageInfo != null ){
                    getPackageSizeInfo.invoke(packageManager,packageInfo.packageName,appCacheSizeObserver);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    StorageStatsManager stats = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                            packageName, 0);
                    ApplicationInfo info=context.getPackageManager().getApplicationInfo(packageInfo.packageName,0);
                    StorageStats storageStats = stats.queryStatsForUid(info.storageUuid, info.uid);
                    CleanerPackageStats packageStats  = new CleanerPackageStats();
                    packageStats.cacheSize = storageStats.getCacheBytes();
                    packageStats.codeSize = storageStats.getAppBytes();
                    packageStats.dataSize = storageStats.getDataBytes();
                    packageStats.packageName = packageInfo.packageName;
                    listener.onGetAppCacheCompleted(packageStats,true);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    CleanerPackageStats packageStats  = new CleanerPackageStats();
                    packageStats.cacheSize = 0;
                    packageStats.codeSize = 0;
                    packageStats.dataSize = 0;
                    packageStats.packageName = packageName;
                    listener.onGetAppCacheCompleted(packageStats,true);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 通过反射调用隐藏的freeStorageAndNotify清理系统缓存
     */
    public static void cleanSystemCache(final Context context, final onSystemCacheListener listener){
        final PackageManager packageManager = context.getPackageManager();
        Method freeStorageAndNotify = null;
        try {
            freeStorageAndNotify = PackageManager.class.getMethod("freeStorageAndNotify",long.class,IPackageDataObserver.class);
            long environmentSize = getEnvironmentSize();
            freeStorageAndNotify.invoke(packageManager, environmentSize - 1, new RemoveAppCacheObserver(new RemoveAppCacheObserver.onRemoveAppCacheListener() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) {
                    if(!succeeded && packageName==null){
                        listener.onCleanAppCacheCompleted();
                    }
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onCleanAppCacheCompleted();
        }
    }

    /**
     * 通过反射调用隐藏的deleteApplicationCacheFiles清理指定应用的缓存
     */
    public static void cleanSystemCacheByPackageName(final Context context,final String packageName, final onSystemCacheListener listener){
        final PackageManager packageManager = context.getPackageManager();
        Method deleteApplicationCacheFiles = null;
        try {
            deleteApplicationCacheFiles = PackageManager.class.getMethod("deleteApplicationCacheFiles",String.class, IPackageDataObserver.class);
            deleteApplicationCacheFiles.invoke(packageManager,packageName, new RemoveAppCacheObserver(new RemoveAppCacheObserver.onRemoveAppCacheListener() {
                @Override
                public void onRemoveCompleted(String pkgName, boolean succeeded) {
                    listener.onCleanAppCacheCompleted();
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onCleanAppCacheCompleted();
        }
    }

    private static long getEnvironmentSize() {
        String      pathData = Environment.getDataDirectory().getPath();
        StatFs pathDataStats = new StatFs(pathData);
        long blockSize = pathDataStats.getBlockSize();
        return pathDataStats.getBlockCount() * blockSize;
    }

    public interface onSystemCacheListener{
        void onGetAppCacheCompleted(CleanerPackageStats pStats, boolean isCompleted);
        void onCleanAppCacheCompleted();
    }
}
