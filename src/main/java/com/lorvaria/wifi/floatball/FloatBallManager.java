package com.lorvaria.wifi.floatball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.CommonSettingConfig;
import com.lorvaria.wifi.utils.DrawUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * The floating ball: a small overlay window showing the memory use; a tap opens the floating
 * panel (FloatWindowView). The ball shows over the launcher and this app only.
 */
public class FloatBallManager {
    private static FloatBallManager sInstance;

    /**
     * Application context, so the overlay windows hold no activity; the activity is kept only
     * weakly.
     */
    private final Context mContext = AppUtils.getApplication();
    private final WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private TextView mBallView;
    private FloatWindowView mWindowView;
    private int mProgress;
    private Set<String> mDesktopPackages;

    public static synchronized FloatBallManager getInstance() {
        if (sInstance == null) {
            sInstance = new FloatBallManager();
        }
        return sInstance;
    }

    /** The activity the panel loads its ad with. */
    public void setActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
        if (mWindowView != null) {
            mWindowView.setActivity(activity);
        }
    }

    /** Adds the ball once the overlay permission is held; a shown ball gets the current figure. */
    public void createFloatBall() {
        // Below API 23 there is no runtime overlay check, so the ball is added directly.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(mContext)) {
            return;
        }
        // Added once: adding an already attached view to WindowManager throws.
        if (mBallView == null) {
            addBall();
        }
        CommonSettingConfig.getInstance().autoUpdateUsePercentage();
        setProgress(CommonSettingConfig.getInstance().getUsePercentage());
    }

    private void addBall() {
        mBallView = new TextView(mContext);
        mBallView.setGravity(Gravity.CENTER);
        mBallView.setTextColor(AppUtils.getColor(R.color.color_ffffff));
        mBallView.setBackgroundResource(R.drawable.float_ball_bg);
        mBallView.setOnClickListener(v -> showWindow());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is required for overlays from Android O on; older releases use
        // TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so key events such as Back still go to the window underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params.width = params.height = DrawUtils.dip2px(48);
        mWindowManager.addView(mBallView, params);
    }

    public void removeFloatBall() {
        if (mWindowView != null) {
            mWindowView.hide();
        }
        if (mBallView != null) {
            mWindowManager.removeView(mBallView);
            // Cleared so a later createFloatBall adds a fresh ball.
            mBallView = null;
        }
    }

    /** Memory use in percent, shown on the ball and on the panel's dial. */
    public void setProgress(int progress) {
        // Stored so a panel opened later starts at the current figure.
        mProgress = progress;
        if (mBallView != null) {
            mBallView.setText(progress + "%");
        }
        if (mWindowView != null) {
            mWindowView.setProgress(progress);
        }
    }

    /** Called with the foreground app: the ball hides while another app is in front. */
    public void updateForegroundPackage(String packageName) {
        if (packageName == null) {
            return;
        }
        // Computed before posting; only the view change is posted, since views must be touched on
        // the main thread.
        boolean show = packageName.equals(mContext.getPackageName()) || getDesktopPackages().contains(packageName);
        mMainHandler.post(() -> {
            if (mBallView != null) {
                mBallView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    private Set<String> getDesktopPackages() {
        // Home apps are looked up once; launchers installed later are not seen.
        if (mDesktopPackages == null) {
            mDesktopPackages = new HashSet<>();
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            for (ResolveInfo info : mContext.getPackageManager().queryIntentActivities(home, 0)) {
                mDesktopPackages.add(info.activityInfo.packageName);
            }
        }
        return mDesktopPackages;
    }

    private void showWindow() {
        if (mWindowView == null) {
            mWindowView = new FloatWindowView(mContext);
            mWindowView.init(mWindowManager);
            mWindowView.setOnCloseListener(() -> mWindowView.hide());
        }
        // Reset on every open because the weak reference may have been cleared, in which case the
        // panel receives null.
        mWindowView.setActivity(mActivity.get());
        mWindowView.show();
        mWindowView.setProgress(mProgress);
    }
}
