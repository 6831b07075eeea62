package com.veltatro.services.floatview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A view shown over the whole screen; each kind names itself by an id and frees itself in destroy(). */
public abstract class FloatView extends RelativeLayout {
    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each subclass returns its own id, telling the kinds of floating view apart.
     */
    public abstract int getID();

    public abstract void destroy();
}
