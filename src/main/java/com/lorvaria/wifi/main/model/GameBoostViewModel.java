/*
 * Builds the home-screen game boost card and switches it between a normal panel and a result
 * panel, both inflated from one layout. On resume it restores whichever panel was last shown. The
 * normal panel shows a random percentage and registers a main-looper handler with the shared
 * BoostManager. Tapping the card opens the game boost screen and sets mJumpBoost, or opens the
 * permission page if the page may not be opened yet. When BoostManager later reports
 * WHAT_STOP_APP_FINISH, the handler shows the result panel, but only after such a permitted tap.
 */
package com.lorvaria.wifi.main.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.boost.BoostManager;
import com.lorvaria.wifi.boost.consts.IBoostConsts;
import com.lorvaria.wifi.global.IPageConsts;
import com.lorvaria.wifi.utils.GotoUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Random;

public class GameBoostViewModel extends BaseViewModel implements View.OnClickListener {

    private Context mContext;
    private View mGameBoostView;
    private View mNormalView;
    private TextView mBtnJump;
    private TextView mTvBoostRate;
    private View mResultView;
    private ImageView mIvResultIcon;
    private TextView mTvResultTitle;
    private TextView mTvResultContent;
    private BoostManager mBoostManager;
    /**
     * True once the result panel has been shown; onResume reads it to decide which panel to
     * restore.
     */
    private boolean mShowResult = false;

    /**
     * Set only by a permitted tap; until then, finish messages from BoostManager are ignored.
     */
    private boolean mJumpBoost = false;

    /**
     * Bound to the main looper, so BoostManager callbacks run on the UI thread and may touch views
     * directly.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int msgId = msg.what;
            if (msgId == IBoostConsts.What.WHAT_STOP_APP_FINISH
                    && mJumpBoost) {
                handleResult();
            }
        }
    };

    public GameBoostViewModel(LayoutInflater inflater, ViewGroup container, Context context) {
        super(inflater, container, context);
        mContext = context;
        // attachToRoot is false, so the inflated view is not added to container here; the owner
        // gets it through getView.
        mGameBoostView = inflater.inflate(R.layout.home_game_boost, container, false);
        if (mGameBoostView != null) {
            initView();
        }
    }

    private void initView() {
        mNormalView = mGameBoostView.findViewById(R.id.rly_normal);
        mResultView = mGameBoostView.findViewById(R.id.rly_result);
        mTvBoostRate = (TextView) mGameBoostView.findViewById(R.id.tv_boost_rate);
        mBtnJump = (TextView) mGameBoostView.findViewById(R.id.btn_game_boost);
        mIvResultIcon = (ImageView) mGameBoostView.findViewById(R.id.iv_result_icon);
        mIvResultIcon.setImageResource(R.drawable.game_boost_result_icon);
        mTvResultTitle = (TextView) mGameBoostView.findViewById(R.id.tv_result_title);
        mTvResultTitle.setText("游戏加速");
        mTvResultContent = (TextView) mGameBoostView.findViewById(R.id.tv_result_content);

        mBtnJump.setOnClickListener(this);
        mResultView.setOnClickListener(this);
        mNormalView.setOnClickListener(this);
    }

    private void handleNormal() {
        mShowResult = false;
        mNormalView.setVisibility(View.VISIBLE);
        mResultView.setVisibility(View.GONE);
        if (mTvBoostRate != null) {
            Random random = new Random();
            // nextInt(20) returns 0..19, so the shown rate is 5..24; for example, a draw of 7
            // displays "12%".
            int rate = random.nextInt(20) + 5;
            mTvBoostRate.setText(rate + "%");
        }

        // The manager is fetched and the handler registered only on the first normal display, so
        // repeated resumes do not add the handler twice.
        if (mBoostManager == null) {
            mBoostManager = BoostManager.getInstance(mContext.getApplicationContext());
            mBoostManager.addCallBackHandler(mUiHandler);
        }
    }

    private void handleResult() {
        // The return to the normal panel is scheduled only when a result was already showing, as
        // on a resume after the first result; it fires after 10 * 60 * 1000 = 600000 ms.
        if (mShowResult) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleNormal();
                }
            }, 10 * 60 * 1000L);
        }
        mShowResult = true;
        mResultView.setVisibility(View.VISIBLE);
        mNormalView.setVisibility(View.GONE);

        mTvResultContent.setText("已针对游戏优化");
    }

    @Override
    public View getView() {
        return mGameBoostView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mShowResult) {
            handleResult();
        } else {
            handleNormal();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_game_boost:
            case R.id.rly_normal:
            case R.id.rly_result:
                // In either branch the click still reaches the tracking call after the switch.
                if (PreferenceUtil.isCanJumpToPage(mContext, IPageConsts.PAGE_GAME)) {
                    mJumpBoost = true;
                    sendSensorData(mContext);
                    GotoUtils.gotoGamesBoostActivity(mContext);
                } else {
                    GotoUtils.gotoOpenPermission(mContext, IPageConsts.PAGE_GAME);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Static, so other entry points can log the same click and mark the game booster as entered.
     */
    public static void sendSensorData(Context context){
        SensorDataUtils.trackAPPClicked("清理", "游戏加速器");
        PreferenceUtil.setEnterGameBoosterBoolean(context.getApplicationContext());
    }
}
