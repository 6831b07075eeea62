/*
 * Lists installed apps that can be added to the game boost list and saves the ones the user picks.
 * initView asks AppManager to load installed apps and registers mHandler to receive the result;
 * the handler drops apps already in the stored boost list and apps with no launcher entry, then
 * sorts the rest by letter and gives them to GamesListAdapter. Tapping the done button runs
 * differentiate, which saves the selected apps through GamesBoostManager, announces them with a
 * change message, and removes them from the list. mNormalList is shared by the adapter, the side
 * bar and differentiate, so each of them sees the list the others last set.
 */
package com.lorvaria.wifi.gamesboost;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.gamesboost.Adapter.GamesListAdapter;
import com.lorvaria.wifi.gamesboost.data.GameBoostAppInfo;
import com.lorvaria.wifi.setting.SectionIndexerWrap;
import com.lorvaria.wifi.setting.sort.CharacterParser;
import com.lorvaria.wifi.setting.sort.PinyinComparator;
import com.lorvaria.wifi.setting.sort.SideBar;
import com.lorvaria.wifi.test.TestUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddGameListActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "AddGameActivity";

    /**
     * Done button; its text and colour follow how many rows are selected, through
     * refreshAddToTaskIgnoreList.
     */
    private TextView mTvDone;
    /**
     * Holds a copy of the most recent app list delivered by AppManager and is refilled on each
     * load message.
     */
    private ArrayList<AppInfoBean> mData = new ArrayList<>();
    private ListView mListView;
    private GamesListAdapter mGamesListAdapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private SideBar mSideBar;
    private View mCommomLoading;
    private AppManager mAppManager;

    private ArrayList<AppInfoBean> mGamesList = new ArrayList<>();
    /**
     * Apps on offer: not yet in the boost list and with a launcher entry. differentiate later
     * replaces it with the rows that were not added.
     */
    private ArrayList<AppInfoBean> mNormalList = new ArrayList<>();
    /**
     * Reused buffer of the entries built by the last add; it is cleared before each add and passed
     * as the change message's obj.
     */
    private ArrayList<GameBoostAppInfo> mGameBoostAppInfoArrayList;
    private View noDataView;
    /**
     * Boost list read from the database when the screen opens; isGameBoostApp matches installed
     * apps against it.
     */
    private ArrayList<GameBoostAppInfo> mHasAddGameList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_game_list);

        initView();
        initData();
    }

    private void initView() {
        ImageView mBackImg = (ImageView) findViewById(R.id.back);
        TextView mTitle = (TextView) findViewById(com.starbab.page.R.id.tv_title);
        mTvDone = (TextView) findViewById(R.id.add_to_task_ignore_list);
        mListView = (ListView) findViewById(R.id.app_list);
        mSideBar = (SideBar) findViewById(R.id.sidebar);
        mCommomLoading = findViewById(R.id.task_ignore_list_commom_loading);
        noDataView = findViewById(R.id.none_task_list);
        mBackImg.setOnClickListener(this);
        mTvDone.setOnClickListener(this);
        mTitle.setText(getResources().getText(R.string.games_boost_add_game));
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A result of -1 is skipped, so touching a letter that no row has leaves the list
                // where it is.
                int position = mGamesListAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });
        mAppManager = AppManager.getInstance(this);
        // mHandler runs on the main looper, so a posted result is only handled after onCreate
        // returns, by which time the adapter and mHasAddGameList are set.
        mAppManager.addCallBackHandler(mHandler);
        mAppManager.loadInstallApp();

        //加载GameBoost 中已有数据
        mHasAddGameList = GamesBoostManager.getInstance().loadGameBoostAppFromDB(this);
        mGameBoostAppInfoArrayList = new ArrayList<>();
    }
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // back closes the screen; the done button moves the selected rows into the boost list.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_to_task_ignore_list:
                SensorDataUtils.trackAPPClicked("游戏加速器","添加游戏加速");
                differentiate();
                break;
        }
        // Runs for every click after the switch, whichever view was tapped.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void initData() {
        // handleLoadDataFinish returns early while this adapter is null, so it must be created
        // before a load result is handled.
        mGamesListAdapter = new GamesListAdapter(this);
        mListView.setAdapter(mGamesListAdapter);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 已安装应用加载完成
                case 20101:
                    // The loading view is hidden even when the message turns out to carry no list.
                    mCommomLoading.setVisibility(View.GONE);
                    handleLoadDataFinish(msg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns without changes on a null message, a null adapter or a null obj. Otherwise it sorts
     * each app into one of three cases: already boosted goes to mGamesList, launchable goes to
     * mNormalList, and anything else is dropped. Only mNormalList reaches the screen.
     */
    private void handleLoadDataFinish(Message message) {
        if (message == null) {
            return;
        }
        if(mGamesListAdapter==null){
            return;
        }
        Object object = message.obj;
        if (object == null) {
            return;
        }
        addAppInfoBean(message);

        mGamesList = new ArrayList<>();
        mNormalList = new ArrayList<>();
        // Example: with A already boosted, B launchable and C with no launcher activity,
        // mGamesList gets A, mNormalList gets B, and C is left out.
        for (int i = 0; i < mData.size(); i++) {
            AppInfoBean appInfoBean = mData.get(i);
            //区分 GameBoost 和 非GameBoost 应用
            if (isGameBoostApp(appInfoBean.getPackageName(), appInfoBean.getAppName())){
                mGamesList.add(appInfoBean);
            }else if (ishasMainEntryApp(appInfoBean.getPackageName())){
                mNormalList.add(appInfoBean);
            }
        }

        if (TestUtil.isDebug()) {
            Log.i(TAG, "GamesBoost数目" + mHasAddGameList.size());
            Log.i(TAG, "非GamesBoost数目" + mNormalList.size());
        }

        // Sort letters must be set before sorting and before the side bar is rebuilt, because both
        // read them.
        filledData(mNormalList);
        Collections.sort(mNormalList, pinyinComparator);
        mGamesListAdapter.setData(mNormalList);

        // The empty view shows only when no launchable, un-boosted app is left.
        if (mNormalList.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
        refreshSideBar();
    }

    private void addAppInfoBean(Message message) {
        ArrayList<AppInfoBean> apps = (ArrayList<AppInfoBean>) message.obj;
        // mData is created with the field, so the clear always runs and the old load's rows are
        // replaced rather than appended.
        if(mData!=null) {
            mData.clear();
        }
        for (AppInfoBean appInfoBean : apps) {
            mData.add(appInfoBean);
        }
    }

    private void filledData(ArrayList<AppInfoBean> data) {
        for (int i = 0; i < data.size(); i++) {
            AppInfoBean appBean = data.get(i);
            // Example: a pinyin string "weixin" gives "W", which matches [A-Z], so the letter is
            // W. A string starting with "3" gives "3", which fails the match and becomes "#".
            String pinyin = characterParser.getSelling(data.get(i).getAppName());
            // This takes the first character of the pinyin, or "#" if getSelling returns null or an
            // empty string, for example for an empty app name.
            String sortString = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                appBean.setSortLetters(sortString.toUpperCase());
            } else {
                appBean.setSortLetters("#");
            }
        }
    }

    /**
     * 右侧边栏
     */
    private void refreshSideBar() {
        // A row's letter is kept only when the row is the position the indexer returns for that
        // row's own section. This way each section adds one entry, in list order, as long as the
        // indexer maps a section to its first row.
        SectionIndexerWrap mSectionIndexerWrap = new SectionIndexerWrap(mNormalList);
        List<String> sales = new ArrayList<>();
        for (int index = 0; index < mNormalList.size(); index++) {
            AppInfoBean bean = mNormalList.get(index);
            if (index == mSectionIndexerWrap.getPositionForSection(mSectionIndexerWrap
                    .getSectionForPosition(index))) {
                sales.add(bean.getSortLetters());
            }
        }
        String[] chars = new String[sales.size()];
        sales.toArray(chars);
        mSideBar.setChars(chars);
    }

    /**
     * Called with the adapter's selection. A null or empty selection restores the default label
     * and colour and clears the adapter's marks; otherwise the label shows the count. The adapter
     * is redrawn in both cases.
     */
    public void refreshAddToTaskIgnoreList(List<AppInfoBean> selectedList) {
        if (selectedList == null || selectedList.isEmpty()) {
            mTvDone.setText(getResources().getString(R.string.add_to_task_ignore_list_button));
            mTvDone.setTextColor(getResources().getColor(R.color.blank_task_ignore_list_actionbar_nodata_text_color));
            mGamesListAdapter.clearOkViewTextList();
        } else {
            // Example: three selected rows give "OK(3)".
            mTvDone.setText("OK(" + selectedList.size() + ")");
            mTvDone.setTextColor(getResources().getColor(R.color.blank_task_ignore_list_actionbar_select_text_color));
        }
        mGamesListAdapter.notifyDataSetChanged();
    }

    /**
     * 遍历当前列表，筛选出 WhiteList、非WhiteList
     */
    private void differentiate() {
        // The picked rows are the selected apps; the boost whitelist flag of the shared app list
        // is left alone.
        final ArrayList<AppInfoBean> whiteList = new ArrayList<AppInfoBean>();
        final ArrayList<AppInfoBean> noWhiteList = new ArrayList<AppInfoBean>();

        // A row is added only if it is selected and not already in the boost list read at start.
        // Every other row stays on screen.
        for (int i = 0; i < mNormalList.size(); i++) {
            AppInfoBean app = mNormalList.get(i);
            //区分 GameBoost 和 非GameBoost 应用
            if (!isGameBoostApp(app.getPackageName(), app.getAppName()) && app.isSelect()) {
                whiteList.add(app);
            } else {
                noWhiteList.add(app);
            }
        }
        // Selection state in the adapter is reset before the list is replaced below.
        mGamesListAdapter.resetAppInfo();
        // While the loading view is still showing, neither the empty view nor the nothing-selected
        // toast appears, since the list has not been filled yet.
        if (mCommomLoading.getVisibility() != View.VISIBLE && noWhiteList.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
        if (mCommomLoading.getVisibility() != View.VISIBLE && whiteList.isEmpty()) {
            addWhiteListToast();
        }

        if(TestUtil.isDebug()) {
            Log.i(TAG, "new 添加的 白名单数目:" + whiteList.size());
            Log.i(TAG, "new 减少的 非白名单数目:" + noWhiteList.size());
        }
        // Example: one selected app named Chess shows "Chess" followed by the single-game text;
        // three selected apps show "3" followed by the plural text.
        if (whiteList.size() == 1) {
            Toast.makeText(this, whiteList.get(0).getAppName() + getResources().getString(R.string.games_boost_add_single_game), Toast.LENGTH_SHORT).show();
        } else if (whiteList.size() > 1) {
            Toast.makeText(this, whiteList.size() + getResources().getString(R.string.games_boost_add_games), Toast.LENGTH_SHORT).show();
        }
        //应用信息存入GamesBoost
        addAppInGameBoostList(whiteList);
        // Added rows leave the shown list by swapping in the unselected rows, so tapping done
        // again cannot add them twice.
        mNormalList = noWhiteList;
        mGamesListAdapter.setData(mNormalList);

        // 重置按钮文案及颜色
        refreshAddToTaskIgnoreList(null);
        // Rebuilt after the swap so the letters match the rows that remain.
        refreshSideBar();
    }


    /**
     * Both package name and app name must be equal for a match; the loop stops at the first match,
     * and an empty boost list gives false.
     */
    private boolean isGameBoostApp(String pakName, String appName){
        boolean isGamesBoostApp = false;
        for (GameBoostAppInfo appInfo : mHasAddGameList) {
            if (appInfo.getPackageName().equals(pakName) && appInfo.getAppName().equals(appName)){
                isGamesBoostApp = true;
            }else{
                isGamesBoostApp = false;
            }
            if (isGamesBoostApp == true){
                break;
            }
        }
        return isGamesBoostApp;
    }

    //将添加的应用信息存入GamesBoost
    private void addAppInGameBoostList(ArrayList<AppInfoBean> appInfoBeanArrayList) {
        // Cleared first so the change message carries only the apps from this add.
        mGameBoostAppInfoArrayList.clear();
        GamesBoostManager manager = GamesBoostManager.getInstance();
        for (AppInfoBean appInfoBean : appInfoBeanArrayList) {
            GameBoostAppInfo gameBoostApp = new GameBoostAppInfo();
            gameBoostApp.setAppName(appInfoBean.getAppName());
            gameBoostApp.setPackageName(appInfoBean.getPackageName());
            // New entries start with an open time of 0.
            gameBoostApp.setOpenTime(0);
            // Saved one app at a time and asynchronously, so the database write may finish after
            // the change message is sent.
            manager.AsyncAddGameBoostApp2DB(getApplicationContext(), gameBoostApp);
            //新添加的应用通过Message发送出去，用于通知刷新UI
            mGameBoostAppInfoArrayList.add(gameBoostApp);
        }
        notifyDataChange();
    }

    private void notifyDataChange(){
        // Sent with code 3, with the new entries as obj, through GamesBoostManager for listeners
        // to refresh.
        Message message = Message.obtain();
        message.what = 3;
        message.obj = mGameBoostAppInfoArrayList;
        GamesBoostManager.getInstance().notifyDataChange(message);
    }

    private void addWhiteListToast() {
        Toast.makeText(this, getResources().getString(R.string.add_White_List_Toast), Toast.LENGTH_SHORT).show();
    }

    /**
     * 根据包名查询该应用是否有启动入口
     **/
    private boolean ishasMainEntryApp(String packageName) {
        // A package that is not found leaves pi null and gives false.
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 判断APP是否有 android.intent.action.MAIN 和 android.intent.category.LAUNCHER
        if (pi != null) {
            // Looks for MAIN/LAUNCHER activities in that package only; true if at least one is
            // found.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(pi.packageName);
            return getPackageManager()
                    .queryIntentActivities(intent, 0)
                    .iterator().hasNext();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are removed before the handler is unregistered, and AppManager is
        // released last, so no load result reaches this closed screen.
        mGamesListAdapter.resetAppInfo();
        mHandler.removeCallbacksAndMessages(null);
        mAppManager.cleanCallBackHandler(mHandler);
        AppManager.release();
        mHandler = null;
    }
}
