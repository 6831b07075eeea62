/*
 * Lets the user pick a junk-clean interval of one, three or seven days and saves it through
 * PreferenceUtil. onCreate inflates the layout, wires the three choice images and the confirm
 * button, and sizes the window. It then selects the stored value, so the dialog opens showing the
 * saved choice. A tap on a choice changes only mCurrentFrequencyDay and the images' backgrounds.
 * Nothing is written until confirm, which saves the value, calls the optional
 * UpdateFrequencyListener and dismisses. Closing the dialog any other way discards the pick.
 */
package com.lorvaria.wifi.setting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.ScreenUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * @描述：垃圾清理频率
 */
public class JunkCleanFrequencyDialog extends Dialog {
    /**
     * Holds the chosen interval in days, and confirm saves it. If the stored value is not 1, 3 or
     * 7, updateButtonStatus still copies it here, no image is highlighted, and confirming writes
     * it back unchanged.
     */
    private int  mCurrentFrequencyDay;

    private ImageView mDayView;
    private ImageView mThreeDaysView;
    private ImageView mSevenDaysView;
    private Button mSureButton;
    private UpdateFrequencyListener mListener;


    public JunkCleanFrequencyDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before content is set; calling it in the constructor
        // guarantees that, since setContentView comes later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_junk_clean_frequency);
        initView();
        initLayout();
        //初始化当前选中
        int currentSelected = PreferenceUtil.getJunkCleanFrequency(getContext());
        // Runs after initView because updateButtonStatus uses the three image fields, which stay
        // null until they are found.
        updateButtonStatus(currentSelected);
    }

    /**
     * The listener is read only when confirm is tapped, so it can be set at any time before that;
     * null is allowed.
     */
    public void setUpdateFrequencyListener(UpdateFrequencyListener listener) {
        mListener = listener;
    }

    private void initView() {
        mDayView = (ImageView)findViewById(R.id.junk_clean_frequency_day_button);
        mThreeDaysView = (ImageView)findViewById(R.id.junk_clean_frequency_three_day_button);
        mSevenDaysView = (ImageView)findViewById(R.id.junk_clean_frequency_seven_day_button);
        mSureButton = (Button)findViewById(R.id.junk_clean_frequency_sure_button);

        mDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                updateButtonStatus(1);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        mThreeDaysView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                updateButtonStatus(3);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        mSevenDaysView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                updateButtonStatus(7);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        mSureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Saves before notifying the listener, so a listener that reads PreferenceUtil
                // sees the new value.
                PreferenceUtil.setJunkCleanFrequency(getContext(),mCurrentFrequencyDay);
                if (mListener != null) {
                    mListener.updateFrequency();
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

    }

    private void initLayout() {
        Window dialogWindow = this.getWindow();
        int width = ScreenUtils.getScreenWidth(getContext());
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.setting_junk_clean_frequency_padding);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width is the screen width minus the padding on both sides; for example, 1080 px with 48
        // px padding gives 984 px.
        lp.width = width - 2 * padding;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Replaces the default window background with the shared dialog drawable before the
        // attributes are applied.
        dialogWindow.setBackgroundDrawableResource(R.drawable.common_dialog_bg);
        dialogWindow.setAttributes(lp);
    }

    // 参数为清理间隔天数：1、3 或 7
    private void updateButtonStatus(int selectedButtonIndex) {
        mCurrentFrequencyDay = selectedButtonIndex;
        // Exactly one image gets the chosen background and the other two get the unchosen one, so
        // switching never leaves two highlighted.
        if (mCurrentFrequencyDay == 1) {
            mDayView.setBackgroundResource(R.drawable.junk_clean_choosed);
            mThreeDaysView.setBackgroundResource(R.drawable.junk_clean_not_choose);
            mSevenDaysView.setBackgroundResource(R.drawable.junk_clean_not_choose);
        } else if (mCurrentFrequencyDay == 3) {
            mThreeDaysView.setBackgroundResource(R.drawable.junk_clean_choosed);
            mDayView.setBackgroundResource(R.drawable.junk_clean_not_choose);
            mSevenDaysView.setBackgroundResource(R.drawable.junk_clean_not_choose);
        } else if (mCurrentFrequencyDay == 7) {
            mSevenDaysView.setBackgroundResource(R.drawable.junk_clean_choosed);
            mDayView.setBackgroundResource(R.drawable.junk_clean_not_choose);
            mThreeDaysView.setBackgroundResource(R.drawable.junk_clean_not_choose);
        }
    }


    /**
     * Called after the new interval has been saved, letting the caller refresh whatever displays
     * it.
     */
    public interface UpdateFrequencyListener{
        void updateFrequency();
    }
}
