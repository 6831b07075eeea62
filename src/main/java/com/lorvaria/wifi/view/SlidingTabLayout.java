package com.lorvaria.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip bound to a ViewPager: the caller supplies the tab views, a tap selects the page and
 * an indicator under the tabs follows the pager's scroll. Colours come from a {@link TabColorizer}.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Colour of the indicator under a tab and of the divider after it. */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final SlidingTabStrip mTabStrip;
    private final List<View> mCustomTabViews = new ArrayList<>();
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private final InternalViewPagerListener mInternalListener = new InternalViewPagerListener();
    private boolean mDivideEqually;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Fill-viewport stretches the strip to the full width when the tabs fit, which weighted equal
     * tabs need.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * The list is copied and the strip rebuilt; null leaves no tabs.
     */
    public void setCustomTabViews(ArrayList<View> views) {
        mCustomTabViews.clear();
        if (views != null) {
            mCustomTabViews.addAll(views);
        }
        populateTabStrip();
    }

    /** True to give every tab the same width. */
    public void setDivideEquale(boolean divideEqually) {
        mDivideEqually = divideEqually;
        populateTabStrip();
    }

    public void setSelectedIndicatorHeight(int height) {
        mTabStrip.mIndicatorHeight = height;
        mTabStrip.invalidate();
    }

    public void setBottomBorderHeight(int height) {
        mTabStrip.mBottomBorderHeight = height;
        mTabStrip.invalidate();
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        mTabStrip.mColorizer = colorizer;
        mTabStrip.invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * The internal listener is taken off the old pager so it stops driving this strip. A null
     * pager leaves the current tabs in place.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mInternalListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mInternalListener);
            populateTabStrip();
        }
    }

    public LinearLayout getSlidingTabStrip() {
        return mTabStrip;
    }

    /**
     * Rebuilding reuses the caller's tab views, so their click listeners and selected state are
     * overwritten here.
     */
    private void populateTabStrip() {
        mTabStrip.removeAllViews();
        for (int i = 0; i < mCustomTabViews.size(); i++) {
            final View tab = mCustomTabViews.get(i);
            // A view can have only one parent, so a tab still held by a strip from an earlier
            // build is detached first.
            if (tab.getParent() != null) {
                ((LinearLayout) tab.getParent()).removeView(tab);
            }
            if (mDivideEqually) {
                // Width 0 with weight 1 gives every tab an equal share; the tab's own height is
                // kept.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
                if (tab.getLayoutParams() != null) {
                    lp.height = tab.getLayoutParams().height;
                }
                tab.setLayoutParams(lp);
            }
            // Each click listener keeps its own copy of the index.
            final int position = i;
            tab.setOnClickListener(v -> {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Only the pager's current page is marked selected; with no pager, none is.
            tab.setSelected(mViewPager != null && mViewPager.getCurrentItem() == i);
            mTabStrip.addView(tab);
        }
    }

    /**
     * Puts the tab's left edge, plus the offset, at the left edge of the scroll view. An index
     * with no tab does nothing.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            scrollTo(selectedChild.getLeft() + positionOffset, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            // Scrolling follows the drag by the same fraction of the current tab's width. Example:
            // offset 0.5 on a 120px tab adds 60px.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            // Forwarded after the strip has updated, so the outside listener sees the new
            // indicator.
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager is dragging or settling, onPageScrolled already moves the indicator;
            // only an idle selection is applied here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /** The row of tabs; draws the bottom border, the dividers and the selection indicator. */
    private static class SlidingTabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final float mDensity;
        int mIndicatorHeight;
        int mBottomBorderHeight;
        TabColorizer mColorizer;
        private int mSelectedPosition;
        private float mSelectionOffset;

        SlidingTabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            mDensity = getResources().getDisplayMetrics().density;
            // Defaults: a 2dp indicator and a 1dp bottom border, rounded down to whole pixels.
            mIndicatorHeight = (int) (2 * mDensity);
            mBottomBorderHeight = (int) mDensity;
        }

        /**
         * positionOffset runs from 0 on the page at position toward 1 on the next.
         */
        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        private int indicatorColor(int position) {
            // With no colorizer, fixed default colours are used.
            return mColorizer != null ? mColorizer.getIndicatorColor(position) : Color.parseColor("#64caff");
        }

        private int dividerColor(int position) {
            return mColorizer != null ? mColorizer.getDividerColor(position) : Color.parseColor("#dcdcdc");
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            if (childCount > 0) {
                // The index is clamped so a position past the last tab still draws under the last
                // one.
                View selected = getChildAt(Math.min(mSelectedPosition, childCount - 1));
                int left = selected.getLeft();
                int right = selected.getRight();
                int color = indicatorColor(mSelectedPosition);
                if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                    View next = getChildAt(mSelectedPosition + 1);
                    // Linear blend toward the next tab. Example: offset 0.25, left 0, next left
                    // 200 gives 50.
                    left = (int) (mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right);
                }
                mPaint.setColor(color);
                canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
                // Dividers are half the strip height, centred vertically and 1dp wide, after every
                // tab but the last.
                int dividerHeight = height / 2;
                for (int i = 0; i < childCount - 1; i++) {
                    View child = getChildAt(i);
                    mPaint.setColor(dividerColor(i));
                    canvas.drawRect(child.getRight(), (height - dividerHeight) / 2f, child.getRight() + mDensity,
                            (height + dividerHeight) / 2f, mPaint);
                }
            }
            if (mBottomBorderHeight > 0) {
                // The bottom border uses the divider colour of position 0.
                mPaint.setColor(dividerColor(0));
                canvas.drawRect(0, height - mBottomBorderHeight, getWidth(), height, mPaint);
            }
        }
    }
}
