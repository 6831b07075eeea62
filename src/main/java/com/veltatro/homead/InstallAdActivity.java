package com.veltatro.homead;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaria.wifi.R;
import com.veltatro.appmonitor.AppMonitorService;
import com.veltatro.base.activity.BaseActivity;
import com.veltatro.lock.LockService;
import com.xmiles.sceneadsdk.core.AdWorkerParams;

import unnamed.AdWorker;
import unnamed.AppIconUtils;
import unnamed.IconLoader;
import unnamed.LockDataManager;
import unnamed.LockSettings;
import unnamed.SimpleAdListener;

/**
 * Shown after an app is installed (extra flag 1) or removed (flag 0); extra name is its package.
 * It loads an ad under the notice; a new app can be put under the app lock from here.
 */
public class InstallAdActivity extends BaseActivity {
    private static final String AD_POSITION = "install_ad";
    private AdWorker adWorker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_ad);
        final boolean installed = getIntent().getIntExtra("flag", 0) == 1;
        final String pkg = getIntent().getStringExtra("name");
        IconLoader.getInstance().display(AppIconUtils.getIcon(pkg), (ImageView) findViewById(R.id.install_app_icon));
        ((TextView) findViewById(R.id.install_title)).setText(getString(installed
                ? R.string.install_ad_installed : R.string.install_ad_uninstalled, getAppName(pkg)));
        View lock = findViewById(R.id.install_lock);
        if (installed && pkg != null && !LockDataManager.getInstance(this).isLocked(pkg)) {
            lock.setOnClickListener(v -> {
                LockDataManager.getInstance(this).setLocked(pkg, true);
                // A locked app needs the foreground monitor now, as the boot path starts it.
                if (!AppMonitorService.isServiceRunning(this)) {
                    AppMonitorService.startSafely(this);
                }
                Toast.makeText(this, R.string.install_ad_locked, Toast.LENGTH_SHORT).show();
                if (!LockSettings.getInstance(this).hasSecret()) {
                    // The first locked app: the lock screen asks for the secret now.
                    LockService.showLock(this, pkg);
                }
                finish();
            });
        } else {
            lock.setVisibility(View.GONE);
        }
        findViewById(R.id.install_close).setOnClickListener(v -> finish());
        loadAd((ViewGroup) findViewById(R.id.install_ad_container));
    }

    private void loadAd(final ViewGroup container) {
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(container);
        adWorker = new AdWorker(this, AD_POSITION, params, new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                if (adWorker != null) {
                    container.setVisibility(View.VISIBLE);
                    adWorker.show();
                }
            }

            @Override
            public void onAdFailed(String msg) {
                container.setVisibility(View.GONE);
            }
        });
        adWorker.load();
    }

    private String getAppName(String pkg) {
        if (pkg == null) {
            return "";
        }
        try {
            return getPackageManager().getApplicationInfo(pkg, 0).loadLabel(getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return pkg;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adWorker != null) {
            adWorker.destroy();
            adWorker = null;
        }
    }
}
