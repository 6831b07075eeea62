/*
 * A row made of a check image and left and right texts, inflated from a layout into this
 * RelativeLayout. XML attributes set the starting check state, image and texts. The check state is
 * the ImageView's selected flag, which isCheck reads. setOnClickListener wraps the caller's
 * listener so that each click first flips the check and then calls the caller.
 */
package com.lorvaria.wifi.wechat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.utils.DrawUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class WechatItemCheckView extends RelativeLayout {
    private ImageView mIvCheck;
    private TextView mTvLeft;
    private TextView mTvRight;

    public WechatItemCheckView(Context context) {
        this(context, null);
    }

    public WechatItemCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WechatItemCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.wechat_item_check_view, null);
        // The layout is inflated without a parent, so its root's XML layout params are dropped;
        // these params make it full width and wrap its height.
        addView(rootView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mIvCheck = rootView.findViewById(R.id.iv_check);
        mTvLeft = rootView.findViewById(R.id.tv_left_text);
        mTvRight = rootView.findViewById(R.id.tv_right_text);

        DrawUtils.resetIfCache(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WechatItemCheckView);
        if (typedArray != null) {
            // Only attributes actually set in XML are iterated, so absent ones leave the layout's
            // defaults in place.
            for (int i = 0; i < typedArray.getIndexCount(); i++) {
                int index = typedArray.getIndex(i);
                // indices into R.styleable.WechatItemCheckView
                switch (index) {
                    case 0:
                        boolean isCheck = typedArray.getBoolean(index, false);
                        mIvCheck.setSelected(isCheck);
                        break;
                    case 1:
                        // -1 means the image attribute is absent.
                        int resourceId = typedArray.getResourceId(index, -1);
                        if (resourceId != -1) {
                            mIvCheck.setImageResource(resourceId);
                        }
                        break;
                    case 2:
                        String leftText = typedArray.getString(index);
                        // An empty string is ignored, so the layout's own text stays.
                        if (!TextUtils.isEmpty(leftText)) {
                            mTvLeft.setText(leftText);
                        }
                        break;
                    case 3:
                        String rightText = typedArray.getString(index);
                        if (!TextUtils.isEmpty(rightText)) {
                            mTvRight.setText(rightText);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Sets only the visual selected state; no click listener runs.
     */
    public void setCheck(boolean check) {
        mIvCheck.setSelected(check);
    }

    public boolean isCheck() {
        return mIvCheck.isSelected();
    }

    public void setLeftText(CharSequence text) {
        mTvLeft.setText(text);
    }

    public CharSequence getLeftText() {
        return mTvLeft.getText();
    }

    public void setRightText(CharSequence text) {
        mTvRight.setText(text);
    }

    public CharSequence getRightText() {
        return mTvRight.getText();
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The caller's listener is wrapped rather than stored, and each call replaces the previous
        // wrapper. Passing null still installs a wrapper that toggles the check on click.
        super.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                boolean check = mIvCheck.isSelected();
                // The check flips before l runs, so l sees the new state; for example, an
                // unchecked row reads as checked inside l.
                mIvCheck.setSelected(!check);
                if (l != null) {
                    l.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
