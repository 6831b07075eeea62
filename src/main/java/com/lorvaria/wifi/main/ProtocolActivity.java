package com.lorvaria.wifi.main;

import android.os.Bundle;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.activity.BaseActivity;

/**
 * Shows the user agreement or the privacy policy that the app ships, as EXTRA_TYPE says.
 */
public class ProtocolActivity extends BaseActivity {
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_USER_PROTOCOL = 0;
    public static final int TYPE_PRIVACY_POLICY = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        // Any other type, including a missing extra, shows the user agreement.
        boolean privacy = getIntent().getIntExtra(EXTRA_TYPE, TYPE_USER_PROTOCOL) == TYPE_PRIVACY_POLICY;
        // The app name is passed as the format argument of the chosen content string.
        String appName = getString(R.string.app_name);
        ((TextView) findViewById(R.id.tv_title)).setText(privacy ? R.string.protocol_privacy_title : R.string.protocol_user_title);
        ((TextView) findViewById(R.id.tv_content)).setText(getString(
                privacy ? R.string.protocol_privacy_content : R.string.protocol_user_content, appName));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}
