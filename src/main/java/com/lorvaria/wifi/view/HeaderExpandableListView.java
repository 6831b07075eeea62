package com.lorvaria.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.junkclean.view.ExpandableGroupOffsetListener;

public class HeaderExpandableListView extends FrameLayout {

    /**
     * 包装的List
     */
    private ExpandableListView mExpandableListView;

    /**
     * Header
     */
    private View mHeaderView;

    /**
     * Header update listener
     */
    private OnHeaderUpdateListener mListener;

    /**
     * Expandable position
     */
    private int mPreGroupPosition = 0;

    /**
     * Header Visibility offset
     */
    private int mHeaderVierOffset;

    private float mHeaderTouchX;
    private float mHeaderTouchY;
    private boolean mIsHeaderClick;

    public HeaderExpandableListView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mHeaderView = findViewById(R.id.expandlist_header);
        mExpandableListView = (ExpandableListView) findViewById(R.id.expandlist_content);

        mHeaderView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mHeaderTouchX = event.getX();
                        mHeaderTouchY = event.getY();
                        if (mHeaderTouchY >= -mHeaderVierOffset && mHeaderTouchY <= view.getHeight() - mHeaderVierOffset) {
                            mIsHeaderClick = true;
                            return true;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                        float deltaX = mHeaderTouchX - event.getX();
                        float deltaY = mHeaderTouchY - event.getY();
                        double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                        if (distance > touchSlop) {
                            mIsHeaderClick = false;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (mIsHeaderClick) {
                            if (mExpandableListView.isGroupExpanded(mPreGroupPosition)) {
                                mExpandableListView.collapseGroup(mPreGroupPosition);
                            } else {
                                mExpandableListView.expandGroup(mPreGroupPosition);
                            }
                            updateHeaderView();
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int position = mExpandableListView.getFirstVisiblePosition();
                int groupPosition = ExpandableListView.getPackedPositionGroup(mExpandableListView.getExpandableListPosition(position));
                if (mListener != null && mPreGroupPosition != groupPosition) {
                    mListener.updateHeaderView(mHeaderView, groupPosition);
                    mPreGroupPosition = groupPosition;
                }
                if (mListener != null) {
                    int scrollY = getExpandableViewScrollY();
                    mListener.onExpandableScroll(mHeaderView, scrollY, mExpandableListView.isGroupExpanded(groupPosition));
                }
                postInvalidate();
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        long drawingTime = getDrawingTime();
        if (mExpandableListView != null && mExpandableListView.getVisibility() == View.VISIBLE) {
            drawChild(canvas, mExpandableListView, drawingTime);
        }

        int firstVisiblePos = mExpandableListView.getFirstVisiblePosition();
        int groupPosition = ExpandableListView.getPackedPositionGroup(mExpandableListView.getExpandableListPosition(firstVisiblePos));
        int childPosition = ExpandableListView.getPackedPositionGroup(mExpandableListView.getExpandableListPosition(firstVisiblePos + 1));

        int headerHeight = mHeaderView.getHeight();

        if (childPosition == groupPosition + 1) {
            View view = mExpandableListView.getChildAt(0);
            View viewSec = mExpandableListView.getChildAt(1);

            if (viewSec != null && viewSec.getTop() <= headerHeight) {
                mHeaderVierOffset = headerHeight - viewSec.getTop();
                canvas.translate(0, -mHeaderVierOffset);
                mHeaderView.draw(canvas);
                canvas.translate(0, mHeaderVierOffset);
                if (mHeaderView instanceof ExpandableGroupOffsetListener) {
                    ((ExpandableGroupOffsetListener) mHeaderView).setViewOffsetY(mHeaderVierOffset);
                }
                invalidate();
            } else {
                mHeaderVierOffset = 0;
                drawChild(canvas, mHeaderView, drawingTime);
                if (mHeaderView instanceof ExpandableGroupOffsetListener) {
                    ((ExpandableGroupOffsetListener) mHeaderView).setViewOffsetY(mHeaderVierOffset);
                }
            }
        } else {
            mHeaderVierOffset = 0;
            drawChild(canvas, mHeaderView, drawingTime);
            if (mHeaderView instanceof ExpandableGroupOffsetListener) {
                ((ExpandableGroupOffsetListener) mHeaderView).setViewOffsetY(mHeaderVierOffset);
            }
        }
    }

    /**
     * Set Header update listener
     *
     * @param listener
     */
    public void setHeaderUpdateListener(OnHeaderUpdateListener listener) {
        mListener = listener;
        if (mListener != null) {
            int position = mExpandableListView.getFirstVisiblePosition();
            int groupPosition = ExpandableListView.getPackedPositionGroup(mExpandableListView.getExpandableListPosition(position));
            listener.updateHeaderView(mHeaderView, groupPosition);
        }
    }

    public ExpandableListView getExpandableListView() {
        return mExpandableListView;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void updateHeaderView() {
        int position = mExpandableListView.getFirstVisiblePosition();
        int groupPosition = ExpandableListView.getPackedPositionGroup(mExpandableListView.getExpandableListPosition(position));
        if (mListener != null) {
            mListener.updateHeaderView(mHeaderView, groupPosition);
        }
    }

    public int getExpandableViewScrollY() {
        View c = mExpandableListView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = mExpandableListView.getFirstVisiblePosition();
        int top = -c.getTop();
        return top + firstVisiblePosition * c.getHeight();
    }

    /**
     * Callbacks for updating the header view while the list scrolls
     */
    public interface OnHeaderUpdateListener {
        void updateHeaderView(View headerView, int groupPosition);

        void onExpandableScroll(View headerView, int scrollY, boolean isExpanded);
    }
}
