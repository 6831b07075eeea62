package com.lorvaria.wifi.base.view;

import android.view.LayoutInflater;
import android.view.View;

/**
 * The view half of a screen: inflates and binds its layout, and lets go of its views on destroy.
 */
public interface IBaseViewDelegate {

    /**
     * Returns the root view inflated from layoutId; destroy then lets go of the views.
     */
    View init(LayoutInflater inflater, int layoutId);

    void destroy();
}
