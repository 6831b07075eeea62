/*
 * Shows the saved game-boost apps in a four-column grid, lets the user launch, delete or add
 * games, and switches between the grid and an empty-state view through LayoutMonitor. Loading goes
 * through GamesBoostManager: the activity registers its DataBaseHandler with the shared manager,
 * asks it to read the database on a worker thread, and gets the list back as a message on the main
 * thread. Every edit acts on mData, the same list the adapter renders, so each change is followed
 * by notifyDataSetChanged and a LayoutMonitor.detect call. Deletions are also broadcast to every
 * handler registered with the manager.
 */
package com.lorvaria.wifi.gamesboost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.gamesboost.Adapter.GamesBoostAdapter;
import com.lorvaria.wifi.gamesboost.View.LayoutMonitor;
import com.lorvaria.wifi.gamesboost.data.GameBoostAppInfo;
import com.lorvaria.wifi.main.PermissionActivity;
import com.lorvaria.wifi.main.data.PageVisitRecordCache;
import com.lorvaria.wifi.setting.activity.AppListActivity;
import com.lorvaria.wifi.utils.CreateShortcutUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppStateTracker;
import unnamed.WindowStyleHelper;

@Route(path = "/boost/GameBoostActivity")
public class GamesBoostActivity extends BaseActivity implements View.OnClickListener {

    public static final String GAME_BOOST_DATA_CHANGE = "game boost data change";

    //游戏加速发生变化
    public static final int GAME_BOOST_CHANGE = 3;

    private ViewStub mEmptyLayout;

    private ImageView mIvBack;

    private TextView mTvCreateFolder;

    private ImageView mIgnoreList;

    private RecyclerView mRecycleView;

    private GamesBoostAdapter mAdapter;

    /**
     * The adapter is built on this exact list, so it is changed in place; assigning a new list
     * here would leave the adapter showing the old one.
     */
    private ArrayList<GameBoostAppInfo> mData = new ArrayList<>();

    private LayoutMonitor mMonitor;

    private DataBaseHandler mDataBaseHandler;

