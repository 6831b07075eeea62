package com.lorvaria.wifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.utils.ScreenUtils;

/**
 * Title bar for screens drawn under the status bar: back button, title and a bottom line. The
 * title comes from android:text in the layout; setDefaultTopMargin() moves the bar below the
 * status bar.
 */
public class SuperCommonActionbar extends RelativeLayout {

    private TextView mBackImage;
    private TextView mTitleView;
    private View mUnderLine;

    public SuperCommonActionbar(Context context) {
        this(context, null);
    }

    public SuperCommonActionbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperCommonActionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The bar's children come from the inflated layout, attached to this view.
        LayoutInflater.from(context).inflate(R.layout.view_super_common_actionbar, this, true);
        mBackImage = findViewById(R.id.super_action_bar_back);
        mTitleView = findViewById(R.id.super_action_bar_title);
        mUnderLine = findViewById(R.id.super_action_bar_line);
        if (attrs != null) {
            // A resource id is preferred; otherwise a reference would show as its raw attribute
            // string. Literal text falls back to the attribute value.
            CharSequence title = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
            int titleRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            if (titleRes != 0) {
                mTitleView.setText(titleRes);
            } else if (title != null) {
                mTitleView.setText(title);
            }
        }
    }

    public TextView getBackImage() {
        return mBackImage;
    }

    public TextView getTitleTextView() {
        return mTitleView;
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    /** Puts the bar right below the status bar. */
    public void setDefaultTopMargin() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof MarginLayoutParams) {
            ((MarginLayoutParams) lp).topMargin = ScreenUtils.getStatusBarHeight(getContext());
            setLayoutParams(lp);
        }
    }

    public void hideUnderLine() {
        mUnderLine.setVisibility(GONE);
    }
}
