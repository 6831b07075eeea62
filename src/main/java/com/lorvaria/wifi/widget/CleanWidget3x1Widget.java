package com.lorvaria.wifi.widget;

import unnamed.fhx;

/**
 * Provider of the 3x1 widget; its views and events go to CleanWidget3x1Callback.
 */
public class CleanWidget3x1Widget extends fhx.Provider {

    @Override
    protected fhx createCallback() {
        return new CleanWidget3x1Callback();
    }
}
