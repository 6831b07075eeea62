package com.lorvaria.wifi.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorvaria.wifi.utils.TextViewUtils;

/**
 * A TextView in the app's regular text face (TextViewUtils.setTextRegular).
 */
public class RegularTextView extends AppCompatTextView {

    public RegularTextView(Context context) {
        this(context, null);
    }

    public RegularTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * Inflated instances come through the two-argument constructor and still get textViewStyle as
     * their default style.
     */
    public RegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout editor preview skips the face change and shows the default face.
        if (!isInEditMode()) {
            TextViewUtils.setTextRegular(this);
        }
    }
}
