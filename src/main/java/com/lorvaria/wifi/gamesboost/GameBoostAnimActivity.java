/*
 * Plays the boost animation before opening a game. init reads the GameBoostAppInfo passed under
 * the key "gameboost", shows its icon, updates its stored record and asks BoostManager for running
 * apps. CallbackHandler then stops those apps and keeps the freed count from progress messages; on
 * the finish message it starts the enter-game animation and toasts the count. When the result
 * view's animation ends, the game is launched unless the activity was stopped, and the screen
 * closes. isPause, set in onStop and never cleared here, blocks both the stopping and the launch.
 */
package com.lorvaria.wifi.gamesboost;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.boost.BoostAnimationHandler;
import com.lorvaria.wifi.boost.BoostManager;
import com.lorvaria.wifi.boost.consts.IBoostConsts;
import com.lorvaria.wifi.gamesboost.View.GameBoostResultView;
import com.lorvaria.wifi.gamesboost.data.GameBoostAppInfo;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.BitmapUtils;
import com.lorvaria.wifi.utils.GotoUtils;

import java.util.ArrayList;

public class GameBoostAnimActivity extends AppCompatActivity {
    private BoostManager mBoostManager;
    private CallbackHandler mHandler;
    /**
     * Last arg1 seen in a stop-progress message; it is read when the finish message arrives.
     */
    private int mFreeNumber;
    private boolean isPause;
    String mPakName;
    private GameBoostResultView mResultView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_boost_anim);
        mResultView = (GameBoostResultView) findViewById(R.id.result_view);
        mResultView.setmListener(new GameBoostResultView.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                // Once onStop has run, the game is not launched, but the activity still finishes.
                if (!isPause){
                    GotoUtils.gotoActivityByPackageName(getApplicationContext(), mPakName);
                }
                finish();
            }
        });
        mResultView.startAnim();

        init();
    }

    private void init() {
        // The extra is read without a null check, so the starter must put a GameBoostAppInfo under
        // "gameboost".
        GameBoostAppInfo gameBoostInfo = (GameBoostAppInfo) getIntent().getParcelableExtra("gameboost");
        mPakName = gameBoostInfo.getPackageName();
        Bitmap appIcon = BitmapUtils.createBitmapFromDrawable(AppUtils.getAppIcon(getApplicationContext(), mPakName));
        // The icon is set only if it was built and not recycled; otherwise the view keeps its
        // default.
        if (appIcon != null && !appIcon.isRecycled()){
            mResultView.setIconBitmap(appIcon);
        }
        mBoostManager = BoostManager.getInstance(getApplicationContext());
        //更新GameBoost 中该应用的数据
        GamesBoostManager.getInstance().AsyncUpdateBoostAppFromDB(getApplicationContext(), gameBoostInfo);

        // The handler is created on the main looper and registered before loading, so results are
        // handled on the UI thread.
        mHandler = new CallbackHandler(getMainLooper());
        mBoostManager.addCallBackHandler(mHandler);
        mBoostManager.loadRunningAppInfos();
    }

    @Override
    public void onStop() {
        // Set before super.onStop; later load results and the animation-end launch then see it.
        isPause = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending finish message so it cannot drive the view after destroy.
        mHandler.removeMessages(IBoostConsts.What.WHAT_STOP_APP_FINISH);
        mBoostManager.cleanCallBackHandler(mHandler);
        mHandler = null;
    }

    private void handlerRunningAppData(Message msg) {
        if (msg.obj == null){
            return;
        }
        // Running apps are not stopped once the screen has been stopped.
        if (isPause){
            return;
        }
        ArrayList runningApps = (ArrayList) msg.obj;
        // The animation type is set on the shared BoostAnimationHandler before stopApp is called.
        BoostAnimationHandler.getInstance(getApplicationContext()).setAnimationType(7);
        mBoostManager.stopApp(runningApps, false);
    }

    class CallbackHandler extends Handler {
        public CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 正在运行的应用加载完成
                case IBoostConsts.What.WHAT_LOAD_RUNNING_APP_FINISH:
                    handlerRunningAppData(msg);
                    break;
                // 释放的应用数目
                case IBoostConsts.What.WHAT_STOP_APP_PROGRESS:
                    // Each progress message overwrites the count; only the last one counts.
                    mFreeNumber = msg.arg1;
                    break;
                // 进入游戏动画
                case IBoostConsts.What.WHAT_STOP_APP_FINISH:
                    // The game animation and toast are skipped when there is no package name.
                    if (TextUtils.isEmpty(mPakName)){
                        return;
                    }
                    mResultView.enterGamesAnim();
                    // With nothing freed, the animation still starts, but there is no toast and no
                    // boost time is recorded.
                    if (mFreeNumber == 0) {
                        return;
                    }
                    String boostStr = String.format(getResources().getString(R.string.boost_apps_was_fress), mFreeNumber);
                    Toast.makeText(GameBoostAnimActivity.this, boostStr, Toast.LENGTH_SHORT).show();
                    // Further finish messages already queued are removed, so the toast and the
                    // time update happen once.
                    removeMessages(msg.what);
                    BoostManager.getInstance(getApplicationContext()).setLastBoostTime();
                    break;
                default:
                    break;
            }
        }
    }
}
