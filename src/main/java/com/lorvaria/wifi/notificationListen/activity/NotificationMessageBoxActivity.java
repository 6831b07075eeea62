/*
 * Shows the notifications held by the shared NotificationListenManger, grouped by app, as a
 * RecyclerView list. Each app gets a head row, one row per message, then a divider row. initData
 * copies the manager's package order and per-package lists and records which positions are heads
 * and which are dividers. The adapter then maps each position back to a package or message through
 * bindView. Clearing all, closing a group or tapping a message goes to the manager, and the list
 * is rebuilt when CallBackHandler receives one of its update codes. The screen also records
 * analytics events, can start a permission request, and may offer a recommendation on exit.
 */
package com.lorvaria.wifi.notificationListen.activity;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.main.PermissionActivity;
import com.lorvaria.wifi.notificationListen.INotificationManageConsts;
import com.lorvaria.wifi.notificationListen.NotificationListenManger;
import com.lorvaria.wifi.notificationListen.NotificationUsedEvent;
import com.lorvaria.wifi.recommend.RecommendBusiness;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

import unnamed.AppStateTracker;
import unnamed.EventBusManager;

/**
 * Activity holding the list state. pkgNameList and messageMap are replaced from the manager on
 * each initData, and the two position sets must be rebuilt from them before the adapter reads
 * them.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class NotificationMessageBoxActivity extends BaseActivity {

    private View noDataView;
    private RecyclerView recyclerView;
    private View clean;
    private MessageAdapt messageAdapt;
    private NotificationListenManger notificationListenManger;

    /**
     * Display order of the app groups; every name here is looked up in messageMap, so each one
     * needs an entry there.
     */
    private LinkedList<String> pkgNameList = new LinkedList<>();
    /**
     * Messages per package name; the size of each list decides how many content rows its group
     * takes.
     */
    private Map<String, LinkedList<StatusBarNotification>> messageMap = new HashMap<>();

    /**
     * Row positions of the divider after each group, filled only by initData.
     */
    private Set<Integer> dividePositions = new HashSet<>();
    /**
     * Row positions of each group's head row, filled only by initData; getItemViewType checks
     * dividers first.
     */
    private Set<Integer> headPositions = new HashSet<>();

    private static final int TYPE_DIVIDE = 0;
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_CONTENT = 2;

    private CallBackHandler callBackHandler;

    // 页面使用结束后，是否给予推荐
    private boolean isUnUsed = true;

    /**
     * Id returned when the delayed permission request starts, and passed back when its result
     * arrives; null until then.
     */
    private Integer mSinglePermissionId=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_notification_message);
        initActionBar();
        initRv();
        initView();

        // Registration is needed for onNotificationUsedEvent to be called, and is undone in
        // onDestroy.
        EventBusManager.getInstance().register(this);
        notificationListenManger = NotificationListenManger.getInstance(getApplicationContext());

        // Built on the main looper, so initData runs from handleMessage on the UI thread even if
        // the manager posts from elsewhere.
        callBackHandler = new CallBackHandler(Looper.getMainLooper());
        notificationListenManger.addCallBackHandler(callBackHandler);

        // With nothing stored, the list keeps its empty initial collections, initData is not run
        // and the item count stays 0.
        if(notificationListenManger.getMessageMap() == null || notificationListenManger.getMessageMap().isEmpty()){
            showNoDataView();
        }else{
            messageMap = notificationListenManger.getMessageMap();
            pkgNameList = notificationListenManger.getNewestMessagePkgList();
            initData();
        }
        SensorDataUtils.trackEventPageView("\u901a\u77e5\u680f\u7ba1\u7406");
        // Only a true "need_permission" extra starts the flow; the request is posted 600 ms later,
        // using request code 1000, which onActivityResult checks for.
        if (getIntent().hasExtra("need_permission") ){
            if (getIntent().getBooleanExtra("need_permission",false)){
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSinglePermissionId=PermissionActivity.toOpenPermission(NotificationMessageBoxActivity.this, 1000);

                    }
                },600);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tracker state is set on every result, before the request code is checked.
        AppStateTracker.setState(true);
        // Only a successful result for request 1000 that carries data is passed on with the id
        // saved when the request started.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            if (data!=null){
                PermissionActivity.handlePermissionResult(this,mSinglePermissionId);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty list is shown again only while the manager reports managing is on; with
        // managing off the empty view always wins. An empty map with managing on leaves the views
        // as they are.
        if (notificationListenManger.isNeedManage()){
            if(messageMap == null || messageMap.isEmpty()){

            } else{
                hideNoDataView();
            }
        }else{
            showNoDataView();
        }
    }

    @Subscribe
    public void onNotificationUsedEvent(NotificationUsedEvent event) {
        // Once this event arrives, onBackPressed passes false to the recommendation check.
        isUnUsed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().unregister(this);
        // The handler leaves the manager and pending callbacks are dropped, so a late message
        // cannot call initData after the views are gone.
        if (callBackHandler != null) {
            notificationListenManger.cleanCallBackHandler(callBackHandler);
            callBackHandler.removeCallbacksAndMessages(null);
            callBackHandler = null;
        }
    }

    private void initRv() {
        recyclerView = findViewById(R.id.recycler_view);
        messageAdapt = new MessageAdapt();
        recyclerView.setAdapter(messageAdapt);
    }

    /**
     * Hides both the list and the clear button, so neither can be used while there is no data.
     */
    private void showNoDataView() {
        recyclerView.setVisibility(View.GONE);
        clean.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
    }

    private void hideNoDataView(){
        // Even with data, the list stays hidden unless the manager reports managing is on.
        if (notificationListenManger.isNeedManage()){
            recyclerView.setVisibility(View.VISIBLE);
            clean.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // Fetches fresh data from the manager on every call, so a handler message always redraws
        // the current state.
        pkgNameList = notificationListenManger.getNewestMessagePkgList();
        messageMap = notificationListenManger.getMessageMap();
        if(messageMap.isEmpty()){//为空则显示无消息界面
            showNoDataView();
            return;
        }else{
            hideNoDataView();
        }

        // Each group takes size plus two rows. Example: app A with 2 messages and app B with 1
        // gives head 0, content 1–2, divider 3, then head 4, content 5, divider 6.
        int headPositionTag = 0;
        headPositions.clear();
        dividePositions.clear();
        for(String pkgName : pkgNameList){
            // The first group starts at 0; each later group starts one past the previous divider.
            int startPosition = headPositionTag == 0? 0 : headPositionTag + 1;
            headPositions.add(startPosition);
            // After this step headPositionTag holds the divider position, which is one past the
            // group's last message.
            headPositionTag = startPosition + messageMap.get(pkgName).size() + 1;
            dividePositions.add(headPositionTag);
        }
        messageAdapt.notifyDataSetChanged();
    }

    /**
     * Walks the groups in display order with tag at each group's head, returning the package that
     * owns the position. A head match fills the icon and name; a content match fills text, time,
     * background and tag. Returns null for a divider or when there is no data.
     */
    private String bindView(int position,TextView contentView,TextView timeView, View layout, ImageView iconView, TextView titleView){
        if(pkgNameList == null || pkgNameList.isEmpty() || messageMap == null || messageMap.isEmpty()){
            return null;
        }else{
            int tag = 0;
            for(String pkgName : pkgNameList){
                if(tag == position){
                    if(iconView != null)
                        iconView.setImageDrawable(AppUtils.getAppIcon(getApplicationContext(), pkgName));
                    if(titleView != null)
                        titleView.setText(AppUtils.getAppName(getApplicationContext(), pkgName));
                    return pkgName;
                }
                // tag now points at the group's first message; the message index is position minus
                // tag.
                tag += 1;
                // True when the position falls inside this group's message rows. With A having 2
                // messages, tag becomes 1 and positions 1 and 2 map to indexes 0 and 1.
                if(tag + messageMap.get(pkgName).size() > position && position >= tag) {
                    if (messageMap.get(pkgName).size() > position - tag) {
                        final StatusBarNotification sbn = messageMap.get(pkgName).get(position - tag);
                        Bundle extras = sbn.getNotification().extras;
                        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
                        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
                        if (contentView != null) {
                            // Shows the notification's text first, then its title, then the app
                            // name when neither extra is set.
                            if (text != null) {
                                contentView.setText(text);
                            } else if (title != null) {
                                contentView.setText(title);
                            } else {
                                contentView.setText(AppUtils.getAppName(getApplicationContext(), pkgName));
                            }
                        }
                        if (timeView != null) {
                            timeView.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(sbn.getPostTime()));
                        }
                        if (layout != null) {
                            // Message rows before the group's last one get a plain white
                            // background; the last one gets the drawable. For A, position 1 gives
                            // 3 > 2, so white, and position 2 gives 3 > 3 false, so the drawable.
                            if (tag + messageMap.get(pkgName).size() > position + 1) {
                                layout.setBackgroundColor(0xFFFFFFFF);
                            } else {
                                layout.setBackgroundResource(R.drawable.notification_message_item_content_bg);
                            }
                            // The click listener in ContentHolder reads the notification back from
                            // this tag.
                            layout.setTag(sbn);
                        }
                        return pkgName;
                    }
                }
                // Skips this group's messages and its divider, so tag lands on the next head, 4 in
                // the example.
                tag += messageMap.get(pkgName).size() + 1;
            }
        }
        return null;
    }

    private void initView() {
        noDataView = findViewById(R.id.no_data_layout);
        ((TextView)findViewById(R.id.common_no_data_title)).setText(R.string.notification_cleared);
        clean = findViewById(R.id.btn_clean);
        clean.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The list is not redrawn here; it changes only when initData runs, such as from a
                // handler message.
                notificationListenManger.removeAllMessage();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initActionBar() {
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.action_item).setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorDataUtils.trackAPPClicked("\u901a\u77e5\u680f\u7ba1\u7406","\u901a\u77e5\u8bbe\u7f6e");

                Intent intent = new Intent(NotificationMessageBoxActivity.this,NotificationSettingActivity.class);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SensorDataUtils.trackAPPClicked("\u901a\u77e5\u680f\u7ba1\u7406","\u9000\u51fa\u901a\u77e5\u680f\u7ba1\u7406");
        // Runs after the exit event is recorded; isUnUsed tells the recommendation check whether
        // the page was used.
        RecommendBusiness.getInstance().goToRecommendIfNecessary(2, isUnUsed);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first event of a held back key is recorded.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            SensorDataUtils.trackAPPClicked("\u901a\u77e5\u680f\u7ba1\u7406","\u9000\u51fa\u901a\u77e5\u680f\u7ba1\u7406");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the list for any of the five listed message codes and ignores every other code.
     */
    class CallBackHandler extends Handler {

        CallBackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20101:
                case 20601:
                case INotificationManageConsts.What.WHAT_UPDATE_MESSAGE:
                case INotificationManageConsts.What.WHAT_REMOVE_MESSAGE:
                case INotificationManageConsts.What.WHAT_REMOVE_ALL_MESSAGE:
                    initData();
                    break;
            }
        }
    }

    /**
     * Adapter whose rows all come from the position sets and bindView, not from stored row
     * objects.
     */
    class MessageAdapt extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private View view;

        private MessageAdapt() {}

        /**
         * A new, empty view of fixed height is made for each divider holder; the field only keeps
         * the latest one.
         */
        public View getDivideView(){
            view = new View(NotificationMessageBoxActivity.this);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,(int)getResources().getDimension(R.dimen.notification_manager_divide_height)));
            return view;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(NotificationMessageBoxActivity.this);
            switch (viewType){
                case TYPE_DIVIDE:
                    return new DivideHolder(getDivideView());

                case TYPE_HEAD:
                    // Inflated with no parent, so the layout's root layout parameters are not
                    // applied here.
                    View head = inflater.inflate(R.layout.notification_message_item_head,null);
                    return new HeadHolder(head);

                case TYPE_CONTENT:
                    View content = inflater.inflate(R.layout.notification_message_item_content, null);
                    return new ContentHolder(content);
            }
            // getItemViewType only returns the three types above, so this return is not reached.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            String pkg;
            // Divider rows need no binding.
            switch (getItemViewType(position)){
                case TYPE_CONTENT:
                    ContentHolder contentHolder = (ContentHolder) holder;
                    bindView(position,contentHolder.content,contentHolder.time,contentHolder.layout,null,null);
                    break;

                case TYPE_HEAD:
                    HeadHolder headHolder = (HeadHolder) holder;
                    pkg = bindView(position,null,null,null, headHolder.icon, headHolder.name);
                    // The close button's listener reads this package name to remove the whole
                    // group.
                    headHolder.close.setTag(pkg);
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if(dividePositions.contains(position)){
                return TYPE_DIVIDE;
            }
            if(headPositions.contains(position)){
                return TYPE_HEAD;
            }
            return TYPE_CONTENT;
        }

        @Override
        public int getItemCount() {
            return getRecyclerViewCount();
        }

        /**
         * Must match the row layout built in initData: one head, the messages, one divider per
         * package, 7 rows in the example.
         */
        private int getRecyclerViewCount(){
            int count = 0;
            if(pkgNameList == null || pkgNameList.isEmpty() || messageMap == null || messageMap.isEmpty()){
                return 0;
            }else{
                for (String pkgName : pkgNameList){
                    count += 1;
                    count += messageMap.get(pkgName).size() + 1;
                }
            }
            return count;
        }
    }

    class DivideHolder extends RecyclerView.ViewHolder{

        DivideHolder(View itemView) {
            super(itemView);
        }
    }

    class HeadHolder extends RecyclerView.ViewHolder{
        private ImageView icon;
        private ImageView close;
        private TextView name;
        HeadHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon);
            close = itemView.findViewById(R.id.message_close);
            name = itemView.findViewById(R.id.app_name);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The tag was set in onBindViewHolder for the group this head currently shows.
                    String pkgName = (String) v.getTag();
                    notificationListenManger.removeMessageByPkg(pkgName);
                    SensorDataUtils.trackAPPClicked("\u901a\u77e5\u680f\u7ba1\u7406","\u6e05\u7406\u901a\u77e5");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    class ContentHolder extends RecyclerView.ViewHolder{

        private View layout;
        private TextView content;
        private TextView time;
        ContentHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.message_layout);
            content = itemView.findViewById(R.id.message_content);
            time = itemView.findViewById(R.id.message_time);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    StatusBarNotification sbn = (StatusBarNotification) v.getTag();
                    // The message is removed from the manager before any app is opened.
                    notificationListenManger.removeMessageById(sbn.getPackageName(), sbn.getId());
                    // The notification's own content intent is not sent; it only decides whether
                    // the app's launch intent is started.
                    if(sbn.getNotification().contentIntent != null){
                        Intent intent = getPackageManager().getLaunchIntentForPackage(sbn.getPackageName());
                        // Nothing opens, and no open event is recorded, when the package has no
                        // launch intent.
                        if (intent!=null){
                            startActivity(intent);
                            SensorDataUtils.trackAPPClicked("\u901a\u77e5\u680f\u7ba1\u7406","\u6253\u5f00\u901a\u77e5");
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
