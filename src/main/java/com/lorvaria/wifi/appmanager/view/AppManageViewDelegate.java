/*
 * Sets up the app-management screen: an action bar, a ViewPager with two fragments (uninstall and
 * APK files) and a sliding tab bar bound to that pager. init inflates the layout, then builds the
 * fragments and adapter before the tab bar, which needs the pager. mCurTab records which fragment
 * counts as selected; it changes only when a swipe settles, and then the old fragment and tab are
 * told they are unselected and the new ones selected. Every fragment also receives each
 * scroll-state change. destroy unbinds the tab bar and pager and releases the fragment list.
 */
package com.lorvaria.wifi.appmanager.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.APKFilesFragment;
import com.lorvaria.wifi.appmanager.UninstallFragment;
import com.lorvaria.wifi.base.fragment.BaseFragment;
import com.lorvaria.wifi.base.view.IBaseViewDelegate;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.view.CommonActionBar;
import com.lorvaria.wifi.view.SlidingTabLayout;

import java.util.ArrayList;

/**
 * @Description 应用管理View代理
 */
public class AppManageViewDelegate implements IBaseViewDelegate
{

    private CommonActionBar mActionBar;
    private SlidingTabLayout mTabBar;
    private ViewPager mViewPager;
    private AppManageFragmentStatePagerAdapter mFragmentAdpater;
    private ArrayList<BaseFragment> mFragmentList;

    private View mRootView;
    /**
     * The application context is used only for resources and inflation, so the delegate keeps no
     * activity reference.
     */
    private Context mContext;
    private FragmentManager mFragmentManager;
    /**
     * Starts at 0 to match the uninstall fragment, which is marked selected when it is created.
     */
    private int mCurTab = 0;
    /**
     * Set by destroy so that pager callbacks arriving afterwards are ignored.
     */
    private boolean mIsDestroy = false;

    public AppManageViewDelegate(Context context, FragmentManager fragmentManager)
    {
        mContext = context.getApplicationContext();
        mFragmentManager = fragmentManager;
    }

    @Override
    public View init(LayoutInflater inflater, int layoutRes)
    {
        mRootView = inflater.inflate(layoutRes, null);
        initView();
        return mRootView;
    }

    private void initView()
    {
        mActionBar = mRootView.findViewById(R.id.main_actionbar);
        initFragment();
        initTabBar();
    }

    private void initFragment()
    {
        // Fragment order is the tab order: index 0 is uninstall and index 1 is APK files, matching
        // the two tab items built in initTabBar.
        mViewPager = mRootView.findViewById(R.id.main_fragment_container);
        mFragmentList = new ArrayList<>();
        //应用卸载
        BaseFragment fragment = new UninstallFragment();
        fragment.setHasSelect(true);
        mFragmentList.add(0, fragment);
        //APK文件
        fragment = new APKFilesFragment();
        mFragmentList.add(1, fragment);
        //数据适配器
        mFragmentAdpater = new AppManageFragmentStatePagerAdapter(mFragmentManager);
        mFragmentAdpater.setDatas(mFragmentList);
        //设置fragment到viewpager
        mViewPager.setAdapter(mFragmentAdpater);
    }

