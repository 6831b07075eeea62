package com.veltatro.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * 开关控件：圆角轨道加圆形滑块，打开时滑块在右侧并使用选中颜色。
 * 点击不会自己切换，由宿主调用toggle()或setChecked()。
 */
public class Switch extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(Switch switchButton, boolean checked);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mChecked;
    private int mTrackColor = 0xFFCCCCCC, mTrackCheckedColor = 0xFF2E7DFF;
    private int mThumbColor = 0xFFFFFFFF, mThumbCheckedColor = 0xFFFFFFFF;
    private OnCheckedChangeListener mListener;

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int trackColor, int trackCheckedColor, int thumbColor, int thumbCheckedColor) {
        mTrackColor = trackColor;
        mTrackCheckedColor = trackCheckedColor;
        mThumbColor = thumbColor;
        mThumbCheckedColor = thumbCheckedColor;
        invalidate();
    }

    public void setSwitchPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            invalidate();
            if (mListener != null) {
                mListener.onCheckedChanged(this, checked);
            }
        }
    }

    /**
     * 设置状态（本控件没有切换动画，与setChecked相同）
     */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (44 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (24 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float radius = mRect.height() / 2;
        mPaint.setColor(mChecked ? mTrackCheckedColor : mTrackColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(mChecked ? mThumbCheckedColor : mThumbColor);
        float cx = mChecked ? mRect.right - radius : mRect.left + radius;
        canvas.drawCircle(cx, mRect.centerY(), radius * 0.8f, mPaint);
    }
}
