package com.veltatro.appmonitor;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.lorvaria.wifi.main.WifiApplication;

import unnamed.AppLog;
import unnamed.MonitorManager;

/**
 * Reports window-state changes as foreground packages to MonitorManager.
 */
public class ApplockerAccessibilityService extends AccessibilityService {

    private final String tag = "ApplockerAccessibilityService";

    private String lastPkg;

    @Override
    public void onCreate() {
        super.onCreate();
        // Creates the MonitorManager singleton early, so the first event does not pay for creating
        // it.
        MonitorManager.getInstance(ApplockerAccessibilityService.this);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        AppLog.e(tag,"onAccessibilityEvent - accessibilityEvent:" + accessibilityEvent);
        if (accessibilityEvent == null)  {
            return;
        }

        AppLog.e(tag,"onAccessibilityEvent - source:" + accessibilityEvent.getSource());
        // Only window-state changes count. Other event types are just logged.
        if (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            if (accessibilityEvent.getPackageName() == null) {
                return;
            }
            String pkgName = accessibilityEvent.getPackageName().toString();
            AppLog.i(tag, "top pkgname =" + pkgName);
            // 跳过我们自己
            if (!pkgName.equals(lastPkg) && !pkgName.equals(WifiApplication.getContext().getPackageName())) {
                lastPkg = pkgName;
                AppLog.i(tag, "ApplockerAccessibilityService pkg = " + lastPkg);
                MonitorManager.getInstance(ApplockerAccessibilityService.this).onForegroundPackage(lastPkg);
            }
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared manager. AppMonitorService releases the same manager in its
        // onDestroy.
        MonitorManager.release();
    }
}