    private void initTabBar()
    {
        mTabBar = mRootView.findViewById(R.id.main_tabbar);

        Resources res = mContext.getResources();
        // Both tab items share this one params object: zero width, the tab-bar height from
        // resources, centered.
        LinearLayout.LayoutParams tabItemParams = new LinearLayout.LayoutParams(0, res.getDimensionPixelSize(R.dimen.app_manage_main_tabbar_height));
        tabItemParams.gravity = Gravity.CENTER;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        ArrayList<View> customTabViews = new ArrayList<>();

        //卸载的tab item
        TextView tabItem = (TextView) inflater.inflate(R.layout.app_manage_main_tab_item, null);
        tabItem.setText(R.string.app_manage_main_tab_uninstall_name);
        tabItem.setLayoutParams(tabItemParams);
        customTabViews.add(tabItem);

        //安装包的tab item
        tabItem = (TextView) inflater.inflate(R.layout.app_manage_main_tab_item, null);
        tabItem.setText(R.string.app_manage_main_tab_apk_name);
        tabItem.setLayoutParams(tabItemParams);
        customTabViews.add(tabItem);

        //设置tab item的样式
        mTabBar.setCustomTabViews(customTabViews);
        //设置tab均分显示
        mTabBar.setDivideEquale(true);
        //设置indicator的样式
        mTabBar.setSelectedIndicatorHeight(res.getDimensionPixelSize(R.dimen.app_manage_main_tabbar_selected_indicator_height));
        //设置底部边线的高度
        mTabBar.setBottomBorderHeight(0);
        //设置viewpager
        mTabBar.setViewPager(mViewPager);
        //设置indicator和分割线的颜色
        final int selectedTabColor = Color.parseColor("#64caff");
        final int dividerColor = Color.parseColor("#dcdcdc");
        mTabBar.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
        {
            @Override
            public int getIndicatorColor(int position)
            {
                return selectedTabColor;
            }

            @Override
            public int getDividerColor(int position)
            {
                return dividerColor;
            }
        });

        mTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Records an analytics click for the tab the pager has moved to, chosen by
                // position.
                if (position == 0)
                {
                    SensorDataUtils.trackAPPClicked("应用管理", "卸载tab");
                }else{
                    SensorDataUtils.trackAPPClicked("应用管理", "APK文件tab");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // The list is null after destroy, so this early return also covers callbacks
                // arriving during teardown.
                if (mFragmentList == null || mIsDestroy)
                {
                    return;
                }
                //通知所以的fragment滑动状态改变
                int curTab = mViewPager.getCurrentItem();
                int fragmentSize = mFragmentList.size();
                BaseFragment fragment;
                for (int i = 0; i < fragmentSize; i++)
                {
                    fragment = mFragmentList.get(i);
                    fragment.onPageScrollStateChanged(state, curTab);
                }

                if (state == ViewPager.SCROLL_STATE_DRAGGING)
                {//开始滑动
                } else if (state == ViewPager.SCROLL_STATE_IDLE)
                {//结束滑动
                    if (curTab != mCurTab)
                    {
                        // The old index must be used before mCurTab is updated; swapping these
                        // steps would unselect the new fragment instead of the old one.
                        getFragment(mCurTab).onUnSelected();
                        getTabItem(mCurTab).setSelected(false);
                        mCurTab = curTab;
                        getCurFragment().onSelected();
                        getTabItem(mCurTab).setSelected(true);
                    }
                }
            }
        });
    }

    public BaseFragment getCurFragment()
    {
        return getFragment(mCurTab);
    }

    public BaseFragment getFragment(int position)
    {
        // Returns null only before init or after destroy; an index outside 0..1 throws from
        // ArrayList.
        if (mFragmentList == null)
        {
            return null;
        }
        return mFragmentList.get(position);
    }

    public View getTabItem(int position)
    {
        if (mTabBar == null)
        {
            return null;
        }
        // Tab views are the children of the tab strip, in the order they were added in initTabBar.
        return mTabBar.getSlidingTabStrip().getChildAt(position);
    }

    public CommonActionBar getActionBar()
    {
        return mActionBar;
    }

    @Override
    public void destroy()
    {
        mIsDestroy = true;
        // The tab bar is unbound from the pager and its page listener removed before the pager and
        // fragment list are released.
        if (mTabBar != null)
        {
            mTabBar.setViewPager(null);
            mTabBar.setOnPageChangeListener(null);
            mTabBar = null;
        }

        if (mViewPager != null)
        {
            mViewPager.setAdapter(null);
            mViewPager = null;
        }

        if (mFragmentAdpater != null)
        {
            // The adapter holds the same list object as mFragmentList, so its destroy already
            // empties that list and the clear below acts on an empty list.
            mFragmentAdpater.destroy();
            mFragmentAdpater = null;
        }

        if (mFragmentList != null)
        {
            mFragmentList.clear();
            mFragmentList = null;
        }

        mRootView = null;
        mFragmentManager = null;
    }
}
