/*
 * Feeds a ListView of apps grouped by the first letter of each app's sort letters. The first row
 * of each group shows a letter header and every other row shows a divider line. Checking or
 * unchecking a row adds the app to, or removes it from, mFutureWhitelist and mOKViewTextList
 * together. The adapter then hands mOKViewTextList to AppListActivity.refreshAddToTaskIgnoreList
 * so the screen can update. add2WhiteList marks the collected apps as whitelisted and clears their
 * selection, while resetAppInfo clears selection only. Both lists keep their contents across
 * setData; only clearOkViewTextList empties one of them.
 */
package com.lorvaria.wifi.setting.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.setting.activity.AppListActivity;
import com.lorvaria.wifi.setting.holder.AppListHolder;
import com.lorvaria.wifi.utils.SensorDataUtils;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter implements SectionIndexer {
    private LayoutInflater        inflater;
    /**
     * Starts empty so getCount works before setData; setData stores the caller's list itself, not
     * a copy.
     */
    private List<AppInfoBean> mApps = new ArrayList<>();
    private AppListActivity      mActivity;
    private List<AppInfoBean>      mFutureWhitelist;
//    与mFutureWhitelist同步更新，用于刷新界面
    private List<AppInfoBean>      mOKViewTextList;

    public AppListAdapter(Activity activity) {
        // The cast requires the host to be an AppListActivity; any other Activity throws
        // ClassCastException here.
        mActivity = (AppListActivity) activity;
        inflater = LayoutInflater.from(activity);
        mFutureWhitelist = new ArrayList<>();
        mOKViewTextList = new ArrayList<>();
    }

    public void clearOkViewTextList(){
        mOKViewTextList.clear();
    }

    public void setData(List<AppInfoBean> datas) {
        // A null list is ignored and the previous data stays on screen.
        if (null == datas)
            return;
        mApps = datas;
        notifyDataSetChanged();
    }
    public List<AppInfoBean> getData() {
        // Returns null instead of an empty list, so callers must check for null.
        return mApps.isEmpty() ? null : mApps;
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public Object getItem(int i) {
        return mApps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        AppListHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.app_list_item, viewGroup, false);
            holder = new AppListHolder();
            holder.attch(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AppListHolder) convertView.getTag();
        }
        // A fresh listener is installed on each bind; it receives the bean from the holder, so it
        // does not rely on position.
        holder.setListern(new AppListHolder.AppListHolderListern() {
            @Override
            public void onCheckListern(AppInfoBean bean, boolean check) {
                if (check){
                    // List.contains uses equals, which keeps a repeated check from adding the same
                    // bean twice.
                    if (!mFutureWhitelist.contains(bean)){
                        mFutureWhitelist.add(bean);
                        mOKViewTextList.add(bean);
                    }
                    SensorDataUtils.trackAPPClicked("游戏加速白名单", "选择白名单应用");

                }else {
                    // Removes one matching entry from each list; removing a bean that is absent
                    // changes nothing.
                    mFutureWhitelist.remove(bean);
                    mOKViewTextList.remove(bean);
                }
                mActivity.refreshAddToTaskIgnoreList(mOKViewTextList);
            }
        });
        AppInfoBean _app = mApps.get(position);  // 获取数据
        // A row starts a group when it is the earliest index with its first letter. For example,
        // sort letters "A", "A", "B" put headers on rows 0 and 2 and a line on row 1.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.mSpace.setVisibility(View.VISIBLE);
            holder.mSpace.setText(_app.getSortLetters());
            holder.mLine.setVisibility(View.GONE);
        } else {
            holder.mSpace.setVisibility(View.GONE);
            holder.mLine.setVisibility(View.VISIBLE);
        }
        holder.setData(_app);
        return convertView;
    }
    public void resetAppInfo(){

        // Clears the selection flag only; both lists keep their beans.
        for (AppInfoBean app : mFutureWhitelist) {
            app.setSelect(false);
        }
    }

//    选中项加入白名单并清除选中状态
    public void add2WhiteList() {
        for (AppInfoBean app : mFutureWhitelist) {
            app.setSelect(false);
            app.setInWhiteList(true);
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        return mApps.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Scans from the top for each bound row, and returns -1 when no app starts with that
        // character.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mApps.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }
}
