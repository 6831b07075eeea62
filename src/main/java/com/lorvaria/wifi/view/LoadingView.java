package com.lorvaria.wifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinning "loading" indicator shown while content (for example an ad card) is on its way.
 */
public class LoadingView extends ProgressBar {

    /**
     * Spins without a progress value; the platform progressBarStyle gives the circular form.
     */
    public LoadingView(Context context) {
        this(context, null);
    }

    /**
     * Every constructor path ends here, so inflated and code-built instances are always
     * indeterminate.
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
