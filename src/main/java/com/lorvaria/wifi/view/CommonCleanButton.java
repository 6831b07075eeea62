package com.lorvaria.wifi.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;

public class CommonCleanButton extends FrameLayout{

    private TextView mTitleView;
    private GradientDrawable backgroundDrawable;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_P2 = 4;

    public CommonCleanButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleView = (TextView) findViewById(R.id.common_clean_button_title);
        int radius = getResources().getDimensionPixelOffset(R.dimen.common_clean_button_corners_radius);
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(radius);
    }

    public void setButtonTitle(String title){
        if(mTitleView != null){
            mTitleView.setText(title);
        }
    }

    public void setButtonTitle(int titleRes){
        if(mTitleView != null){
            mTitleView.setText(titleRes);
        }
    }

    public void updateButtonStatus(int level){
        switch (level){
            case LEVEL_ONE:
            default:
                setBackgroundResource(R.drawable.common_action_button_blue_shadow);
                mTitleView.setBackgroundResource(R.drawable.common_action_button_blue_button_bg);
                break;
            case LEVEL_TWO:
                setBackgroundResource(R.drawable.common_action_button_orange_shadow);
                mTitleView.setBackgroundResource(R.drawable.common_action_button_orange_button_bg);
                break;
            case LEVEL_THREE:
                setBackgroundResource(R.drawable.common_action_button_red_shadow);
                mTitleView.setBackgroundResource(R.drawable.common_action_button_red_button_bg);
                break;
            case LEVEL_P2:
                setBackgroundResource(R.drawable.common_action_button_orange_shadow);
                mTitleView.setBackgroundResource(R.drawable.common_action_button_p2_button_bg);
                break;
        }
    }

    public void updateButtonColor(int level,int color){
        switch (level){
            case LEVEL_TWO:
                setBackgroundResource(R.drawable.common_action_button_orange_shadow);
                break;
            case LEVEL_THREE:
                setBackgroundResource(R.drawable.common_action_button_red_shadow);
                break;
            default:
                setBackgroundResource(R.drawable.common_action_button_blue_shadow);
                break;
        }

        backgroundDrawable.setColor(color);
        mTitleView.setBackground(backgroundDrawable);
    }

}
