package com.lorvaria.wifi.observer;

import android.content.pm.IPackageDataObserver;

/**
 * 接收隐藏接口freeStorageAndNotify / deleteApplicationCacheFiles的清理结果
 */
public class RemoveAppCacheObserver extends IPackageDataObserver.Stub {

    private final onRemoveAppCacheListener mListener;

    public interface onRemoveAppCacheListener {
        void onRemoveCompleted(String packageName, boolean succeeded);
    }

    public RemoveAppCacheObserver(onRemoveAppCacheListener listener) {
        mListener = listener;
    }

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) {
        // Runs on the thread the binder call arrives on. The listener must move to the main thread
        // itself for UI work.
        if (mListener != null) {
            mListener.onRemoveCompleted(packageName, succeeded);
        }
    }
}
