package com.veltatro.lock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** Holds the lock's input view; when it is only shown (a preview) it takes no input. */
public class ModeViewContainer extends FrameLayout {
    private boolean forShow;

    public ModeViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsForShow(boolean forShow) {
        this.forShow = forShow;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return forShow || super.onInterceptTouchEvent(ev);
    }
}