    /**
     * Id from the delayed permission launch, later handed to handlePermissionResult; it stays null
     * until the 600 ms delay has fired.
     */
    private Integer mSinglePermissionId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games_boost);
        WindowStyleHelper.applyStyle(this, 0, null);
        initView();
        SensorDataUtils.trackEventPageView("游戏加速器");
        // Only when the caller set the extra to true is the permission screen opened, 600 ms
        // later, under request code 1000, the code onActivityResult checks for.
        if (getIntent().hasExtra("need_permission") && getIntent().getBooleanExtra("need_permission", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSinglePermissionId = PermissionActivity.toOpenPermission(GamesBoostActivity.this, 1000);
                }
            }, 600);
        }

        PageVisitRecordCache.getInstance().setLastGameAccelerateTime(System.currentTimeMillis());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set for every returned result, including cancelled ones and results for request code 3,
        // before any code checks.
        AppStateTracker.setSkipNextCheck(true);
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result for request 1000 with non-null data reaches permission handling;
            // results from AddGameListActivity are not read here.
            if (requestCode == 1000) {
                if (data != null) {
                    PermissionActivity.handlePermissionResult(this, mSinglePermissionId);
                }
            }
        }
    }

    private void initView() {

        mRecycleView = findViewById(R.id.recycler_view);
        mEmptyLayout = findViewById(R.id.empty_layout);
        mIvBack = findViewById(R.id.iv_back);
        mTvCreateFolder = findViewById(R.id.tv_create_folder);
        mIgnoreList = findViewById(R.id.iv_ignore);


        // The stub is inflated up front so its add button can be wired now; after inflate() the
        // stub leaves the view hierarchy, so a second inflate() on mEmptyLayout would fail.
        View addButton = mEmptyLayout.inflate().findViewById(R.id.iv_add);
        addButton.setOnClickListener(this);

        mIgnoreList.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mTvCreateFolder.setOnClickListener(this);

        mRecycleView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        mRecycleView.setHasFixedSize(true);
        mAdapter = new GamesBoostAdapter(mData);
        mAdapter.setOnClickListener(new GamesBoostAdapter.OnClickListener() {
            @Override
            public void onItemClick(int position) {
                // While the grid is in edit state, taps do nothing, so deleting cannot launch a
                // game by accident.
                if (!mAdapter.isEditState()) {
                    Intent intent = new Intent(getApplicationContext(), GameBoostAnimActivity.class);
                    // The cast requires GameBoostAppInfo to be Parcelable; this activity then
                    // finishes, so the user does not come back to the grid from the animation
                    // screen.
                    intent.putExtra("gameboost", (Parcelable) mData.get(position));
                    SensorDataUtils.trackAPPClicked("游戏加速器", "启动游戏");
                    //神策游戏加速数据
                    JSONObject jsonParams = new JSONObject();
                    try {
                        jsonParams.put("boost_game_name", mData.get(position).getAppName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SensorDataUtils.trackEvent("game_boost", jsonParams);

                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onDeleteButtonClick(int position) {
                SensorDataUtils.trackAPPClicked("游戏加速器", "删除游戏加速");
                removeGameBoostApp(position);
            }

            @Override
            public void onLastDeleteButtonClick() {
            }

            @Override
            public void onLastAddButtonClick() {
                Intent intent = new Intent(getApplicationContext(), AddGameListActivity.class);
                startActivityForResult(intent, GAME_BOOST_CHANGE);
            }
        });
        // Must exist before loadingGameBoostApp and the manager registration below, which both
        // pass it; built on the main thread, it uses that thread's Looper, so worker results are
        // handled on the UI thread.
        mDataBaseHandler = new DataBaseHandler(this);

        mRecycleView.setAdapter(mAdapter);

        mMonitor = new LayoutMonitor(mEmptyLayout, mRecycleView, 2);
        mMonitor.detect();
        loadingGameBoostApp();
        // The singleton keeps this handler in its list, which is why the handler holds the
        // activity only weakly.
        GamesBoostManager.getInstance().addGameBoostDataChangeHandler(mDataBaseHandler);
        SensorDataUtils.trackEventDetectionShow("游戏加速");
    }

    /**
     * 首次添加游戏加速且有数据时，创建桌面文件夹
     */
    private void createShortcutDesktopOrNot() {
        // The shortcut is made at most once: the flag is cleared right after, and an empty list
        // leaves the flag set for a later change.
        if (PreferenceUtil.isFirstAddGamesBoost(getApplicationContext()) && mData.size() > 0) {
            CreateShortcutUtils.createGamesBoostShortcut(getApplicationContext(), mData);
            //保存第一次成功添加游戏加速信息
            PreferenceUtil.setKeyGameBoosterFirstAdd(getApplicationContext(), false);
        }
    }

    /**
     * 从本地数据库加载数据
     */
    private void loadingGameBoostApp() {
        GamesBoostManager.getInstance().AsyncLoadGameBoostAppFromDB(getApplicationContext(), mDataBaseHandler);
    }

    /**
     * 移除游戏加速
     */
    private void removeGameBoostApp(int position) {
        // The tile disappears at once while the database delete runs on its own thread, so the UI
        // never waits for it.
        GameBoostAppInfo info = mData.get(position);
        mData.remove(info);
        GamesBoostManager.getInstance().AsyncRemoveBoostAppFromDB(getApplicationContext(), info);
        mAdapter.notifyDataSetChanged();
        mMonitor.detect();

        // The removed index goes to every registered handler as REMOVE_GAME_BOOST_FINISH; deleting
        // the third tile sends obj = 2. This activity's own DataBaseHandler has no case for 2 and
        // ignores it.
        Message msg = Message.obtain();
        msg.obj = position;
        msg.what = GamesBoostManager.REMOVE_GAME_BOOST_FINISH;
        GamesBoostManager.getInstance().notifyDataChange(msg);
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.iv_back: {
                finish();
            }
            break;

            case R.id.iv_ignore: {
                startActivity(new Intent(getApplicationContext(), AppListActivity.class));
                SensorDataUtils.trackAPPClicked("游戏加速器","设置游戏加速白名单");
            }
            break;

            case R.id.tv_create_folder: {
                SensorDataUtils.trackAPPClicked("游戏加速器","创建桌面文件夹");
                CreateShortcutUtils.createGamesBoostShortcut(getApplicationContext(), mData);
            }
            break;

            case R.id.iv_add: {
                Intent intent = new Intent(getApplicationContext(), AddGameListActivity.class);
                startActivityForResult(intent, GAME_BOOST_CHANGE);
                // Leaving edit state here changes only the adapter's flag; no notifyDataSetChanged
                // follows.
                mAdapter.setEditState(false);

            }
            break;
        }
        // Runs after the switch, so clicks on every id, known or not, are tracked.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onBackPressed() {
        // With the grid in edit state, the first back press only leaves edit mode and redraws; a
        // later one finishes.
        if (mAdapter.isEditState()) {
            mAdapter.setEditState(false);
            mAdapter.notifyDataSetChanged();
        } else {
            finish();
        }
    }

    /**
     * Appends instead of replacing, so the first load relies on mData being empty.
     */
    private void loadingData(ArrayList<GameBoostAppInfo> list) {
        mData.addAll(list);
        mAdapter.notifyDataSetChanged();
        mMonitor.detect();
    }

    /**
     * The message's list is appended as is, with no check against entries already in mData, and
     * may trigger the one-time desktop shortcut.
     */
    private void changeData(ArrayList<GameBoostAppInfo> list) {
        mData.addAll(list);
        mAdapter.notifyDataSetChanged();
        mMonitor.detect();
        createShortcutDesktopOrNot();
    }

    @Override
    public void onDestroy() {
        GamesBoostManager.getInstance().destroy();
        super.onDestroy();
    }

    /**
     * Static with a weak reference so that neither the manager's handler list nor queued messages
     * keep a finished activity alive; once the activity is collected, incoming messages are
     * dropped.
     */
    static class DataBaseHandler extends Handler {
        WeakReference<GamesBoostActivity> activity;

        public DataBaseHandler(GamesBoostActivity activity) {
            this.activity = new WeakReference<GamesBoostActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GamesBoostActivity gamesBoostActivity = activity.get();
            if (gamesBoostActivity == null) {
                return;
            }

            // Only codes 1 (load finished) and 3 (games added) are acted on; code 2, the removal
            // broadcast, and any other code pass through with no effect.
            switch (msg.what) {

                case GamesBoostManager.LOAD_GAME_BOOST_FINISH: {
                    // Unchecked cast of the message payload; a null payload is skipped, so nothing
                    // is appended.
                    ArrayList<GameBoostAppInfo> appInfo = (ArrayList<GameBoostAppInfo>) msg.obj;
                    if (appInfo != null) {
                        gamesBoostActivity.loadingData(appInfo);
                    }
                }
                break;

                case GAME_BOOST_CHANGE: {
                    ArrayList<GameBoostAppInfo> appInfo = (ArrayList<GameBoostAppInfo>) msg.obj;
                    if (appInfo != null) {
                        gamesBoostActivity.changeData(appInfo);
                    }
                }
                break;

            }
        }
    }

}
