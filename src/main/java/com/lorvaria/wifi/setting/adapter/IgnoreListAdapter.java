/*
 * Lists the apps in BlankTaskIgnoreActivity's ignore list, one row per AppInfoBean. When a row's
 * holder reports its check action, the adapter removes that app through
 * AppManager.removeAppInWhiteList. It then drops the app from its own list and redraws, so the
 * screen and the manager change together.
 */
package com.lorvaria.wifi.setting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.setting.activity.BlankTaskIgnoreActivity;
import com.lorvaria.wifi.setting.holder.IgnoreListHolder;

import java.util.ArrayList;
import java.util.List;

public class IgnoreListAdapter extends BaseAdapter {
    private LayoutInflater        inflater;
    private List<AppInfoBean> mDatas = new ArrayList<>();
    private AppManager             mAppManager;
    public BlankTaskIgnoreActivity mActivity;

    public IgnoreListAdapter(BlankTaskIgnoreActivity activity, AppManager appManager) {
        inflater = LayoutInflater.from(activity);
        mAppManager = appManager;
        mActivity = activity;
    }

    public void setData(List<AppInfoBean> datas) {
        if (null == datas)
            return;
        // Keeps the caller's list itself; the removal in getView edits it in place, so the
        // caller's list shrinks too.
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public AppInfoBean getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        IgnoreListHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.task_ignore_list_item, viewGroup, false);
            holder = new IgnoreListHolder();
            holder.attch(convertView);
            convertView.setTag(holder);
        } else {
            holder = (IgnoreListHolder) convertView.getTag();
        }
        holder.setData(getItem(position), position);
        // The captured position stays correct because notifyDataSetChanged after each removal
        // rebinds every visible row. For example, removing row 1 of 3 rebinds the old row 2 as
        // position 1.
        holder.setListern(new IgnoreListHolder.IgnoreListHolderListern() {
            @Override
            public void onCheckListern() {
                AppInfoBean appInfo = getItem(position);
                mAppManager.removeAppInWhiteList(appInfo);
                mDatas.remove(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

}
