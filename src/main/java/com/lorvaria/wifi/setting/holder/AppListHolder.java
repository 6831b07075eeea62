/*
 * Binds one row of an app list: attch looks up the row's views once, then setData fills them from
 * an AppInfoBean and wires the clicks. Both the checkbox and the whole row change the selection,
 * and each path ends in setCheckBox, which notifies the optional listener and then stamps and
 * updates the bean. attch must run before setData, because setData uses the views it looks up.
 */
package com.lorvaria.wifi.setting.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.utils.AppUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 应用程序管理列表的item holder
 */

public class AppListHolder {
    private ImageView mIcon;
    private TextView mAppname;
    private CheckBox mCheckBox;



    /**
     * Public, unlike the other views, and not touched by setData.
     */
    public TextView mSpace;
    public TextView mLine;

    /**
     * Holds the last value computed by a row click; nothing else in this class reads it.
     */
    private boolean isChecked;
    private AppListHolderListern mAppListHolderListern;


    private AppInfoBean mAppInfoBean;

    private RelativeLayout mAppListItemLayout;

    public void attch(View mView) {
        mIcon = (ImageView) mView.findViewById(R.id.applist_icon);
        mAppname = (TextView) mView.findViewById(R.id.applist_name);
        mSpace = (TextView) mView.findViewById(R.id.catalog);
        mLine = (TextView) mView.findViewById(R.id.app_list_line);
        mCheckBox = (CheckBox) mView.findViewById(R.id.applist_checkbox);
        mAppListItemLayout = (RelativeLayout) mView.findViewById(R.id.applist_item_layout);
    }


    /**
     * 设置数据
     *
     * @param mAppInfoBean
     */
    public void setData(AppInfoBean mAppInfoBean) {

        // A null bean leaves every view and click handler as it was.
        if(mAppInfoBean == null){
            return;
        }

        this.mAppInfoBean = mAppInfoBean;

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .build();
        // The icon is read synchronously through AppUtils from the package name.
        Drawable drawable = AppUtils.getAppIcon(mIcon.getContext(), mAppInfoBean.getPackageName());
        mIcon.setImageDrawable(drawable);
        mAppname.setText(mAppInfoBean.getAppName());
        mCheckBox.setChecked(mAppInfoBean.isSelect());


        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
               // A CheckBox has already toggled itself when onClick runs, so isChecked() returns
               // the new state.
               setCheckBox(mAppInfoBean, mCheckBox.isChecked());
               SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mAppListItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A row tap inverts the box by hand: an unchecked box gives true, the box is set
                // checked, and true reaches both the listener and the bean.
                isChecked = getCheckBoxIsChecked();
                mCheckBox.setChecked(isChecked);
                setCheckBox(mAppInfoBean, isChecked);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    private void setCheckBox(AppInfoBean bean, boolean flag) {
        // The listener runs before the bean changes, so during the callback bean.isSelect() still
        // holds the old value while flag holds the new one.
        if (mAppListHolderListern != null) {
            mAppListHolderListern.onCheckListern(bean, flag);
        }
        // The timestamp is written on both checking and unchecking.
        bean.setInWhiteListUpdateTime(System.currentTimeMillis());
        bean.setSelect(flag);
    }


    private boolean getCheckBoxIsChecked() {
        return !mCheckBox.isChecked();
    }

    public void setListern(AppListHolderListern listern) {
        this.mAppListHolderListern = listern;
    }

    public interface AppListHolderListern {
        /**
         * checkBox 点击回调
         * @param bean
         * @param isChecked
         */
        void onCheckListern(AppInfoBean bean, boolean isChecked);
    }
}
