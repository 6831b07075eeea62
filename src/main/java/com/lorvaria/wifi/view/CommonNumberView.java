package com.lorvaria.wifi.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorvaria.wifi.utils.TextViewUtils;

/**
 * A number shown in the app's number font ("DIN Alternate Bold").
 */
public class CommonNumberView extends AppCompatTextView {

    public CommonNumberView(Context context) {
        this(context, null);
    }

    public CommonNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CommonNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            TextViewUtils.setTextAlternateFont(this);
        }
    }

    public void initNumber(String number) {
        setText(number);
    }
}
