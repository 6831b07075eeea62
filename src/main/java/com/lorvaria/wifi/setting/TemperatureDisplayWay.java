package com.lorvaria.wifi.setting;

import com.lorvaria.wifi.boost.consts.IBoostConsts;

import unnamed.EventBusManager;

/**
 * 通知各界面温度的显示单位：通过事件总线发送IBoostConsts中的单位值
 */
public class TemperatureDisplayWay {

    public void sendDisPlayByF() {
        // The posted event is the unit value itself, one event per call.
        EventBusManager.getInstance().post(IBoostConsts.Value.VALUE_TEMPERATURE_FAHRENHEIT);
    }

    public void sendDisPlayByC() {
        EventBusManager.getInstance().post(IBoostConsts.Value.VALUE_TEMPERATURE_CELSIUS);
    }
}
