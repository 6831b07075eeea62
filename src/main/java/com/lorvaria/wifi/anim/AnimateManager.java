package com.lorvaria.wifi.anim;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.lorvaria.wifi.ad.BaseADResultLayout;
import com.lorvaria.wifi.base.model.BaseHandlerCallBackModel;
import com.lorvaria.wifi.boost.view.BoostResultView;

import java.util.ArrayList;

/**
 * Owns the floating result window (a {@link BaseADResultLayout} added to the WindowManager over
 * whatever is on screen) and feeds it: openBoostResultView shows the boost result, setBoostData /
 * onBoostProgress / onBoostEnd pass the boost's figures on, the close... methods remove it. It is
 * also a message hub: notifyBackBtn() sends MSG_BACK_BTN (50103) to the registered handlers when
 * the user leaves the result, so the screens that started it can finish.
 */
public class AnimateManager extends BaseHandlerCallBackModel {

    public static final int MSG_BACK_BTN = 50103;
    private static final String TAG = "AnimateManager";
    private static AnimateManager sInstance;

    private final Context mContext;
    /**
     * Calls from other threads are moved here, so the window and the view are touched only on the
     * main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BaseADResultLayout mFloatView;
    /**
     * Reset when a boost result opens and set by onBoostEnd().
     */
    private boolean mIsCleanEnd;

    private AnimateManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AnimateManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnimateManager(context);
        }
        return sInstance;
    }

    /** True once the work behind the shown result has ended. */
    public boolean isCleanEnd() {
        return mIsCleanEnd;
    }

    /** The user left the result screen. */
    public void notifyBackBtn() {
        notifyCallBackHandler(MSG_BACK_BTN);
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once, keeping the order of show and hide calls
        // within one call.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * Shows the boost result over the screen. size -1 means the phone was already boosted and the
     * result ends at once; 0 with an empty list means the boost is starting and its figures come
     * later through setBoostData.
     */
    public static void openBoostResultView(Context context, ArrayList<String> pkgs, long size, boolean isPower) {
        final AnimateManager manager = getInstance(context);
        manager.runOnMain(() -> {
            // Reset before the new view is shown, so isCleanEnd() stays false until this boost
            // ends.
            manager.mIsCleanEnd = false;
            BoostResultView view = new BoostResultView(manager.mContext);
            view.setIsPower(isPower);
            // Data is set only when the window was added; otherwise the view has already been
            // cleaned up.
            if (manager.showFloatView(view)) {
                view.setData(pkgs != null ? pkgs : new ArrayList<String>(), size);
            }
        });
    }

    /** The apps the boost stopped and the memory they held. */
    public static void setBoostData(Context context, ArrayList<String> pkgs, long size) {
        final AnimateManager manager = getInstance(context);
        manager.runOnMain(() -> {
            // Ignored when no boost result is shown, for example after the window was closed or
            // replaced by another result.
            if (manager.mFloatView instanceof BoostResultView) {
                manager.mFloatView.setData(pkgs, size);
            }
        });
    }

    public static void onBoostProgress(Context context, int position, Long freedBytes, int count) {
        final AnimateManager manager = getInstance(context);
        manager.runOnMain(() -> {
            if (manager.mFloatView instanceof BoostResultView) {
                // A null byte count is passed on as 0.
                manager.mFloatView.setProgress(position, freedBytes == null ? 0 : freedBytes, count);
            }
        });
    }

    public static void onBoostEnd(Context context) {
        final AnimateManager manager = getInstance(context);
        manager.runOnMain(() -> {
            // Set even when no boost view is shown.
            manager.mIsCleanEnd = true;
            if (manager.mFloatView instanceof BoostResultView) {
                manager.mFloatView.issueEnd();
            }
        });
    }

    public static void closeBoostResultView(Context context) {
        getInstance(context).hideFloatView();
    }

    public static void closeCPUResultView(Context context) {
        getInstance(context).hideFloatView();
    }

    public static void closeJunckCleanResultView(Context context) {
        getInstance(context).hideFloatView();
    }

    /** Adds the view as a full-screen floating window, replacing the one shown. */
    public boolean showFloatView(BaseADResultLayout view) {
        // Only one floating result exists at a time: the previous one is cleaned up and removed
        // first.
        hideFloatView();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_APPLICATION_OVERLAY is required from Android O (API 26); TYPE_PHONE is used before
        // that.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.START;
        try {
            wm.addView(view, lp);
            mFloatView = view;
            return true;
        } catch (RuntimeException e) {
            // No overlay permission: the result cannot be shown over other screens.
            Log.w(TAG, "cannot show the result window", e);
            // Cleaned up so nothing the view started, such as an ad or an animator, keeps running.
            view.cleanUp();
            return false;
        }
    }

    /** Removes the floating result, if one is shown. */
    public void hideFloatView() {
        runOnMain(() -> {
            BaseADResultLayout view = mFloatView;
            // Cleared before removal, so a second call and isFloatViewShowing() both see nothing
            // shown.
            mFloatView = null;
            if (view == null) {
                return;
            }
            view.cleanUp();
            try {
                ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
            } catch (RuntimeException e) {
                // removeView throws when the view is not attached.
                Log.w(TAG, "result window already gone", e);
            }
        });
    }

    public boolean isFloatViewShowing() {
        return mFloatView != null;
    }
}
