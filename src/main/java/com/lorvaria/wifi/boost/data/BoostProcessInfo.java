/*
 * Per-process record holding a pid, label, system flag, memory size in bytes with a cached text
 * form, and a PackageInfo from which the package name is derived.
 */
package com.lorvaria.wifi.boost.data;

import android.content.pm.PackageInfo;

import com.lorvaria.wifi.utils.FileUtil;

/**
 * 
 * <p>
 * BoostProcessInfo
 * </p>
 * 手机一键加速进程信息类
 */
public class BoostProcessInfo {

	private int pid;
	private String appName;
	private boolean isSystemApp;
	private long memorySize;
	private String memorySizeString;
	private PackageInfo packageInfo;
	
	public int getPid() {
		return pid;
	}
	
	public void setPid(int pid) {
		this.pid = pid;
	}
	
	public String getAppName() {
		return appName;
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public boolean isSystemApp() {
		return isSystemApp;
	}
	
	public void setSystemApp(boolean isSystemApp) {
		this.isSystemApp = isSystemApp;
	}

	public long getMemorySize() {
		return memorySize;
	}

	/**
	 * Keeps memorySizeString in step with the byte count. setMemorySizeString replaces only the
	 * text and leaves memorySize unchanged.
	 */
	public void setMemorySize(long memorySize) {
		this.memorySize = memorySize;
		memorySizeString = FileUtil.computeFileSize(memorySize);
	}
 
	public String getMemorySizeString() {
		return memorySizeString;
	}

	public void setMemorySizeString(String memorySizeString) {
		this.memorySizeString = memorySizeString;
	}
	
	/**
	 * Returns "" instead of null when no PackageInfo is set or it has no package name.
	 */
	public String getPackageName(){
		String packageName = packageInfo != null ? packageInfo.packageName : null;
		return packageName == null ? "" : packageName;
	}
	
	public PackageInfo getPackageInfo() {
		return packageInfo;
	}
	
	public void setPackageInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}
}
