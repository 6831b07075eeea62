/*
 * Shows the apps picked for uninstall in the confirm dialog, with each cell showing the app's icon
 * and its size string. Cells get equal side padding, except that the first cell's left side and
 * the last cell's right side are halved.
 */
package com.lorvaria.wifi.appmanager.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.view.recycler.BaseAdapter;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class UninstallConfirmDialogAppAdapter extends BaseAdapter<UninstallConfirmDialogAppAdapter.AppItemViewHolder> {

    public ArrayList<AppInfoBean> getDatas() {
        return mDatas;
    }

    /**
     * Stores the caller's list as is; getDatas returns that same list.
     */
    public void setDatas(ArrayList<AppInfoBean> datas) {
        mDatas = datas;
    }

    private ArrayList<AppInfoBean> mDatas;
    private Context mContext;
    private int mPadding;
    DisplayImageOptions mOptions;

    public UninstallConfirmDialogAppAdapter(Context context) {
        // Keeps the context as given, and onCreateViewHolder inflates cells with it.
        mContext = context;
        mPadding = mContext.getResources().getDimensionPixelSize(R.dimen.app_manage_uninstall_appinfo_dialog_margin_left);
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)//
                .showImageOnLoading(R.mipmap.ic_launcher)//
                .showImageForEmptyUri(R.mipmap.ic_launcher)//
                .showImageOnFail(R.mipmap.ic_launcher)//
                .build();
    }

    @Override
    public int getItemCount() {
        if (mDatas != null) {
            return mDatas.size();
        }
        return 0;
    }

    @Override
    public AppItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout's root layout parameters are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.app_manage_uninstall_confirm_dialog_app_item, null);
        return new AppItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AppItemViewHolder holder = (AppItemViewHolder) viewHolder;
        AppInfoBean bean = mDatas.get(position);
        // The icon and size are set only when a bean exists at that position.
        if (bean != null) {
            holder.itemImg.setImageDrawable(AppUtils.getAppIcon(holder.itemImg.getContext(), bean.getPackageName()));
            holder.itemSize.setText(bean.getAppSizeString());
        }
        // With mPadding = 20, the first cell gets (10, 0, 20, 0), middle cells (20, 0, 20, 0) and
        // the last (20, 0, 10, 0). A single cell takes the first-cell padding.
        if (position == 0) {
            holder.appItem.setPadding(mPadding / 2, 0, mPadding, 0);
        } else if (position == mDatas.size() - 1) {
            holder.appItem.setPadding(mPadding, 0, mPadding / 2, 0);
        } else {
            holder.appItem.setPadding(mPadding, 0, mPadding, 0);
        }

    }

    class AppItemViewHolder extends RecyclerView.ViewHolder {

        private View appItem;
        private ImageView itemImg;
        private TextView itemSize;

        /**
         * Looks up the icon and size views once, when the holder is created.
         */
        public AppItemViewHolder(View appItem) {
            super(appItem);
            this.appItem = appItem;
            itemImg = (ImageView) this.appItem.findViewById(R.id.item_img);
            itemSize = (TextView) this.appItem.findViewById(R.id.item_size);
        }
    }
}
