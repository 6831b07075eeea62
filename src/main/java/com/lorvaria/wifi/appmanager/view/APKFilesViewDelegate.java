/*
 * Builds and holds the views of the APK-package management page and the three dialogs shown from
 * it. init must run first: it inflates the page and caches the content area, loading indicator,
 * empty-state panel, list and clean button. Callers reach the list and button through the getters
 * to attach adapters and listeners, and switch the panels with the show and hide methods, which
 * only change visibility. Each dialog is created afresh by its show method with the caller's data
 * and click listeners. destroy clears the list and button listeners and dismisses any dialog still
 * showing.
 */
package com.lorvaria.wifi.appmanager.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.APKFileInfo;
import com.lorvaria.wifi.appmanager.dialog.APKInfoDialog;
import com.lorvaria.wifi.appmanager.dialog.CleanAPKConfirmDialog;
import com.lorvaria.wifi.appmanager.dialog.CleanAPKFinishDialog;
import com.lorvaria.wifi.base.view.IBaseViewDelegate;
import com.lorvaria.wifi.view.CommonCleanButton;

import java.util.ArrayList;

/**
 * @Description 安装包管理View代理类
 */
public class APKFilesViewDelegate implements IBaseViewDelegate
{
    /**
     * The panels below are looked up once in initView and stay null until init has run, which is
     * why each show and hide method checks for null.
     */
    private View mRootView;
    private View mAllContentLayout;
    private View mNoDataLayout;
    private View mPageLoading;
    private ListView mListView;
    private CommonCleanButton mCleanButton;

    private APKInfoDialog mAPKInfoDialog;
    private CleanAPKConfirmDialog mCleanAPKConfirmDialog;
    private CleanAPKFinishDialog mCleanAPKFinishDialog;

    public APKFilesViewDelegate()
    {
    }

    @Override
    public View init(LayoutInflater inflater, int layoutId)
    {
        // The layout is fixed here and the layoutId argument is not used. Inflating with a null
        // parent returns the layout's own root view, which the caller then attaches.
        mRootView = inflater.inflate(R.layout.app_manage_fragment_apkfiles, null);
        initView();

        return mRootView;
    }

    private void initView()
    {
        mAllContentLayout = mRootView.findViewById(R.id.all_content_layout);
        mPageLoading = mRootView.findViewById(R.id.page_loading);

        // The empty-state panel comes from a shared layout, so its title is set here to the
        // APK-specific message.
        mNoDataLayout = mRootView.findViewById(R.id.no_data);
        ((TextView) mNoDataLayout.findViewById(R.id.common_no_data_title)).setText(R.string.apkfiles_no_data);

        mListView = mRootView.findViewById(R.id.listview);
        mCleanButton = mRootView.findViewById(R.id.clean_button);
    }

    public void showAPKInfoDialog(APKFileInfo data, Activity activity, View.OnClickListener installOnClickListener, View.OnClickListener cancelOnClickListener, View.OnClickListener clearOnClickListener)
    {
        // Each call builds a new dialog and overwrites the field, so only the most recent info
        // dialog can later be dismissed through dismissAPKInfoDialog.
        mAPKInfoDialog = new APKInfoDialog(activity);
        mAPKInfoDialog.setData(data);
        mAPKInfoDialog.setInstallOnClickListener(installOnClickListener);
        mAPKInfoDialog.setCancelOnClickListener(cancelOnClickListener);
        mAPKInfoDialog.setCleanOnClickListener(clearOnClickListener);
        mAPKInfoDialog.show();
    }

    public void dismissAPKInfoDialog()
    {
        // The field is cleared only when the dialog was actually showing; a dialog the user has
        // already closed stays referenced until the next show call replaces it.
        if (mAPKInfoDialog != null && mAPKInfoDialog.isShowing())
        {
            mAPKInfoDialog.dismiss();
            mAPKInfoDialog = null;
        }
    }

    /**
     * Same pattern as the info dialog: a fresh confirm dialog receives the list of files to clean
     * and the cancel and confirm callbacks.
     */
    public void showCleanAPKConfirmDialog(ArrayList<APKFileInfo> datas, Activity activity, View.OnClickListener cancelOnClickListener, View.OnClickListener confirmOnClickListener)
    {
        mCleanAPKConfirmDialog = new CleanAPKConfirmDialog(activity);
        mCleanAPKConfirmDialog.setData(datas);
        mCleanAPKConfirmDialog.setCancelOnClickListener(cancelOnClickListener);
        mCleanAPKConfirmDialog.setConfirmOnClickListener(confirmOnClickListener);
        mCleanAPKConfirmDialog.show();
    }

    public void dismissCleanAPKConfirmDialog()
    {
        if (mCleanAPKConfirmDialog != null && mCleanAPKConfirmDialog.isShowing())
        {
            mCleanAPKConfirmDialog.dismiss();
            mCleanAPKConfirmDialog = null;
        }
    }

    /**
     * Built with the list of cleaned files and a single done callback.
     */
    public void showCleanAPKFinishDialog(ArrayList<APKFileInfo> datas, Activity activity, View.OnClickListener doneOnClickListener)
    {
        mCleanAPKFinishDialog = new CleanAPKFinishDialog(activity);
        mCleanAPKFinishDialog.setData(datas);
        mCleanAPKFinishDialog.setDoneOnClickListener(doneOnClickListener);
        mCleanAPKFinishDialog.show();
    }

    public void dismissCleanAPKFinishDialog()
    {
        if (mCleanAPKFinishDialog != null && mCleanAPKFinishDialog.isShowing())
        {
            mCleanAPKFinishDialog.dismiss();
            mCleanAPKFinishDialog = null;
        }
    }

    public ListView getListView()
    {
        return mListView;
    }

    public CommonCleanButton getCleanButton()
    {
        return mCleanButton;
    }

    public void showAllContentLayout()
    {
        if (mAllContentLayout != null)
        {
            mAllContentLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideAllContentLayout()
    {
        if (mAllContentLayout != null)
        {
            mAllContentLayout.setVisibility(View.GONE);
        }
    }

    public void showPageLoading()
    {
        if (mPageLoading != null)
        {
            mPageLoading.setVisibility(View.VISIBLE);
        }
    }

    public void hidePageLoading()
    {
        if (mPageLoading != null)
        {
            mPageLoading.setVisibility(View.GONE);
        }
    }

    public void showNoDataLayout()
    {
        if (mNoDataLayout != null)
        {
            mNoDataLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoDataLayout()
    {
        if (mNoDataLayout != null)
        {
            mNoDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroy()
    {
        mRootView = null;
        // Clearing the adapter and listeners drops the references the list holds back to the
        // caller before the field is released.
        if (mListView != null)
        {
            mListView.setAdapter(null);
            mListView.setOnItemClickListener(null);
            mListView.setOnScrollListener(null);
            mListView = null;
        }
        if (mCleanButton != null)
        {
            mCleanButton.setOnClickListener(null);
            mCleanButton = null;
        }
        // Any dialog still showing is dismissed here so it is not left on screen after the page is
        // torn down.
        dismissAPKInfoDialog();
        dismissCleanAPKConfirmDialog();
        dismissCleanAPKFinishDialog();
    }
}
