/*
 * Shows the guide window layout and closes it on the first click, recording that click for
 * tracking.
 */
package com.lorvaria.wifi.main;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvaria.wifi.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 展示引导窗口的activity，点击后关闭
 */
public class GuideWindowActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide_window);
    }

    /**
     * A public method taking a View, which matches the signature a layout onClick attribute calls.
     */
    @SensorsDataInstrumented
    public void onClick(View view) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

}
