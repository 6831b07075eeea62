package com.veltatro.applocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltatro.appmonitor.AppMonitorService;
import com.veltatro.daemon.LockDaemonService;

import unnamed.AppLog;

/**
 * Started on a broadcast that this file does not filter. It brings the monitor and daemon services
 * up if either is not already running.
 */
public class LockerBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.d("LockerBootReceiver", "onReceive");
		// The check avoids sending a second start to a running service. startSafely swallows any
		// start failure.
		if (!AppMonitorService.isServiceRunning(context)) {
			AppMonitorService.startSafely(context);
		}

		if (!LockDaemonService.isDaemonRunning(context)) {
			LockDaemonService.startDaemon(context);
		}

	}
}
