/*
 * Starts the uninstall of the chosen apps through AppManager and closes once the user returns to
 * it.
 */
package com.lorvaria.wifi.appmanager;

import android.os.Bundle;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.activity.BaseActivity;

/**
 * 监听卸载应用场景时的代理Activity
 */
public class UninstallListenerProxyActivity extends BaseActivity {

    private boolean mFirstResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_uninstall_listener_proxy);

        // If no uninstall was started, the activity finishes at once.
        boolean runUninstall = AppManager.getInstance(getApplicationContext()).unInstallChoosedApps();
        if (!runUninstall) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume的第一次调用，表示本界面刚显示
        if (mFirstResume) {
            mFirstResume = false;

            // 不做任何操作！
        } else {
            // A later resume means the user came back after the uninstall started, so the result
            // is handled before finishing.
            AppManager.getInstance(getApplicationContext()).handleUninstallAppWithoutRoot();
            finish();
        }
    }
}
