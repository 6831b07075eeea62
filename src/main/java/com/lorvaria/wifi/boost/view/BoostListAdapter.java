/*
 * Backs a list of BoostAppInfo rows. getView reuses or inflates BoostListItem rows of fixed height
 * and fills in the name, memory size, unit and icon. It also binds each row's checkbox to that
 * item's select flag, so the selection lives on the BoostAppInfo objects. getSelectDatas and
 * setAllDatasSelect read and write those same objects. setDatas and setAllDatasSelect do not
 * notify the list, and destroy drops every held reference.
 */
package com.lorvaria.wifi.boost.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.boost.data.BoostAppInfo;
import com.lorvaria.wifi.utils.AppUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class BoostListAdapter extends BaseAdapter {
    private ArrayList<BoostAppInfo> mDatas;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private DisplayImageOptions mIconImageOptions;
    private int mItemHeight;
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener;
    private View.OnClickListener mCheckContainerClickListener;
    public BoostListAdapter(Context context) {
        super();
        mContext = context.getApplicationContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        // The row height is read once here and applied to every newly inflated row.
        mItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.boost_listitem_height);
        mIconImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .build();

        // Flipping the checkbox fires the checkbox's change listener, so a click anywhere in the
        // container acts like tapping the box itself.
        mCheckContainerClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                //点击check_container时，更改check状态从而改变check_layout状态
                if (view instanceof ViewGroup) {
                    CheckBox check = (CheckBox) ((ViewGroup) view).findViewById(R.id.item_select);
                    check.setChecked(!check.isChecked());
                }
                // The analytics click event is recorded after the toggle, for any clicked view.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
    }

    @Override
    public int getCount() {
        if (mDatas != null) {
            return mDatas.size();
        }
        return 0;
    }

    /**
     * Returns null and getItemId returns 0. Rows carry their BoostAppInfo as the tag on the row
     * and on its checkbox instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BoostListItem itemView = null;
        // A recycled row is cleared with cleanup() before it is bound again. A null convertView,
        // or one of another type, makes a new row be inflated.
        if (convertView != null && convertView instanceof BoostListItem) {
            itemView = (BoostListItem) convertView;

            itemView.cleanup();
        } else {
            AbsListView.LayoutParams bzparams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            // The row is inflated without a parent, so its layout params are set explicitly to
            // full width and mItemHeight.
            itemView = (BoostListItem) mLayoutInflater.inflate(R.layout.boost_list_item, null);
            itemView.setLayoutParams(bzparams);
        }
        BoostAppInfo data = null;
        // A position past the end of the data leaves the row INVISIBLE, so it keeps its space
        // without showing stale content.
        if (position < mDatas.size()) {
            data = mDatas.get(position);
        }
        if (data != null) {
            itemView.setVisibility(View.VISIBLE);
            itemView.setTag(data);
            itemView.getName().setText(data.getAppName());
            // Element 0 of the memory strings goes to the size view and element 1 to the unit
            // view.
            itemView.getSize().setText(data.getMemorySizeStrings()[0]);
            itemView.getMB().setText(data.getMemorySizeStrings()[1]);

            itemView.getIcon().setImageDrawable(AppUtils.getAppIcon(itemView.getIcon().getContext(), data.getPackageName()));

            CheckBox checkBox = itemView.getCheck();
            // The tag lets the change listener find which BoostAppInfo was toggled.
            checkBox.setTag(data);
            //在进行选中状态赋值之前将之前的事件监听器去除掉，防止触发多余的选中事件
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(data.isSelect());
            // The listener is attached again only after the stored state is applied, so later user
            // taps are still reported.
            checkBox.setOnCheckedChangeListener(mCheckedChangeListener);
            itemView.getCheckContainer().setOnClickListener(mCheckContainerClickListener);
        } else {
            itemView.setVisibility(View.INVISIBLE);
        }
        return itemView;
    }

    public ArrayList<BoostAppInfo> getDatas() {
        return mDatas;
    }

    public void setDatas(ArrayList<BoostAppInfo> mDatas) {
        this.mDatas = mDatas;
    }

    /**
     * Returns a new list of selected items. The result is null when no data has been set, and an
     * empty list when none are selected.
     */
    public ArrayList<BoostAppInfo> getSelectDatas() {
        if (mDatas == null) {
            return null;
        }
        ArrayList<BoostAppInfo> resultList = new ArrayList<>();
        for (BoostAppInfo app : mDatas) {
            if (app.isSelect()) {
                resultList.add(app);
            }
        }
        return resultList;
    }

    /**
     * Only changes the flags on the items, so visible checkboxes update only after the list is
     * redrawn.
     */
    public void setAllDatasSelect(boolean isSelected) {
        if (mDatas == null) {
            return;
        }
        for (BoostAppInfo app : mDatas) {
            app.setSelect(isSelected);
        }
    }

    public boolean hasData() {
        if (mDatas != null && (!mDatas.isEmpty())) {
            return true;
        }
        return false;
    }

    /**
     * Rows already bound keep the old listener until getView binds them again.
     */
    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mCheckedChangeListener = listener;
    }

    /**
     * After this, getCount returns 0 and getSelectDatas returns null.
     */
    public void destroy() {
        mDatas = null;
        mContext = null;
        mLayoutInflater = null;
        mIconImageOptions = null;
        mCheckedChangeListener = null;
        mCheckContainerClickListener = null;
    }
}
