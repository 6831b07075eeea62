package com.lorvaria.wifi.main.task.bean;

/**
 * 完成任务后服务器返回的现金豆奖励
 */
public class CoinRewardResult {
    /** 本次获得的现金豆 */
    private int coin;
    /** 现金豆余额 */
    private int totalCoin;
    /** 该任务今天的奖励是否已领取 */
    private boolean earnCoin;

    /**
     * Filled by GsonUtil. Missing fields stay 0 or false, which RewardResultBeanView treats as no
     * reward.
     */
    public int getCoin() {
        return coin;
    }

    public int getTotalCoin() {
        return totalCoin;
    }

    public boolean isEarnCoin() {
        return earnCoin;
    }
}
