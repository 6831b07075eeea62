package com.lorvaria.wifi.view.recycler;

import android.view.View;

/**
 * Click on a RecyclerView row: the row view and its adapter position.
 */
public interface OnItemClickListener {

    /**
     * position is the row's adapter position.
     */
    void onItemClick(View itemView, int position);
}
