package com.lorvaria.wifi.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.bean.UserInfoBean;
import com.lorvaria.wifi.dialog.PrivacyAgreementDialog;
import com.lorvaria.wifi.floatball.FloatBallManager;
import com.lorvaria.wifi.main.event.ChangeMainTabEvent;
import com.lorvaria.wifi.main.event.HomeGuideEvent;
import com.lorvaria.wifi.main.event.HomeTipsLayoutEvent;
import com.lorvaria.wifi.main.model.AppManagerViewModel;
import com.lorvaria.wifi.main.model.BaseViewModel;
import com.lorvaria.wifi.main.model.BoostViewModel;
import com.lorvaria.wifi.main.model.CPUCoolViewModel;
import com.lorvaria.wifi.main.model.FloatBallViewModel;
import com.lorvaria.wifi.main.model.GameBoostViewModel;
import com.lorvaria.wifi.main.model.JunkCleanViewModel;
import com.lorvaria.wifi.main.model.NotificationManagerViewModel;
import com.lorvaria.wifi.main.model.PhotoCleanViewModel;
import com.lorvaria.wifi.main.view.BubbleView;
import com.lorvaria.wifi.main.view.NewUserDialog;
import com.lorvaria.wifi.net.BaseNetDataUtils;
import com.lorvaria.wifi.router.RouteServiceManager;
import com.lorvaria.wifi.setting.activity.CleanerSettingActivity;
import com.lorvaria.wifi.setting.activity.JunkCleanSettingActivity;
import com.lorvaria.wifi.setting.activity.NotificationRemindSettingActivity;
import com.lorvaria.wifi.setting.activity.PhoneBoostSettingActivity;
import com.lorvaria.wifi.setting.activity.UserFeedbackActivity;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.view.SigninView;
import com.lorvaria.wifi.withdraw.WithDrawWebView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppStateTracker;
import unnamed.EventBusManager;

/**
 * Home: the "清理" tab hosts the eight feature cards, the "签到" tab the reward front end's sign-in
 * page, the "我的" tab the sign-in card and the settings entries. Started by the start page, by the
 * splash (extras fromStartPage, reward and the splash's own, whose targets the splash opens itself)
 * and by the settings screens.
 */
public class HomeActivity extends BaseActivity implements NewUserDialog.Callback {
    /**
     * Both extras are read by handleIntent; EXTRA_FROM_START_PAGE also decides in onCreate whether
     * the splash is started.
     */
    public static final String EXTRA_FROM_START_PAGE = "fromStartPage";
    public static final String EXTRA_REWARD = "reward";
    /**
     * Tab numbers are positions in mPages and mTabs, and ChangeMainTabEvent uses the same numbers.
     */
    public static final int TAB_CLEAN = 0;
    public static final int TAB_SIGNIN = 1;
    public static final int TAB_MINE = 2;
    /** The reward front end's sign-in page, loaded from the page host setting as the withdraw pages are. */
    private static final String SIGNIN_URL = "https://tool.rebate.example/scenead_frontend_service/common?funid=4&appid=1";

    /**
     * SETTING_ROWS[i] opens SETTING_PAGES[i], so the two arrays must keep the same order and
     * length.
     */
    private static final int[] SETTING_ROWS = {R.id.tv_setting, R.id.tv_notification_setting,
            R.id.tv_junk_clean_setting, R.id.tv_boost_setting, R.id.tv_feedback};
    private static final Class<?>[] SETTING_PAGES = {CleanerSettingActivity.class, NotificationRemindSettingActivity.class,
            JunkCleanSettingActivity.class, PhoneBoostSettingActivity.class, UserFeedbackActivity.class};

    private final List<BaseViewModel> mCards = new ArrayList<>();
    private View[] mPages;
    private TextView[] mTabs;
    private NewUserDialog mNewUserDialog;
    private View mWelfareIcon;
    private TextView mGuideView;
    private SigninView mSigninView;
    private WithDrawWebView mSigninPage;
    private BubbleView mBubbleView;
    private HomeTipsLayoutEvent mCleanButtonRect;
    private PrivacyAgreementDialog mPrivacyDialog;
    private int mCurrentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        EventBusManager.getInstance().register(this);

