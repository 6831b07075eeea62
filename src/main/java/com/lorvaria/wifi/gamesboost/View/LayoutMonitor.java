/*
 * Switches between an empty-state view and a RecyclerView according to the adapter's item count,
 * but only when detect is called.
 */
package com.lorvaria.wifi.gamesboost.View;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 监听 显示界面
 */
public class LayoutMonitor {

    /**
     * 空数据面板
     */
    private View emptyDataView;

    /**
     * 主面板
     */
    private RecyclerView mRecycleView;

    /**
     * 最小显示个数
     */
    public int minCount = 0;

    public LayoutMonitor(View emptyView, RecyclerView recyclerView, int minCount) {
        this.emptyDataView = emptyView;
        mRecycleView = recyclerView;
        this.minCount = minCount;
    }

    public LayoutMonitor(View emptyView, RecyclerView recyclerView) {
        this(emptyView, recyclerView, 0);
    }


    public void detect() {
        if (mRecycleView.getAdapter() != null) {
            // Counts at or below minCount show the empty view: with the default of 0 only an empty
            // list does, while with 2 a two-item list still does. Without an adapter, both views
            // keep their visibility.
            if (mRecycleView.getAdapter().getItemCount() <= minCount) {
                showNoDataLayout();
            } else {
                dismissNoDataLayout();
            }
        }

    }
    /**
     * 隐藏no data 界面
     */
    private void dismissNoDataLayout() {
        emptyDataView.setVisibility(View.GONE);
        mRecycleView.setVisibility(View.VISIBLE);
    }
    /**
     * 显示no data 界面
     */
    private void showNoDataLayout() {
        emptyDataView.setVisibility(View.VISIBLE);
        mRecycleView.setVisibility(View.GONE);
    }
}
