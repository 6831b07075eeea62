package com.lorvaria.wifi.view.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter base whose rows report clicks to an {@link OnItemClickListener}. Rows
 * may use several holder types, so binding takes the common RecyclerView.ViewHolder.
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Narrows the return type so subclasses must create a VH.
     */
    @Override
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);
}
