package com.veltatro.applocker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

import com.veltatro.disguiser.NewBadEggActivity;
import com.veltatro.global.AppLockCallBackManager;
import com.veltatro.lock.LockService;
import com.veltatro.setting.data.LockSettingPreferences;

import unnamed.AppLog;
import unnamed.LockConfig;
import unnamed.LockDataManager;
import unnamed.LockFeatureHelper;
import unnamed.LockManager;
import unnamed.ServiceController;
import unnamed.ServiceMessageListener;

/**
 * Service that keeps the LockService controller connected and relays messages between the callback
 * manager and the controller.
 */
public class MainService extends Service implements ServiceMessageListener {
	private ServiceController serviceController;
	private Context appContext;
	private Handler handler;
	private LockManager lockManager;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		// The controller is created before the handler so that handler callbacks can send through
		// it.
		serviceController = new ServiceController(this, 1);
		initHandler();
		lockManager = LockManager.getInstance(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Start is called on every start command unless the controller already reports running, so
		// repeated starts do not reconnect.
		if (!serviceController.isRunning()) {
			serviceController.start(LockService.class, this);
		}

		// Intents without an action, including a null redelivered intent, only ensure the
		// controller is running.
		if (intent != null && intent.getAction() != null) {
			AppLog.i("lockdev", "MainService Action: " + intent.getAction());
			handleIntent(intent);
			handleControlAction(intent);
		}

		// Returns whatever the base Service returns for this start.
		return super.onStartCommand(intent, flags, startId);
	}

	private void handleControlAction(Intent intent) {
		if (intent.getAction().equals("com.online.get.treasure.action.ad_controll")) {
			lockManager.refresh();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The callbacks must be removed for both ids registered in initHandler, or the manager
		// keeps a reference to a handler of a destroyed service.
		LockManager.release();
		AppLockCallBackManager.getInstance().removeCallback(10000, handler);
		AppLockCallBackManager.getInstance().removeCallback(40000, handler);
		serviceController.stop();
	}
	
	public static void launch(Context context) {
		context.startService(new Intent(context, MainService.class));
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
			// lock settings changed
			case 25025:
				// Payloads that are not Bundles are ignored.
				if (msg.obj instanceof Bundle) {
					Bundle data = (Bundle) msg.obj;
					// The class loader must be set before getParcelable, or the
					// LockSettingPreferences class cannot be resolved when the bundle is
					// unparcelled.
					data.setClassLoader(appContext.getClassLoader());
					LockSettingPreferences prefs = data.getParcelable("lock_settings");
					LockDataManager.getInstance(appContext).saveSettings(prefs);
					// Notifies listeners on id 10000 that the settings changed.
					AppLockCallBackManager.getInstance().dispatch(10000, 10020);
				}
				break;
			// passcode update: arg1 0 sets, 1 removes
			case 25006:
				if (msg.obj instanceof Bundle) {
					String pwd = ((Bundle) msg.obj).getString("passcode");
					// Any arg1 other than 0 or 1 leaves the passcode unchanged.
					if (msg.arg1 == 0) {
						LockDataManager.getInstance(this).setPasscode(pwd);
					} else if (msg.arg1 == 1) {
						LockDataManager.getInstance(this).removePasscode(pwd);
					}
				}
				break;
			// an app was locked successfully
			case 15006: {
				// Dispatched for every lock success, even when the payload is not a Bundle.
				AppLockCallBackManager.getInstance().dispatch(10000, 10022);
				if (msg.obj instanceof Bundle) {
					Bundle data = (Bundle)msg.obj;
					String pkg = data.getString("lock_success_pkg");
					// The activity opens only when this app itself was the package locked and the
					// feature flag is on.
					if (getPackageName().equals(pkg)
							&& LockConfig.getInstance(getApplicationContext()).isBadEggEnabled()) {
						Intent intent = new Intent(this, NewBadEggActivity.class);
						// NEW_TASK is required because a service has no task to start an activity
						// in.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						Message m = Message.obtain(null, 25034);
						serviceController.sendMessage(m);
					}
				}

			}
		}
	}

	private void initHandler() {
		// Handler created with no Looper argument, so it binds to the looper of the thread running
		// onCreate. Each case turns a callback id into a message for the controller.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// reply with the current lock settings
					case 10008: {
						Message m = Message.obtain(null, 25017);
						Bundle data = new Bundle();
						data.putParcelable("lock_settings",
								LockDataManager.getInstance(appContext).getLockSettings());
						m.obj = data;
						serviceController.sendMessage(m);
					}
					break;
					case 10021: {
						Log.i("lockdbg","Mainservice handle:NOTIFY_LOCK_APP_DB_CHANGE");
						Message m = Message.obtain(null, 15021);
						serviceController.sendMessage(m);
					}
					break;
					case 40002: {
						Message m = Message.obtain(null, 45002);
						serviceController.sendMessage(m);
					}
					break;
					case 10023: {
						Message m = Message.obtain(null, 15022);
						serviceController.sendMessage(m);
					}
					break;
					case 10024: {
						// The lock list is reloaded after enabling the feature so that it reflects
						// the new state.
						LockFeatureHelper.enable(appContext);
						LockDataManager.getInstance(appContext).reloadLockList();
						break;
					}
					case 10025: {
						LockFeatureHelper.disable(appContext);
						break;
					}
				}
			}
		};
		// Registered under both callback ids. onDestroy must remove both.
		AppLockCallBackManager.getInstance().addCallback(10000, handler);
		AppLockCallBackManager.getInstance().addCallback(40000, handler);
	}

	private void handleIntent(Intent intent) {

	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
