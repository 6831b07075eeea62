package com.lorvaria.wifi.main.ad;

import android.app.Activity;

import com.xmiles.sceneadsdk.core.AdWorkerParams;
import com.xmiles.sceneadsdk.core.IAdListener;

import unnamed.AdWorker;
import unnamed.SimpleAdListener;

/**
 * A rewarded video that is loaded ahead (preLoad) and played later (show). show() plays it if it
 * has loaded, waits for it if it is still loading, and reports onAdFailed to the listener if the
 * load failed. Every event of the ad reaches the listener set with setAdListener.
 */
public class VideoAdWorker {

    private final Activity mActivity;
    private final String mPosition;
    private AdWorker mAdWorker;
    private IAdListener mListener;
    private boolean mLoaded;
    /**
     * Set when show() was called before the load finished. The next onAdLoaded or onAdFailed
     * consumes it.
     */
    private boolean mWaitShow;
    /**
     * Non-null only after a load failed, and null while loading or loaded. A null failure message
     * is stored as "" so this flag still works.
     */
    private String mFailMsg;

    public VideoAdWorker(Activity activity, String position) {
        mActivity = activity;
        mPosition = position;
    }

    public void setAdListener(IAdListener listener) {
        mListener = listener;
    }

    public void preLoad() {
        // Only one worker is held at a time. Call destroy() first to load again.
        if (mAdWorker != null || mActivity == null) {
            return;
        }
        mLoaded = false;
        mFailMsg = null;
        mAdWorker = new AdWorker(mActivity, mPosition, new AdWorkerParams(), new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                mLoaded = true;
                if (mListener != null) {
                    mListener.onAdLoaded();
                }
                // Cleared before showing, so a repeated load callback does not show the ad twice.
                if (mWaitShow) {
                    mWaitShow = false;
                    mAdWorker.show();
                }
            }

            @Override
            public void onAdFailed(String msg) {
                // When nobody is waiting, the failure is only remembered. The listener hears of it
                // at the next show().
                mFailMsg = msg == null ? "" : msg;
                if (mWaitShow) {
                    mWaitShow = false;
                    reportFailed();
                }
            }

            @Override
            public void onAdShowed() {
                if (mListener != null) {
                    mListener.onAdShowed();
                }
            }

            @Override
            public void onAdShowFailed() {
                if (mListener != null) {
                    mListener.onAdShowFailed();
                }
            }

            @Override
            public void onAdClicked() {
                if (mListener != null) {
                    mListener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                if (mListener != null) {
                    mListener.onAdClosed();
                }
            }

            @Override
            public void onVideoFinish() {
                if (mListener != null) {
                    mListener.onVideoFinish();
                }
            }

            @Override
            public void onRewardFinish() {
                if (mListener != null) {
                    mListener.onRewardFinish();
                }
            }

            @Override
            public void onStimulateSuccess() {
                if (mListener != null) {
                    mListener.onStimulateSuccess();
                }
            }

            @Override
            public void onSkippedVideo() {
                if (mListener != null) {
                    mListener.onSkippedVideo();
                }
            }
        });
        mAdWorker.load();
    }

    private void reportFailed() {
        // Copied first, because destroy() clears mFailMsg.
        String msg = mFailMsg;
        // A failed video is loaded again for the next show.
        destroy();
        if (mListener != null) {
            mListener.onAdFailed(msg);
        }
    }

    /**
     * Four cases: nothing loaded yet (start a load and wait), loaded (play), failed (report and
     * reset), or still loading (wait).
     */
    public void show() {
        if (mAdWorker == null) {
            mWaitShow = true;
            preLoad();
        } else if (mLoaded) {
            mAdWorker.show();
        } else if (mFailMsg != null) {
            reportFailed();
        } else {
            mWaitShow = true;
        }
    }

    /**
     * Resets every state. The next show() or preLoad() starts a fresh load.
     */
    public void destroy() {
        if (mAdWorker != null) {
            mAdWorker.destroy();
            mAdWorker = null;
        }
        mLoaded = false;
        mWaitShow = false;
        mFailMsg = null;
    }
}
