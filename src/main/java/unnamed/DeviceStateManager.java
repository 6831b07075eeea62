package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.veltatro.lock.LockService;

/**
 * Follows the phone state AppMonitorService reports: a ringing call takes the lock screen away so
 * the call can be answered; Wi-Fi, Bluetooth and mobile-data switches are kept as last seen.
 */
public class DeviceStateManager {
    private static final String TAG = "DeviceStateManager";
    private static DeviceStateManager instance;
    private final Context context;
    private int wifiState = WifiManager.WIFI_STATE_UNKNOWN;
    private int bluetoothState = BluetoothAdapter.ERROR;
    private boolean mobileData;

    private DeviceStateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceStateManager getInstance(Context context) {
        // A different application context gets a fresh instance, which forgets the states kept so
        // far.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DeviceStateManager(context);
        }
        return instance;
    }

    public static synchronized void release() {
        // The next getInstance call starts again from the unknown states.
        instance = null;
    }

    public void onDataSettingChanged() {
        // A missing setting reads as 0, so mobile data counts as off.
        mobileData = Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
        AppLog.d(TAG, "mobile data " + mobileData);
    }

    public void onNetworkIntent(Intent intent) {
        // Other actions leave both states as they were. A missing extra stores the unknown or
        // error value.
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        }
        AppLog.d(TAG, "wifi " + wifiState + " bluetooth " + bluetoothState);
    }

    public void onCallRinging() {
        // Only acts while a lock screen is shown.
        if (LockManager.getInstance(context).getShownPackage() != null) {
            LockService.hideLock(context);
        }
    }
}
