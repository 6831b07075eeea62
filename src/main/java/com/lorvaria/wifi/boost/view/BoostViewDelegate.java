/*
 * Inflates a boost page layout and shows or dismisses two dialogs: the per-app info dialog and the
 * power dialog. Each show call builds a new dialog, wires the listeners it is given, shows it and
 * keeps it in a field. The matching dismiss call closes it only while it is showing, then clears
 * the field. The scan, top-layout, condition-layout and loading methods have empty bodies.
 */
package com.lorvaria.wifi.boost.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.lorvaria.wifi.base.view.IBaseViewDelegate;
import com.lorvaria.wifi.boost.data.BoostAppInfo;
import com.lorvaria.wifi.boost.dialog.BoostAppInfoDialog;
import com.lorvaria.wifi.boost.dialog.BoostPowerDialog;

public class BoostViewDelegate implements IBaseViewDelegate {
    private View mRootView;

    private BoostAppInfoDialog mAppInfoDialog;
    private BoostPowerDialog mPowerDialog;

    @Override
    public View init(LayoutInflater inflater, int layoutId) {
        // With a null parent, the root's own layout parameters from the XML are not applied here.
        mRootView = inflater.inflate(layoutId, null);
        initView(inflater);
        return mRootView;
    }

    private void initView(LayoutInflater inflater) {
    }

    public void startScanAnimation() {

    }

    public void stopScanAnimation() {

    }

    public void changeTopLayout(float offset) {

    }

    public void showGoodConditionLayout() {

    }

    public void hideGoodConditionLayout() {

    }

    public void showAppInfoDialog(BoostAppInfo info,
                                  Activity activity,
                                  View.OnClickListener forceStopOnClickListener,
                                  View.OnClickListener addIgnoreListOnClickListener,
                                  View.OnClickListener cancelOnClickListener,
                                  View.OnClickListener cleanOnClickListener) {
        // Each call builds a fresh dialog and replaces the stored reference.
        mAppInfoDialog = new BoostAppInfoDialog(activity);
        mAppInfoDialog.setData(info);
        mAppInfoDialog.setForceStopOnClickListener(forceStopOnClickListener);
        mAppInfoDialog.setAddIgnoreOnClickListener(addIgnoreListOnClickListener);
        mAppInfoDialog.setCancelOnClickListener(cancelOnClickListener);
        mAppInfoDialog.setCleanOnClickListener(cleanOnClickListener);
        mAppInfoDialog.show();
    }

    public void dismissAppInfoDialog() {
        // The field is cleared only when the dialog was still showing, so a dialog closed another
        // way stays referenced.
        if (mAppInfoDialog != null && mAppInfoDialog.isShowing()) {
            mAppInfoDialog.dismiss();
            mAppInfoDialog = null;
        }
    }

    public void showBoostPowerDialog(Activity activity,
                                     View.OnClickListener laterOnClickListener,
                                     View.OnClickListener boostOnClickListener) {
        mPowerDialog = new BoostPowerDialog(activity);
        mPowerDialog.setLaterOnClickListener(laterOnClickListener);
        mPowerDialog.setBoostOnClickListener(boostOnClickListener);
        mPowerDialog.show();
    }

    public void dismissBoostPowerDialog() {
        if (mPowerDialog != null && mPowerDialog.isShowing()) {
            mPowerDialog.dismiss();
            mPowerDialog = null;
        }
    }

    /**
     * Returns null before the first showBoostPowerDialog and after a dismiss that cleared it.
     */
    public BoostPowerDialog getPowerDialog(){
        return mPowerDialog;
    }

    public void hidePageLoading(){

    }

    public void showPageLoading(){

    }

    @Override
    public void destroy() {

    }
}
