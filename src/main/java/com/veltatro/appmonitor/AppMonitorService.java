package com.veltatro.appmonitor;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.veltatro.global.AppInstallReceiver;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.notification.XMNotificationManager;
import com.lorvaria.wifi.utils.NotificationUtils;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import unnamed.AppConfig;
import unnamed.AppLog;
import unnamed.BinderProvider;
import unnamed.DeviceStateManager;
import unnamed.FloatBallManager;
import unnamed.MonitorManager;
import unnamed.ServiceMessageListener;
import unnamed.UsageTracker;

/**
 * Foreground-app monitor. It polls every 400 ms while the screen is on and tries to restart itself
 * unless it is stopped through stopByRequest.
 */
public class AppMonitorService extends Service implements ServiceMessageListener{
	private static final String ACTION_START = "com.online.get.treasure.intent.action.start_lock_service";
	private static final String ACTION_STOP = "com.online.get.treasure.intent.action.stop_lock_service";
	private static final String ACTION_RESTART = "com.online.get.treasure.intent.action.restart_lock_service";
	private static final String ACTION_START_USAGE_LISTEN = "com.online.get.treasure.intent.action.start_usage_listen";
	private static final String ACTION_STOP_USAGE_LISTEN = "com.online.get.treasure.intent.action.stop_usage_listen";
	private static final String ACTION_PKG_NOT_LOCK = "com.online.get.treasure.intent.action.pkg_not_lock";
	/**
	 * 400 ms gives 2.5 polls per second.
	 */
	private static final int POLLING_INTERVAL = 400; // 2.5 times per second
	private static final int USAGE_LISTEN_INTERVAL = 500;
	private static final String EXTRA_FORCE_RESTART = "com.online.get.treasure.intent.extra.force_restart";
	private static final String EXTRA_PKG_NOT_LOCK = "com.online.get.treasure.extra_pkg_not_lock";
	private static final int APP_NOTIFICATION_ID = 11259186;
	private static final String TAG = "AppMonitorService";

	private BroadcastReceiver screenReceiver;
	private ActivityManager activityManager;
	private PollingThread pollingThread;
	private UsageThread usageThread;
	private Context appContext;
	private MonitorManager monitorManager;
	private BinderProvider binder = new BinderProvider(this);
    private boolean explicitlyStarted;
    private volatile boolean polling;
    private volatile String lastForegroundPkg;
	private ContentObserver dataObserver;
	private CallStateListener phoneListener;
	private String whitelistPkg;
	private AppInstallReceiver installReceiver;
	private boolean restartRequested;
	private boolean destroyAllowed;
	/**
	 * Only read in a log line. Nothing in this class ever sets it to false.
	 */
	private volatile boolean running = true;

	static {
		try {
			// If loading the native library fails, the error is swallowed so that the class still
			// loads.
			System.loadLibrary("testNDK");
		}catch (UnsatisfiedLinkError | Exception e) {

		}
	}

    @Override
    public IBinder onBind(Intent intent) {
        return binder.getBinder();
    }

    @Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		monitorManager = MonitorManager.getInstance(appContext);
		AppLog.i(TAG, "onCreate Monitor");
		final String appPath = "/data/data/" + getPackageName();
		final int version = Build.VERSION.SDK_INT;
		final boolean debug = AppConfig.DEBUG_MODE;

