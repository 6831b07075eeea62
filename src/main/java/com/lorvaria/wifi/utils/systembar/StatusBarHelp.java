package com.lorvaria.wifi.utils.systembar;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式：内容延伸到状态栏下，状态栏与导航栏使用给定颜色（0 为透明）。
 */
public class StatusBarHelp {

    private StatusBarHelp() {
    }

    public static void setStatusBar(Window window, int statusBarColor, int navigationBarColor) {
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
    }
}
