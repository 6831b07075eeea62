/*
 * A RelativeLayout that refuses any gesture that starts in its bottom mViewOffsetY pixels. The
 * offset arrives through ExpandableGroupOffsetListener, and dispatchTouchEvent checks each
 * ACTION_DOWN against the reduced rect.
 */
package com.lorvaria.wifi.junkclean.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class JunkCleanExpandableGroupView extends RelativeLayout implements ExpandableGroupOffsetListener{

    private Rect mViewRect;
    private int mViewOffsetY;

    public JunkCleanExpandableGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewRect = new Rect();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // For example, with a height of 200 and an offset of 50, only downs with y below 150
            // are accepted. Returning false on the down means no later events of that gesture
            // reach this view.
            mViewRect.set(0, 0, this.getWidth(), this.getHeight() - mViewOffsetY);
            if (!mViewRect.contains((int) ev.getX(), (int) ev.getY()))//判断该点击事件是否发生在View上,如果不是就返回false
                return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setViewOffsetY(int offsetY) {
        mViewOffsetY = offsetY;
    }
}
