/*
 * Shows the installed, non-system apps and lets the user switch notification management on or off
 * and choose, per app, whether its notifications are listened to. onCreate registers a main-looper
 * handler with the shared NotificationListenManger and then asks it either to build default
 * selections (first run) or to load installed apps. Results arrive as handler messages, which hide
 * the spinner, adopt the manager's app list, filter and sort it, and refresh the adapter. The
 * switch starts or stops listening and shows or hides the list; a row tap toggles that app by its
 * list position. Both kinds of tap post a NotificationUsedEvent and clear isUnUsed, which the back
 * button passes on.
 */
package com.lorvaria.wifi.notificationListen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.main.HomeActivity;
import com.lorvaria.wifi.notificationListen.INotificationManageConsts;
import com.lorvaria.wifi.notificationListen.NotificationListenManger;
import com.lorvaria.wifi.notificationListen.NotificationUsedEvent;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;
import com.lorvaria.wifi.recommend.RecommendBusiness;
import com.lorvaria.wifi.setting.Switch;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.LogUtils;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventBusManager;

public class NotificationSettingActivity extends BaseActivity
{
  private NotificationListenManger notificationListenManger;
  private Switch manager_switch;
  private View loading;
  private View setting;
  private CallBackHandler mCallbackHandler;
  /**
   * Empty until a load message replaces it with the manager's list, so the adapter shows no rows
   * before then. Row positions index into this list and go unchanged to the manager's toggle call
   * in the row click handler.
   */
  private ArrayList<AppInfoBean> appInfos = new ArrayList<>();
  private RecyclerView recyclerView;
  private SettingAdapt settingAdapt;
  /**
   * Stays true until the user taps the switch or a row on this screen; the back button hands it to
   * goToRecommendIfNecessary when management is off.
   */
  private boolean isUnUsed = true;
  
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notification_app_list);
    // Bound to the main looper so handleMessage can touch views directly; it is registered before
    // either load request below, so the request's result has a receiver here.
    mCallbackHandler = new CallBackHandler(Looper.getMainLooper());
    notificationListenManger = NotificationListenManger.getInstance(this.getApplicationContext());
    notificationListenManger.addCallBackHandler(mCallbackHandler);
    // The "first_manage" flag defaults to true, so a fresh install takes the default path. That
    // path's completion message calls loadInstallApp in handleMessage, so both branches end with
    // the installed-app list being delivered.
    if (SharedPreferencesUtils.getBoolean(getApplicationContext(),"first_manage",true)){
      notificationListenManger.updateAppInfosInNeedListenWithDefault();
    }else{
      notificationListenManger.loadInstallApp();
    }
    initView();
    initRv();
    SensorDataUtils.trackEventPageView("通知设置页");
  }
  
  private void initView()
  {
    setting = findViewById(R.id.notification_setting);
    loading = findViewById(R.id.task_ignore_list_commom_loading);
    // The settings panel stays hidden and the spinner shown until a handler message reports the
    // data is ready.
    setting.setVisibility(View.GONE);
    loading.setVisibility(View.VISIBLE);
    findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
    {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v)
      {
        // With management on, back just closes the screen; otherwise it opens HomeActivity and
        // asks RecommendBusiness whether to show a recommendation, passing whether the user
        // touched anything here.
        if (notificationListenManger.isNeedManage()){
          finish();
        }else {
          Intent intent = new Intent(NotificationSettingActivity.this,HomeActivity.class);
          startActivity(intent);
          RecommendBusiness.getInstance().goToRecommendIfNecessary(2,isUnUsed);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });
    manager_switch = findViewById(R.id.manager_switch);
    manager_switch.setColor(getResources().getColor(R.color.switch_trackColor), getResources().getColor(R.color.setting_switch_checked_color), getResources().getColor(R.color.switch_thumbColor), getResources().getColor(R.color.setting_switch_thumb_checked_color));
    // The initial state is set before the checked-change listener is attached, so it cannot reach
    // that listener, whose body uses recyclerView before initRv assigns it.
    manager_switch.setChecked(notificationListenManger.isNeedManage());
    manager_switch.setOnClickListener(new View.OnClickListener()
    {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v)
      {
        // toggle() only flips the checked state; starting or stopping listening is done by the
        // checked-change listener, not by this click handler.
        manager_switch.toggle();
        isUnUsed = false;
        EventBusManager.getInstance().post(new NotificationUsedEvent());
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });
    manager_switch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(Switch view, boolean isOpen)
      {
        // On opens listening and shows the per-app list; off stops it and hides the list, the same
        // visibility rule initRv applies at startup.
        if (isOpen)
        {
          notificationListenManger.startListen();
          recyclerView.setVisibility(View.VISIBLE);
          SensorDataUtils.trackAPPClicked("通知设置页","打开通知管理");
        }
        else
        {
          SensorDataUtils.trackAPPClicked("通知设置页","关闭通知管理");
          notificationListenManger.stopListen();
          recyclerView.setVisibility(View.GONE);
        }
        // The event payload has the single key app_blocked carrying the new state; a JSONException
        // is only printed and the event is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("app_blocked",isOpen?"打开":"关闭");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        SensorDataUtils.trackEvent("notification_manage",jsonObject);
      }
    });
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    SensorDataUtils.trackAPPClicked("通知栏管理","退出通知栏管理");
    if (mCallbackHandler != null)
    {
      // Dropping queued messages and nulling the field keeps pending results from reaching
      // handleMessage after the activity's views are gone.
      mCallbackHandler.removeCallbacksAndMessages(null);
      mCallbackHandler = null;
    }
  }
  
  private void initRv()
  {
    recyclerView = findViewById(R.id.recycler_view);
    // Same rule as the switch listener: the list is only visible while management is on.
    recyclerView.setVisibility(notificationListenManger.isNeedManage() ? View.VISIBLE : View.GONE);
    
    settingAdapt = new SettingAdapt();
    recyclerView.setAdapter(settingAdapt);
  }
  
  class SettingAdapt extends RecyclerView.Adapter<SettingHolder>
  {
    
    
    @NonNull
    @Override
    public SettingHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
      View inflate = LayoutInflater.from(NotificationSettingActivity.this).inflate(R.layout.notification_setting_item, null);
      return new SettingHolder(inflate);
    }
    
    @Override
    public void onBindViewHolder(@NonNull SettingHolder settingHolder, final int i)
    {
      AppInfoBean appInfoBean = appInfos.get(i);
      // The tag records the position at bind time; the holder's click handler reads it back as the
      // index to toggle, e.g. tapping the third row sends 2.
      settingHolder.layout.setTag(i);
      // The allowed or not-allowed icon is chosen from the bean's isNeedListenNotification flag.
      if (appInfoBean.isNeedListenNotification())
      {
        settingHolder.allowed.setImageResource(R.drawable.notification_manager_allowed);
      }
      else
      {
        settingHolder.allowed.setImageResource(R.drawable.notification_manager_not_allowed);
      }
      
      settingHolder.icon.setImageDrawable(AppUtils.getAppIcon(getApplicationContext(), appInfoBean.getPackageName()));
      settingHolder.name.setText(appInfoBean.getAppName());
    }
    
    @Override
    public int getItemCount()
    {
      // Zero until the first load message replaces appInfos.
      return appInfos.size();
    }
  }
  
  class SettingHolder extends RecyclerView.ViewHolder
  {
    private ImageView icon;
    private TextView name;
    private ImageView allowed;
    private View layout;
    
    
    SettingHolder(@NonNull View itemView)
    {
      super(itemView);
      icon = itemView.findViewById(R.id.app_icon);
      name = itemView.findViewById(R.id.app_name);
      allowed = itemView.findViewById(R.id.manager_allowed);
      layout = itemView.findViewById(R.id.app_layout);
      layout.setOnClickListener(new View.OnClickListener()

      {


        @Override
        @SensorsDataInstrumented
        public void onClick(View v)

        {

          // The cast unboxes the Integer position stored by onBindViewHolder.
          int position = (int) v.getTag();

          // notifyItemChanged rebinds only this row from appInfos so its icon is redrawn; the list
          // is not re-sorted, so row order holds until the next load message.
          notificationListenManger.toggleAndUpdateNotificationManagerAllowedToApp(position);

          settingAdapt.notifyItemChanged(position);
          isUnUsed = false;
          EventBusManager.getInstance().post(new NotificationUsedEvent());
          SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }

      });
    }
  }
  
  class CallBackHandler extends Handler
    {
      CallBackHandler(Looper looper) {
        super(looper);
      }
  
      @Override
      public void handleMessage(@NonNull Message msg) {
        // 60104 means the defaults are ready, so installed apps are loaded next. 20101 delivers
        // the app list (the manager reloads it after an uninstall).
        switch (msg.what) {
          // Reveals the settings panel, then requests the installed apps, whose result comes back
          // as one of the list messages below.
          case INotificationManageConsts.What.WHAT_UPDATE_DEFAULT:
            LogUtils.Logger("make default");
            loading.setVisibility(View.GONE);
            setting.setVisibility(View.VISIBLE);
            notificationListenManger.loadInstallApp();
            break;
          
          case 20101:
          case 20601:
            ArrayList<AppInfoBean> loaded = notificationListenManger.getAppInfos();
            // A null list leaves the spinner and the current rows as they are.
            if (loaded == null)
            {
              return;
            }
            // The manager's list is adopted, stripped of system apps and sorted before the adapter
            // is notified; the adapter reads appInfos directly, so this order is the row order.
            appInfos = loaded;
            loading.setVisibility(View.GONE);
            setting.setVisibility(View.VISIBLE);
            AppUtils.filterSystemApps(appInfos);
            sortAppinfos();
            // Listening is started once the list is known, but only if management is on.
            if (notificationListenManger.isNeedManage()) notificationListenManger.startListen();
            settingAdapt.notifyDataSetChanged();
            break;
        }
      }
    }
  
  private void sortAppinfos()
    {
      // Collections.sort is stable, so apps that compare equal keep the order the manager gave
      // them.
      Collections.sort(appInfos, new MyComparator());
    }
    
    class MyComparator implements Comparator<AppInfoBean>
    {
      
      @Override
      public int compare(AppInfoBean appInfoBean, AppInfoBean t1)
      {
        // Apps not listened to sort before listened ones; equal flags return 0. Example: [A on, B
        // off, C on] becomes [B, A, C].
        if (!appInfoBean.isNeedListenNotification() && t1.isNeedListenNotification())
        {
          return -1;
        }
        else if (appInfoBean.isNeedListenNotification() && !t1.isNeedListenNotification())
        {
          return 1;
        }
        return 0;
      }
    }

}
