package com.lorvaria.wifi.main.result.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaria.wifi.junkclean.bean.CleanResultDataBean;
import com.lorvaria.wifi.utils.FileUtil;

/**
 * 新样式的清理结果：标题加结果说明
 */
public class CleanResultContainerView extends LinearLayout {
    private final TextView mTitleView;
    private final TextView mDescView;

    public CleanResultContainerView(Context context) {
        this(context, null);
    }

    public CleanResultContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mDescView = new TextView(context);
        mDescView.setTextColor(Color.WHITE);
        mDescView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(mTitleView);
        addView(mDescView);
    }

    /** 垃圾清理结果 */
    public void showResult(CleanResultDataBean bean) {
        mTitleView.setText(bean.isOnekeyClean() ? "一键清理完成" : "清理完成");
        // A size of zero or less shows the good-state text whatever the last clean time.
        if (bean.getFileSize() <= 0) {
            mDescView.setText("手机状态良好");
        } else if (bean.getLastCleanTime() > 0) {
            // Integer minutes, never below 1. For example, 150000 ms ago gives 2, and 30000 ms ago
            // or a clock set back gives 1.
            long minutes = Math.max(1, (System.currentTimeMillis() - bean.getLastCleanTime()) / 60000);
            mDescView.setText(minutes + "分钟前已为您清理了" + FileUtil.computeFileSize(bean.getFileSize()));
        } else {
            mDescView.setText("已为您清理了" + FileUtil.computeFileSize(bean.getFileSize()));
        }
        // Shown even if the view was hidden before, so callers need not toggle visibility.
        setVisibility(VISIBLE);
    }

    /** 加速结果，percent 为释放内存的百分比 */
    public void showResult(int percent) {
        mTitleView.setText("加速完成");
        // Shown as given; percent is not clamped.
        mDescView.setText("已释放" + percent + "%内存");
        setVisibility(VISIBLE);
    }
}
