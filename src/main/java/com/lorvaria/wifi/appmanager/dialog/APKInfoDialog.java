/*
 * Shows a dialog describing one APK file: an icon taken from the file's path, the app name, the
 * path and the file's last-modified time. It also has install, cancel and clean buttons whose
 * actions come from the caller. The data and the click listeners may be supplied before or after
 * the dialog is created. The setters store them and apply them at once only if the views already
 * exist, and onCreate replays whatever was stored. The mHasCreate flag keeps initViewByData from
 * touching views that have not been looked up yet.
 */
package com.lorvaria.wifi.appmanager.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.APKFileInfo;
import com.lorvaria.wifi.base.dialog.BaseDialog;
import com.lorvaria.wifi.utils.AppUtils;

import java.util.Date;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class APKInfoDialog extends BaseDialog {

    /**
     * Set in onCreate just before initView; until then setData only stores its argument.
     */
    private boolean mHasCreate;
    private APKFileInfo mAPKInfo;
    private ImageView mAppIcon;
    private TextView mAppName;
    private TextView mAPKPath;
    private TextView mAPKDate;
    private TextView mAPKInstall;
    private TextView mButtonCancel;
    private TextView mButtonClean;

    private View.OnClickListener mInstallOnClickListener;
    private View.OnClickListener mCancelOnClickListener;
    private View.OnClickListener mCleanOnClickListener;

    public APKInfoDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manage_apkinfo_dialog);
        mHasCreate = true;
        // initView must run before initViewByData, which dereferences the views it looks up.
        initView();
        initLayout();

        initViewByData();
    }

    private void initView() {
        mAppIcon = findViewById(R.id.app_icon);
        mAppName = findViewById(R.id.app_name);
        mAPKPath = findViewById(R.id.apk_path);
        mAPKDate = findViewById(R.id.apk_date);

        mAPKInstall = findViewById(R.id.apk_install);
        // Attaches whatever listener was stored before onCreate, which may be null; a listener set
        // later is attached directly by setInstallOnClickListener.
        mAPKInstall.setOnClickListener(mInstallOnClickListener);

        mButtonCancel = findViewById(R.id.button_cancel);
        mButtonCancel.setOnClickListener(mCancelOnClickListener);

        mButtonClean = findViewById(R.id.button_uninstall);
        mButtonClean.setOnClickListener(mCleanOnClickListener);
    }

    public void setData(APKFileInfo apkInfo) {
        mAPKInfo = apkInfo;
        initViewByData();
    }

    private void initViewByData() {
        // Missing data or views that do not exist yet end the call, so whichever of setData and
        // onCreate happens second fills the views.
        if (mAPKInfo == null || !mHasCreate) {
            return ;
        }

        Context context = getContext();

        // Image options are built but not used
        new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.mipmap.ic_launcher).showImageForEmptyUri(R.mipmap.ic_launcher).showImageOnFail(R.mipmap.ic_launcher).build();

        // The icon is resolved from the APK file path, not from an installed package name.
        mAppIcon.setImageDrawable(AppUtils.getAppIcon(mAppIcon.getContext(), mAPKInfo.getPath()));
        mAppName.setText(mAPKInfo.getAppName());
        mAPKPath.setText(String.format(context.getString(R.string.app_manage_apkfile_apkinfo_dialog_version_format), mAPKInfo.getPath()));

        // getLastModifiedTime is taken as epoch milliseconds for Date, then formatted in the
        // device's default locale.
        Date date = new Date(mAPKInfo.getLastModifiedTime());
        mAPKDate.setText(String.format(context.getString(R.string.app_manage_apkfile_apkinfo_dialog_date_format), date.toLocaleString()));
    }

    /**
     * A null view means onCreate has not run yet; initView will then attach the stored listener.
     */
    public void setInstallOnClickListener(View.OnClickListener onClickListener) {
        mInstallOnClickListener = onClickListener;
        if (mAPKInstall != null) {
            mAPKInstall.setOnClickListener(mInstallOnClickListener);
        }
    }

    public void setCancelOnClickListener(View.OnClickListener onClickListener) {
        mCancelOnClickListener = onClickListener;
        if (mButtonCancel != null) {
            mButtonCancel.setOnClickListener(mCancelOnClickListener);
        }
    }

    public void setCleanOnClickListener(View.OnClickListener onClickListener) {
        mCleanOnClickListener = onClickListener;
        if (mButtonClean != null) {
            mButtonClean.setOnClickListener(mCleanOnClickListener);
        }
    }
}
