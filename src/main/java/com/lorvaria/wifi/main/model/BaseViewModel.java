package com.lorvaria.wifi.main.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the Home cards. A card inflates its view without attaching it; the host adds getView()
 * to its container, creates each card once and forwards its own onResume, onPause and onDestroy.
 */
public abstract class BaseViewModel {

    /**
     * The arguments are not kept here. Subclasses inflate their own view with them.
     */
    public BaseViewModel(LayoutInflater inflater, ViewGroup parent, Context context) {
    }

    public abstract View getView();

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