        // The cards appear in this order; their views are added only after all eight models exist.
        ViewGroup cards = findViewById(R.id.ll_cards);
        LayoutInflater inflater = getLayoutInflater();
        mCards.add(new JunkCleanViewModel(inflater, cards, this));
        mCards.add(new BoostViewModel(inflater, cards, this));
        mCards.add(new CPUCoolViewModel(inflater, cards, this));
        mCards.add(new PhotoCleanViewModel(inflater, cards, this));
        mCards.add(new GameBoostViewModel(inflater, cards, this));
        mCards.add(new AppManagerViewModel(inflater, cards, this));
        mCards.add(new NotificationManagerViewModel(inflater, cards, this));
        mCards.add(new FloatBallViewModel(inflater, cards, this));
        for (BaseViewModel card : mCards) {
            cards.addView(card.getView());
        }

        mSigninPage = findViewById(R.id.page_signin);
        mSigninPage.initWebViewInterface(null);
        // mPages and mTabs pair by index, in the order TAB_CLEAN, TAB_SIGNIN, TAB_MINE.
        mPages = new View[]{findViewById(R.id.page_clean), mSigninPage, findViewById(R.id.page_mine)};
        mTabs = new TextView[]{findViewById(R.id.tab_clean), findViewById(R.id.tab_signin), findViewById(R.id.tab_mine)};
        for (int i = 0; i < mTabs.length; i++) {
            final int tab = i;
            mTabs[i].setOnClickListener(v -> selectTab(tab));
        }
        for (int i = 0; i < SETTING_ROWS.length; i++) {
            // A final local per row gives each click listener its own target class.
            final Class<?> page = SETTING_PAGES[i];
            findViewById(SETTING_ROWS[i]).setOnClickListener(v -> startActivity(new Intent(this, page)));
        }
        mSigninView = findViewById(R.id.signin_view);
        mBubbleView = findViewById(R.id.bubble_view);
        mNewUserDialog = findViewById(R.id.new_user_dialog);
        mWelfareIcon = findViewById(R.id.iv_welfare);
        mWelfareIcon.setOnClickListener(v -> mNewUserDialog.showDialog(this, false));
        mGuideView = findViewById(R.id.tv_home_guide);
        mGuideView.setOnClickListener(v -> mGuideView.setVisibility(View.GONE));
        // Must come after mPages, mTabs and mSigninView are set, because selectTab uses all of
        // them.
        selectTab(TAB_CLEAN);

        // Not opened by the splash (the start page, or a restart): the splash runs the start-up
        // steps (login, config, permissions, new-user check, ads) and comes back here.
        if (savedInstanceState == null && !getIntent().hasExtra(EXTRA_FROM_START_PAGE)) {
            startActivity(new Intent(this, CleanerADStartActivity.class));
        } else {
            // After a recreation, getIntent returns the intent the activity was first started
            // with, so its extras are handled again.
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent lets later getIntent calls see these extras instead of those from the first
        // launch.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * After a normal splash exit an unclaimed new-user reward opens the gift dialog. The widget,
     * notification and route extras (JUMP_TO, JUMP_FROM, routeUri, path, fromHomeAction) need
     * nothing here: the splash opens their targets over this screen.
     */
    private void handleIntent(Intent intent) {
        // Reached without the start page (a widget or notification on a fresh install): the user
        // has not agreed to the protocol yet.
        if (!PreferenceUtil.isAgreeUserProtocol(this) && (mPrivacyDialog == null || !mPrivacyDialog.isShowing())) {
            // A new dialog is built only when none is showing, so repeated intents do not stack
            // dialogs. Agreeing stores the flag, and cancelling closes Home.
            mPrivacyDialog = new PrivacyAgreementDialog(this);
            mPrivacyDialog.setConfirmListener(v -> {
                PreferenceUtil.setIsAgreeUserProtocol(this, true);
                mPrivacyDialog.dismiss();
            }).setCancelListener(v -> {
                mPrivacyDialog.dismiss();
                finish();
            }).show();
        }
        // Without EXTRA_REWARD, the welfare icon and the count keep their current state.
        if (!intent.hasExtra(EXTRA_REWARD)) {
            return;
        }
        // A missing or zero reward hides the icon; a reward of 300 shows it with the text "300".
        // The gift dialog also needs fromStartPage and isShowNewUserDialog to be false.
        long reward = intent.getLongExtra(EXTRA_REWARD, 0);
        mWelfareIcon.setVisibility(reward > 0 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_get_number)).setText(String.valueOf(reward));
        if (intent.getBooleanExtra(EXTRA_FROM_START_PAGE, false) && reward > 0 && !PreferenceUtil.isShowNewUserDialog()) {
            mNewUserDialog.showDialog(this, false);
        }
    }

