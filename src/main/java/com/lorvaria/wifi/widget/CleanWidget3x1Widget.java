package com.lorvaria.wifi.widget;

import unnamed.WidgetCallback;

/**
 * Provider of the 3x1 widget; its views and events go to CleanWidget3x1Callback.
 */
public class CleanWidget3x1Widget extends WidgetCallback.Provider {

    @Override
    protected WidgetCallback createCallback() {
        return new CleanWidget3x1Callback();
    }
}
