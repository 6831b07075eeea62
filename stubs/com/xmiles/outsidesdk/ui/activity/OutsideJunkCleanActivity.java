package com.xmiles.outsidesdk.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/*
 * Stand-in for the xmiles outside-SDK 垃圾清理 page opened from the lock screen (the SDK is not
 * available; see the README). It hands over to the app's own 垃圾清理 screen, com.lorvaria.wifi.junkclean.JunkCleanActivity.
 */
public class OutsideJunkCleanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent().setClassName(this, "com.lorvaria.wifi.junkclean.JunkCleanActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }
}
