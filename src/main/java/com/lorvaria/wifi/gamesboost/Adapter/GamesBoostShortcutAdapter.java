/*
 * Feeds a RecyclerView of game shortcuts followed by one trailing add cell, so the count is
 * data.size()+1. Each holder wraps a GameBoostItemShortcutView. Every bind sets the row's click
 * handler again, because a recycled holder can switch between the add role and a game role. Game
 * clicks report the adapter position; add clicks report onLastAddButtonClick.
 */
package com.lorvaria.wifi.gamesboost.Adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.gamesboost.View.GameBoostItemShortcutView;
import com.lorvaria.wifi.gamesboost.data.GameBoostAppInfo;
import com.lorvaria.wifi.utils.AppUtils;

import java.util.ArrayList;

public class GamesBoostShortcutAdapter extends RecyclerView.Adapter<GamesBoostShortcutAdapter.ViewHolder> {
    public interface OnClickListener{
        void onLastAddButtonClick();

        void onItemClick(int index);
    }
    private ArrayList<GameBoostAppInfo> data;
    /**
     * Handed to each holder at creation; bind-time handlers read this field when clicked, so they
     * use the latest value.
     */
    private OnClickListener listener;

    public OnClickListener getListener() {
        return listener;
    }

    public GamesBoostShortcutAdapter(ArrayList<GameBoostAppInfo> data) {
        this.data = data;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.games_boost_shortcut_item,null);
        return new ViewHolder(view,listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        // Text colour is set on every bind so recycled cells all match.
        viewHolder.gameBoostItemShortcutView.getAppNameTextView().setTextColor(Color.WHITE);
        // Example: with 2 games the count is 3, so position 2 is the add cell.
        if (i == getItemCount() - 1){
            viewHolder.gameBoostItemShortcutView.getAppIconView().setImageResource(R.drawable.game_boost_shortcut_add);
            viewHolder.gameBoostItemShortcutView.getAppNameTextView().setText(R.string.games_boost_add);
            // Overrides the constructor's item listener for the add cell; game cells set the
            // onItemClick listener back, since a holder can be rebound from one to the other.
            viewHolder.gameBoostItemShortcutView.getmRlItem().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnClickListener listener = getListener();
                    if (listener != null){
                        listener.onLastAddButtonClick();
                    }
                }
            });
        }else {
            // Icon is looked up by package name through AppUtils.
            viewHolder.gameBoostItemShortcutView.getAppIconView().setImageDrawable(AppUtils.getAppIcon(viewHolder.gameBoostItemShortcutView.getContext(),data.get(i).getPackageName()));
            viewHolder.gameBoostItemShortcutView.getAppNameTextView().setText(data.get(i).getAppName());
            // Uses the position at click time rather than the bound i, so the index stays right if
            // items shift without a rebind; RecyclerView reports -1 while an update is pending.
            viewHolder.gameBoostItemShortcutView.getmRlItem().setOnClickListener(v -> listener.onItemClick(viewHolder.getAdapterPosition()));
        }
    }

    @Override
    public int getItemCount() {
        // One extra cell for the trailing add button.
        return data.size() + 1;
    }

   static class ViewHolder extends RecyclerView.ViewHolder{

        GameBoostItemShortcutView gameBoostItemShortcutView;
        public ViewHolder(@NonNull View itemView, final OnClickListener listener) {
            super(itemView);
            gameBoostItemShortcutView = itemView.findViewById(R.id.game_boost_shortcut);
            // Uses the constructor's listener argument; onBindViewHolder replaces this handler on
            // every bind.
            gameBoostItemShortcutView.getmRlItem().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
