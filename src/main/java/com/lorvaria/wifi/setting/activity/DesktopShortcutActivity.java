/*
 * A settings screen with three tappable rows. Each row asks CreateShortcutUtils to put a launcher
 * shortcut on the home screen and then records the request for analytics. The SettingsBaseActivity
 * hooks supply the layout, bind the views and register the click listeners, and viewOnClick picks
 * the action by view id. The games row first reads the saved game list from the database on the
 * click thread, and it is the only row that skips the StatisticsUtils click record.
 */
package com.lorvaria.wifi.setting.activity;

import android.view.View;
import android.widget.Button;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.gamesboost.GamesBoostManager;
import com.lorvaria.wifi.staticstics.StatisticsUtils;
import com.lorvaria.wifi.utils.CreateShortcutUtils;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.view.CommonActionBar;
import com.lorvaria.wifi.view.RippleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONException;
import org.json.JSONObject;

public class DesktopShortcutActivity extends SettingsBaseActivity{
    private RippleView mPhoneLayout;
    private RippleView mPowerLayout;
    private RippleView mGamesLayout;
    private Button mPhoneBoost, mPowerBoost;
    private CommonActionBar mActionBar;

    @Override
    protected int getInintView() {
        return R.layout.activity_desktop_shortcuts;
    }

    @Override
    protected void initView() {
        initActionBar();
        mPhoneLayout = (RippleView) findViewById(R.id.phone_boost);
        mPowerLayout = (RippleView) findViewById(R.id.power_boost);
        mGamesLayout = (RippleView) findViewById(R.id.games_boost);

        mPhoneBoost = (Button) findViewById(R.id.phone_boost_shortcut_switch);
        mPowerBoost = (Button) findViewById(R.id.power_boost_shortcut_switch);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initClick() {
        // Only the three rows get this activity as their listener; the two Button fields are bound
        // but get no listener here.
        mPhoneLayout.setOnClickListener(this);
        mPowerLayout.setOnClickListener(this);
        mGamesLayout.setOnClickListener(this);
    }

    @Override
    protected void viewOnClick(View v) {
        // Any view id not listed below falls through and does nothing.
        switch(v.getId()) {
            case R.id.phone_boost:
                CreateShortcutUtils.createPhoneBoostShortcut(getApplicationContext());
                StatisticsUtils.doClickStatistics("shortcut page", "create_phone boost", null);
                trackEvent("手机加速");
                break;
            case R.id.power_boost:
                CreateShortcutUtils.createPowerBoostShortcut(getApplicationContext());
                StatisticsUtils.doClickStatistics("shortcut page", "create_power boost", null);
                trackEvent("超级加速");
                break;
            case R.id.games_boost:
                // The game list is loaded from the database synchronously inside the click, before
                // the shortcut is built, so a slow query delays the click handling.
                CreateShortcutUtils.createGamesBoostShortcut(getApplicationContext(),
                        GamesBoostManager.getInstance().loadGameBoostAppFromDB(getApplicationContext()));
                trackEvent("游戏加速器");
                break;
        }
    }

    /**
     * Builds a JSON object holding the option label plus fixed state and comment values, then
     * sends it as a "settings" event. If put throws JSONException, the stack trace is printed and
     * no event is sent.
     */
    private void trackEvent(String settingOption) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("setting_option", settingOption);
            jsonObject.put("option_state", "开启");
            jsonObject.put("setting_comment", "无");
            SensorDataUtils.trackEvent("settings", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initActionBar() {
        mActionBar = (CommonActionBar) findViewById(R.id.create_shortcut_actionbar);
        mActionBar.setTitle(getString(R.string.main_activity_side_setting_create_shortcut_title));
        // The back listener finishes the screen and then reports the click to
        // SensorsDataAutoTrackHelper; finish() only schedules the close, so the tracking call
        // still runs.
        mActionBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

}
