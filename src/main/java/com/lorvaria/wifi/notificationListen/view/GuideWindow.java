/*
 * Shows a full-screen overlay holding a switch drawn in its on state, used as a visual hint while
 * the user is guided to grant notification access. The constructor inflates and colours the view
 * once. showGuideView attaches that same view to the WindowManager, and any tap on it removes it
 * again. Because one view instance is reused, it must be detached before showGuideView can attach
 * it again.
 */
package com.lorvaria.wifi.notificationListen.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.setting.Switch;
import com.lorvaria.wifi.utils.Machine;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 引导开启通知权限时的开关界面
 */

public class GuideWindow {

    /**
     * Inflated once and reused on every show, so it can only be attached to one window at a time.
     */
    private View guideView;

    private WindowManager windowManager;

    public GuideWindow(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Inflated with a null parent, so the root's XML layout params are ignored; its size comes
        // from the params built in showGuideView.
        guideView = LayoutInflater.from(context).inflate(com.lorvaria.wifi.R.layout.notification_authorize_guide, null);
        Switch aSwitch = guideView.findViewById(com.lorvaria.wifi.R.id.static_switch);
        // Forced on so the hint shows the target state; the colour arguments are track, checked
        // track, thumb and checked thumb.
        aSwitch.setChecked(true);
        aSwitch.setColor(context.getResources().getColor(com.lorvaria.wifi.R.color.switch_trackColor), context.getResources().getColor(com.lorvaria.wifi.R.color.setting_switch_checked_color),
                context.getResources().getColor(com.lorvaria.wifi.R.color.switch_thumbColor), context.getResources().getColor(com.lorvaria.wifi.R.color.setting_switch_thumb_checked_color));

    }

    public void showGuideView(){
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_TOAST;  // 系统提示类型,重要
        params.format = 1;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Not focusable, so key events such as back go to the window underneath; since the window
        // is MATCH_PARENT in both directions, touches still land on the view.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Hardware acceleration is requested only when Machine.IS_HONEYCOMB is true.
        if(Machine.IS_HONEYCOMB){
            params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }

        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Removes the view synchronously, so it is gone before the click returns.
                windowManager.removeViewImmediate(guideView);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // If the window manager refuses the view, for example because it is already attached or
        // the window type is not allowed, the exception is dropped and nothing is shown.
        try {
            windowManager.addView(guideView, params);
        } catch (Exception e) {
        }
    }

}
