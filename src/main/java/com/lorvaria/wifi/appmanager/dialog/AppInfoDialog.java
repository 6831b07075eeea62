/*
 * Shows a dialog describing one installed app: an icon looked up by package name, the app name,
 * version, first-install time and size. It also has detail, cancel and uninstall buttons whose
 * actions come from the caller. setData and the listener setters store their values and touch
 * views only once the views exist. onCreate looks up the views, attaches the stored listeners and
 * fills in stored data, so the order of setData and showing the dialog does not matter.
 */
package com.lorvaria.wifi.appmanager.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.base.dialog.BaseDialog;
import com.lorvaria.wifi.utils.AppUtils;

import java.util.Date;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AppInfoDialog extends BaseDialog {

    /**
     * True from onCreate on; initViewByData returns early until then.
     */
    private boolean mHasCreate;
    private AppInfoBean mAppInfo;
    private ImageView mAppIcon;
    private TextView mAppName;
    private TextView mAppVer;
    private TextView mAppInstallDate;
    private TextView mAppSize;
    private TextView mAppDetail;
    private TextView mButtonCancel;
    private TextView mButtonUninstall;

    private View.OnClickListener mDetailOnClickListener;
    private View.OnClickListener mCancelOnClickListener;
    private View.OnClickListener mUninstallOnClickListener;

    public AppInfoDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manage_appinfo_dialog);
        mHasCreate = true;
        initView();
        // initViewByData comes last because it needs the views from initView; it fills them only
        // if setData already ran.
        initLayout();

        initViewByData();
    }

    private void initView() {
        mAppIcon = findViewById(R.id.app_icon);
        mAppName = findViewById(R.id.app_name);
        mAppVer = findViewById(R.id.app_version);
        mAppInstallDate = findViewById(R.id.app_install_date);
        mAppSize = findViewById(R.id.app_size);
        mAppDetail = findViewById(R.id.app_detail);
        // Listeners attached here are the ones stored before onCreate, possibly null; later ones
        // are attached by the setters.
        mAppDetail.setOnClickListener(mDetailOnClickListener);
        mButtonCancel = findViewById(R.id.button_cancel);
        mButtonCancel.setOnClickListener(mCancelOnClickListener);
        mButtonUninstall = findViewById(R.id.button_uninstall);
        mButtonUninstall.setOnClickListener(mUninstallOnClickListener);
    }

    public void setData(AppInfoBean appInfo) {
        mAppInfo = appInfo;
        initViewByData();
    }

    private void initViewByData() {
        // Returns without data or before onCreate; whichever of the two calls comes second fills
        // the views.
        if (mAppInfo == null || !mHasCreate) {
            return;
        }

        Context context = getContext();

        // Image options are built but not used
        new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.mipmap.ic_launcher).showImageForEmptyUri(R.mipmap.ic_launcher).showImageOnFail(R.mipmap.ic_launcher).build();

        // The icon is looked up by the package name of the installed app.
        mAppIcon.setImageDrawable(AppUtils.getAppIcon(mAppIcon.getContext(), mAppInfo.getPackageName()));
        mAppName.setText(mAppInfo.getAppName());
        mAppVer.setText(String.format(context.getString(R.string.app_manage_uninstall_appinfo_dialog_version_format), mAppInfo.getVersionName()));

        // First install time is read as epoch milliseconds and formatted in the device's default
        // locale.
        Date date = new Date(mAppInfo.getFirstInstallTime());
        mAppInstallDate.setText(String.format(context.getString(R.string.app_manage_uninstall_appinfo_dialog_date_format), date.toLocaleString()));
        // The size arrives as text from the bean, so only the surrounding template is applied
        // here.
        mAppSize.setText(String.format(context.getString(R.string.app_manage_uninstall_appinfo_dialog_size_format), mAppInfo.getAppSizeString()));
    }

    public void setDetailOnClickListener(View.OnClickListener onClickListener) {
        mDetailOnClickListener = onClickListener;
        if (mAppDetail != null) {
            mAppDetail.setOnClickListener(mDetailOnClickListener);
        }
    }

    public void setCancelOnClickListener(View.OnClickListener onClickListener) {
        mCancelOnClickListener = onClickListener;
        if (mButtonCancel != null) {
            mButtonCancel.setOnClickListener(mCancelOnClickListener);
        }
    }

    /**
     * Stores the listener for onCreate and, when the view already exists, attaches it at once.
     */
    public void setUninstallOnClickListener(View.OnClickListener onClickListener) {
        mUninstallOnClickListener = onClickListener;
        if (mButtonUninstall != null) {
            mButtonUninstall.setOnClickListener(mUninstallOnClickListener);
        }
    }
}
