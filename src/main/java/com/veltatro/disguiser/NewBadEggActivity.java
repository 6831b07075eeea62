package com.veltatro.disguiser;

import android.os.Bundle;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.veltatro.base.activity.BaseActivity;

/** The disguise screen: a plain "has stopped" notice over the app; its button closes it. */
public class NewBadEggActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bad_egg);
        ((TextView) findViewById(R.id.bad_egg_message)).setText(getString(R.string.bad_egg_message,
                getApplicationInfo().loadLabel(getPackageManager())));
        findViewById(R.id.bad_egg_ok).setOnClickListener(v -> finish());
    }
}
