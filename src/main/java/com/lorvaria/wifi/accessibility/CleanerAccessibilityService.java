/*
 * Accessibility service that passes every accessibility event it receives, along with itself, to
 * the application-wide BoostManager; creating and interrupting the service add nothing of their
 * own.
 */
package com.lorvaria.wifi.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.lorvaria.wifi.boost.BoostManager;

/**
 * 无障碍模式
 *
 */
public class CleanerAccessibilityService extends AccessibilityService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        BoostManager.getInstance(getApplicationContext()).onAccessibilityEvent(event, this);
    }

    @Override
    public void onInterrupt() {
    }
}
