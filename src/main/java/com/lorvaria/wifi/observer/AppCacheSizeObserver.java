package com.lorvaria.wifi.observer;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

/**
 * 接收隐藏接口getPackageSizeInfo的回调，把每个包的大小交给监听者；
 * 收到的回调数达到预期的包数时isCompleted为true
 */
public class AppCacheSizeObserver extends IPackageStatsObserver.Stub {

    private final onAppCacheSizeListener mListener;
    /**
     * The number of callbacks still expected. A count of 0 or less makes the very first callback
     * complete.
     */
    private int mRemaining;

    public interface onAppCacheSizeListener {
        void onGetAppCacheSizeCompleted(PackageStats pStats, boolean isCompleted);
    }

    public AppCacheSizeObserver(onAppCacheSizeListener listener, int count) {
        mListener = listener;
        mRemaining = count;
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
        boolean isCompleted;
        synchronized (this) {
            // Decremented under the lock because binder callbacks for different packages can
            // arrive on different threads.
            isCompleted = --mRemaining <= 0;
        }
        // A null stats callback is dropped unless it is the last one, so completion is always
        // reported. succeeded is not passed on.
        if (mListener != null && (pStats != null || isCompleted)) {
            mListener.onGetAppCacheSizeCompleted(pStats, isCompleted);
        }
    }
}
