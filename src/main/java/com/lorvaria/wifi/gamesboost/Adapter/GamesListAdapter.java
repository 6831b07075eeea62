/*
 * ListView adapter for picking games from an app list sorted by sort letters, with a letter header
 * on the first row of each group. GameListHolder binds each row. Its check callback keeps two
 * lists of chosen beans in step and passes the count list to AddGameListActivity after each
 * change. resetAppInfo and add2WhiteList walk the chosen list to clear selection or to mark the
 * beans whitelisted.
 */
package com.lorvaria.wifi.gamesboost.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.gamesboost.AddGameListActivity;
import com.lorvaria.wifi.setting.holder.AppListHolder;

import java.util.ArrayList;
import java.util.List;

public class GamesListAdapter extends BaseAdapter implements SectionIndexer {

    private LayoutInflater inflater;//该变量完成填充布局
    private List<AppInfoBean> mApps = new ArrayList<>();//数据源
    /**
     * Beans currently checked; resetAppInfo and add2WhiteList act on it.
     */
    private List<AppInfoBean> mFutureWhitelist;// 最新的
    /**
     * Changes together with mFutureWhitelist, but only this list can be emptied on its own through
     * clearOkViewTextList.
     */
    private List<AppInfoBean> mOKViewTextList;// ok按钮显示数量
    private AddGameListActivity mActivity;

    public GamesListAdapter(Activity activity) {
        // The activity must be an AddGameListActivity; any other Activity fails this cast.
        mActivity = (AddGameListActivity) activity;
        inflater = LayoutInflater.from(activity);
        mFutureWhitelist = new ArrayList<>();
        mOKViewTextList = new ArrayList<>();
    }

    public void clearOkViewTextList(){
        mOKViewTextList.clear();
    }
    /**
     * @param data 传入适配器的数据
     */
    public void setData(List<AppInfoBean> data) {
        // A null list is ignored and the current data is kept.
        if (data == null) return;
        mApps = data;
        notifyDataSetChanged();
    }


    public List<AppInfoBean> getData() {
        // An empty list is returned as null, so callers must check for null rather than for
        // emptiness.
        return !mApps.isEmpty() ? mApps : null;
    }


    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public Object getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameListHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_list_item, parent, false);
            holder = new GameListHolder();
            holder.attch(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GameListHolder) convertView.getTag();
        }
        // A fresh listener is set on every bind, replacing the one from the row's previous item.
        holder.setListern(new AppListHolder.AppListHolderListern() {
            @Override
            public void onCheckListern(AppInfoBean info, boolean isChecked) {
                if(isChecked) {
                    // The contains check stops duplicates, so a bean appears at most once in each
                    // list.
                    if(!mFutureWhitelist.contains(info)) {
                        mFutureWhitelist.add(info);
                        mOKViewTextList.add(info);
                    }
                }else {
                    mFutureWhitelist.remove(info);
                    mOKViewTextList.remove(info);
                }
                // The activity gets the list itself after every toggle, both adds and removals.
                mActivity.refreshAddToTaskIgnoreList(mOKViewTextList);
            }
        });
        AppInfoBean info =  mApps.get(position);
        // Shows a header only on the first row of its letter: for sort letters A, A, B, rows 0 and
        // 2 get headers and row 1 gets a divider line.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.mSpace.setVisibility(View.VISIBLE);
            holder.mSpace.setText(info.getSortLetters());
            holder.mLine.setVisibility(View.GONE);
        } else {
            holder.mSpace.setVisibility(View.GONE);
            holder.mLine.setVisibility(View.VISIBLE);
        }
        // Binds after the listener is set, so clicks on this row report through the current
        // callback.
        holder.setData(info);
        return convertView;
    }


    /**
     * Clears only the select flags; both chosen lists keep their contents.
     */
    public void resetAppInfo(){
        for (AppInfoBean appInfoBean :
                mFutureWhitelist){
            appInfoBean.setSelect(false);
        }
    }

    /**
     * Marks each chosen bean whitelisted and unselected; the lists themselves are not cleared.
     */
    public void add2WhiteList(){
        for (AppInfoBean appInfoBean :
                mFutureWhitelist){
            appInfoBean.setSelect(false);
            appInfoBean.setInWhiteList(true);
        }
    }


    @Override
    public int getPositionForSection(int section) {
        // A linear scan for the first row whose upper-cased first sort letter equals the section;
        // getView calls it for every row. Each sort letter string must be non-empty.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mApps.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The first character is returned as its int code and is used as the section number.
        return mApps.get(position).getSortLetters().charAt(0);
    }


    @Override
    public Object[] getSections() {
        return null;
    }
}