		// Sets explicitlyStarted, so a later start command does not initialize again.
		initialize();
	}

	private boolean initialize() {
		AppLog.i(TAG, "init");
		screenReceiver = new ScreenStateReceiver();
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(screenReceiver, intentFilter);

		registerPhoneListener();
		registerDataObserver();

		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		// Uninstalled apps leave the locked-app list.
		packageFilter.addDataScheme("package");
		packageFilter.setPriority(1000);
		installReceiver = new AppInstallReceiver();
		registerReceiver(installReceiver, packageFilter);
		// Foreground is entered before the polling thread starts.
		startForegroundNotification();
		startPolling(this);
		explicitlyStarted = true;

		onLockInit(appContext);

		return true;
	}

	private void registerDataObserver() {
		if (dataObserver == null) {
			dataObserver = new ContentObserver(null) {
				@Override
				public void onChange(boolean selfChange, Uri uri) {
					super.onChange(selfChange, uri);
					DeviceStateManager.getInstance(getApplicationContext()).onDataSettingChanged();
				}
			};
		}

		// Watches only the mobile_data secure setting, without descendants.
		getContentResolver().registerContentObserver(Settings.Secure.getUriFor("mobile_data"), false, dataObserver);
	}

	private void registerPhoneListener() {
		if (phoneListener == null) {
			phoneListener = new CallStateListener();
		}
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void unregisterPhoneListener() {
		if (phoneListener != null) {
			TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			manager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is treated as a start, which covers the system restarting a sticky
		// service.
		if (intent == null || ACTION_START.equals(intent.getAction())) {

			AppLog.d(TAG, "onStartCommand");
			if (intent == null) {
				AppLog.i(TAG, "onStartCommand intent==null");
			}
			if (!explicitlyStarted) {
				AppLog.i(TAG, "explicitStarted = false");
				if (!initialize()) {
					stopByRequest();
					return START_STICKY;
				}
				explicitlyStarted = true;
			}

			// Does nothing while a polling thread already exists.
			startPolling(this);

		} else if (ACTION_RESTART.equals(intent.getAction())) {
			// Without force, a restart of a service that was never initialized becomes a stop.
			if (explicitlyStarted || intent.getBooleanExtra(EXTRA_FORCE_RESTART, false)) {
				AppLog.i(TAG, "ACTION_RESTART");
				stopForRestart();
			} else {
				stopByRequest();
			}
		} else if (ACTION_STOP.equals(intent.getAction())) {
			AppLog.i(TAG, "ACTION_STOP");
			stopByRequest();
		} else if (ACTION_START_USAGE_LISTEN.equals(intent.getAction())) {
			// At most one usage thread runs. Starting again replaces the old thread and resets the
			// 240-tick budget.
			if (usageThread != null) {
				usageThread.interrupt();
			}

			usageThread = new UsageThread();
			usageThread.start();
		} else if (ACTION_STOP_USAGE_LISTEN.equals(intent.getAction())) {
			if (usageThread != null) {
				usageThread.interrupt();
				usageThread = null;
			}
		} else if (ACTION_PKG_NOT_LOCK.equals(intent.getAction())) {
			whitelistPkg = intent.getStringExtra(EXTRA_PKG_NOT_LOCK);
		}

		// Sticky for every action, including stops.
		return START_STICKY;
	}

	private void checkForegroundApp() {
		String pkg = getForegroundPackage();
		// Acts only on a non-empty package that differs from the last one seen. Any change to this
		// app's own package is still recorded below, but it triggers no action.
		if (!TextUtils.isEmpty(pkg) && !pkg.equals(lastForegroundPkg)) {
			if (!pkg.equals(getPackageName())) {
				AppLog.i(TAG, "appchanged  (" + lastForegroundPkg + ">" + pkg + ")" + running);
				// A whitelisted package, or any change away from "android", is skipped once and
				// then clears the whitelist. This lets a single launch pass unlocked.
				if (pkg.equals(whitelistPkg) || "android".equals(lastForegroundPkg)) {
					whitelistPkg = null;
				} else {
					monitorManager.onForegroundPackage(pkg);
				}
			}
		}

		// Updated even when pkg is null or empty, so the next real package always counts as a
		// change.
		lastForegroundPkg = pkg;
	}

	private String getForegroundPackage() {
		// From API 21 the running-tasks call no longer reports other apps, so usage stats are used
		// instead.
		if (Build.VERSION.SDK_INT >= 21) {
			String pkgName = getForegroundPackageLollipop();
			return pkgName;
		} else {
			if (activityManager == null) {
				activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			}
			try {
				// Only the top task is used. A SecurityException or an empty list gives null.
				List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(10);
				if (runningTasks != null && !runningTasks.isEmpty()) {
					return runningTasks.get(0).topActivity.getPackageName();
				} else {
					return null;
				}
			} catch (SecurityException e) {
				return null;
			}
		}
	}

	@TargetApi(21)
	private String getForegroundPackageLollipop() {
		// Lollipop hack
		UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
		long time = System.currentTimeMillis();
		// Looks back 1,000,000 ms, about 16.7 minutes. An app unused in that window cannot be
		// found. Returns empty without the usage access permission.
		List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
		if (appList != null && appList.size() > 0) {
			SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
			for (UsageStats usageStats : appList) {
				// Keyed by last-used time, so the last key is the most recent app. Two apps with
				// the same time overwrite each other.
				mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
			}

			if (!mySortedMap.isEmpty()) {
				String currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
				return currentApp;
			}
		}
		return null;
	}

	private void startForegroundNotification() {
		if (!AppConfig.USE_INNER_SERVICE) {
			// An empty Notification here.
			startForeground(APP_NOTIFICATION_ID, new Notification());
		} else {
			// Enters foreground with the same id that InnerService also uses, then drops it.
			// InnerService then posts and removes its own notification with that id.
			startForeground(APP_NOTIFICATION_ID, createForegroundNotification(this));
			stopForeground(true);
			startService(new Intent(this, InnerService.class));
		}
	}
	
	private static Notification createForegroundNotification(Context context) {
		RemoteViews contentViews = new RemoteViews(context.getPackageName(), R.layout.notification_view);
		return NotificationUtils.createNotification(context, "", "", R.mipmap.ic_launcher,
				contentViews, null);
	}

	private void restartSelf(Context context) {
		startSafely(context);
	}
	
	/**
	 * Matches by class name among running services. Newer Android versions list only the caller's
	 * own services here.
	 */
	public static boolean isServiceRunning(Context context) {
		ActivityManager activityManager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
			if (AppMonitorService.class.getName().equals(serviceInfo.service.getClassName())) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Only one polling thread exists at a time. polling must be true before start, or the loop
	 * exits at once.
	 */
	private void startPolling(Context context) {
		if (pollingThread==null) {
			pollingThread = new PollingThread();
			polling = true;
			pollingThread.start();
		}
	}

	private static Intent createStartIntent(Context context) {
		Intent intent = new Intent(context, AppMonitorService.class);
		intent.setAction(ACTION_START);
		return intent;
	}

	public static Intent createPkgNotLockIntent(Context context, String pkg) {
		Intent intent = new Intent(context, AppMonitorService.class);
		intent.setAction(ACTION_PKG_NOT_LOCK);
		intent.putExtra(EXTRA_PKG_NOT_LOCK, pkg);
		return intent;
	}

	private void stopPolling(Context context) {
		if (pollingThread != null) {
			// Clearing the flag and interrupting both end the loop, whether it is mid-iteration or
			// sleeping.
			polling = false;
			pollingThread.interrupt();
			pollingThread = null;
		}

	}

	private void stopPollingAndService(Context context) {
		stopPolling(context);
		Intent intent = new Intent(context, AppMonitorService.class);
		intent.setAction(ACTION_STOP);
		context.startService(intent);
	}

	public static void startUsageListen(Context context) {
		Intent intent = new Intent(context, AppMonitorService.class);
		intent.setAction(ACTION_START_USAGE_LISTEN);
		context.startService(intent);
	}

	public static void stopUsageListen(Context context) {
		Intent intent = new Intent(context, AppMonitorService.class);
		intent.setAction(ACTION_STOP_USAGE_LISTEN);
		context.startService(intent);
	}
	
	public static void requestRestart(Context context) {
		Intent intent = new Intent(context, AppMonitorService.class);
		intent.setAction(ACTION_RESTART);
		context.startService(intent);
	}

	public static void forceRestart(Context context) {
		Intent intent = new Intent(context, AppMonitorService.class);
		intent.setAction(ACTION_RESTART);
		intent.putExtra(EXTRA_FORCE_RESTART, true);
		context.startService(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MonitorManager.release();
		DeviceStateManager.release();
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
		}
		if (installReceiver != null) {
			unregisterReceiver(installReceiver);
		}
		// The polling thread belongs to this instance; a restart starts a new one.
		stopPolling(this);
		if (getContentResolver() != null) {
			getContentResolver().unregisterContentObserver(dataObserver);
		}

		unregisterPhoneListener();
		stopForeground(true);

		onLockDestroy(appContext);

		// A requested restart, or any destroy not marked as allowed, starts the service again.
		// destroyAllowed is reset, so only the next explicit stop permits the following destroy.
		if (restartRequested) {
			restartSelf(this);
			restartRequested = false;
		} else {
			AppLog.d(TAG, "onDestroy (allowed=" + destroyAllowed + ")");
			if (!destroyAllowed) {
				AppLog.i(TAG, "Destroy not allowed, restarting service");
				restartSelf(this);
			}
			destroyAllowed = false;
		}
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Uses a one-shot alarm that starts the service again 1000 ms after the task is swiped
		// away. ELAPSED_REALTIME does not wake the device.
		Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
		restartServiceIntent.setPackage(getPackageName());
		PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		alarmService.set(
				AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 1000,
				restartServicePendingIntent);

		super.onTaskRemoved(rootIntent);
	}

	private void stopByRequest() {
	    stopPolling(this);
	    // Marked before stopSelf so that onDestroy does not restart.
	    destroyAllowed = true;
	    stopForeground(true);
	    stopSelf();
    }

    private void stopForRestart() {
		restartRequested = true;
		stopSelf();
	}

	/**
	 * Start failures, such as background start limits, are ignored.
	 */
	public static void startSafely(Context context) {
		try {
			context.startService(createStartIntent(context));
		} catch (Exception e) {
			
		}
	}

	final class ScreenStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				AppLog.d(TAG, "Screen ON");
				// Clearing the last package makes the first poll after the screen turns on report
				// the current app again.
				lastForegroundPkg = "";
				startPolling(AppMonitorService.this);
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				AppLog.d(TAG, "Screen OFF");
				stopPolling(AppMonitorService.this);
			} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION) ||
					intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED) ||
					intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				DeviceStateManager.getInstance(getApplicationContext()).onNetworkIntent(intent);
			}

			// The result of this expression is discarded.
			if (!intent.getAction().equals(Intent.ACTION_SCREEN_OFF))  {
				intent.getAction().equals(Intent.ACTION_SCREEN_ON);
			}
		}
	}

	class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				// Only RINGING is handled, and no other case exists for fall-through.
				case TelephonyManager.CALL_STATE_RINGING:
					DeviceStateManager.getInstance(getApplicationContext()).onCallRinging();
			}

			super.onCallStateChanged(state, incomingNumber);
		}
	}
	
	class PollingThread extends Thread {
		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// Each pass sends the foreground package to the float ball and its broadcast before
			// running the lock check.
			while (polling) {
				String pkg = getForegroundPackage();
				FloatBallManager.updateForegroundPackage(appContext, pkg);
				Intent intent = new Intent(appContext, XMNotificationManager.NotificationReceiver.class);
				intent.putExtra("action", "action_float_ball");
				intent.putExtra("packageName", pkg);
				appContext.sendBroadcast(intent);
				checkForegroundApp();
				try {
					Thread.sleep(POLLING_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt ends the thread. stopPolling relies on this.
					break;
				}
			}
		}
	}

	class UsageThread extends  Thread {
		private int tickCount;
		private boolean running = true;

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			while (running) {
				// Caps the thread at 240 ticks of 500 ms, about 120 seconds.
				if (tickCount++ >= 240) {
					break;
				}
				UsageTracker.trackUsage(appContext);
				try {
					Thread.sleep(USAGE_LISTEN_INTERVAL);
				} catch (InterruptedException e) {
					// An interrupt is not fatal here. The loop ends because interrupt() clears
					// running.
					e.printStackTrace();
				}
			}
		}

		@Override
		public void interrupt() {
			running = false;
			super.interrupt();
		}

		@Override
		public synchronized void start() {
			// Resets the budget before the thread starts.
			tickCount = 0;
			super.start();
		}
	}

	public static class InnerService extends Service {

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			super.onCreate();
			// Posts its notification with the shared id and stops at once. onDestroy then removes
			// it.
			startForeground(APP_NOTIFICATION_ID, createForegroundNotification(this));
			stopSelf();
		}

		@Override
		public void onDestroy() {
			stopForeground(true);
			super.onDestroy();
		}
	}

	private void onLockInit(Context context) {

	}

	private void onLockDestroy(Context context) {

	}
	@Override
	public void onMessage(Message msg) {

	}
}
