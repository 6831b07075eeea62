package com.lorvaria.wifi.setting.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lorvaria.wifi.R;
import com.veltatro.component.view.Switch;
import com.veltatro.setting.view.SettingItemView;

/**
 * 带开关的设置项（SettingItemView）：点击时先切换开关，点击监听读取的isChecked()已是新状态
 */
public class SettingItemSwitchView extends SettingItemView {

    public SettingItemSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // Order matters: swapping these two lines would hand click listeners the old state.
        toggleSwitch();
        return super.performClick();
    }

    public boolean isChecked() {
        // Requires the layout to contain a Switch with id setting_item_switch; otherwise this call
        // throws.
        return ((Switch) findViewById(R.id.setting_item_switch)).isChecked();
    }
}
