/*
 * Lists games for boosting in a four-column grid, opened from a shortcut. initView builds the list
 * over mData and creates DataBaseHandler, then asks GamesBoostManager to load the saved games
 * asynchronously and registers the same handler for later changes. Messages to the handler
 * replace, remove or append entries in mData and refresh the adapter; LayoutMonitor runs again
 * after a replace or append. Choosing a game opens GameBoostAnimActivity and closes this screen,
 * while the empty-state icon and the adapter's last button open AddGameListActivity.
 */
package com.lorvaria.wifi.shortcut;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.gamesboost.Adapter.GamesBoostShortcutAdapter;
import com.lorvaria.wifi.gamesboost.AddGameListActivity;
import com.lorvaria.wifi.gamesboost.GameBoostAnimActivity;
import com.lorvaria.wifi.gamesboost.GamesBoostManager;
import com.lorvaria.wifi.gamesboost.View.LayoutMonitor;
import com.lorvaria.wifi.gamesboost.data.GameBoostAppInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 游戏加速快捷方式进入结果页面
 */
public class GamesBoostShortcutActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private ViewStub mEmptyLayout;
    private GamesBoostShortcutAdapter mAdapter;
    private LayoutMonitor mMonitor;

    private DataBaseHandler mHandler;
    /**
     * The same list object is handed to the adapter, and updates change it in place rather than
     * reassigning the field.
     */
    private ArrayList<GameBoostAppInfo> mData = new ArrayList<>();

    /**
     * Request code used when launching the add-game screen.
     */
    public static final int GAMEBOOSTSHORTCUT = 3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games_boost_shortcut);
        initView();
    }

    private void initView() {

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mEmptyLayout = (ViewStub) findViewById(R.id.empty_layout);
        // The stub is inflated at once, so the add-game icon is wired before LayoutMonitor ever
        // checks the layout.
        View inflate = mEmptyLayout.inflate();
        inflate.findViewById(R.id.iv_ad_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AddGameActivity();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 4);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new GamesBoostShortcutAdapter(mData);
        mAdapter.setListener(new GamesBoostShortcutAdapter.OnClickListener() {
            @Override
            public void onLastAddButtonClick() {
                Intent intent = new Intent(getApplicationContext(), AddGameListActivity.class);
                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onItemClick(int position) {
                //跳转加速页面
                Intent intent = new Intent(getApplicationContext(), GameBoostAnimActivity.class);
                // Passed as a Parcelable, so GameBoostAppInfo must implement it or this cast
                // throws.
                intent.putExtra("gameboost", (Parcelable) mData.get(position));
                startActivity(intent);
                GamesBoostShortcutActivity.this.finish();
            }
        });

        // The handler is created before the load call and the registration, because both receive
        // it.
        mHandler = new DataBaseHandler(this);
        mRecyclerView.setAdapter(mAdapter);
        mMonitor = new LayoutMonitor(mEmptyLayout, mRecyclerView, 1);
        // Runs first with an empty list, then again after each replace or append.
        mMonitor.detect();
        loadingGameBoostApp();
        GamesBoostManager.getInstance().addGameBoostDataChangeHandler(mHandler);
    }

    /**
     * 加载所有完成加速的包名
     */
    private void loadingGameBoostApp() {
        GamesBoostManager.getInstance().AsyncLoadGameBoostAppFromDB(getApplicationContext(), mHandler);
    }

    private void setmData(ArrayList<GameBoostAppInfo> data) {
        // Clearing first makes mData equal data exactly, while changeData appends: with mData [A]
        // and data [A, B], this gives [A, B] but changeData gives [A, A, B].
        mData.clear();
        mData.addAll(data);
        mAdapter.notifyDataSetChanged();
        mMonitor.detect();
    }

    private void changeData(ArrayList<GameBoostAppInfo> data) {
        mData.addAll(data);
        mAdapter.notifyDataSetChanged();
        mMonitor.detect();
    }

    /**
     * 添加游戏
     */
    private void AddGameActivity() {
        Intent intent = new Intent(getApplicationContext(), AddGameListActivity.class);
        startActivityForResult(intent, GAMEBOOSTSHORTCUT);
        finish();
    }

    @Override
    public void onDestroy() {
        // The manager is torn down before super.onDestroy runs.
        GamesBoostManager.getInstance().destroy();
        super.onDestroy();
    }

    static class DataBaseHandler extends Handler {

        /**
         * A weak reference, so pending messages do not keep a destroyed activity alive; once it is
         * cleared, messages are dropped.
         */
        WeakReference<GamesBoostShortcutActivity> activity;

        public DataBaseHandler(GamesBoostShortcutActivity activity) {
            // No Looper is given, so the handler uses the looper of the thread that creates it,
            // here the one running onCreate.
            super();
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GamesBoostShortcutActivity gamesBoostShortcutActivity = activity.get();
            if (gamesBoostShortcutActivity == null) {
                return;
            }
            switch (msg.what) {
                // what 1: obj is the full list; a null list is ignored.
                case 1:
                    //更新所有数据
                    ArrayList<GameBoostAppInfo> data = (ArrayList<GameBoostAppInfo>) msg.obj;
                    if (data != null) {
                        gamesBoostShortcutActivity.setmData(data);
                    }
                    break;
                case 2:
                    // what 2: obj is an Integer index unboxed to int, and -1 means nothing to
                    // remove.
                    int index = (int) msg.obj;
                    if (index != -1) {
                        gamesBoostShortcutActivity.mData.remove(index);
                        gamesBoostShortcutActivity.mAdapter.notifyDataSetChanged();
                    }
                    break;
                // what 3: obj holds the entries to append; a null list is ignored.
                case 3:
                    //添加新的数据
                    ArrayList<GameBoostAppInfo> infos = (ArrayList<GameBoostAppInfo>) msg.obj;
                    if (infos != null) {
                        gamesBoostShortcutActivity.changeData(infos);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
