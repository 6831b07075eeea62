package com.lorvaria.wifi.setting;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 设置页的开关，即com.veltatro.component.view.Switch，回调中的控件类型为本类
 */
public class Switch extends com.veltatro.component.view.Switch {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(Switch view, boolean isChecked);
    }

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        // Wraps the listener so the callback receives this subclass instead of the base view. null
        // clears the listener.
        super.setOnCheckedChangeListener(listener == null ? null
                : (com.veltatro.component.view.Switch.OnCheckedChangeListener) (view, checked) -> listener.onCheckedChanged(this, checked));
    }
}
