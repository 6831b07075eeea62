/*
 * Binds one row of an ignore list: attch looks up the icon, name, remove button and divider, and
 * setData fills them from an AppInfoBean and its position. The icon loads asynchronously through
 * the shared ImageLoader. Tapping the remove button only forwards to the registered listener, so
 * the owner carries out the removal. attch must run before setData.
 */
package com.lorvaria.wifi.setting.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.imageloader.CleanerImageUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 清理忽略列表的holder
 */

public class IgnoreListHolder {
    private ImageView mIcon;
    private TextView mAppname;
    private ImageView mRemove;
    private IgnoreListHolderListern mIgnoreListHolderListern;
    private View mLine;

    public void attch(View mView) {
        mIcon = (ImageView) mView.findViewById(R.id.icon);
        mAppname = (TextView) mView.findViewById(R.id.app_name);
        mRemove = (ImageView) mView.findViewById(R.id.remove);
        mLine = mView.findViewById(R.id.line);
    }

    public void setData(final AppInfoBean mAppInfoBean, int position) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .build();
        // The launcher icon is shown while loading, for an empty URI and on failure; loaded icons
        // are cached on disk.
        ImageLoader.getInstance().displayImage(CleanerImageUtils.getAppImageUri(mAppInfoBean.getPackageName()), mIcon, options);
        mAppname.setText(mAppInfoBean.getAppName());

        // The first row hides its divider and every other row shows it; both branches set
        // visibility explicitly, so the result never depends on an earlier binding.
        if (position==0){
            mLine.setVisibility(View.GONE);
        }
        else {
            mLine.setVisibility(View.VISIBLE);
        }

        mRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                //移除数据
                if (mIgnoreListHolderListern != null) {
                    // The callback carries no bean or position, and nothing happens when no
                    // listener is registered.
                    mIgnoreListHolderListern.onCheckListern();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }


    public void setListern(IgnoreListHolderListern listern) {
        this.mIgnoreListHolderListern = listern;
    }

    public interface IgnoreListHolderListern {
        void onCheckListern();
    }
}
