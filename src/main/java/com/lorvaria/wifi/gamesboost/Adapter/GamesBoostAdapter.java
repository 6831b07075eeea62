/*
 * Feeds a RecyclerView of boosted games followed by two fixed action cells. With n games the count
 * is n+2: positions 0..n-1 are games, n is the add cell and n+1 is the delete cell. The delete
 * cell turns on edit state and rebinds everything so every game shows a delete badge. The add cell
 * turns edit state off without rebinding. Clicks reach OnClickListener through handlers set in
 * onBindViewHolder and through the ViewHolder's own onClick.
 */
package com.lorvaria.wifi.gamesboost.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.gamesboost.data.GameBoostAppInfo;
import com.lorvaria.wifi.utils.AppUtils;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class GamesBoostAdapter extends RecyclerView.Adapter<GamesBoostAdapter.ViewHolder> {

    /**
     * Each ViewHolder copies this at creation, so it must be set before the first holders are
     * made; changing it later does not reach existing holders' delete badges.
     */
    private OnClickListener onClickListener;
    private ArrayList<GameBoostAppInfo> data;

    public boolean isEditState() {
        return isEditState;
    }

    public void setEditState(boolean editState) {
        isEditState = editState;
    }

    /**
     * Read only while binding, so a change shows only after the cells are rebound.
     */
    private boolean isEditState;

    public ArrayList<GameBoostAppInfo> getData() {
        return data;
    }

    /**
     * Swaps the list without notifying; the caller must trigger a refresh.
     */
    public void setData(ArrayList<GameBoostAppInfo> data) {
        this.data = data;
    }

    /**
     * data must not be null, since getItemCount calls size() on it.
     */
    public GamesBoostAdapter(ArrayList<GameBoostAppInfo> data) {
        this.data = data;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.game_boost_item,null);
        return new ViewHolder(view,onClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {

        // Example: with 3 games the count is 5, so position 3 is the add cell and 4 the delete
        // cell; with no games they are 0 and 1.
        if (i == getItemCount() -2){//前置添加按钮位置
            viewHolder.mIvAppIcon.setImageResource(R.drawable.game_boost_item_add);
            viewHolder.mTvAppName.setText("");
            viewHolder.mRlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOnClickListener() != null) {
                        // No refresh here, so delete badges already on screen stay until the cells
                        // are next rebound.
                        isEditState = false;
                        onClickListener.onLastAddButtonClick();
                    }
                }
            });
            // Action cells never show a badge, whatever the edit state, because a holder may be
            // recycled from a game cell.
            viewHolder.mIvDelete.setVisibility(View.GONE);
        }else if (i == getItemCount() -1){//前置删除按钮位置
            viewHolder.mTvAppName.setText("");
            viewHolder.mIvAppIcon.setImageResource(R.drawable.game_boost_item_delete);
            viewHolder.mRlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        // Enters edit mode, then rebinds all cells so every game cell shows its
                        // delete badge.
                        isEditState = true;
                        onClickListener.onLastDeleteButtonClick();
                        GamesBoostAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            viewHolder.mIvDelete.setVisibility(View.GONE);
        }else {
            // Badge visibility is set on every bind because holders move between cells.
            if (isEditState){
                viewHolder.mIvDelete.setVisibility(View.VISIBLE);
            }else {
                viewHolder.mIvDelete.setVisibility(View.GONE);
            }

            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true).showImageForEmptyUri(R.mipmap.ic_launcher)
                    .showImageOnFail(R.mipmap.ic_launcher)
                    .showImageOnLoading(R.mipmap.ic_launcher).build();
            // Icon is taken from the installed package by name through AppUtils.
            viewHolder.mIvAppIcon
                    .setImageDrawable(AppUtils.getAppIcon(viewHolder.mIvAppIcon.getContext(), data.get(i).getPackageName()));
            viewHolder.mTvAppName.setText(data.get(i).getAppName());
            // Replaces the row listener the ViewHolder set on itself; i is the position at bind
            // time and is captured for the click.
            viewHolder.mRlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onItemClick(i);
                }
            });
        }
        

    }

    @Override
    public int getItemCount() {
        // Two extra cells for the trailing add and delete buttons.
        return data.size() + 2;
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mIvAppIcon; //图标
        TextView mTvAppName; //名称
        ImageView mIvDelete; //删除按钮
        RelativeLayout mRlItem; //条目
        /**
         * Copy of the adapter's listener taken when the holder was created.
         */
        OnClickListener listener;

        public ViewHolder(@NonNull View itemView,OnClickListener listener) {
            super(itemView);
            this.listener = listener;
            mIvAppIcon = itemView.findViewById(R.id.iv_app_icon);
            mIvDelete = itemView.findViewById(R.id.iv_delete);
            mRlItem = itemView.findViewById(R.id.rl_item);
            mTvAppName = itemView.findViewById(R.id.tv_app_name);

            // onBindViewHolder later replaces the row's listener, so after binding this onClick
            // still handles the delete badge.
            mRlItem.setOnClickListener(this);
            mIvDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.iv_delete: //删除
                    // Badges are only visible on game cells, so the layout position here is an
                    // index into data.
                    listener.onDeleteButtonClick(getLayoutPosition());
                    break;
                case R.id.relative_top: //条目
                    listener.onItemClick(getAdapterPosition());
                    break;
            }
        }
    }

    public interface OnClickListener{
        /**
         * 最后一个删除按钮点击
         */
        void onLastDeleteButtonClick();

        /**
         * 最后一个添加按钮点击
         */
        void onLastAddButtonClick();

        /**
         * 其中一个删除按钮点击
         */
        void onDeleteButtonClick(int index);

        /**
         * item选中时点击
         */
        void onItemClick(int index);
    }
}
