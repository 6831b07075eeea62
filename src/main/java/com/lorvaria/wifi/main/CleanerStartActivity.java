/*
 * Entry screen. On the first run it shows a guide layout with the app name and version. The begin
 * button saves that the guide was seen and the protocol agreed, opens HomeActivity, starts
 * CleanerMainService with ACTION_USERBROADCAST, and finishes. On later runs it skips the layout
 * and does the same navigation right away. The agreement is saved before the service is started
 * because the service's junk timers need it.
 */
package com.lorvaria.wifi.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.staticstics.StatisticsUtils;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.status.StatusBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CleanerStartActivity extends BaseActivity {
    
    private TextView mNameText;
    
    private TextView mBeginButton;
    
    private CheckBox mAgreeButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBar.setStatusBarColor(this , Color.parseColor("#33000000"));

        initFirstStart();
    }
    
    private void gotoHomeActivity(){
        Intent intent = new Intent(this , HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    private void initFirstStart() {
        // A returning user never gets the guide layout, and the activity finishes right away.
        if (PreferenceUtil.isEnteredStartActivity(getApplicationContext())) {

            gotoHomeActivity();
            startGetData();
            finish();
        } else {
            setContentView(R.layout.activity_cleaner_start);
            
            StatisticsUtils.doSDKStatistics("enter_guide_activity");
            
            // The views exist only in this branch, so updateNameTip must run after they are found.
            mNameText = (TextView) findViewById(R.id.activity_start_name);
            mBeginButton = (TextView) findViewById(R.id.activity_start_begin_button);
            mBeginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Both preferences are written before startGetData, because startTimerTask
                    // returns early without the protocol agreement.
                    PreferenceUtil.setIsEnteredStartActivity(WifiApplication.getContext(), true);
                    PreferenceUtil.setIsAgreeUserProtocol(WifiApplication.getContext(), true);
                    gotoHomeActivity();
                    startGetData();
                    finish();

                    StatisticsUtils.doClickStatistics("Guide_page", "Start_button", "Home");
                    // Click tracking runs after finish() has been requested, so it still records
                    // the tap.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            
            updateNameTip();
        }
    }

    private void updateNameTip(){
        Context context = getApplicationContext();

        String name = getResources().getString(R.string.app_name);
        String version = AppUtils.getAppVersionName(context,getPackageName());

        // The text is the app name, then the tip string, then the version name, with no separators
        // added.
        StringBuffer buffer = new StringBuffer();
        buffer.append(name);
        buffer.append(getResources().getString(R.string.start_activity_update_name_tip));
        buffer.append(version);

        mNameText.setText(buffer);
    }

    private void startGetData(){
        try{
            Context context = getApplicationContext();
            Intent intent = new Intent();
            intent.setClass(context , CleanerMainService.class);
            intent.setAction(CleanerMainService.ACTION_USERBROADCAST);
            // Exceptions from startService are swallowed, so a failed start leaves the home screen
            // open without the junk timers.
            context.startService(intent);
        }catch (Exception e){
            
        }
    }
}
