/*
 * Feeds a ListView with rows of app icons, five to a row. Each row is an inflated
 * CPUCoolerListItem whose children each hold an ImageView as their first child. getCount rounds
 * the app count up to whole rows and adds two blank rows. getView maps row position to a slice of
 * the list, shows an icon for each app and hides cells and rows past the data.
 */
package com.lorvaria.wifi.boost.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.boost.data.BoostAppInfo;
import com.lorvaria.wifi.utils.AppUtils;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class CPUCoolerListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private int mItemHeight;

    private ArrayList<BoostAppInfo> mDatas;
    private DisplayImageOptions mIconImageOptions;

    /**
     * Number of icons in one row, and also the slice width used in getView.
     */
    private final int COLUMN_COUNT = 5;

    public CPUCoolerListAdapter(Context context) {
        // Keeps the application context, not the one passed in, and inflates rows from it.
        mContext = context.getApplicationContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        mItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.cpu_cooler_listitem_height);

        //图标加载配置
        mIconImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .showImageOnLoading(R.mipmap.ic_launcher)

                .build();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mDatas != null) {
            int dataCount = mDatas.size();
            // Rounds up to whole rows, then adds two blank rows. For example, 12 apps give 12 / 5
            // = 2, plus 1 for the 2 left over, plus 2, which makes 5 rows. With no list set the
            // count is 0, so getView is not asked for rows.
            count = dataCount / COLUMN_COUNT;
            if (dataCount % COLUMN_COUNT != 0) {
                count += 1;
            }

            count += 2;//多两个空行
        }

        return count;
    }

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
        CPUCoolerListItem gridLinearLayout;

        // A recycled row is reset through cleanup and then filled again. A new row gets full width
        // and the fixed item height.
        if (convertView != null && convertView instanceof CPUCoolerListItem) {
            gridLinearLayout = (CPUCoolerListItem) convertView;
            gridLinearLayout.cleanup();
        } else {
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, mItemHeight);
            gridLinearLayout = (CPUCoolerListItem) mLayoutInflater.inflate(R.layout.cpu_cooler_list_item, null);
            gridLinearLayout.setLayoutParams(layoutParams);
        }

        int dataCount = mDatas.size();
        // The row covers list indexes start to end inclusive, e.g. position 2 covers 10 to 14.
        int start = position * COLUMN_COUNT;
        int end = (position + 1) * COLUMN_COUNT - 1;

        if (start < dataCount) {
            gridLinearLayout.setVisibility(View.VISIBLE);

            int childCount = gridLinearLayout.getChildCount();
            for (int i = 0, j = start; j <= end; i++, j++) {
                // Stops early if the row layout has fewer than five cells.
                if (i >= childCount) {
                    break;
                }
                ViewGroup layout = (ViewGroup) gridLinearLayout.getChildAt(i);
                ImageView imageView = (ImageView) layout.getChildAt(0);

                if (j < dataCount) {
                    final BoostAppInfo appInfo = mDatas.get(j);
                    layout.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(AppUtils.getAppIcon(imageView.getContext(), appInfo.getPackageName()));
                } else {
                    // INVISIBLE keeps the empty cell's space, so the icons on a last partial row
                    // stay in their columns.
                    layout.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // The two extra blank rows keep their height but show nothing.
            gridLinearLayout.setVisibility(View.INVISIBLE);
        }

        return gridLinearLayout;
    }

    public ArrayList<BoostAppInfo> getDatas() {
        return mDatas;
    }

    public void setDatas(ArrayList<BoostAppInfo> mDatas) {
        // Stores the caller's list itself, so later changes to it show up at the next layout.
        this.mDatas = mDatas;
    }

    public boolean hasData() {
        return mDatas != null && !mDatas.isEmpty();
    }

    public void destroy() {
        // After this, getCount returns 0.
        mDatas = null;
        mContext = null;
        mLayoutInflater = null;
        mIconImageOptions = null;
    }
}
