package com.lorvaria.wifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import com.lorvaria.wifi.R;

/**
 * Centred dialog that scales in when shown and out when dismissed (window animations of
 * AnimationDialogTheme). The layout (getLayoutResource()) is set and init() called in onCreate,
 * i.e. on the first show(), so subclasses may set their fields after the constructor.
 * dismissNoAnimation() closes it without the exit animation.
 */
public abstract class AnimationDialog extends Dialog {

    public AnimationDialog(@NonNull Context context) {
        this(context, R.style.AnimationDialogTheme);
    }

    public AnimationDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public abstract int getLayoutResource();

    /** Binds the views of the layout. */
    public abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        onLayoutSet();
        init();
    }

    /** Runs between setting the layout and init(). */
    protected void onLayoutSet() {
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.AnimationDialogAnim);
        }
        super.show();
    }

    public void dismissNoAnimation() {
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(0);
        }
        super.dismiss();
    }
}