    /**
     * Shows only the chosen page. On the sign-in tab each call reloads the URL built by
     * getPageUrl; on the mine tab it refreshes the card, and a null user leaves the card
     * unchanged.
     */
    private void selectTab(int tab) {
        mCurrentTab = tab;
        for (int i = 0; i < mPages.length; i++) {
            mPages[i].setVisibility(i == tab ? View.VISIBLE : View.GONE);
            mTabs[i].setSelected(i == tab);
        }
        if (tab == TAB_SIGNIN) {
            mSigninPage.loadWebUrl(BaseNetDataUtils.getPageUrl(SIGNIN_URL), true);
        }
        if (tab == TAB_MINE) {
            UserInfoBean userInfo = RouteServiceManager.getInstance().getAccountProvider().getUserInfo();
            if (userInfo != null) {
                mSigninView.setData(userInfo);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the background: the splash's hot start (no ads) runs the start-up checks again.
        if (AppStateTracker.getInstance().consumeHotStart()) {
            startActivity(new Intent(this, CleanerADStartActivity.class).putExtra("from", CleanerADStartActivity.HOME_ACTION));
        }
        // The tab bar carries the money features, hidden while the store audit is on.
        findViewById(R.id.tab_bar).setVisibility(PreferenceUtil.getKeyIsShowTab(this) ? View.VISIBLE : View.GONE);
        // The float ball manager receives this activity on every resume; the ball is created only
        // when the setting is on.
        FloatBallManager.getInstance().setActivity(this);
        if (PreferenceUtil.isOpenFloatBall(this)) {
            FloatBallManager.getInstance().createFloatBall();
        }
        mBubbleView.startFloatAnimation();
        for (BaseViewModel card : mCards) {
            card.onResume();
        }
        // Reselecting the current tab reloads the sign-in page or refreshes the mine card after
        // returning from other screens.
        selectTab(mCurrentTab);
    }

    @Override
    public void onPause() {
        super.onPause();
        for (BaseViewModel card : mCards) {
            card.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The first Home session is over: junk scans from now on include big files.
        PreferenceUtil.setIsFirstEnterMainActivity(this, false);
        // Unregisters before the cards are torn down, so no event handler runs against views being
        // destroyed.
        EventBusManager.getInstance().unregister(this);
        for (BaseViewModel card : mCards) {
            card.onDestroy();
        }
        // The sign-in web page is destroyed before super.onDestroy.
        mSigninPage.destroy();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeMainTabEvent(ChangeMainTabEvent event) {
        // Out-of-range indexes such as -1 or 3 are ignored.
        if (event.getTabIndex() >= 0 && event.getTabIndex() < mPages.length) {
            selectTab(event.getTabIndex());
        }
    }

    /** The user's info as the server gave it again (after a sign-in): the card follows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfo(UserInfoBean userInfo) {
        mSigninView.setData(userInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeTipsLayoutEvent(HomeTipsLayoutEvent event) {
        // Only type 1 is kept, and the newest event replaces the old one; it gives the place used
        // for the guide.
        if (event.getType() == 1) {
            mCleanButtonRect = event;
        }
    }

    /** Type 2: points the user at the junk-clean button, below it once its place is known. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeGuideEvent(HomeGuideEvent event) {
        if (event.getType() != HomeGuideEvent.TYPE_CLEAN_GUIDE) {
            return;
        }
        selectTab(TAB_CLEAN);
        if (mCleanButtonRect != null) {
            // Event coordinates are window-based; subtracting the parent's window position turns
            // them into margins inside the parent. For example, a button at y 400 with height 100
            // and a parent at y 80 gives topMargin 420. The cast requires the guide to sit in a
            // FrameLayout.
            int[] root = new int[2];
            ((View) mGuideView.getParent()).getLocationInWindow(root);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mGuideView.getLayoutParams();
            params.leftMargin = mCleanButtonRect.getX() - root[0];
            params.topMargin = mCleanButtonRect.getY() + mCleanButtonRect.getHeight() - root[1];
            mGuideView.setLayoutParams(params);
        }
        // When the button's place is unknown, the guide shows wherever its current layout puts it.
        mGuideView.setVisibility(View.VISIBLE);
    }

    @Override
    public void rewardSuccess() {
        mWelfareIcon.setVisibility(View.GONE);
    }

    @Override
    public int[] getWelfareIconPosition() {
        // Returns null when the icon is hidden, so callers must handle having no target.
        if (mWelfareIcon.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Window coordinates of the icon's centre: for example, left 20 and width 60 give x 50.
        int[] position = new int[2];
        mWelfareIcon.getLocationInWindow(position);
        position[0] += mWelfareIcon.getWidth() / 2;
        position[1] += mWelfareIcon.getHeight() / 2;
        return position;
    }
}
