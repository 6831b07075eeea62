package com.xmiles.outsidesdk.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/*
 * Stand-in for the xmiles outside-SDK 省电 page opened from the lock screen (the SDK is not
 * available; see the README). It hands over to the app's own 省电 screen, com.lorvaria.wifi.shortcut.PowerBoostShortcutActivity.
 */
public class OutsideBatteryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent().setClassName(this, "com.lorvaria.wifi.shortcut.PowerBoostShortcutActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }
}
