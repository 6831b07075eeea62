package com.lorvaria.wifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;

/**
 * The app's title bar: a back button on the left and a title, on the app's blue unless the layout
 * gives a background. It builds its children itself, so it works both as the root of
 * common_actionbar_layout and as a plain tag in any layout.
 */
public class CommonActionBar extends RelativeLayout {

    private TextView mBackButton;
    private TextView mTitleView;

    public CommonActionBar(Context context) {
        this(context, null);
    }

    public CommonActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_common_actionbar, this, true);
        mBackButton = findViewById(R.id.back_button);
        mTitleView = findViewById(R.id.action_bar_title);
        if (getBackground() == null) {
            setBackgroundResource(R.color.common_actionbar_bg);
        }
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setBackButtonOnClickListener(View.OnClickListener listener) {
        mBackButton.setOnClickListener(listener);
    }

    public void setBackButtonVisible(boolean visible) {
        mBackButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public TextView getBackButton() {
        return mBackButton;
    }

    public TextView getTitleTextView() {
        return mTitleView;
    }
}
