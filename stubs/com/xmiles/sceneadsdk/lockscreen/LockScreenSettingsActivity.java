package com.xmiles.sceneadsdk.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/*
 * Stand-in for the xmiles SceneAdSdk lock-screen settings page (the ad SDK and its lock screen
 * are not available; see the README). It only says so.
 */
public class LockScreenSettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("锁屏设置");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText("锁屏设置由广告SDK提供，当前版本不包含该SDK。");
        setContentView(text);
    }
}
