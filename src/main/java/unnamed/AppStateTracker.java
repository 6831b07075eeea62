package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * 前后台状态：WifiApplication 注册它来统计可见的 Activity。应用从后台回到前台时算一次热启动，
 * 除非是从本应用打开的系统设置/授权页返回（setSkipNextCheck 等标记，调用方在 onActivityResult 里设置）。
 * 首页用 consumeHotStart() 决定是否打开热启动闪屏。
 */
public class AppStateTracker implements Application.ActivityLifecycleCallbacks {

    /** openPermission 的类型：悬浮窗、使用情况访问、通知使用权 */
    public static final int TYPE_FLOAT_WINDOW = 0;
    public static final int TYPE_USAGE = 1;
    public static final int TYPE_NOTIFICATION = 2;

    private static final AppStateTracker INSTANCE = new AppStateTracker();

    /**
     * Static and volatile, because the static setters run without the instance lock.
     */
    private static volatile boolean sSkipNext;
    private int mStartedCount;
    private boolean mHasStarted;
    private boolean mReturning;
    private boolean mHotStart;

    private AppStateTracker() {
    }

    public static AppStateTracker getInstance() {
        return INSTANCE;
    }

    /** 从系统页面返回时调用：这次回到前台不算热启动 */
    public static void setInForeground(boolean inForeground) {
        setSkipNextCheck(inForeground);
    }

    /** 下一次回到前台时不做热启动检查 */
    public static void setSkipNextCheck(boolean skip) {
        sSkipNext = skip;
    }

    /**
     * setSkipNext and setState set the same flag as setSkipNextCheck.
     */
    public static void setSkipNext(boolean skip) {
        setSkipNextCheck(skip);
    }

    public static void setState(boolean skip) {
        setSkipNextCheck(skip);
    }

    /** 应用刚从后台回到前台（且不是从系统授权页返回）时为 true，读取后清除 */
    public synchronized boolean consumeHotStart() {
        boolean hotStart = mHotStart;
        mHotStart = false;
        return hotStart;
    }

    /** 打开系统授权页；返回本应用时不算热启动 */
    public void openPermission(Activity activity, int type, int requestCode) {
        String action;
        if (type == TYPE_USAGE) {
            action = Settings.ACTION_USAGE_ACCESS_SETTINGS;
        } else if (type == TYPE_NOTIFICATION) {
            action = Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS;
        } else {
            action = Settings.ACTION_MANAGE_OVERLAY_PERMISSION;
        }
        Intent intent = new Intent(action);
        // Only the overlay screen takes this app's package as data.
        if (type == TYPE_FLOAT_WINDOW) {
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
        }
        // Set before leaving, so the return from the settings screen is not counted as a hot
        // start.
        sSkipNext = true;
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // When no screen handles the action, the general settings page opens instead.
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), requestCode);
        }
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        // Going from 0 to 1 means the app came to the foreground. On the very first start
        // mHasStarted is still false, so a cold start never counts.
        if (mStartedCount++ == 0) {
            // 回到前台；是否热启动等到 onResume 再判断，因为 onActivityResult 在 onStart 之后才设置标记
            mReturning = mHasStarted;
            mHasStarted = true;
        }
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        if (mReturning) {
            mHotStart = !sSkipNext;
            mReturning = false;
        }
        // Cleared on every resume, so a skip request covers one return only.
        sSkipNext = false;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // The count never drops below zero, even if a stop arrives without its start.
        if (mStartedCount > 0) {
            mStartedCount--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        // 热启动只对回到前台后第一个恢复的页面有效
        mHotStart = false;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
