/*
 * Pages a list of APK files three per page for a ViewPager, each slot showing one file's icon and
 * size. Page views are recycled by hand: instantiateItem returns the view already attached for
 * that position, else takes one from the recycled list, else inflates a new one. destroyItem
 * detaches a page and moves it to the recycled list. setDatas must be called before the pager asks
 * for pages.
 */
package com.lorvaria.wifi.appmanager.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.APKFileInfo;
import com.lorvaria.wifi.utils.AppUtils;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * @Description APK图标显示ViewPager数据适配器
 */
public class CleanAPKConfirmDialogAppPagerAdapter extends PagerAdapter
{
    /**
     * Number of files shown on each page.
     */
    private final int PAGE_COUNT = 3;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<APKFileInfo> mDatas;
    /**
     * 正在使用的item
     */
    private SparseArray<ViewGroup> mUseViews = new SparseArray<>();
    /**
     * 已经回收的缓存
     */
    private ArrayList<ViewGroup> mConvertViews = new ArrayList<>();

    DisplayImageOptions mOptions;


    public CleanAPKConfirmDialogAppPagerAdapter(Context context)
    {
        mContext = context.getApplicationContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .build();
    }


    @Override
    public int getCount()
    {
        if (mDatas != null)
        {
            int dataSize = mDatas.size();
            // Ceiling division: 7 files give 7 / 3 = 2 full pages plus a remainder of 1, so 3
            // pages; 6 files give exactly 2; an empty list gives 0.
            int pageCount = dataSize / PAGE_COUNT;
            if (dataSize % PAGE_COUNT != 0)
            {
                pageCount++;
            }
            return pageCount;
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj)
    {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // If the pager asks again for a position already attached, the same view is returned
        // without being added to the container twice.
        ViewGroup pageContainer = mUseViews.get(position);
        if (pageContainer == null)
        {
            if (mConvertViews.isEmpty())
            {
                pageContainer = (ViewGroup) mLayoutInflater.inflate(R.layout.app_manage_apkfile_confirm_dialog_app_page, null);
            } else
            {
                pageContainer = mConvertViews.remove(0);
            }

            int childCount = pageContainer.getChildCount();
            ViewGroup child;
            // Example with 7 files at position 2: firstIndex is 6 and lastIndex is min(8, 6) = 6,
            // so only the first slot is filled before the loop stops; the loop also stops at
            // childCount if the page has fewer slots.
            int firstIndex = position * PAGE_COUNT;
            int lastIndex = Math.min(firstIndex + PAGE_COUNT - 1, mDatas.size() - 1);
            int i = 0;
            APKFileInfo appInfo = null;
            for (; i < childCount && firstIndex <= lastIndex; i++, firstIndex++)
            {
                child = (ViewGroup) pageContainer.getChildAt(i);
                child.setVisibility(View.VISIBLE);

                appInfo = mDatas.get(firstIndex);

                ImageView itemImgView = (ImageView) child.findViewById(R.id.item_img);
                itemImgView.setImageDrawable(AppUtils.getAppIcon(itemImgView.getContext(), appInfo.getPath()));

                TextView itemSizeTextView = (TextView) child.findViewById(R.id.item_size);
                itemSizeTextView.setText(appInfo.getSizeString());
            }

            // A reused page has every slot refilled or hidden, so no earlier content remains.
            // INVISIBLE keeps the empty slots' space on a partly filled page, while a single-page
            // list uses GONE so the empty slots take no space.
            if (i < childCount)
            {
                int visibility = View.INVISIBLE;
                if (getCount() == 1)
                {
                    visibility = View.GONE;
                }
                for (; i < childCount; i++)
                {
                    child = (ViewGroup) pageContainer.getChildAt(i);
                    child.setVisibility(visibility);
                }
            }
            mUseViews.put(position, pageContainer);
            container.addView(pageContainer);
        }
        return pageContainer;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        ViewGroup pageContainer = mUseViews.get(position);
        // The page is detached and kept for reuse by a later instantiateItem.
        mUseViews.remove(position);
        container.removeView(pageContainer);
        mConvertViews.add(pageContainer);
    }

    public ArrayList<APKFileInfo> getDatas()
    {
        return mDatas;
    }

    public void setDatas(ArrayList<APKFileInfo> datas)
    {
        mDatas = datas;
    }
}
