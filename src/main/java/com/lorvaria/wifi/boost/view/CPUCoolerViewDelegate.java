/*
 * Inflates the CPU cooler page layout and looks up its action bar, temperature and status texts,
 * scan view, good-condition layout, list and cool-down button. The page then reaches these through
 * the getters, and the show and hide methods switch the list and the good-condition layout between
 * VISIBLE and GONE. init must run first, because every field is filled only in initView.
 */
package com.lorvaria.wifi.boost.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.view.IBaseViewDelegate;
import com.lorvaria.wifi.view.CleanerScaningView;
import com.lorvaria.wifi.view.CommonActionBar;
import com.lorvaria.wifi.view.CommonCleanButton;

public class CPUCoolerViewDelegate implements IBaseViewDelegate {
    private View mRootView;

    private CommonActionBar mActionBar;
    private TextView mCPUTemp;
    private TextView mCPUStatusDesc;
    private CleanerScaningView mScanView;
    private View mGoodConditionLayout;
    private ListView mListView;
    private CommonCleanButton mCoolDownButton;

    @Override
    public View init(LayoutInflater inflater, int layoutId) {
        // Inflated with no parent, and the views are looked up right away in initView.
        mRootView = inflater.inflate(layoutId, null);
        initView();
        return mRootView;
    }

    private void initView() {
        mActionBar = (CommonActionBar) mRootView.findViewById(R.id.main_actionbar);
        mCPUTemp = (TextView) mRootView.findViewById(R.id.cpu_temp);
        mCPUStatusDesc = (TextView) mRootView.findViewById(R.id.cpu_status_desc);
        mScanView = (CleanerScaningView) mRootView.findViewById(R.id.scan_view);
        mGoodConditionLayout = mRootView.findViewById(R.id.good_condition_layout);
        mListView = (ListView) mRootView.findViewById(R.id.listview);

        // The button's title comes from a string resource as soon as the button is found.
        mCoolDownButton = (CommonCleanButton) mRootView.findViewById(R.id.cooldown_button);
        mCoolDownButton.setButtonTitle(R.string.cpu_cooler_cool_down);
    }

    public CommonActionBar getActionBar() {
        return mActionBar;
    }

    public TextView getCPUTemp() {
        return mCPUTemp;
    }

    public TextView getCPUStatusDesc() {
        return mCPUStatusDesc;
    }

    public CleanerScaningView getScanView() {
        return mScanView;
    }

    public ListView getListView() {
        return mListView;
    }

    public CommonCleanButton getCoolDownButton() {
        return mCoolDownButton;
    }

    public void showListView(){
        // The null check makes these calls do nothing before init has run.
        if(mListView != null){
            mListView.setVisibility(View.VISIBLE);
        }
    }

    public void hideListView(){
        if(mListView != null){
            // GONE lets the rest of the layout take the list's space.
            mListView.setVisibility(View.GONE);
        }
    }

    public void showGoodConditionLayout() {
        if (mGoodConditionLayout != null) {
            mGoodConditionLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideGoodConditionLayout() {
        if (mGoodConditionLayout != null) {
            mGoodConditionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroy() {

    }
}
