package com.lorvaria.wifi.setting.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 横向等分的单选标签，选中项为蓝底白字
 */
public class TabView extends LinearLayout {

    /**
     * Index of the selected tab. It is 0 after setTabList, even for an empty list.
     */
    private int mCurrentTab;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabList(ArrayList<String> tabs) {
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            // Copied to a final local so that each click listener keeps its own index.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabs.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            // Zero width with weight 1 shares the row's width equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Runs on every call, so any earlier selection is reset to the first tab.
        select(0);
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    private void select(int index) {
        mCurrentTab = index;
        for (int i = 0; i < getChildCount(); i++) {
            // Casts every child to TextView.
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == index);
            tab.setBackgroundColor(i == index ? Color.parseColor("#64caff") : Color.parseColor("#f0f0f0"));
            tab.setTextColor(i == index ? Color.WHITE : Color.parseColor("#333333"));
        }
    }
}
