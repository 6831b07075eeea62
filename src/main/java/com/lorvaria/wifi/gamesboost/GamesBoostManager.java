/*
 * Wraps database access for game-boost apps: load, insert, delete and update each open a
 * GamesListDBHelper, either on the caller's thread or on a fresh Thread per call. The background
 * load reports back to the caller's Handler as message 1, while notifyDataChange fans a message
 * out to handlers registered through addGameBoostDataChangeHandler. One instance is shared through
 * getInstance, so registered handlers stay in the list until onDestroy clears it.
 */
package com.lorvaria.wifi.gamesboost;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorvaria.wifi.base.model.BaseHandlerCallBackModel;
import com.lorvaria.wifi.database.GamesListDBHelper;
import com.lorvaria.wifi.gamesboost.data.GameBoostAppInfo;

import java.util.ArrayList;

/**
 * 游戏加速管理器，用于管理游戏加速数据
 */

public class GamesBoostManager extends BaseHandlerCallBackModel {
    /**
     * Null until the first registration; duplicates are kept, so a handler registered twice gets
     * each notification twice.
     */
    public ArrayList<Handler> handlerData;
    /**
     * Message codes; the activity uses 3 for its own messages, so new codes must avoid it.
     */
    public static final int LOAD_GAME_BOOST_FINISH = 1;
    public static final int REMOVE_GAME_BOOST_FINISH = 2;
    /**
     * Holder idiom: the instance is created when Instance is first initialized, on the first
     * getInstance call, and JVM class initialization makes that thread-safe.
     */
    static final class Instance {
        private static GamesBoostManager instance = new GamesBoostManager();

        private Instance() {
        }
    }

    public static GamesBoostManager getInstance() {
        return Instance.instance;
    }

    /**
     * 从数据库中加载游戏加速应用
     */
    public ArrayList<GameBoostAppInfo> loadGameBoostAppFromDB(Context mContext) {
        // Blocks the calling thread for the query; AsyncLoadGameBoostAppFromDB does the same work
        // on a new thread.
        GamesListDBHelper gamesListDBHelper = new GamesListDBHelper(mContext.getApplicationContext());
        ArrayList<GameBoostAppInfo> appInfoList = gamesListDBHelper.query();
        return appInfoList;
    }

    public void AsyncLoadGameBoostAppFromDB(final Context mContext, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GamesListDBHelper gamesListDBHelper = new GamesListDBHelper(mContext.getApplicationContext());
                ArrayList<GameBoostAppInfo> appInfoList = gamesListDBHelper.query();
                // The message comes from the handler's pool and is delivered on the handler's
                // Looper thread; the queried list is handed over as obj without copying.
                Message msg = handler.obtainMessage();
                msg.obj = appInfoList;
                msg.what = LOAD_GAME_BOOST_FINISH;
                handler.sendMessage(msg);
            }
        }).start();
    }




    /**
     * 将游戏加速应用插入本地数据库
     */
    public void addGameBoostApp2DB(final Context mContext,  final GameBoostAppInfo appInfo) {
        GamesListDBHelper gamesListDBHelper = new GamesListDBHelper(mContext);
        gamesListDBHelper.insert(appInfo);
        gamesListDBHelper.close();
    }


    /**
     * Each async call starts its own thread, so two calls in a row are not ordered against each
     * other.
     */
    public void AsyncAddGameBoostApp2DB(final Context mContext,  final GameBoostAppInfo appInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GamesListDBHelper gamesListDBHelper = new GamesListDBHelper(mContext);
                gamesListDBHelper.insert(appInfo);
                gamesListDBHelper.close();
            }
        }).start();
    }




    /**
     * 从数据库删除
     */
    public void removeBoostAppFromDB(final Context mContext,  final GameBoostAppInfo appInfo) {
        GamesListDBHelper gamesListDBHelper = new GamesListDBHelper(mContext);
        // Only the package name is passed to the helper to identify what to delete.
        gamesListDBHelper.remove(appInfo.getPackageName());
        gamesListDBHelper.close();
    }

    public void AsyncRemoveBoostAppFromDB(final Context mContext,  final GameBoostAppInfo appInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GamesListDBHelper gamesListDBHelper = new GamesListDBHelper(mContext);
                gamesListDBHelper.remove(appInfo.getPackageName());
                gamesListDBHelper.close();
            }
        }).start();
    }




    /**
     * 更新
     */
    public void updateBoostAppFromDB(final Context mContext,  final GameBoostAppInfo appInfo) {
        GamesListDBHelper gamesListDBHelper = new GamesListDBHelper(mContext);
        gamesListDBHelper.update(appInfo);
        gamesListDBHelper.close();
    }


    public void AsyncUpdateBoostAppFromDB(final Context mContext,  final GameBoostAppInfo appInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GamesListDBHelper gamesListDBHelper = new GamesListDBHelper(mContext);
                gamesListDBHelper.update(appInfo);
                gamesListDBHelper.close();
            }
        }).start();
    }


    /**
     * After the inherited destroy(), the listener list is emptied but kept, so notifyDataChange
     * reaches no one until a handler registers again.
     */
    public void onDestroy() {
        destroy();
        if (handlerData != null) {
            handlerData.clear();
        }
    }

    /**
     * 添加handler 用于数据监听
     */
    public void addGameBoostDataChangeHandler(Handler handler) {
        if (handlerData == null) {
            handlerData = new ArrayList<>();
        }
        handlerData.add(handler);
    }

    /**
     * 通知所有监听事件
     */
    public void notifyDataChange(Message message) {
        if (handlerData != null) {
            for (Handler handler : handlerData) {
                // 每个 handler 发送一份新的消息副本
                if (handler.obtainMessage(message.what) != null) {
                    Message msg = new Message();
                    msg.what = message.what;
                    msg.obj = message.obj;
                    message = msg;
                }
                // Only the Message is new; obj is shared, so every handler sees the same payload
                // object.
                handler.sendMessage(message);
            }
        }
    }
}
