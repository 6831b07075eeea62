package com.veltatro.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.LockDataManager;

/** Takes an uninstalled app (not an update) off the locked-app list. */
public class AppInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && intent.getData() != null
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            LockDataManager.getInstance(context).setLocked(intent.getData().getSchemeSpecificPart(), false);
        }
    }
}
