package com.lorvaria.wifi.floatball;

import android.os.Bundle;
import android.widget.CheckBox;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.utils.PreferenceUtil;

/**
 * The floating-ball switch. Turning it on goes through the guide dialog, which asks for the
 * overlay permission and creates the ball; turning it off removes the ball.
 */
public class FloatBallSettingActivity extends BaseActivity {
    private CheckBox mSwitch;
    private FloatBallGuideDialog mGuideDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_ball_setting);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        mSwitch = findViewById(R.id.cb_float_ball);
        // The CheckBox toggles itself on click; updateSwitch below resets it, so the switch always
        // mirrors PreferenceUtil.isOpenFloatBall rather than the tap.
        mSwitch.setOnClickListener(v -> {
            if (PreferenceUtil.isOpenFloatBall(this)) {
                PreferenceUtil.setKeyOpenFloatBall(this, false);
                FloatBallManager.getInstance().removeFloatBall();
            } else {
                // The preference is not set here; the guide's open listener refreshes the switch
                // when the ball is opened.
                mGuideDialog = FloatBallGuideDialog.showFloatBallGuideDialog(this);
                mGuideDialog.setOnOpenListener(this::updateSwitch);
            }
            updateSwitch();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the overlay permission screen: the guide finishes opening the ball.
        if (mGuideDialog != null && mGuideDialog.isShowing()) {
            mGuideDialog.onResume();
        }
        updateSwitch();
    }

    private void updateSwitch() {
        mSwitch.setChecked(PreferenceUtil.isOpenFloatBall(this));
    }
}
