/*
 * Splits a list of apps into ViewPager pages of PAGE_COUNT apps each, and fills each page's child
 * slots with an app icon and size text. Pages on screen are kept in mUseViews, keyed by position.
 * destroyItem moves a page view into mConvertViews, and instantiateItem reuses those views before
 * it inflates new ones. setDatas must be called before the pager asks for pages, since getCount
 * reports zero while the list is null.
 */
package com.lorvaria.wifi.appmanager.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.utils.AppUtils;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class UninstallConfirmDialogAppPagerAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<AppInfoBean> mDatas;
    /**
     * Number of apps on each page, and also the step from a page position to that page's first app
     * index.
     */
    private final int PAGE_COUNT = 3;
    /**
     * Page views now attached to the container, keyed by page position; an entry lets
     * instantiateItem return the same view without adding it to the container again.
     */
    private SparseArray<ViewGroup> mUseViews = new SparseArray<>();
    /**
     * Detached page views waiting for reuse; every slot of a reused view is set again to visible
     * or hidden when it is rebound.
     */
    private ArrayList<ViewGroup> mConvertViews = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    DisplayImageOptions mOptions;

    public UninstallConfirmDialogAppPagerAdapter(Context context) {
        // Only the application context is kept, so the adapter holds no reference to an Activity
        // passed in.
        mContext = context.getApplicationContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .build();
    }

    @Override
    public int getCount() {
        if (mDatas != null) {
            int size = mDatas.size();
            // Rounds up: 7 apps give 7 / 3 = 2 full pages, and the remainder of 1 adds a third
            // page.
            int count = size / PAGE_COUNT;
            if (size % PAGE_COUNT != 0) {
                count++;
            }
            return count;
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A position already in mUseViews is already in the container, so it is returned as is.
        ViewGroup convertView = mUseViews.get(position);
        if (convertView == null) {
            if (mConvertViews.isEmpty()) {
                convertView = (ViewGroup) mLayoutInflater.inflate(R.layout.app_manage_uninstall_confirm_dialog_app_page, null);
            } else {
                convertView = mConvertViews.remove(0);
            }
            int count = convertView.getChildCount();
            int i = 0;
            int index = position * PAGE_COUNT;
            // Last app index for this page, clipped to the end of the list: with 7 apps, page 2
            // covers index 6 to min(8, 6) = 6, which is one app.
            int endIndex = Math.min(index + PAGE_COUNT - 1, mDatas.size() - 1);
            // Stops at whichever runs out first, the page's child slots or its apps, and leaves i
            // at the first unfilled slot.
            for (; i < count && index <= endIndex; i++, index++) {
                ViewGroup itemView = (ViewGroup) convertView.getChildAt(i);
                // A reused view may have hidden this slot on its previous page, so the slot is
                // shown again.
                itemView.setVisibility(View.VISIBLE);
                AppInfoBean info = mDatas.get(index);
                ImageView img = (ImageView) itemView.findViewById(R.id.item_img);
                img.setImageDrawable(AppUtils.getAppIcon(img.getContext(), info.getPackageName()));
                TextView sizeText = (TextView) itemView.findViewById(R.id.item_size);
                sizeText.setText(info.getAppSizeString());
            }
            if (i < count) {
                // Unused slots are collapsed on a single page, otherwise kept as placeholders
                int hideState = View.INVISIBLE;
                if (getCount() == 1) {
                    hideState = View.GONE;
                }
                for (; i < count; i++) {
                    ViewGroup itemView = (ViewGroup) convertView.getChildAt(i);
                    itemView.setVisibility(hideState);
                }
            }
            // Recorded before the view is added so that destroyItem can find it by position.
            mUseViews.put(position, convertView);
            container.addView(convertView);
        }
        return convertView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Moves the page from the in-use map to the reuse list; the view keeps its old slot
        // contents until instantiateItem rebinds it.
        ViewGroup view = mUseViews.get(position);
        mUseViews.remove(position);
        container.removeView(view);
        mConvertViews.add(view);
    }

    public ArrayList<AppInfoBean> getDatas() {
        return mDatas;
    }

    public void setDatas(ArrayList<AppInfoBean> datas) {
        mDatas = datas;
    }
}
