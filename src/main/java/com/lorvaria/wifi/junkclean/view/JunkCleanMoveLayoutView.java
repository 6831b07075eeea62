package com.lorvaria.wifi.junkclean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.view.HeaderExpandableListView;

/**
 * 扫描结束后上移显示的结果区：垃圾列表加底部清理按钮
 */
public class JunkCleanMoveLayoutView extends LinearLayout {
    private HeaderExpandableListView mCleanFolderListView;
    private View mCleanButton;
    private View.OnClickListener mListener;

    public JunkCleanMoveLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Views are looked up only after inflation, so both ids must exist among the inflated children
     * or the click setup below fails.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCleanFolderListView = findViewById(R.id.hev_junk_list);
        mCleanButton = findViewById(R.id.btn_junk_clean);
        // The button keeps one fixed handler that forwards to mListener. setMListener can
        // therefore be called before or after inflation, and a null listener just ignores clicks.
        mCleanButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClick(v);
            }
        });
    }

    public void setMListener(View.OnClickListener listener) {
        mListener = listener;
    }

    public HeaderExpandableListView getMCleanFolderListView() {
        return mCleanFolderListView;
    }

    /** 清理按钮呼吸动画 */
    public void startAnim() {
        // Scales from 1.0 to 1.05 around the centre. With REVERSE and INFINITE, one
        // grow-and-shrink cycle takes 1200 ms and repeats until clearAnim.
        ScaleAnimation animation = new ScaleAnimation(1f, 1.05f, 1f, 1.05f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(600);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        mCleanButton.startAnimation(animation);
    }

    public void clearAnim() {
        mCleanButton.clearAnimation();
    }
}
