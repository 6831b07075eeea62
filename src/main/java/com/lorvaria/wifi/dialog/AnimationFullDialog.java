package com.lorvaria.wifi.dialog;

import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.lorvaria.wifi.R;

/**
 * Full-screen dialog over an activity, with the same scale animations as AnimationDialog. In
 * onCreate (the first show()) it sets getLayoutResource(), sizes the window to the screen, calls
 * setWindowParams() for the subclass's window changes and then init().
 */
public abstract class AnimationFullDialog extends AnimationDialog {

    protected final FragmentActivity mActivity;

    public AnimationFullDialog(@NonNull FragmentActivity activity) {
        super(activity, R.style.AnimationFullDialogTheme);
        mActivity = activity;
    }

    @Override
    protected void onLayoutSet() {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setWindowParams();
    }

    /** Changes to the window's attributes; none by default. */
    public void setWindowParams() {
    }

    @Override
    public void dismiss() {
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            dismissNoAnimation();
            return;
        }
        super.dismiss();
    }
}
