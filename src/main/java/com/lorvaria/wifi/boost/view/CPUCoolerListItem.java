/*
 * A LinearLayout used as one row of the CPU cooler icon grid, whose children are the icon cells
 * filled by the adapter.
 */
package com.lorvaria.wifi.boost.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CPUCoolerListItem extends LinearLayout {
    public CPUCoolerListItem(Context context) {
        super(context);
    }

    public CPUCoolerListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CPUCoolerListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The adapter calls this before reusing a row. Its body is empty.
     */
    public void cleanup(){
    }
}
