/*
 * Builds BoostProcessInfo objects from three sources: a library process entry, a running-service
 * entry and an app-list bean. Each source is reduced to a pid and a package name and passed to
 * createBoostProcessInfo. That method asks ActivityManager for private dirty memory and
 * PackageManager for the label and system flags. createBoostAppInfoByBoostProcessInfo then wraps
 * one process into a BoostAppInfo that holds a single-element list. Every entry point returns null
 * when the context or its input is null.
 */
package com.lorvaria.wifi.boost.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;

/**
 * 
 * <p>
 * BoostDataParser
 * </p>
 */
public class BoostDataParser {

	public static BoostProcessInfo createBoostProcessInfoFromAndroidAppProcess(Context context,AndroidAppProcess ap){
		if(context == null || ap == null){
			return null;
		}
		return createBoostProcessInfo(context, ap.pid, ap.getPackageName());
	}
	
	public static BoostProcessInfo createBoostProcessInfoFromRunningServiceInfo(Context context,ActivityManager.RunningServiceInfo info){
		if(context == null || info == null){
			return null;
		}
		// If the service component is null, packageName is null and createBoostProcessInfo returns
		// null.
		String clientPackage = info.service != null ? info.service.getPackageName() : null;
		return createBoostProcessInfo(context, info.pid, clientPackage);
	}
	
	public static BoostProcessInfo createBoostProcessInfoFromAppInfoBean(Context context,AppInfoBean appInfoBean){
		if(context == null || appInfoBean == null){
			return null;
		}
		// The bean carries no process, so -1 is passed as the pid and the memory query below runs
		// with that value.
		return createBoostProcessInfo(context, -1, appInfoBean.getPackageName());
	}
	
	
	public static BoostProcessInfo createBoostProcessInfo(Context context,int pid,String packageName){
		if(context == null || packageName == null){
			return null;
		}
		BoostProcessInfo processInfo = new BoostProcessInfo();
		processInfo.setPid(pid);
		
		
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getProcessMemoryInfo returns one MemoryInfo per requested pid, so index 0 belongs to the
		// single pid passed in.
		Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(new int[]{processInfo.getPid()});
		if (memInfos != null && memInfos.length > 0){
			// getTotalPrivateDirty is in kilobytes. Multiplying by 1024L converts it to bytes in
			// long arithmetic, so 2048 kB becomes 2,097,152 bytes.
			processInfo.setMemorySize(memInfos[0].getTotalPrivateDirty() * 1024L);
		} 
		
		PackageInfo packageInfo = null;
		try {
			PackageManager localPackageManager = context.getPackageManager();
			// An unknown package throws NameNotFoundException, which is caught below. packageInfo
			// then stays null, the name and system flag keep their defaults, and getPackageName
			// returns "".
			packageInfo = localPackageManager.getPackageInfo(packageName, 0);
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			if(applicationInfo != null){
				String appName = localPackageManager.getApplicationLabel(applicationInfo).toString();
				processInfo.setAppName(appName != null ? appName.toString() : null);
				// The app counts as a system app when either FLAG_SYSTEM or
				// FLAG_UPDATED_SYSTEM_APP is set, so updated preinstalled apps are included.
				processInfo.setSystemApp((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ? true : false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}  
		
		// This runs even after an exception. If the label lookup failed, the PackageInfo that was
		// already fetched is still kept.
		processInfo.setPackageInfo(packageInfo);
		
		return processInfo;
	}
	
	public static BoostAppInfo createBoostAppInfoByBoostProcessInfo(BoostProcessInfo processInfo){
        if(processInfo == null){
            return null;
        }
        BoostAppInfo boostAppInfo = new BoostAppInfo();
        boostAppInfo.setAppName(processInfo.getAppName());
        boostAppInfo.setSystemApp(processInfo.isSystemApp());
        // Goes through setMemorySize, which also fills in the app record's cached text forms.
        boostAppInfo.setMemorySize(processInfo.getMemorySize());
        boostAppInfo.setPackageInfo(processInfo.getPackageInfo());

		ArrayList<BoostProcessInfo> boostProcessInfos = new ArrayList<>();
		boostProcessInfos.add(processInfo);

        boostAppInfo.setBoostProcessInfos(boostProcessInfos);

        return boostAppInfo;
    }
}
