/*
 * Keeps an in-memory queue of status-bar notifications, grouped by app, for the apps chosen to be
 * listened to, and mirrors it in one ongoing custom notification that shows up to seven icon slots
 * and a total message count. addMessage and the remove methods update messageMap and
 * newestMessagePkgList together, then redraw or cancel that notification and forward a What code
 * through notifyCallBackHandler. The set of listened packages is filled from the installed-app
 * list that AppManager delivers as message 20101 to a handler on the main looper. Toggling an app
 * updates this set and also passes the change to AppManager. One instance is shared through
 * getInstance, and destroy clears it so the next call builds a new one.
 */
package com.lorvaria.wifi.notificationListen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.base.model.BaseHandlerCallBackModel;
import com.lorvaria.wifi.notificationListen.activity.NotificationMessageBoxActivity;
import com.lorvaria.wifi.notificationListen.activity.NotificationSettingActivity;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.BitmapUtils;
import com.lorvaria.wifi.utils.LogUtils;
import com.lorvaria.wifi.utils.SensorDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class NotificationListenManger extends BaseHandlerCallBackModel {
  public static final int NOTIFICATION_ID = 0;
  public static final String NOTIFICATION_TAG = "notification_listen_manager_tag";
  public static final String ACTION_UPDATE_MESSAGE= "action_update_message";
  public static final String ACTION_CLEAN_ALL_MESSAGE= "action_clean_all_message";

  /**
   * Stays null until the first 20101 message arrives, and
   * toggleAndUpdateNotificationManagerAllowedToApp indexes into it, so that method needs the list
   * to be loaded.
   */
  private  ArrayList<AppInfoBean> appInfos;//全部安装应用列表
  /**
   * Loading the app list only adds names to this set; only toggling and WHAT_UPDATE_DEFAULT take
   * names out.
   */
  private  Set<String> needListenPkgList=new HashSet<>();//配置列表
  /**
   * The package with the newest message is at index 0, and each package appears at most once
   * because addMessage removes it before re-adding it at the front.
   */
  private  LinkedList<String> newestMessagePkgList=new LinkedList<>();//按消息最新到时间顺序排列
  /**
   * Has the same keys as newestMessagePkgList, and showNotification relies on that. Each inner
   * list is newest first and holds at most one notification per id.
   */
  private Map<String, LinkedList<StatusBarNotification>> messageMap=new HashMap<>();
  private NotificationChannel mChannel;
  private String mChannelId;
  private String mChannelName;
  /**
   * A cached copy of the "need_manage" preference, which isNeedManage reads again on each call.
   */
  private boolean needManage = true;


  private static  NotificationListenManger notificationListenManger;

  private Context aContext;
  private AppManager appManager;

  /**
   * The context is used only when no instance exists yet; later calls ignore it and return the
   * shared instance.
   */
  public static NotificationListenManger getInstance(Context context) {
    if (notificationListenManger != null) {
      return notificationListenManger;
    }
    notificationListenManger = new NotificationListenManger(context);
    return notificationListenManger;
  }

  private NotificationListenManger(Context mContext) {
    // Keeps the application context rather than the one passed in, because the instance is stored
    // in a static field.
    this.aContext = mContext.getApplicationContext();
    mCallbackHandler = new CallBackHandler(Looper.getMainLooper());
    appManager = AppManager.getInstance(mContext);
    // Registers the main-looper handler with AppManager; CallBackHandler handles the app-list
    // codes 20101 and 20601 and the settings codes 60104 and 60105.
    appManager.addCallBackHandler(mCallbackHandler);
  }


  /**
   * Both branches return the field, so the result is null until the installed-app list has loaded.
   */
  public ArrayList<AppInfoBean> getAppInfos() {
    if(appInfos==null){
      return null;
    }else{
      return appInfos;
    }
  }

  /**
   * Returns the live map itself, so a caller that edits it skips the redraw and the observer
   * message that the remove methods send.
   */
  public Map<String, LinkedList<StatusBarNotification>> getMessageMap() {
    return messageMap;
  }

  public Set<String> getNeedListenPkgList() {
    return needListenPkgList;
  }

  public LinkedList<String> getNewestMessagePkgList() {
    return newestMessagePkgList;
  }


  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  public  void removeMessageById(String pkgName,int top) {
    if(messageMap!=null&&null!=messageMap.get(pkgName)){
      for(StatusBarNotification statusBarNotification:messageMap.get(pkgName)){
        if(statusBarNotification.getId()==top){
          if(messageMap.get(pkgName).size()==1){
            removeMessageByPkg(pkgName);
          }else{
            messageMap.get(pkgName).remove(statusBarNotification);
          }
          // The loop has to stop right after the list was changed, because the for-each iterator
          // would otherwise throw ConcurrentModificationException.
          break;
        }
      }
      notifyCallBackHandler(INotificationManageConsts.What.WHAT_REMOVE_MESSAGE);
    }

    // With nothing left the ongoing notification is cancelled; otherwise it is rebuilt with the
    // smaller count.
    if(messageMap==null||messageMap.isEmpty()){
      cancelNotification();
    }else{
      showNotification();
    }

  }

  /**
   * An unknown package changes nothing but still causes a redraw or cancel below.
   */
  public void removeMessageByPkg(String pkg){
    if(messageMap!=null&&null!=messageMap.get(pkg)){
      messageMap.remove(pkg);
      newestMessagePkgList.remove(pkg);
      notifyCallBackHandler(INotificationManageConsts.What.WHAT_REMOVE_MESSAGE);
    }

    if(messageMap==null||messageMap.isEmpty()){
      cancelNotification();
    }else{
      showNotification();
    }
  }

  public  void removeAllMessage() {
    if(messageMap!=null&&newestMessagePkgList!=null){
      messageMap.clear();
      newestMessagePkgList.clear();
      notifyCallBackHandler(INotificationManageConsts.What.WHAT_REMOVE_ALL_MESSAGE);
    }
    cancelNotification();
  }


  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  public  void addMessage(String pkgName,StatusBarNotification statusBarNotification) {
    if(messageMap==null||statusBarNotification==null||needListenPkgList==null){
      return;
    }
    //第一步:更新最新到消息顺序
    if(needListenPkgList.contains(pkgName)){
      if(newestMessagePkgList.contains(pkgName)){
        newestMessagePkgList.remove(pkgName);//删除旧位置
      }
      newestMessagePkgList.addFirst(pkgName);//添加打头

      //第二步:获取/插入该包名通知栏消息
      if(messageMap.get(pkgName)!=null){
        // An index loop is used so the match can be removed by position and the loop left at once.
        for(int i=0;i<messageMap.get(pkgName).size();i++){
          if(messageMap.get(pkgName).get(i).getId()==statusBarNotification.getId()){
            messageMap.get(pkgName).remove(i);
            break;
          }
        }
        messageMap.get(pkgName).addFirst(statusBarNotification);
      }else{
        messageMap.put(pkgName,new LinkedList<StatusBarNotification>());
        messageMap.get(pkgName).addFirst(statusBarNotification);
      }
    }

    showNotification();
    notifyCallBackHandler(INotificationManageConsts.What.WHAT_UPDATE_MESSAGE);
  }


  public void loadInstallApp(){
    appManager.loadInstallApp();

  }

  /**
   * position indexes appInfos, which must already be loaded. The bean's flag is flipped first.
   * Then the package's membership in needListenPkgList decides what happens: a member is removed
   * along with its stored messages, and a non-member is added. Finally the package name and its
   * new flag go to AppManager.
   */
  public void toggleAndUpdateNotificationManagerAllowedToApp(int position) {
    boolean togglepkgState=!(appInfos.get(position).isNeedListenNotification());
    String pkgName=appInfos.get(position).getPackageName();
    appInfos.get(position).setNeedListenNotification(togglepkgState);
    LogUtils.Logger("toggle pkgName:"+pkgName+"\nisContain:"+needListenPkgList.contains(pkgName));
    if(needListenPkgList.contains(pkgName)){
      needListenPkgList.remove(pkgName);
      if(newestMessagePkgList.contains(pkgName)){
        removeMessageByPkg(pkgName);
      }
      SensorDataUtils.trackAPPClicked("通知设置页","开启通知");
    }else{
      SensorDataUtils.trackAPPClicked("通知设置页","屏蔽通知");
      needListenPkgList.add(pkgName);
    }
    appManager.toggleAndUpdateNotificationManagerAllowedToApp(pkgName,togglepkgState);
  }

  /**
   * Saves false under "need_manage" and cancels the ongoing notification; stored messages are
   * kept.
   */
  public void stopListen(){
    needManage = false;
    SharedPreferencesUtils.commitBoolean(aContext,"need_manage",false);
    cancelNotification();
  }

  /**
   * Saves true, tells observers, and redraws from whatever messages are still stored (nothing is
   * shown when none are).
   */
  public void startListen(){
    needManage = true;
    SharedPreferencesUtils.commitBoolean(aContext,"need_manage",true);
    notifyCallBackHandler(INotificationManageConsts.What.WHAT_START_MANAGE);
    showNotification();
  }

  public boolean isNeedManage() {
    // Falls back to true when the preference was never written.
    needManage = SharedPreferencesUtils.getBoolean(aContext,"need_manage",true);
    return needManage;
  }

  class CallBackHandler extends Handler {

    CallBackHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message message) {
      // After destroy, messages still in the queue are dropped.
      if (mIsDestory) {
        return;
      }
      switch (message.what) {

        // 安装应用列表加载完成
        case 20101:
          // Stores the list before forwarding 20101, so observers that react to it can already
          // read getAppInfos.
          handleLoadInstallDataFinish(message);
          notifyCallBackHandler(20101);
          break;
        case 20601:
          // 卸载完成时obj只是被卸载的应用，重新加载安装列表（随后以20101送达）
          loadInstallApp();
          break;
        case INotificationManageConsts.What.WHAT_UPDATE_DEFAULT:
          // 默认设置把这些应用设为不屏蔽，已加载的监听集合随之更新
          needListenPkgList.removeAll(INotificationManageConsts.PACKAGENAME.PACKGENAMES);
          // The removal above only changes this in-memory set; the default list itself is not
          // touched.
          notifyCallBackHandler(INotificationManageConsts.What.WHAT_UPDATE_DEFAULT);
          break;
        // Only forwards the code to this model's own observers.
        case INotificationManageConsts.What.WHAT_UPDATE_NEED_LISTEN:
          notifyCallBackHandler(INotificationManageConsts.What.WHAT_UPDATE_NEED_LISTEN);
          break;
      }
    }
  }

  /**
   * A null obj sets appInfos to null and leaves needListenPkgList as it is. Apps whose flag is
   * false are not removed from the set, so a reload can only add packages.
   */
  private void handleLoadInstallDataFinish(Message message){
    if(message==null){
      return;
    }
    appInfos=message.obj==null? null:( ArrayList<AppInfoBean>)message.obj;
    if(appInfos!=null){
      for(AppInfoBean appInfo:appInfos){
        if(appInfo.isNeedListenNotification()){
          needListenPkgList.add(appInfo.getPackageName());
        }
      }
      String string="needListenPkgList:";
      for(String  pkg:needListenPkgList){
        string+=pkg+"\n";
      }
      LogUtils.Logger(string);
    }
  }
  /**
   * 是否需要监听包名的消息
   */
  public boolean needListenFromApp(String pkgName){
    if(needListenPkgList!=null){
      if(needListenPkgList.contains(pkgName)){
        return true;
      }
    }else{
      appManager.loadInstallApp();
    }

    return false;
  }

  public void updateAppInfosInNeedListenWithDefault(){
    appManager.updateAppInfosInNeedListenWithDefault();
  }

  private void cancelNotification(){
    // The tag and id must match those passed to notify, or the cancel misses the ongoing
    // notification.
    NotificationManager manager = (NotificationManager) aContext.getSystemService(aContext.NOTIFICATION_SERVICE);
    manager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
  }
  private void showNotification(){
    // Nothing is drawn when there are no stored messages.
    if(messageMap==null||messageMap.isEmpty()||newestMessagePkgList==null||newestMessagePkgList.isEmpty()){
      return;
    }
    RemoteViews rv = new RemoteViews(aContext.getPackageName(),R.layout.notification_message);
    int count=0;
    for(int i=0;i<newestMessagePkgList.size();i++){

      // Adds up the notifications of all listed packages, including those past the seventh slot.
      // Example: packages [A, B, C] holding 2, 1 and 3 notifications give 6.
      count+=messageMap.get(newestMessagePkgList.get(i)).size();

      //图标处理
      Drawable icon=AppUtils.getAppIcon(aContext, newestMessagePkgList.get(i));
      if(icon==null){
        // Falls back to the launcher icon when the app's icon cannot be loaded.
        icon=aContext.getResources().getDrawable(R.mipmap.ic_launcher);
      }
      // Drawables that are not bitmaps are converted with BitmapUtils before they can go into
      // RemoteViews.
      Bitmap bitmap = icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap()
        : BitmapUtils.createBitmapFromDrawable(icon);
      switch (i){
        case 0:

          if(bitmap==null||bitmap.isRecycled()){
            rv.setImageViewResource(R.id.icon1 , R.mipmap.ic_launcher );//加载图片
          }else{
            rv.setImageViewBitmap(R.id.icon1 , bitmap );//加载图片
          }
          rv.setViewVisibility(R.id.icon1,View.VISIBLE);
          break;
        case 1:
          if(bitmap==null||bitmap.isRecycled()){
            rv.setImageViewResource(R.id.icon2 , R.mipmap.ic_launcher );//加载图片
          }else{
            rv.setImageViewBitmap(R.id.icon2 , bitmap );//加载图片
          }
          rv.setViewVisibility(R.id.icon2,View.VISIBLE);
          break;
        case 2:
          if(bitmap==null||bitmap.isRecycled()){
            rv.setImageViewResource(R.id.icon3 , R.mipmap.ic_launcher );//加载图片
          }else{
            rv.setImageViewBitmap(R.id.icon3 , bitmap );//加载图片
          }
          rv.setViewVisibility(R.id.icon3,View.VISIBLE);
          break;
        case 3:
          if(bitmap==null||bitmap.isRecycled()){
            rv.setImageViewResource(R.id.icon4 , R.mipmap.ic_launcher );//加载图片
          }else{
            rv.setImageViewBitmap(R.id.icon4 , bitmap );//加载图片
          }
          rv.setViewVisibility(R.id.icon4,View.VISIBLE);
          break;
        case 4:
          if(bitmap==null||bitmap.isRecycled()){
            rv.setImageViewResource(R.id.icon5 , R.mipmap.ic_launcher );//加载图片
          }else{
            rv.setImageViewBitmap(R.id.icon5 , bitmap );//加载图片
          }
          rv.setViewVisibility(R.id.icon5,View.VISIBLE);
          break;
        case 5:
          if(bitmap==null||bitmap.isRecycled()){
            rv.setImageViewResource(R.id.icon6 , R.mipmap.ic_launcher );//加载图片
          }else{
            rv.setImageViewBitmap(R.id.icon6 , bitmap );//加载图片
          }
          rv.setViewVisibility(R.id.icon6,View.VISIBLE);
          break;
        // The seventh package overwrites the sixth icon slot with the "more" drawable, and
        // packages after the seventh only add to the count.
        case 6:
          rv.setImageViewResource(R.id.icon6 , R.drawable.notification_more );//加载图片
          rv.setViewVisibility(R.id.icon6,View.VISIBLE);
          break;
      }
    }
    rv.setTextViewText(R.id.notification_message_quantity,Integer.toString(count)+" ");
    Intent intent=new Intent(aContext,NotificationMessageBoxActivity.class);
    rv.setOnClickPendingIntent(R.id.notification_layout,PendingIntent.getActivity(aContext,0,intent,0));

    Intent intent2 = new Intent(aContext,NotificationSettingActivity.class);
    // Launching both intents puts the settings screen on top of the message box, so pressing back
    // from settings lands in the message box.
    rv.setOnClickPendingIntent(R.id.notification_setup,PendingIntent.getActivities(aContext,0,new Intent[]{intent,intent2},0));

    Notification notification;
    // The channel id and name are set from the package name before the channel is first created,
    // and they are not reassigned once the channel exists.
    if(mChannel == null){
      mChannelId = aContext.getPackageName();
      mChannelName = aContext.getPackageName();
    }
    // From API 26 a channel is required, so it is built first and its id is given to the builder.
    if(Build.VERSION.SDK_INT>=26) {
      createNotificationChannel();
      Notification.Builder notificationBuilder =
        new Notification.Builder(aContext , mChannelId)
          .setSmallIcon(R.drawable.app_icon)
          .setWhen(System.currentTimeMillis())
          .setAutoCancel(false)
          .setOngoing(true)
          .setCustomContentView(rv);

      notification=notificationBuilder.build();
    }else{
      NotificationCompat.Builder notificationBuilder =
        new NotificationCompat.Builder(aContext , mChannelId)
          .setSmallIcon(R.drawable.app_icon)
          .setPriority(Notification.PRIORITY_DEFAULT)
          .setWhen(System.currentTimeMillis())
          .setAutoCancel(false)
          .setOngoing(true)
          .setContent(rv);
      notification = notificationBuilder.build();
    }


    NotificationManager manager = (NotificationManager) aContext.getSystemService(aContext.NOTIFICATION_SERVICE);
    if(Build.VERSION.SDK_INT>=26) {
      // Registering a channel whose id already exists does not create a second one, so it is safe
      // to do this on every redraw.
      manager.createNotificationChannel(mChannel);
    }
    // Each call uses the same tag and id, which replaces the previous summary notification instead
    // of adding another one.
    manager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification);
  }

  @RequiresApi(api = Build.VERSION_CODES.O)
  public void createNotificationChannel() {


    if (null != mChannel) {
      return;
    }
    mChannel = new NotificationChannel(mChannelId, mChannelName,
      NotificationManager.IMPORTANCE_DEFAULT);
    // Configure the notification channel.
    mChannel.enableLights(false);
    mChannel.enableVibration(false);
    mChannel.enableVibration(false);
    mChannel.setVibrationPattern(new long[]{0});
    mChannel.setSound(null, null);
  }

  private boolean mIsDestory;
  private CallBackHandler mCallbackHandler;
  @Override
  public void destroy() {
    mIsDestory = true;
    if (mCallbackHandler != null) {
      mCallbackHandler.removeCallbacksAndMessages(null);
      mCallbackHandler = null;
    }
    notificationListenManger = null;
  }
}
