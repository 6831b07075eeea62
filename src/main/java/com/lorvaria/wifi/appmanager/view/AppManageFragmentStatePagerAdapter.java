/*
 * Supplies a caller-provided list of fragments to a ViewPager, reading each page by position from
 * that list. destroyItem, saveState and restoreState have empty bodies, so the base class neither
 * removes a fragment when its page leaves the window nor saves or restores fragment state.
 */
package com.lorvaria.wifi.appmanager.view;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorvaria.wifi.base.fragment.BaseFragment;

import java.util.ArrayList;

/***
 * 应用管理fragment适配器
 */
public class AppManageFragmentStatePagerAdapter extends FragmentStatePagerAdapter
{
    private ArrayList<BaseFragment> mDatas;

    public AppManageFragmentStatePagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        if (mDatas != null)
        {
            // A position outside the list throws from ArrayList; getCount keeps the pager within
            // range.
            return mDatas.get(position);
        }
        return null;
    }

    @Override
    public int getCount()
    {
        if (mDatas != null)
        {
            return mDatas.size();
        }
        return 0;
    }

    public ArrayList<BaseFragment> getDatas()
    {
        return mDatas;
    }

    public void setDatas(ArrayList<BaseFragment> datas)
    {
        mDatas = datas;
    }

    /**
     * Clears the list it was given, which also empties it for any other holder of the same list
     * object.
     */
    public void destroy()
    {
        if (mDatas != null)
        {
            mDatas.clear();
            mDatas = null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {

    }

    @Override
    public Parcelable saveState()
    {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {

    }

}
