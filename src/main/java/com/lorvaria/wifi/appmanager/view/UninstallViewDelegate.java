/*
 * View layer of the app uninstall screen. It inflates the page layout, finds its sections
 * (content, loading, empty state, usage-permission prompt, sort tabs, uninstall button and list)
 * and exposes them for a controller to drive. The app-info, confirm and finish dialogs are built
 * anew on each show call with caller-supplied listeners and kept in fields so they can be
 * dismissed later. init must run before any getter or show/hide call, and destroy clears
 * references and dismisses any dialog that is showing.
 */
package com.lorvaria.wifi.appmanager.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.appmanager.dialog.AppInfoDialog;
import com.lorvaria.wifi.appmanager.dialog.UninstallConfirmDialog;
import com.lorvaria.wifi.appmanager.dialog.UninstallFinishDialog;
import com.lorvaria.wifi.base.view.IBaseViewDelegate;
import com.lorvaria.wifi.main.CleanerMainService;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.view.CommonCleanButton;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class UninstallViewDelegate implements IBaseViewDelegate {

    private View mRootView;
    private TextView mSortTabItemTotalSize;
    private TextView mSortTabItemDate;
    private CommonCleanButton mUninstallButton;
    private AppInfoDialog mAppInfoDialog;
    private UninstallConfirmDialog mUninstallConfirmDialog;
    private UninstallFinishDialog mUninstallFinishDialog;
    private RecyclerView mRecyclerView;
    private LinearLayout mGrantLayout;
    private View mAllContentLayout;
    private View mNoDataLayout;
    private TextView mSortTabItemFreq;
    private View mPageLoading;


    @Override
    public View init(LayoutInflater inflater, int layoutResID) {
        // Inflated with no parent, so the caller is responsible for attaching the returned root
        // view.
        mRootView = inflater.inflate(layoutResID, null);

        initView();

        return mRootView;
    }

    private void initView() {
        mAllContentLayout = mRootView.findViewById(R.id.all_content_layout);
        mPageLoading = mRootView.findViewById(R.id.page_loading);
        mNoDataLayout = mRootView.findViewById(R.id.no_data);
        mSortTabItemTotalSize = (TextView) mRootView.findViewById(R.id.sort_tab_totalsize);
        mSortTabItemDate = (TextView) mRootView.findViewById(R.id.sort_tab_date);
        mSortTabItemFreq = (TextView) mRootView.findViewById(R.id.sort_tab_freq);
        mUninstallButton = (CommonCleanButton) mRootView.findViewById(R.id.uninstall_button);
        mUninstallButton.setButtonTitle(R.string.app_manage_uninstall);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
        mGrantLayout = (LinearLayout) mRootView.findViewById(R.id.grant_permission_layout);

        // Opens the usage-access settings through AppUtils, then calls
        // CleanerMainService.startUsageListen with the same context.
        mGrantLayout.findViewById(R.id.grant_permission_button).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AppUtils.gotoUsageSetting(mRootView.getContext());
                CleanerMainService.startUsageListen(mRootView.getContext());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public LinearLayout getGrantLayout() {
        return mGrantLayout;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void showAppInfoDialog(AppInfoBean appInfoBean, Activity activity, View.OnClickListener detailOnClickListener, View.OnClickListener cancelOnClickListener, View.OnClickListener uninstallOnClickListener) {
        // Creates a new dialog on every call and overwrites the field, so an earlier one still
        // showing is no longer reachable through the dismiss method.
        mAppInfoDialog = new AppInfoDialog(activity);
        mAppInfoDialog.setData(appInfoBean);
        mAppInfoDialog.setDetailOnClickListener(detailOnClickListener);
        mAppInfoDialog.setCancelOnClickListener(cancelOnClickListener);
        mAppInfoDialog.setUninstallOnClickListener(uninstallOnClickListener);
        mAppInfoDialog.show();
    }

    public void dismissAppInfoDialog() {
        // Dismisses and clears the reference only while the dialog is showing; one that has
        // already been closed keeps its reference.
        if (mAppInfoDialog != null && mAppInfoDialog.isShowing()) {
            mAppInfoDialog.dismiss();
            mAppInfoDialog = null;
        }
    }

    public void showUninstallConfirmDialog(ArrayList<AppInfoBean> appInfoBean, Activity activity, View.OnClickListener cancelOnClickListener, View.OnClickListener confirmOnClickListener) {
        mUninstallConfirmDialog = new UninstallConfirmDialog(activity);
        mUninstallConfirmDialog.setData(appInfoBean);
        mUninstallConfirmDialog.setCancelOnClickListener(cancelOnClickListener);
        mUninstallConfirmDialog.setConfirmOnClickListener(confirmOnClickListener);
        mUninstallConfirmDialog.show();
    }

    public void dismissUninstallConfirmDialog() {
        if (mUninstallConfirmDialog != null && mUninstallConfirmDialog.isShowing()) {
            mUninstallConfirmDialog.dismiss();
            mUninstallConfirmDialog = null;
        }
    }

    /**
     * Null before the first show and after a dismiss made while the dialog was showing.
     */
    public UninstallConfirmDialog getUninstallConfirmDialog() {
        return mUninstallConfirmDialog;
    }

    public void showUninstallFinishDialog(ArrayList<AppInfoBean> appInfoBeanArrayList, Activity activity, View.OnClickListener doneonClickListener, boolean showCleanLayout) {
        mUninstallFinishDialog = new UninstallFinishDialog(activity);
        mUninstallFinishDialog.setData(appInfoBeanArrayList);
        // The clean-layout flag is passed to the dialog before show.
        mUninstallFinishDialog.setShowCleanLayout(showCleanLayout);
        mUninstallFinishDialog.setDoneOnClickListener(doneonClickListener);
        mUninstallFinishDialog.show();
    }

    public void dismissUninstallFinishDialog() {
        if (mUninstallFinishDialog != null && mUninstallFinishDialog.isShowing()) {
            mUninstallFinishDialog.dismiss();
            mUninstallFinishDialog = null;
        }
    }

    public UninstallFinishDialog getUninstallFinishDialog() {
        return mUninstallFinishDialog;
    }

    public TextView getSortTabItemDate() {
        return mSortTabItemDate;
    }

    public TextView getSortTabItemTotalSize() {
        return mSortTabItemTotalSize;
    }

    public TextView getSortTabItemFreq() {
        return mSortTabItemFreq;
    }

    public CommonCleanButton getUninstallButton() {
        return mUninstallButton;
    }


    public void showAllContentLayout() {
        // The null checks let these calls run before init without failing.
        if (mAllContentLayout != null) {
            mAllContentLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideAllContentLayout() {
        if (mAllContentLayout != null) {
            mAllContentLayout.setVisibility(View.GONE);
        }
    }

    public void showPageLoading() {
        if (mPageLoading != null) {
            mPageLoading.setVisibility(View.VISIBLE);
        }
    }

    public void hidePageLoading() {
        if (mPageLoading != null) {
            mPageLoading.setVisibility(View.GONE);
        }
    }

    public void showNoDataLayout() {
        if (mNoDataLayout != null) {
            mNoDataLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoDataLayout() {
        if (mNoDataLayout != null) {
            mNoDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroy() {
        mRootView = null;
        mSortTabItemTotalSize = null;
        mSortTabItemDate = null;
        if (mUninstallButton != null) {
            // Clears the click listener before dropping the button, so the button no longer holds
            // the controller's listener.
            mUninstallButton.setOnClickListener(null);
            mUninstallButton = null;
        }

        // Each dismiss acts only on a dialog that is currently showing.
        dismissAppInfoDialog();
        dismissUninstallConfirmDialog();
        dismissUninstallFinishDialog();
    }
}
