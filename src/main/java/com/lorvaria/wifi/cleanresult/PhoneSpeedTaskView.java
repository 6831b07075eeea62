package com.lorvaria.wifi.cleanresult;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvaria.wifi.R;

/**
 * 加速结果页上的手机加速任务卡片（首次加速后引导领取红包），代替广告卡片显示。
 */
public class PhoneSpeedTaskView extends FrameLayout {

    public PhoneSpeedTaskView(Context context) {
        this(context, null);
    }

    public PhoneSpeedTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_phone_speed_task, this);
    }
}
