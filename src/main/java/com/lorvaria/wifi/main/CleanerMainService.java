/*
 * A long-running service that loads installed apps and APK files, registers the screen and junk
 * receivers, and starts the AutoCheck alarms when it is created. onStartCommand dispatches on the
 * intent action. The user broadcast schedules the junk alarms, the force-listen action polls /proc
 * until one of the given processes exits, and the usage action starts a thread that waits for
 * usage permission. The receivers live only between onCreate and onDestroy, so the alarm
 * broadcasts are handled only while the service exists.
 */
package com.lorvaria.wifi.main;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.lorvaria.wifi.appmanager.APKManager;
import com.lorvaria.wifi.appmanager.AppManageActivity;
import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.autocheck.AutoCheckController;
import com.lorvaria.wifi.boost.BoostActivity;
import com.lorvaria.wifi.setting.external.AppExternalDialogController;
import com.lorvaria.wifi.test.TestUtil;
import com.lorvaria.wifi.utils.LogUtils;
import com.lorvaria.wifi.utils.PermissionUtil;
import com.lorvaria.wifi.utils.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;


/**
 * 主service，包含应用列表加载以及垃圾信息定时任务等操作
 */
public class CleanerMainService extends Service {
    /**
     * When true, onStartCommand logs each call.
     */
    private final boolean DEBUG = TestUtil.isDebug();
    private final String TAG = this.getClass().getSimpleName();
    
    /**
     * Intent actions that onStartCommand checks; other components start the service with them.
     */
    public static final String ACTION_USERBROADCAST = "com.lorvaria.wifi.main.CleanerMainService.ACTION_USERBROADCAST";
    public static final String ACTION_APPONCREATE = "com.lorvaria.wifi.main.CleanerMainService.ACTION_APPONCREATE";
    public static final String ACTION_WAKEUPBROADCAST = "com.lorvaria.wifi.main.CleanerMainService.ACTION_WAKEUPBROADCAST";
    public static final String ACTION_KEEPALIVE = "com.lorvaria.wifi.main.CleanerMainService.ACTION_KEEPALIVE";
    public static final String ACTION_BEGIN_LISTEN_FORCE = "com.lorvaria.wifi.main.CleanerMainService.ACTION_BEGIN_LISTEN_FORCE";
    public static final String ACTION_OPEN_USAGE = "com.lorvaria.wifi.main.CleanerMainService.ACTION_OPEN_USAGE";
    public static final String ACTION_START_USAGE_LISTEN = "com.lorvaria.wifi.main.CleanerMainService.ACTION_START_USAGE_LISTEN";
    /**
     * Extras for ACTION_BEGIN_LISTEN_FORCE: an integer list of pids, and an index that is passed
     * on to BoostActivity.
     */
    public static final String KEY_PIDS = "key_pids";
    public static final String KEY_INDEX = "key_index";
    private static final int FORE_GROUND_ID = 1000;
    private static final int USAGE_INTERVAL = 500; // ms
    
    /**
     * Kept so that onDestroy can unregister exactly the instances registered in onCreate.
     */
    private CleanerJunkReceiver mCleanerJunkReceiver;
    private AutoBoostReceiver mAutoBoostReceiver;
    /**
     * The current usage-permission poller; starting a new one interrupts the previous one.
     */
    private CleanerUsageThread mUsageListen;
    
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Foreground mode is entered only on API levels below 18. On newer levels the service runs
        // without a notification.
        makeForeground();
        Context context = getApplicationContext();
        AppManager.getInstance(context).loadInstallApp();
        APKManager.getInstance(context).loadAPKFiles(false);
        //预先加载公告，在需要使用的时候直接拿
        AppExternalDialogController.getInstance(context);

        // The receivers are registered before the AutoCheck alarms start, so their broadcasts have
        // a listener.
        initAutoBoostReceiver();
        initJunkReceiver();

