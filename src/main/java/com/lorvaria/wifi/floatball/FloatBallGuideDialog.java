/*
 * Shows a non-cancelable dialog that loops a bundled guide video and asks the user to turn on the
 * floating ball. Tapping the video or the tip text calls handleOpen. If overlay permission is
 * missing, it asks AppStateTracker to request it. If permission is granted, onResume creates the
 * ball, stores the preference, dismisses the dialog and notifies the OnOpenListener. onResume is
 * public and checks the permission again, so it can be called again after the user comes back from
 * the permission screen. Video playback is stopped and suspended when the dialog detaches from its
 * window.
 */
package com.lorvaria.wifi.floatball;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.dialog.AnimationDialog;
import com.lorvaria.wifi.utils.PermissionUtil;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.utils.systembar.StatusBarHelp;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import unnamed.AppStateTracker;

public class FloatBallGuideDialog extends AnimationDialog {

    private VideoView videoView;
    private OnOpenListener onOpenListener;

    public OnOpenListener getOnOpenListener() {
        return onOpenListener;
    }

    public void setOnOpenListener(OnOpenListener onOpenListener) {
        this.onOpenListener = onOpenListener;
    }

    /**
     * The constructors are private, so this is the way to get an instance. The dialog is returned
     * even when show() failed and the failure was swallowed.
     */
    public static FloatBallGuideDialog showFloatBallGuideDialog(Activity activity) {
        FloatBallGuideDialog dialog = new FloatBallGuideDialog(activity);
        dialog.show();
        return dialog;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.layout_float_ball_guide;
    }

    private FloatBallGuideDialog(@NonNull Activity context) {
        super(context);
        // The activity is kept for the overlay-permission checks and for the permission request.
        mActivity = context;
    }

    private Activity mActivity;

    private FloatBallGuideDialog(@NonNull Activity context, int themeResId) {
        super(context, themeResId);
        mActivity = context;
        // Unlike the one-argument constructor, this themed one also passes the window to
        // StatusBarHelp.
        StatusBarHelp.setStatusBar(getWindow(), 0, 0);
    }

    @Override
    public void show() {
        // Any exception from super.show() is discarded, so the dialog may simply not appear.
        try {
            super.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void init() {
        // The back key and outside taps cannot close the dialog. Only the close button or a
        // successful open dismisses it.
        setCancelable(false);
        videoView = (VideoView) findViewById(R.id.vv_view);
        String uri = "android.resource://" + getContext().getPackageName() + "/" + R.raw.vd_float_ball_tip_final;
        videoView.setVideoURI(Uri.parse(uri));
        videoView.start();
        // Restarting on completion makes the guide video loop for as long as the dialog is shown.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });

        TextView tvTip = (TextView) findViewById(R.id.tv_tip);

        View iv_close = findViewById(R.id.iv_close);
        // videoView is used without a null check, but the tip and close views are optional in the
        // layout, so they are guarded.
        videoView.setOnClickListener(v -> {
            handleOpen();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        if (tvTip != null) {
            tvTip.setOnClickListener(v -> {
                handleOpen();

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        if (iv_close != null) {
            iv_close.setOnClickListener(v -> {
                dismissNoAnimation();

                SensorDataUtils.trackEventFloatBallGuide("点击关闭");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        SensorDataUtils.trackEventFloatBallGuide("首页悬浮球引导展开");

    }

    /**
     * Without permission, this only starts the permission request and returns without opening
     * anything. The "open" analytics event is sent in both cases.
     */
    private void handleOpen() {
        if (!PermissionUtil.checkFloatWindowPermission(mActivity)) {
            AppStateTracker.getInstance().openPermission(mActivity,0,1);
        }else{
            onResume();
        }

        SensorDataUtils.trackEventFloatBallGuide("点击开启");
    }

    public void onResume() {
        //开启了悬浮窗权限
        if (PermissionUtil.checkFloatWindowPermission(mActivity)) {
            FloatBallManager.getInstance().createFloatBall();
            PreferenceUtil.setKeyOpenFloatBall(getContext(), true);
            dismissNoAnimation();
            if (onOpenListener != null) {
                onOpenListener.onOpen();
            }
        }
    }


    @Override
    public void onDetachedFromWindow() {
        // videoView is null if init never ran.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.suspend();
        }
        super.onDetachedFromWindow();
    }


    public interface OnOpenListener {
        void onOpen();
    }
}
