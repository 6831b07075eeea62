/*
 * Binds one row of a selectable app list. attch caches the row's child views and must run before
 * setData, which fills the icon, name and checkbox from an AppInfoBean and installs two click
 * handlers. A click on the checkbox and a click on the rest of the row both end in setCheckBox.
 * setCheckBox tells the registered listener first, then stores the new selection and a timestamp
 * on the bean.
 */
package com.lorvaria.wifi.gamesboost.Adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.setting.holder.AppListHolder;
import com.lorvaria.wifi.utils.AppUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class GameListHolder {
    private ImageView mIcon;
    private TextView mAppname;
    private CheckBox mCheckBox;
    public TextView mSpace, mLine;
    private AppListHolder.AppListHolderListern mAppListHolderListern;
    private AppInfoBean mAppInfoBean;
    private boolean isChecked;
    private RelativeLayout mAppListItemLayout;

    /**
     * Runs once per inflated row; the holder then stays in the row's tag and is reused for every
     * bean the row later shows.
     */
    public void attch(View view) {
        mIcon = (ImageView) view.findViewById(R.id.applist_icon);
        mAppname = (TextView) view.findViewById(R.id.applist_name);
        mSpace = (TextView) view.findViewById(R.id.catalog);
        mLine = (TextView) view.findViewById(R.id.app_list_line);
        mCheckBox = (CheckBox) view.findViewById(R.id.applist_checkbox);
        mAppListItemLayout = (RelativeLayout) view.findViewById(R.id.applist_item_layout);
    }

    /**
     * 设置数据
     *
     * @param info
     */
    public void setData(final AppInfoBean info) {
        if (null == info) {
            return;
        }
        // Stored in a field so both click handlers act on the bean bound last, not the one bound
        // when the handler was created.
        mAppInfoBean = info;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true).showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .showImageOnLoading(R.mipmap.ic_launcher).build();
          mIcon
                  .setImageDrawable(AppUtils.getAppIcon(mIcon.getContext(), info.getPackageName()));
        mAppname.setText(info.getAppName());

        //设置选中图标
        mCheckBox.setChecked(info.isSelect());
        //设置选中图标监听
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled itself before onClick runs, so its current
                // state is the new selection.
                setCheckBox(mAppInfoBean, mCheckBox.isChecked());
            }
        });

        //设置应用监听
        mAppListItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row click does not touch the checkbox, so the new state is the inverse: an
                // unchecked box yields true, is checked here, and true is reported.
                isChecked = getCheckBoxIsChecked();
                mCheckBox.setChecked(isChecked);
                setCheckBox(mAppInfoBean, isChecked);
            }
        });

    }

    private void setCheckBox(AppInfoBean appInfoBean, boolean isChecked) {
        // The listener runs before the bean is updated, so it still sees the old select flag on
        // appInfoBean.
        if (mAppListHolderListern != null) {
            mAppListHolderListern.onCheckListern(appInfoBean, isChecked);
        }
        // Stamped on every toggle, whether the app is being checked or unchecked.
        appInfoBean.setInWhiteListUpdateTime(System.currentTimeMillis());
        appInfoBean.setSelect(isChecked);
    }

    private boolean getCheckBoxIsChecked() {
        return !mCheckBox.isChecked();
    }

    /**
     * Replaces any earlier listener; a holder reports to one listener at a time.
     */
    public void setListern(AppListHolder.AppListHolderListern appListHolderListern) {
        mAppListHolderListern = appListHolderListern;
    }

    public interface AppListHolderListern {
        void onCheckListern(AppInfoBean info, boolean isChcked);
    }

}
