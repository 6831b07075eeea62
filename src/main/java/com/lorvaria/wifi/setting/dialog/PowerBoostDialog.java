/*
 * Dialog that asks the user to turn on accessibility permission; its layout is passed to
 * CustomDialog and its title is drawn in fake bold. The enable button shows a guide page, opens
 * the system accessibility settings and dismisses. The single onBack listener is notified on each
 * way out: the enable click, a touch-down outside the content view and the back key.
 */
package com.lorvaria.wifi.setting.dialog;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.accessibility.AccessibilityGlobalHandler;
import com.lorvaria.wifi.update.CustomDialog;
import com.lorvaria.wifi.utils.AccessibilityUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 *  提示用户开启无障碍权限的对话框
 **/
public class PowerBoostDialog extends CustomDialog implements View.OnClickListener {

    private Button mEnableNow;
    private TextView mTitle;
    private onBackListener mListener;
    /**
     * Reused on every touch-down, so the hit test allocates nothing.
     */
    private RectF mContentViewRect = new RectF();

    public interface onBackListener {
        void onBack();
    }

    public void setOnBackListener(onBackListener listener) {
        this.mListener = listener;
    }

    public PowerBoostDialog(@NonNull Context context) {
        super(context, R.layout.layout_power_boost_dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        mEnableNow = findViewById(R.id.enable_now);
        mEnableNow.setOnClickListener(this);
        mTitle = findViewById(R.id.power_boost_dialog_title);
        mTitle.getPaint().setFakeBoldText(true);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enable_now:
                Context context = getContext();
                AccessibilityGlobalHandler.getInstance(context).showGuideAddPermissonPager();
                AccessibilityUtils.gotoAccessibilitySettings(context);
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closed.
                dismiss();
                if (mListener != null) {
                    mListener.onBack();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touch-down is checked, so one outside tap notifies the listener once; the event is
        // still passed to the base class either way.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final View mContentView = getContentView();
            // The content view's left, top, right and bottom bounds are compared with the event
            // position; a touch outside them counts as leaving the dialog.
            mContentViewRect.set(mContentView.getLeft(), mContentView.getTop(),
                    mContentView.getRight(), mContentView.getBottom());
            if (!mContentViewRect.contains(event.getX(), event.getY())) {
                if (mListener != null) {
                    mListener.onBack();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The listener runs after the base back handling.
        if (mListener != null) {
            mListener.onBack();
        }
    }
}
