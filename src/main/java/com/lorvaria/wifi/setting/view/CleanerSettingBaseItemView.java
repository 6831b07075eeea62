package com.lorvaria.wifi.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvaria.wifi.R;

/**
 * 主设置页的设置项：开关项点击即切换；右侧可换成自定义视图（数量、温度单位、阈值等）
 */
public class CleanerSettingBaseItemView extends SettingItemSwitchView {

    public CleanerSettingBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwitch(boolean on) {
        setChecked(on);
    }

    public boolean getSwitch() {
        return isChecked();
    }

    /**
     * 设置项是否可用，不可用时变灰且不响应点击
     */
    public void setViewStatus(boolean enabled) {
        setEnabled(enabled);
        // Disabled items are dimmed to 40% opacity.
        setAlpha(enabled ? 1f : 0.4f);
    }

    public void setRightCustomView(View view, FrameLayout.LayoutParams params) {
        // Hides the switch and the content text so the custom view takes the right side; nothing
        // here shows them again.
        findViewById(R.id.setting_item_switch).setVisibility(View.GONE);
        // Each call adds one more view to the right container, so calling twice leaves both views.
        findViewById(R.id.setting_item_content).setVisibility(View.GONE);
        ((ViewGroup) findViewById(R.id.setting_item_right)).addView(view, params);
    }
}
