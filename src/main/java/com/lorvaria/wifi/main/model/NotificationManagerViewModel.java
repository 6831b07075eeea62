/*
 * Drives a home-screen card showing how many apps are flagged for notification listening, and
 * switches to a result panel for ten minutes after that count grows. onResume picks the result or
 * normal panel from mAddAppHideNum. handleNormal registers mUiHandler with the
 * NotificationListenManger singleton and asks it to load app data; message 20101 or 20601 then
 * runs handleLoadDataFinish, which recounts, refreshes the views and may call handleResult. Clicks
 * on the button or either panel open the notification manager, or the permission page when that
 * page can't be opened yet. onDestroy drops pending handler work and unregisters the handler.
 */
package com.lorvaria.wifi.main.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.global.IPageConsts;
import com.lorvaria.wifi.notificationListen.INotificationManageConsts;
import com.lorvaria.wifi.notificationListen.NotificationListenManger;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.GotoUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.view.roundedimageview.RoundedImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class NotificationManagerViewModel extends BaseViewModel implements View.OnClickListener {

    private View mNotificationManagerView;

    private View mNormalView;
    private View mResultView;
    private TextView mTvHideNum;

    private TextView mBtnJump;
    private ImageView mIvResultIcon;
    private TextView mTvResultTitle;
    private TextView mTvResultContent;

    private RoundedImageView mIvAppIcon;
    private TextView mTvAppName;
    private TextView mTvMessageNum;
    private View mRlyNotifitionNum;
    private TextView mTvNoNotification;
    private TextView mTvHideText;
    private TextView mTvNotificationText;

    private Context mContext;

    private NotificationListenManger mNotificationListenerManager;

    /**
     * Baseline count from the previous load; -1 means no load has finished yet, so the first count
     * becomes the baseline and is never reported as an increase.
     */
    private int mLastAppHideNum = -1;

    // 新增被隐藏的应用数
    private int mAddAppHideNum;

    public NotificationManagerViewModel(LayoutInflater inflater, ViewGroup parent, Context context) {
        super(inflater, parent, context);
        mContext = context;
        mNotificationManagerView = inflater.inflate(R.layout.home_notification_manager, parent, false);
        initView();
    }

    private void initView() {
        mNormalView = mNotificationManagerView.findViewById(R.id.rly_normal);
        mResultView = mNotificationManagerView.findViewById(R.id.rly_result);
        mTvHideNum = mNotificationManagerView.findViewById(R.id.tv_notification_num);
        mBtnJump = mNotificationManagerView.findViewById(R.id.btn_notification_manager);
        mIvResultIcon = mNotificationManagerView.findViewById(R.id.iv_result_icon);
        mIvResultIcon.setImageResource(R.drawable.notification_manager_result_icon);
        mTvResultTitle = mNotificationManagerView.findViewById(R.id.tv_result_title);
        mTvResultTitle.setText("通知管理");
        mTvResultContent = mNotificationManagerView.findViewById(R.id.tv_result_content);
        mIvAppIcon = mNotificationManagerView.findViewById(R.id.iv_app_icon);
        mTvAppName = mNotificationManagerView.findViewById(R.id.tv_app_name);
        mTvMessageNum = mNotificationManagerView.findViewById(R.id.tv_message_num);
        mRlyNotifitionNum = mNotificationManagerView.findViewById(R.id.rly_notification_num);
        mTvNoNotification = mNotificationManagerView.findViewById(R.id.tv_no_notification);
        mTvHideText = mNotificationManagerView.findViewById(R.id.tv_hide_text);
        mTvNotificationText = mNotificationManagerView.findViewById(R.id.tv_notification_text);

        // All three views share onClick, which treats them the same.
        mBtnJump.setOnClickListener(this);
        mResultView.setOnClickListener(this);
        mNormalView.setOnClickListener(this);
    }

    @Override
    public View getView() {
        return mNotificationManagerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 如果有新增应用被屏蔽，就显示清理结果
        if (mAddAppHideNum > 0) {
            handleResult();
        } else {
            handleNormal();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mUiHandler) {
            // Removing every callback also drops the delayed ten-minute handleNormal posted by
            // handleResult, so it can't run after destroy.
            mUiHandler.removeCallbacksAndMessages(null);
            // The manager exists only if handleNormal ran at least once; unregistering stops it
            // from messaging a destroyed card.
            if (null != mNotificationListenerManager) {
                mNotificationListenerManager.cleanCallBackHandler(mUiHandler);
            }
        }
    }

    private void handleNormal() {
        // Reset first, so a later onResume shows the normal panel unless a new load raises the
        // count again.
        mAddAppHideNum=0;
        mNormalView.setVisibility(View.VISIBLE);
        mResultView.setVisibility(View.GONE);

        // Lazily fetches the singleton and registers the handler once; the null check keeps
        // repeated resumes from adding the same handler again.
        if (null == mNotificationListenerManager) {
            mNotificationListenerManager = NotificationListenManger.getInstance(mContext);
            mNotificationListenerManager.addCallBackHandler(mUiHandler);
        }
        // While "first_manage" is unset or true, the default listen list is applied; otherwise
        // installed apps are reloaded. Either way the results arrive later through mUiHandler.
        if (SharedPreferencesUtils.getBoolean(mContext.getApplicationContext(), "first_manage", true)) {
            mNotificationListenerManager.updateAppInfosInNeedListenWithDefault();
        } else {
            mNotificationListenerManager.loadInstallApp();
        }
    }

    private void handleResult() {
        mResultView.setVisibility(View.VISIBLE);
        mNormalView.setVisibility(View.GONE);

        // Each call posts another delayed runnable; 10 * 60 * 1000 is 600000 ms, ten minutes.
        mTvResultContent.setText("已屏蔽 " + mAddAppHideNum + "个应用通知");
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleNormal();
            }
        }, 10 * 60 * 1000);
    }

    /**
     * The no-argument Handler binds to the looper of the thread building this object. It is a
     * field initializer, so it exists before the constructor body runs.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both codes lead to the same recount.
                case 20101:
                case 20601:
                    handleLoadDataFinish();
                    break;

                case INotificationManageConsts.What.WHAT_UPDATE_MESSAGE:

                    break;


                default:
                    break;
            }
        }
    };

    private void handleLoadDataFinish() {
        // A null list returns early, leaving the views and the baseline untouched.
        ArrayList<AppInfoBean> appInfos = mNotificationListenerManager.getAppInfos();

        if (null == appInfos) {
            return;
        }
        // The return value is ignored, so the count runs on appInfos as this call leaves it.
        AppUtils.filterSystemApps(appInfos);

        int hideSize = 0;
        for (AppInfoBean bean : appInfos) {
            if (bean.isNeedListenNotification()) {
                hideSize++;
            }
        }
        // Example: first load with 3 flagged sets the baseline to 3, giving a difference of 0 and
        // no result. A later load with 5 sets mAddAppHideNum to 2. A drop to 1 leaves
        // mAddAppHideNum as it was and lowers the baseline to 1.
        if (mLastAppHideNum < 0) {
            mLastAppHideNum = hideSize;
        }
        // 如果有增加应用被屏蔽，
        if ((hideSize - mLastAppHideNum) > 0) {
            mAddAppHideNum = hideSize - mLastAppHideNum;
        }
        mLastAppHideNum = hideSize;
        mTvHideNum.setText(String.valueOf(hideSize));
        if (hideSize > 0) {
            mTvNoNotification.setVisibility(View.GONE);
            mTvMessageNum.setVisibility(View.VISIBLE);
            mTvHideText.setVisibility(View.VISIBLE);
            mTvHideNum.setVisibility(View.VISIBLE);
            mTvNotificationText.setVisibility(View.VISIBLE);
            // The first remaining entry serves as the sample app. An empty name or a null icon
            // keeps whatever the views already show.
            if (appInfos.size() > 0) {
                AppInfoBean appInfoBean = appInfos.get(0);
                String appName = appInfoBean.getAppName();
                if (!TextUtils.isEmpty(appName)) {
                    mTvAppName.setText(appName);
                }
                Drawable drawable = AppUtils.getAppIcon(mContext, appInfoBean.getPackageName());
                if (drawable != null) {
                    mIvAppIcon.setImageDrawable(drawable);
                }
            }
        } else {
            mTvNoNotification.setVisibility(View.VISIBLE);
            mTvMessageNum.setVisibility(View.GONE);
            mTvHideText.setVisibility(View.GONE);
            mTvHideNum.setVisibility(View.GONE);
            mTvNotificationText.setVisibility(View.GONE);
        }

        // 如果有增加应用被屏蔽显示清理结果
        if ((mAddAppHideNum > 0)) {
            handleResult();
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_notification_manager:
            case R.id.rly_normal:
            case R.id.rly_result:
                // When PAGE_NOTIFY may be opened, the click is logged and the manager page opens;
                // otherwise the user is sent to grant permission.
                if (PreferenceUtil.isCanJumpToPage(mContext, IPageConsts.PAGE_NOTIFY)) {
                    sendSensorData(mContext);
                    GotoUtils.gotoNotificationManager(mContext.getApplicationContext());
                } else {
                    GotoUtils.gotoOpenPermission(mContext, IPageConsts.PAGE_NOTIFY);
                }
                break;

            default:
                break;
        }
        // Runs for every clicked view, including ids that fall to the default branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Static, so it can be called without a card instance. It logs the click and writes
     * "first_user_notification_manage" as false only while it still reads true.
     */
    public static void sendSensorData(Context context) {
        SensorDataUtils.trackAPPClicked("清理", "通知栏管理");
        if (SharedPreferencesUtils.getBoolean(context.getApplicationContext(), "first_user_notification_manage", true)) {
            SharedPreferencesUtils.commitBoolean(context.getApplicationContext(), "first_user_notification_manage", false);
        }
    }
}
