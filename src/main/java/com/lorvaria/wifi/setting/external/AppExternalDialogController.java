/*
 * Singleton that turns app install and uninstall events into cleanup prompts, with one Handler
 * registered with both AppManager and APKManager. On an install, if the APK prompt is enabled, it
 * starts an APK scan and records the package name. When the scan result arrives, each scanned APK
 * whose package is still recorded opens CleanApkDialogActivity. On an uninstall, if the residual
 * prompt is enabled and the app reports junk, it opens CleanResidualFileDialogActivity directly.
 */
package com.lorvaria.wifi.setting.external;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorvaria.wifi.appmanager.APKManager;
import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.appmanager.data.APKFileInfo;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置模块：接收应用安装/卸载及安装包扫描结果的消息，弹出对应的清理对话框
 */

public class AppExternalDialogController {
    /**
     * Created lazily by getInstance; the context passed on the first call is the one the handler
     * keeps using for all later events.
     */
    private static AppExternalDialogController mInstance;
    private Handler mHandler;
    /**
     * Package names waiting for the scan their install triggered. An entry is removed when it is
     * matched, so each recorded entry opens at most one dialog.
     */
    private List<String> mCurrentInstallList = new ArrayList<>();

    public static AppExternalDialogController getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new AppExternalDialogController(context);
        }
        return mInstance;
    }

    /**
     *  监听应用的安装卸载消息。
     *      安装后： 扫描APK文件，扫描完成后，如果该应用存在于APK文件中，进入CleanApkDialogActivity;
     *      卸载后： 进入CleanResidualFileDialogActivity
     */
    public AppExternalDialogController(final Context context) {
        // Handler() binds to the Looper of the thread running this constructor, so that thread
        // must have a Looper and messages are handled on it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 应用安装
                    case 20200:
                    case 20202:
                        AppInfoBean appInfoBean = getAppInfoBean(msg);
                        if (appInfoBean != null) {
                            installOperation(context, appInfoBean);
                        }
                        break;
                    // 应用卸载
                    case 20201:
                        AppInfoBean appInfoBean1 = getAppInfoBean(msg);
                        if (appInfoBean1 != null) {
                            uninstallOperation(context, appInfoBean1);
                        }
                        break;
                    // 安装包扫描完成
                    case 20401:
                        // Only a result with arg1 == 1 is used; its object is then cast to a list
                        // of APKFileInfo.
                        if (msg.arg1 == 1) {
                            ArrayList<APKFileInfo> mApkList = (ArrayList<APKFileInfo>) msg.obj;
                            for (APKFileInfo apkFileInfo : mApkList) {
                                if (mCurrentInstallList.contains(apkFileInfo.getPackageName())) {
                                    // Removing the name before opening the dialog stops another
                                    // APK of the same package in this result from opening a second
                                    // dialog for the same install.
                                    mCurrentInstallList.remove(apkFileInfo.getPackageName());
                                    openCleanApkActivity(context, apkFileInfo);
                                }
                            }

                        }
                        break;
                    default:
                        break;
                }
            }
        };
        AppManager appManager = AppManager.getInstance(context);
        appManager.addCallBackHandler(mHandler);
        APKManager apkManager = APKManager.getInstance(context);
        apkManager.addCallBackHandler(mHandler);
    }

    private void uninstallOperation(Context context, AppInfoBean appInfoBean) {
        if (PreferenceUtil.isShowCleanResidualFilesDialog(context)) {
            openCleanResidualFileActivity(context, appInfoBean);
        }
    }

    private void installOperation(Context context, AppInfoBean bean) {
        if (PreferenceUtil.isShowCleanApkDialog(context)) {
            APKManager apkManager = APKManager.getInstance(context);
            // Starts a scan whose result comes back as the scan-complete message handled above;
            // the package is recorded so that result can be matched to it.
            apkManager.loadAPKFiles(true);
            mCurrentInstallList.add(bean.getPackageName());
        }
    }

    private void openCleanApkActivity(Context context, APKFileInfo apkFileInfo) {
        Intent intent = new Intent();
        intent.setClass(context, CleanApkDialogActivity.class);
        // NEW_TASK is needed because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // These keys must match the ones CleanApkDialogActivity reads in onCreate.
        bundle.putString("path", apkFileInfo.getPath());
        bundle.putLong("filesize", apkFileInfo.getSize());
        bundle.putString("appname", apkFileInfo.getAppName());
        bundle.putString("packagename", apkFileInfo.getPackageName());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void openCleanResidualFileActivity(Context context, AppInfoBean appInfoBean) {
        long junkSize = appInfoBean.getJunkSize();
        // No dialog is shown when the app reports no junk (size 0 or less).
        if (junkSize > 0) {
            Intent intent = new Intent();
            intent.setClass(context, CleanResidualFileDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("packagename", appInfoBean.getPackageName());
            bundle.putLong("filesize", junkSize);
            bundle.putString("appname", appInfoBean.getAppName());
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }


    private AppInfoBean getAppInfoBean(Message msg) {
        // instanceof is false for null, so a missing or different payload yields null and the
        // message is ignored.
        if (msg.obj != null && msg.obj instanceof AppInfoBean) {
            return (AppInfoBean) msg.obj;
        }
        return null;
    }


}
