package com.lorvaria.wifi.main.task.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lorvaria.wifi.main.task.bean.CoinRewardResult;
import com.lorvaria.wifi.utils.GsonUtil;

/**
 * 任务奖励条：显示本次获得的现金豆，没有奖励时隐藏
 */
public class RewardResultBeanView extends TextView {
    public static final int STYLE_LIGHT = 2;

    public RewardResultBeanView(Context context) {
        this(context, null);
    }

    public RewardResultBeanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    /** @param json CoinRewardResult 的 JSON */
    public void show(String json) {
        // A null or empty string hides the view.
        show(TextUtils.isEmpty(json) ? null : GsonUtil.fromJson(json, CoinRewardResult.class), 0);
    }

    /** @param style 0 结果页（深色字），2 CPU降温结果（浅色字） */
    public void show(CoinRewardResult result, int style) {
        // Shown only when coins were earned now or the reward was already taken today.
        if (result == null || (result.getCoin() <= 0 && !result.isEarnCoin())) {
            setVisibility(GONE);
            return;
        }
        // Any style other than STYLE_LIGHT gets the orange text.
        setTextColor(style == STYLE_LIGHT ? Color.WHITE : Color.parseColor("#FF8A00"));
        // A positive coin count wins over earnCoin. For example, coin 20 and totalCoin 120 give
        // "恭喜获得+20现金豆，余额120现金豆".
        setText(result.getCoin() > 0 ? "恭喜获得+" + result.getCoin() + "现金豆，余额" + result.getTotalCoin() + "现金豆"
                : "今日任务奖励已领取");
        setVisibility(VISIBLE);
    }
}
