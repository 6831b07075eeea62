package com.lorvaria.wifi.setting.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 列表右侧的字母索引条：手指按到的字母回调给监听者，并显示在浮层TextView中
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * Never null, because setChars swaps null for an empty array. onDraw and onTouchEvent can
     * index it once they have checked the length.
     */
    private String[] mChars = new String[0];
    /**
     * Index of the highlighted letter, or -1 when none is highlighted. It is cleared on lift, on
     * cancel and whenever the letters change.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;
    private OnTouchingLetterChangedListener mListener;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    public void setChars(String[] chars) {
        mChars = chars == null ? new String[0] : chars;
        mChoose = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mChars.length == 0) {
            return;
        }
        // Each letter gets an equal slice of the height. For example, 260px with 26 letters gives
        // 10px per row.
        float itemHeight = (float) getHeight() / mChars.length;
        for (int i = 0; i < mChars.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#64caff") : Color.parseColor("#666666"));
            // Adding a third of the text size to the row centre moves the baseline down, so the
            // glyph looks vertically centred in its row.
            canvas.drawText(mChars[i], getWidth() / 2f, itemHeight * i + itemHeight / 2 + mPaint.getTextSize() / 3, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mChars.length == 0) {
            return false;
        }
        // Maps the finger's y to a row. At or past the bottom edge this gives length or more, and
        // more than one row above the top it goes negative; the range check below ignores both.
        int index = (int) (event.getY() / getHeight() * mChars.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else if (index != mChoose && index >= 0 && index < mChars.length) {
            // The listener and the overlay update only when the row changes, not on every move
            // event.
            mChoose = index;
            if (mListener != null) {
                mListener.onTouchingLetterChanged(mChars[index]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(mChars[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Consuming every event, DOWN included, keeps the later MOVE and UP events coming to this
        // view.
        return true;
    }
}
