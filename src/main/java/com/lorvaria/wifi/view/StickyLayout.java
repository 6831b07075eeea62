package com.lorvaria.wifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a header that folds away as the content is pushed up
 * and unfolds again when it is pulled down. The content decides, through
 * {@link OnGiveUpTouchEventListener}, when it is at its top and lets the layout take the drag.
 */
public class StickyLayout extends LinearLayout {

    public interface OnGiveUpTouchEventListener {
        /** True when the content is scrolled to its top and the header may unfold. */
        boolean giveUpTouchEvent(MotionEvent event);
    }

    private View mHeader;
    /**
     * -1 means the header has not been measured yet.
     */
    private int mOriginalHeaderHeight = -1;
    private int mHeaderHeight;
    private float mLastY;
    private float mDownY;
    private final int mTouchSlop;
    private boolean mSticky = true;
    private OnGiveUpTouchEventListener mGiveUpTouchEventListener;

    public StickyLayout(Context context) {
        this(context, null);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
        mGiveUpTouchEventListener = listener;
    }

    public void setSticky(boolean sticky) {
        mSticky = sticky;
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    /**
     * The header is the first child. Before the first layout its measured height is 0, so this
     * keeps retrying and the original height is recorded only once. Until then the layout takes no
     * drags.
     */
    private boolean initHeader() {
        if (mHeader == null && getChildCount() > 0) {
            mHeader = getChildAt(0);
        }
        if (mHeader != null && mOriginalHeaderHeight < 0 && mHeader.getMeasuredHeight() > 0) {
            mOriginalHeaderHeight = mHeader.getMeasuredHeight();
            mHeaderHeight = mOriginalHeaderHeight;
        }
        return mHeader != null && mOriginalHeaderHeight > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mSticky || !initHeader()) {
            return super.onInterceptTouchEvent(event);
        }
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is measured from the down point, so the slop check covers the whole gesture
                // rather than one move step.
                float dy = y - mDownY;
                if (Math.abs(dy) > mTouchSlop) {
                    // An upward drag is taken while any header is still showing.
                    if (dy < 0 && mHeaderHeight > 0) {
                        mLastY = y;
                        return true;
                    }
                    // A downward drag is taken only when the header is partly folded and the
                    // content reports it is at its top.
                    if (dy > 0 && mHeaderHeight < mOriginalHeaderHeight && mGiveUpTouchEventListener != null
                            && mGiveUpTouchEventListener.giveUpTouchEvent(event)) {
                        mLastY = y;
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSticky || !initHeader()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float y = event.getY();
            setHeaderHeight(mHeaderHeight + (int) (y - mLastY));
            mLastY = y;
        }
        return true;
    }

    /**
     * Clamped to 0..original height. Does nothing until the header has been measured.
     */
    public void setHeaderHeight(int height) {
        if (!initHeader()) {
            return;
        }
        height = Math.max(0, Math.min(mOriginalHeaderHeight, height));
        mHeaderHeight = height;
        mHeader.getLayoutParams().height = height;
        mHeader.requestLayout();
    }
}