        AutoCheckController.getInstance(context).startAlarm();

    }

    private void makeForeground() {
        if ( Build.VERSION.SDK_INT < 18 ) {
            Notification notification = new Notification();
            notification.flags = -1;
            try {
                startForeground(FORE_GROUND_ID, notification);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
    
    //定时上传垃圾信息，每8小时一次
    private void startTimerTask() {
        Context context = getApplicationContext();
        if (!PreferenceUtil.isAgreeUserProtocol(context)) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // True once the init broadcast has been handled. While it is false, an init alarm is set
        // for 1 minute from now.
        boolean notInitJunkData = PreferenceUtil.isInitJunkData(context);
        long currentTimeMillis = System.currentTimeMillis();
        if (!notInitJunkData) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, currentTimeMillis + 60 * 1000,
                    PendingIntent.getBroadcast(context,0,new Intent(CleanerJunkReceiver.JUNK_INIT_INFO_ACTION),PendingIntent.FLAG_CANCEL_CURRENT));
        }

        PendingIntent uploadJunkPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(CleanerJunkReceiver.UPLOAD_JUNK_INFO_ACTION), PendingIntent.FLAG_CANCEL_CURRENT);
        long updateJunkDataDatetime = PreferenceUtil.getUpdateJunkDataTime(context);

        // A stored value of -1 is treated as no earlier upload, which falls through to the
        // 1-minute alarm.
        if (updateJunkDataDatetime != -1) {
            long duration = currentTimeMillis - updateJunkDataDatetime;
            if (duration <= 8 * 60 * 60 * 1000) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, currentTimeMillis + (8 * 60 * 60 * 1000 - duration), uploadJunkPendingIntent);
                return;
            }
        }

        //一分钟后去检查是否需要更新，不需要更新则8小时后再检测
        alarmManager.set(AlarmManager.RTC_WAKEUP, currentTimeMillis + 60 * 1000, uploadJunkPendingIntent);

    }

    private void initAutoBoostReceiver() {
        IntentFilter filter = new IntentFilter();
        // Screen on and off broadcasts reach only receivers registered at runtime, which is why
        // this receiver is registered here.
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        // The application context is passed so that the receiver's handler and result view do not
        // depend on the service instance.
        mAutoBoostReceiver = new AutoBoostReceiver(getApplicationContext());
        registerReceiver(mAutoBoostReceiver, filter);
    }

    private void initJunkReceiver() {
        IntentFilter filter = new IntentFilter();
        // All six actions handled by CleanerJunkReceiver are listed; an action missing from this
        // filter would never reach the receiver.
        filter.addAction(CleanerJunkReceiver.JUNK_INIT_INFO_ACTION);
        filter.addAction(CleanerJunkReceiver.UPLOAD_JUNK_INFO_ACTION);
        filter.addAction(CleanerJunkReceiver.UPLOAD_APP_FOLDER_INFO_ACTION);
        filter.addAction(CleanerJunkReceiver.GAIN_APP_JUNK_INFO_ACTION);

        filter.addAction(CleanerJunkReceiver.CHECK_MEMORY_USE);
        filter.addAction(CleanerJunkReceiver.CHECK_JUNK_SIZE);
        mCleanerJunkReceiver = new CleanerJunkReceiver();
        registerReceiver(mCleanerJunkReceiver, filter);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DEBUG)
            LogUtils.Logger("MainService -- onStartCommand");
        // A restarted service can receive a null intent, and it is passed straight to the default
        // handling.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);

        String action = intent.getAction();
        if (action == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // These actions only make sure the service is running, since onCreate already did the
        // setup work.
        if (action.equals(ACTION_APPONCREATE) ||
        		action.equals(ACTION_WAKEUPBROADCAST) ||
        		action.equals(ACTION_KEEPALIVE)) {
            return super.onStartCommand(intent, flags, startId);
        }else if(action.equals(ACTION_BEGIN_LISTEN_FORCE)){
        	// 轮询被结束的进程，发现后通知加速页面
        	new Thread(){
        		@Override
        		public void run() {
        			final ArrayList<Integer> pids = intent.getIntegerArrayListExtra(KEY_PIDS);
        			for(int i = 0 ; i < 50 ; i++){
        				try {
							sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
        				for(int j = 0 ; j < pids.size() ; j++){
        					// A /proc/<pid> directory exists only while that process is alive.
        					String path = "/proc/" + pids.get(j);
        					File pPath = new File(path);
        					if(!pPath.exists()){
        						Intent deleteIntent = new Intent(getApplicationContext(), BoostActivity.class);
        						deleteIntent.setAction("com.lorvaria.wifi.main.CleanerMainService.ACTION_DELETE_ONE");
        						deleteIntent.putExtra(KEY_INDEX, intent.getIntExtra(KEY_INDEX, -1));
        						// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
        						// service context.
        						deleteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        						startActivity(deleteIntent);
        						
        						return;
        					}
        				}
        			}
        		}
        	}.start();
        
        }else if (ACTION_START_USAGE_LISTEN.equals(intent.getAction())){
        	// The old poller is interrupted first, so only the newest thread can open the usage
        	// screen.
        	if(mUsageListen != null)
        		mUsageListen.interrupt();
        	mUsageListen = new CleanerUsageThread();
        	mUsageListen.start();
        } else if (action.equals(ACTION_USERBROADCAST)) {
            // Sent after the guide screen, when the protocol flag that startTimerTask checks is
            // already saved.
            startTimerTask();
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // true also removes the notification posted by makeForeground.
        stopForeground(true);
        // Null checks match the registrations done in onCreate.
        if (mCleanerJunkReceiver != null) {
            unregisterReceiver(mCleanerJunkReceiver);
        }
        if(mAutoBoostReceiver != null) {
            unregisterReceiver(mAutoBoostReceiver);
        }
    }
    
    /**
     * Polls PermissionUtil.checkUsagePermission every 500 ms for up to 240 passes, about 2 minutes. Once it returns true, it
     * opens the usage screen a single time.
     */
    class CleanerUsageThread extends Thread{
    	/**
    	 * Cleared by interrupt() or after the usage screen opens, which ends the loop on its next
    	 * check.
    	 */
    	private boolean flag = true;
    	private int count = 0 ;

    	private CleanerUsageThread() {
    	}
	    
    	@Override
        public void run() {
			android.os.Process.setThreadPriority(10); // 后台优先级
			
			// flag is checked first, so a stopped thread exits without using up a pass.
			while(flag && count++ < 4 * 60 ){
				if(PermissionUtil.checkUsagePermission(getApplicationContext())){
				    
				    Intent intent = new Intent(getApplicationContext(), AppManageActivity.class);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                intent.setAction(ACTION_OPEN_USAGE);
	                getApplicationContext().startActivity(intent);
	                // Clearing the flag ensures the screen opens only once, even though the loop
	                // still sleeps one more interval.
	                flag = false;
                    PreferenceUtil.setLastRarelyTime(getApplicationContext(), -1);
				}
				
				try {
					Thread.sleep(USAGE_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
        }
    	
    	@Override
    	public void interrupt() {
    		// flag is set before super.interrupt(), so the woken thread sees it when it checks the
    		// loop condition.
    		flag = false;
    		super.interrupt();
    	}
    	
    	@Override
    	public synchronized void start() {
    		// Resets the pass counter so each start gets the full 240 passes.
    		count = 0;
    		super.start();
    	}
    }
    
    /**
     * Any exception from startService is swallowed, so callers get no signal if the listener
     * failed to start.
     */
    public static void startUsageListen(Context context){
    	try{
    		Intent intent = new Intent(context , CleanerMainService.class);
    		intent.setAction(ACTION_START_USAGE_LISTEN);
    		context.startService(intent);
    	}catch(Exception e){
    	    
    	}
    }
}
