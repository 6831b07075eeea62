/*
 * A lock-screen view that hosts either a number-pad PasswordView or a PatternView inside a
 * ModeViewContainer. It runs two flows chosen by setActionMode: a compare flow that checks the
 * entry against the secret held by LockSettings, and a create flow that asks for the secret twice
 * and saves it only when both entries match. The lockMode field decides which flow a finished
 * entry goes to, and newPassword or newPattern holds the first entry of the create flow. Results,
 * menu actions and back presses leave as messages posted through AppLockCallBackManager.
 * setPackageName must be called before a compare action, because the menu setup dereferences
 * packageName directly.
 */
package com.veltatro.lock.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltatro.global.AppLockCallBackManager;
import com.veltatro.question.MainProgressSecurityActivity;
import com.veltatro.question.SecurityActivity;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.staticstics.StatisticsUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Random;

import unnamed.AppIconUtils;
import unnamed.ClickThrottle;
import unnamed.EventIds;
import unnamed.EventReporter;
import unnamed.IconLoader;
import unnamed.LockConstants;
import unnamed.LockSettings;
import unnamed.LockUtils;
import unnamed.SimpleAnimationListener;

/**
 * Only one of the two input views is attached to modeContainer at a time; each is created on first
 * use and kept for reuse when the lock mode changes.
 */
public class LockContainer extends FrameLayout implements View.OnClickListener {
    @Retention(RetentionPolicy.SOURCE)
    @interface ActionMode {
    }

    private static final int STEP_IDLE = 0;
    private static final int STEP_SET = 1;
    private static final int STEP_CONFIRM = 2;
    private static final int STEP_DONE = 3;
    /**
     * Compared against onKeyUp's keyCode; 4 is the value of KeyEvent.KEYCODE_BACK.
     */
    private static final int KEY_BACK = 4;
    /**
     * Milliseconds a wrong entry stays on screen before it is cleared, used with postDelayed and
     * clearPatternDelayed.
     */
    private static final int ERROR_DELAY = 600;
    /**
     * Milliseconds a mismatched confirmation is shown before the create flow restarts at step one.
     */
    private static final int RESET_DELAY = 1500;
    /**
     * Values of lockMode, not of the stored lock mode: the input listeners send a finished entry
     * to the compare check when it is MODE_PASSWORD and to the two-step create flow when it is
     * MODE_PATTERN.
     */
    private static final int MODE_PASSWORD = 1;
    private static final int MODE_PATTERN = 2;

    /**
     * Set only by setActionMode; the compare action stores MODE_PASSWORD and the create action
     * stores MODE_PATTERN.
     */
    private int lockMode = MODE_PASSWORD;
    /**
     * Read only by openSecuritySetting, which does nothing while this is true.
     */
    private boolean modify;

    private View actionBar;
    private ImageView actionBarAppIcon;
    private ImageView giftAppIcon;
    private ImageView modeImage1, modeImage2, modeImage3;
    private ImageView wallpaperView;
    private ImageView menuButton;
    private TextView tipText;
    private TextView resetText;
    private TextView hideLineItem;
    private TextView randomPwdItem;
    private TextView cancelItem;
    private TextView moreItem;
    private LinearLayout menuContainer;
    private LinearLayout modeImageLayout;
    private CountDownView countDownView;
    private PasswordView passwordView; // password mode view
    private PatternView patternView; // pattern mode view
    private ModeViewContainer modeContainer;
    private ViewGroup centerIconContainer;

    private Animation fadeOutAnim;
    private Animation fadeInAnim;
    private Context appContext;
    private String packageName;
    private String appName;
    /**
     * First entry of the create flow; null means no first entry has been captured yet, so the next
     * complete entry is treated as the first one. resetSetMode puts it back to null.
     */
    private String newPassword;
    private String newPattern;
    private LockSettings settings;

    /**
     * True when the container is built only for display; onShow then skips telling LockSettings
     * that the lock was shown.
     */
    private boolean forShow;
    /**
     * When true the menu button is hidden, tapping it does not open the menu, and compare mode
     * hides the action bar icon instead of running the ad effect setup.
     */
    private boolean themeApply = false;

    /**
     * Shared by every menu item so that rapid repeated taps run an action only when canClick
     * allows it.
     */
    private ClickThrottle clickGate;

    public LockContainer(Context context) {
        this(context, false);
    }

    /**
     * forShow is stored before initView runs, because initView passes it on to the mode container.
     */
    public LockContainer(Context context, boolean forShow) {
        super(context);
        this.forShow = forShow;
        clickGate = new ClickThrottle();
        initView(context, forShow);
    }

    /**
     * Builds the view tree from the layout, finds the child views and attaches the input view that
     * matches the stored lock mode. The application context is kept so that delayed callbacks and
     * activity launches do not depend on the context passed in.
     */
    private void initView(Context context, boolean forShow) {
        appContext = context.getApplicationContext();
        setFocusable(true);
        setFocusableInTouchMode(true);

        this.settings = LockSettings.getInstance(appContext);
        // The wallpaper view is built here but not attached to this container; callers get it
        // through getWallpaperView.
        wallpaperView = new ImageView(getContext());
        wallpaperView.setBackgroundColor(Color.WHITE);
        wallpaperView.setScaleType(ImageView.ScaleType.FIT_START);

        wallpaperView.setImageResource(R.drawable.app_lock_bg);
        // inflate with this as root adds the layout's views as children, so the findViewById calls
        // below only work after this line.
        inflate(context, R.layout.view_lock_container, this);

        centerIconContainer = (ViewGroup) findViewById(R.id.lock_center_icon_container);
        actionBar = findViewById(R.id.lock_actionbar);
        giftAppIcon = (ImageView) findViewById(R.id.lock_gift_app_icon);
        tipText = (TextView) findViewById(R.id.lock_pwd_set_tip);
        resetText = (TextView) findViewById(R.id.lock_pwd_reset);
        menuContainer = (LinearLayout) findViewById(R.id.lock_menu_container);

        modeContainer = (ModeViewContainer) findViewById(R.id.lock_mode_container);
        modeContainer.setIsForShow(forShow);

        countDownView = (CountDownView) findViewById(R.id.lock_count_down_view);
        // When the countdown ends the input area is shown again and the countdown view is removed
        // from the layout.
        countDownView.setListener(new CountDownView.Listener() {
            @Override
            public void onFinish() {
                showContainer();
            }
        });

        menuButton = (ImageView) findViewById(R.id.lock_actionbar_menu);
        modeImageLayout = (LinearLayout) findViewById(R.id.lock_set_img_layout);
        modeImage1 = (ImageView) findViewById(R.id.lock_set_img_1);
        modeImage2 = (ImageView) findViewById(R.id.lock_set_img_2);
        modeImage3 = (ImageView) findViewById(R.id.lock_set_img_3);
        actionBarAppIcon = (ImageView) findViewById(R.id.lock_actionbar_app_icon);
        resetText.setOnClickListener(this);
        // A stored lock mode of 1 attaches the password view; any other value attaches the pattern
        // view.
        setLockMode(settings.getLockMode());

        recommendEntrance = findViewById(com.lorvaria.wifi.R.id.recommond_entrance);
        recommendEntrance.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                AppLockCallBackManager.getInstance().sendEmptyMessage(20000, 20002);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (appContext == null) {
                            return;
                        }
                    }
                }, 500);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        initMenu();
    }

    /**
     * The fade-out animation is loaded once and reused. Its end listener sets the icon to GONE, so
     * the icon does not return once the animation finishes.
     */
    private void hideAppIcon() {
        if (fadeOutAnim == null) {
            fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_fast);
            fadeOutAnim.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    actionBarAppIcon.setVisibility(View.GONE);
                }
            });
        }
        actionBarAppIcon.startAnimation(fadeOutAnim);
    }

    /**
     * The icon is made visible before the fade-in starts, because an animation on a GONE view
     * would not be drawn.
     */
    private void showAppIcon() {
        actionBarAppIcon.setVisibility(View.VISIBLE);
        if (fadeInAnim == null) {
            fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_fast);
        }
        actionBarAppIcon.startAnimation(fadeInAnim);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the reset text is routed here; tapping it restarts the create flow from step one.
        if (v == resetText) {
            resetSetMode();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void onRecycle() {
    }

    /**
     * wallpaperView is always set by initView, so in practice only forShow decides whether
     * LockSettings is told that the lock was shown.
     */
    public void onShow() {
        if (wallpaperView != null && !forShow) {
            LockSettings.getInstance(appContext)
                    .onLockShown();
        }

    }

    public void setIsThemeApply(boolean isThemeApply) {
        themeApply = isThemeApply;
        if (menuButton != null) {
            menuButton.setVisibility(isThemeApply ? GONE : VISIBLE);
        }
    }

    public void setLuckyCandyRedDot(int visibility) {
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
    private View recommendEntrance;

    /**
     * Redraws both input views when they exist so that changed appearance settings take effect
     * without rebuilding them.
     */
    public void refreshView() {
        menuButton.setImageResource(R.drawable.lock_memu);
        if (passwordView != null) {
            passwordView.refresh();
        }
        if (patternView != null) {
            patternView.invalidate();
        }
    }

    /**
     * Counterpart of hideContainer: the input becomes visible, and the countdown is stopped and
     * removed from the layout.
     */
    public void showContainer() {
        modeContainer.setVisibility(View.VISIBLE);
        countDownView.stop();
        countDownView.setVisibility(View.GONE);
    }

    public ImageView getWallpaperView() {
        return wallpaperView;
    }

    /**
     * Switches the attached input view. Mode 1 selects the password view; any other value selects
     * the pattern view. The view being replaced is removed from modeContainer, and the getParent
     * checks keep a view from being added twice. The keyboard order, tactile feedback and stealth
     * drawing are read from LockSettings again on every call.
     */
    public void setLockMode(int mode) {
        if (mode == 1) {// password mode
            if (passwordView == null) {
                passwordView = new PasswordView(getContext());
                passwordView.setListener(getOnNumberListener());
            }
            if (patternView != null) {
                removeModeView(patternView);
            }
            if (passwordView.getParent() == null) {
                addModeView(passwordView);
            }
            passwordView.setTactileFeedbackEnabled(settings.isTactileFeedbackEnabled());

            if (settings.isRandomKeyboard()) {

                passwordView.shuffleKeys();
            } else {
                passwordView.resetKeyOrder();
            }

        } else {
            if (patternView == null) {
                // A new pattern view is added right away, so the getParent check below skips it on
                // this first call.
                patternView = new PatternView(appContext);
                addModeView(patternView);
                patternView.setOnPatternListener(getPatternListener());
            }
            if (passwordView != null) {
                removeModeView(passwordView);
            }
            if (patternView.getParent() == null) {
                addModeView(patternView);
            }
            patternView.setTactileFeedbackEnabled(settings.isTactileFeedbackEnabled());
            patternView.setInStealthMode(settings.isStealthMode());
        }
    }

    private void addModeView(View view) {
        // The third argument is the FrameLayout gravity; 1 is the value of
        // Gravity.CENTER_HORIZONTAL.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        int leftRightMargin = getResources().getDimensionPixelSize(com.lorvaria.wifi.R.dimen.lock_container_left_right_margin);
        params.leftMargin = leftRightMargin;
        params.rightMargin = leftRightMargin;

        modeContainer.addView(view, params);
    }

    /**
     * Hides the input while the countdown runs; when the countdown finishes, its listener calls
     * showContainer.
     */
    public void hideContainer() {
        modeContainer.setVisibility(View.GONE);
        countDownView.start();
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

    private void removeModeView(View view) {
        modeContainer.removeView(view);
    }

    /**
     * Configures the container for an action string. COMPARE prepares the check flow and keeps the
     * input hidden while a countdown is still running. CREATE starts the two-step set flow and, if
     * a countdown is running, stops it and shows the input. Any other string only makes the input
     * container visible.
     */
    public void setActionMode(String mode) {
        initMenu();
        modeContainer.setVisibility(View.VISIBLE);
        if (LockConstants.Action.COMPARE.equals(mode)) {// Compare mode
            this.lockMode = MODE_PASSWORD;
            prepareCompareMode();
            if (!countDownView.isStopped()) {
                modeContainer.setVisibility(View.GONE);
            }
        } else if (LockConstants.Action.CREATE.equals(mode)) {
            this.lockMode = MODE_PATTERN;
            resetSetMode();
            if (!countDownView.isStopped()) {
                showContainer();
            }
        }
    }

    public void hideContent() {
        modeContainer.setVisibility(View.GONE);
        resetText.setVisibility(View.GONE);
    }

    /**
     * Layout for the create flow. The action bar is made INVISIBLE rather than GONE so it keeps
     * its space, a spacer view is shown, and the center icon area gets its create-mode height.
     */
    private void prepareSetMode() {
        resetInputs();
        updateWallpaperIcon();
        findViewById(R.id.lock_actionbar_space).setVisibility(View.VISIBLE);
        actionBar.setVisibility(View.INVISIBLE);
        // Compare mode hides the step images; a container reused for create mode shows them again.
        modeImageLayout.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params = this.centerIconContainer.getLayoutParams();
        if (params != null) {
            params.height = getResources().getDimensionPixelSize(R.dimen.lock_gift_ad_container_create_height);
        }
    }

    /**
     * Layout for the compare flow. The inputs are cleared, the target app's icon is shown, and the
     * step images are hidden. The menu items are updated for the current lock mode and package,
     * and the center icon area gets its compare-mode height. The tip text depends on the stored
     * lock mode: 0 shows the pattern tip and any other value shows the number tip.
     */
    private void prepareCompareMode() {
        actionBar.setVisibility(View.VISIBLE);
        resetInputs();
        updateWallpaperIcon();
        modeImageLayout.setVisibility(View.GONE);
        giftAppIcon.setVisibility(View.VISIBLE);
        if (!themeApply) {
            setupAdEffect();
        } else {
            actionBarAppIcon.setVisibility(View.GONE);
        }
        setupMenuItems();
        onStart();
        findViewById(R.id.lock_actionbar_space).setVisibility(View.GONE);
        resetText.setVisibility(View.GONE);
        this.tipText.setVisibility(VISIBLE);
        giftAppIcon.setAlpha(255);
        if (settings.getLockMode() == 0) {// pattern mode
            tipText.setText(R.string.locker_compare_pattern_tip);
        } else {
            tipText.setText(R.string.locker_compare_number_tip);
        }

        ViewGroup.LayoutParams params = this.centerIconContainer.getLayoutParams();
        if (params != null) {
            params.height = getResources().getDimensionPixelSize(R.dimen.lock_gift_ad_container_height);
        }
    }

    /**
     * Clears any partial entry in both input views and closes the overflow menu, so a new flow
     * never starts with old input or an open menu.
     */
    private void resetInputs() {
        if (passwordView != null) {
            passwordView.clearInput();
        }
        if (patternView != null) {
            patternView.clearPattern();
        }
        ((LinearLayout) findViewById(R.id.lock_menu_container)).setVisibility(View.GONE);
    }

    /**
     * A null packageName, or this app's own package, shows the default icon; any other package
     * shows that app's icon loaded through IconLoader.
     */
    private void updateWallpaperIcon() {
        centerIconContainer.setVisibility(View.VISIBLE);
        if (packageName != null && !packageName.equals(getContext().getPackageName())) {
            IconLoader.getInstance().display(AppIconUtils.getIcon(packageName), giftAppIcon);
        } else {
            giftAppIcon.setImageResource(R.drawable.lock_default_wallpaper_icon);
        }
    }

    private void onStart() {
    }

    /**
     * A new value is drawn each time compare mode is prepared, so the ad effect can differ on
     * every showing.
     */
    private void generateRandom() {
        randomValue = new Random().nextFloat();
    }

    private float randomValue;

    static final int AD_EFFECT_NULL = 0;
    static final int AD_EFFECT_ALPHA = 1;
    static final int AD_EFFECT_FAKE = 2;
    static final int AD_EFFECT_CIRCLE = 3;

    /**
     * Maps randomValue, which lies in [0, 1), onto bands: below 0.1 gives ALPHA (10%), below 0.3
     * gives FAKE (20%), below 0.5 gives CIRCLE (20%), and the rest gives NULL (50%). For example,
     * 0.25 fails the first test and passes the second, so it returns AD_EFFECT_FAKE.
     */
    private int getAdEffect() {
        if (randomValue < 0.1f) {
            return AD_EFFECT_ALPHA;
        }
        if (randomValue < 0.3f) {
            return AD_EFFECT_FAKE;
        }
        if (randomValue < 0.5f) {
            return AD_EFFECT_CIRCLE;
        }
        return AD_EFFECT_NULL;
    }

    /**
     * Draws a new random value and picks an effect band. The action bar icon is hidden and the tip
     * is shown before the early return, which happens when the locked package is this app itself.
     */
    private void setupAdEffect() {
        generateRandom();
        actionBarAppIcon.setVisibility(GONE);
        tipText.setVisibility(VISIBLE);
        switch (getAdEffect()) {
            case AD_EFFECT_ALPHA:
                break;
            case AD_EFFECT_FAKE:
                break;
            case AD_EFFECT_CIRCLE:
                break;
            case AD_EFFECT_NULL:
            default:
                break;
        }
        if (getContext().getPackageName().equals(packageName)) {
            return;
        }
        if (forShow) {

        } else {

        }
    }

    private void initMenu() {

    }

    /**
     * Builds the overflow menu once, guarded by menuContainer having no children, and then on
     * every call only updates which items are visible and what their labels say. Each item's
     * action runs only when clickGate allows it, and every item closes the menu whether or not the
     * action ran.
     */
    private void setupMenuItems() {
        final int paddingLeft = getResources().getDimensionPixelSize(R.dimen.lock_menu_left_right_padding);
        final int paddingRight = getResources().getDimensionPixelSize(R.dimen.lock_menu_left_right_padding);
        final int hideLineRes;
        final int showLineRes;
        final int seqPwdRes;
        final int randomPwdRes;

        hideLineRes = R.string.lock_menu_hide_line;
        showLineRes = R.string.lock_menu_show_line;
        seqPwdRes = R.string.lock_menu_seq_pwd;
        randomPwdRes = R.string.lock_menu_random_pwd;

        if (menuContainer.getChildCount() == 0) {
            menuButton.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (!themeApply) {
                        menuContainer.setVisibility(View.VISIBLE);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // A tap anywhere on the container that is not consumed by a child closes the open
            // menu.
            this.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (menuContainer.getVisibility() != View.GONE) {
                        menuContainer.setVisibility(View.GONE);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            TextView forgetPwdItem = createMenuItem();
            forgetPwdItem.setText(R.string.lock_menu_forget_password);
            forgetPwdItem.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (clickGate.canClick()) {
                        AppLockCallBackManager.getInstance().sendEmptyMessage(20000, 20007);
                        Intent intent = new Intent(getContext(), SecurityActivity.class);
                        // The intent is started from a view context, so FLAG_ACTIVITY_NEW_TASK is
                        // set to allow the launch outside an activity task.
                        intent.putExtra("intent_mode_extra", 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                    menuContainer.setVisibility(View.GONE);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            menuContainer.addView(forgetPwdItem);

            hideLineItem = createMenuItem();
            hideLineItem.setText(R.string.lock_menu_hide_line);
            hideLineItem.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (clickGate.canClick()) {
                        // Toggles stealth drawing and applies it to the pattern view at once. The
                        // label then names the opposite action: with stealth on it offers the
                        // show-line text.
                        settings.setStealthMode(!settings.isStealthMode());
                        patternView.setInStealthMode(settings.isStealthMode());
                        hideLineItem.setText(settings.isStealthMode() ? showLineRes : hideLineRes);
                        sendMenuEvent();
                    }
                    menuContainer.setVisibility(View.GONE);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            randomPwdItem = createMenuItem();
            randomPwdItem.setText(R.string.lock_menu_random_pwd);
            randomPwdItem.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (clickGate.canClick()) {
                        // Toggles the shuffled keypad, reorders the keys immediately, and switches
                        // the label to the action that would undo the change.
                        settings.setRandomKeyboard(!LockSettings.getInstance(appContext)
                                .isRandomKeyboard());
                        if (settings.isRandomKeyboard()) {
                            passwordView.shuffleKeys();
                        } else {
                            passwordView.resetKeyOrder();
                        }
                        randomPwdItem.setText(settings.isRandomKeyboard() ? seqPwdRes : randomPwdRes);
                        sendMenuEvent();
                    }
                    menuContainer.setVisibility(View.GONE);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            cancelItem = createMenuItem();
            cancelItem.setText(R.string.lock_menu_cancel);
            cancelItem.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (clickGate.canClick()) {
                        AppLockCallBackManager.getInstance().sendEmptyMessage(20000, 20024);
                    }
                    menuContainer.setVisibility(View.GONE);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            moreItem = createMenuItem();
            moreItem.setText(R.string.lock_menu_more);
            moreItem.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (clickGate.canClick()) {
                        AppLockCallBackManager.getInstance().sendEmptyMessage(20000, 20024);
                    }
                    menuContainer.setVisibility(View.GONE);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            menuContainer.addView(hideLineItem);
            menuContainer.addView(randomPwdItem);
            menuContainer.addView(cancelItem);
            menuContainer.addView(moreItem);
            // Every item gets the same width: the widest label text plus both paddings. For
            // example, a widest text of 120 px with 16 px padding on each side gives 152 px. All
            // five items share this one LayoutParams instance.
            float maxTextWidth = Math.max(Math.max(hideLineItem.getPaint().measureText(hideLineItem.getText().toString()), randomPwdItem.getPaint().measureText(randomPwdItem.getText().toString())),
                    Math.max(cancelItem.getPaint().measureText(cancelItem.getText().toString()), moreItem.getPaint().measureText(moreItem.getText().toString())));
            maxTextWidth = Math.max(forgetPwdItem.getPaint().measureText(forgetPwdItem.getText().toString()), maxTextWidth);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) maxTextWidth + paddingLeft + paddingRight, getResources().getDimensionPixelSize(R.dimen.lock_menu_line_height));
            forgetPwdItem.setLayoutParams(layoutParams);
            forgetPwdItem.setPadding(paddingLeft, 0, paddingRight, 0);
            hideLineItem.setLayoutParams(layoutParams);
            hideLineItem.setPadding(paddingLeft, 0, paddingRight, 0);
            randomPwdItem.setLayoutParams(layoutParams);
            randomPwdItem.setPadding(paddingLeft, 0, paddingRight, 0);
            cancelItem.setLayoutParams(layoutParams);
            cancelItem.setPadding(paddingLeft, 0, paddingRight, 0);
            moreItem.setLayoutParams(layoutParams);
            moreItem.setPadding(paddingLeft, 0, paddingRight, 0);
        }

        // A stored lock mode of 1 offers only the keypad-order item; any other mode offers only
        // the line-visibility item.
        if (settings.getLockMode() == 1) {// password mode
            hideLineItem.setVisibility(View.GONE);
            randomPwdItem.setVisibility(View.VISIBLE);
            randomPwdItem.setText(settings.isRandomKeyboard() ? seqPwdRes : randomPwdRes);
        } else {
            hideLineItem.setVisibility(View.VISIBLE);
            randomPwdItem.setVisibility(View.GONE);
            hideLineItem.setText(settings.isStealthMode() ? showLineRes : hideLineRes);
        }
        // packageName must be non-null here, since it is dereferenced without a check. When the
        // lock is for this app itself, the cancel and more items are hidden.
        if (packageName.equals(getContext().getPackageName())) {
            cancelItem.setVisibility(View.GONE);
            moreItem.setVisibility(View.GONE);
        } else {
            cancelItem.setVisibility(View.VISIBLE);
            moreItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts a message with what 20025 on channel 20000 after a menu setting has changed.
     */
    private void sendMenuEvent() {
        Message msg = Message.obtain();
        msg.what = 20025;
        AppLockCallBackManager.getInstance().sendMessage(20000, msg);
    }

    /**
     * The WRAP_CONTENT width set here is temporary; setupMenuItems replaces it with the shared
     * fixed-width parameters.
     */
    private TextView createMenuItem() {
        TextView menuItem = new TextView(getContext());
        menuItem.setTextColor(getResources().getColor(R.color.lock_menu_text_color));
        menuItem.setTextSize(13f);
        menuItem.setSingleLine(true);
        menuItem.setGravity(Gravity.CENTER_VERTICAL);
        menuItem.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                getResources().getDimensionPixelSize(R.dimen.lock_menu_line_height)));
        menuItem.setBackgroundResource(R.drawable.white_btn_bg_round_shape);
        return menuItem;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Restarts the create flow at step one by lighting the first step image and clearing the
     * stored first entry, so the next complete entry counts as the first. For a pattern, stealth
     * is turned off so the user can see what they draw, and the old pattern is cleared after
     * ERROR_DELAY so a mismatch stays visible briefly. resetText becomes INVISIBLE, which keeps
     * its layout space.
     */
    private void resetSetMode() {
        prepareSetMode();
        modeImage1.setImageResource(R.drawable.applock_set_img_1_on);
        modeImage2.setImageResource(R.drawable.applock_set_img_2_off);
        modeImage3.setImageResource(R.drawable.applock_set_img_3_off);

        if (settings.getLockMode() == 0) {// pattern
            patternView.setInStealthMode(false);
            patternView.clearPatternDelayed(ERROR_DELAY);
            tipText.setText(R.string.locker_pattern_set_pwd_tip);
            newPattern = null;
        } else {
            passwordView.clearInput();
            tipText.setText(R.string.locker_number_set_pwd_tip);
            newPassword = null;
        }
        resetText.setVisibility(View.INVISIBLE);
    }

    /**
     * Moves the create flow to step two by storing the current entry as the first entry, clearing
     * the input and showing the confirm tip. An empty entry returns before the confirm tip and
     * before resetText is shown; an empty password also shows a toast.
     */
    private void onFirstInputDone() {
        modeImage1.setImageResource(R.drawable.applock_set_img_1_off);
        modeImage2.setImageResource(R.drawable.applock_set_img_2_on);
        modeImage3.setImageResource(R.drawable.applock_set_img_3_off);
        if (settings.getLockMode() == 0) {// pattern
            if (patternView == null) {
                return;
            }
            newPattern = patternView.getPatternString();
            if (newPattern.length() == 0) {
                return; // not tip for empty
            }
            tipText.setText(R.string.locker_pattern_set_pwd_confirm_tip);
            patternView.clearPattern();
        } else {
            newPassword = passwordView.getPassword();
            if (passwordView == null) {
                return;
            }
            if (newPassword.length() == 0) {
                Toast.makeText(appContext, R.string.password_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            passwordView.clearInput();
            tipText.setText(R.string.locker_number_set_pwd_confirm_tip);
        }
        resetText.setVisibility(View.VISIBLE);
    }

    /**
     * Launches the security-question activity from the application context, which is why
     * FLAG_ACTIVITY_NEW_TASK is required, and records a click statistic. Nothing happens while
     * modify is true.
     */
    public void openSecuritySetting() {
        if (!modify) {
            final Intent forgetPwd = new Intent(appContext, MainProgressSecurityActivity.class);
            forgetPwd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(forgetPwd);
            StatisticsUtils.doClickStatistics("AppLock_Password_Setting", "Setted_Password", null);
        }
    }

    /**
     * Removes one character and updates the indicator to match. For example, "123" becomes "12"
     * and the indicator shows 2; an empty password stays empty and the indicator shows 0.
     */
    private void deleteLastDigit() {
        String password = passwordView.getPassword();
        if (!TextUtils.isEmpty(password)) {
            password = password.substring(0, password.length() - 1);
        }
        passwordView.setPassword(password);
        passwordView.setIndicatorState(password.length());
    }

    /**
     * The indicator follows every keystroke, but the entry is acted on only when it reaches
     * exactly 4 characters. In compare mode it is checked against the stored password. In create
     * mode, the first 4-digit entry becomes newPassword and the next one is compared against it.
     */
    private PasswordView.OnNumberListener getOnNumberListener() {
        return new PasswordView.OnNumberListener() {
            @Override
            public void onInput(String text) {
                passwordView.setIndicatorState(text.length());
                if (4 == text.length()) {
                    if (MODE_PASSWORD == lockMode) {// compare
                        checkPassword();
                    } else if (MODE_PATTERN == lockMode) {// set
                        if (newPassword == null) {
                            onFirstInputDone();
                        } else {
                            confirmPassword();
                        }
                    }
                }
            }

            @Override
            public void onDelete() {
                deleteLastDigit();
            }

            @Override
            public void onClear() {
                passwordView.clearInput();
            }

            @Override
            public void onCancel() {
            }
        };
    }

    /**
     * Routes a finished pattern the same way the number listener routes a password: to
     * checkPattern in compare mode, or to the first-entry or confirm step of the create flow.
     */
    private PatternView.OnPatternListener getPatternListener() {
        return new PatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // Cancels any delayed clear left over from an earlier error, so a pattern the user
                // is now drawing is not wiped partway through.
                patternView.cancelClearPattern();
                patternView.setDisplayMode(PatternView.DisplayMode.Correct);
            }

            @Override
            public void onPatternDetected(List<PatternView.Cell> pattern) {
                if (MODE_PASSWORD == lockMode) {
                    checkPattern();
                } else if (MODE_PATTERN == lockMode) {// set
                    if (newPattern == null) {
                        onFirstInputDone();
                    } else {
                        confirmPattern();
                    }
                }
            }

            @Override
            public void onPatternCellAdded(List<PatternView.Cell> pattern) {

            }

            @Override
            public void onPatternCleared() {
            }
        };
    }

    /**
     * Compares the entry with the stored password using equals. On a mismatch it posts message
     * 20003 on channel 20000, shows the error state, and clears the entry after ERROR_DELAY so the
     * error stays visible first.
     */
    private void checkPassword() {
        String correctPassword = settings.getPassword();
        String password = passwordView.getPassword();
        if (password.equals(correctPassword)) {
            onUnlockSuccess();
        } else {
            AppLockCallBackManager.getInstance().sendEmptyMessage(20000, 20003);
            passwordView.showError();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    passwordView.clearInput();
                }
            }, ERROR_DELAY);
        }
    }

    /**
     * On a mismatch in stealth mode, the wrong pattern is briefly made visible with the Wrong
     * display mode, and after ERROR_DELAY stealth is turned back on and the pattern is cleared.
     * Without stealth, the pattern is shown as wrong and cleared after the same delay.
     */
    private void checkPattern() {
        String correctPattern = settings.getPattern();
        String curPattern = patternView.getPatternString();
        if (curPattern.equals(correctPattern)) {
            onUnlockSuccess();
        } else {
            AppLockCallBackManager.getInstance().sendEmptyMessage(20000, 20003);
            if (settings.isStealthMode()) {
                patternView.setInStealthMode(false);
                patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        patternView.setInStealthMode(true);
                        patternView.clearPattern();
                    }
                }, ERROR_DELAY);
            } else {
                patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                patternView.clearPatternDelayed(ERROR_DELAY);
            }
        }
    }

    private void onUnlockSuccess() {
        sendUnlockResult(true);
    }

    /**
     * A matching second entry is saved as the password. A mismatch shows the error and the
     * not-match tip, then after RESET_DELAY restarts the flow from step one, which also discards
     * the first entry.
     */
    private void confirmPassword() {
        final String password = passwordView.getPassword();
        if (password.equals(newPassword)) {
            tipText.setText(R.string.password_change_saved);
            savePassword(password, false);
        } else {
            passwordView.showError();
            tipText.setText(R.string.password_change_not_match);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetSetMode();
                }
            }, RESET_DELAY);
        }
    }

    /**
     * Same confirmation logic as confirmPassword, applied to the pattern string.
     */
    private void confirmPattern() {
        final String pattern = patternView.getPatternString();
        if (pattern.equals(newPattern)) {
            tipText.setText(R.string.pattern_change_saved);
            savePassword(pattern, true);
        } else {
            tipText.setText(R.string.pattern_change_not_match);
            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetSetMode();
                }
            }, RESET_DELAY);
        }
    }

    /**
     * Writes the secret to LockSettings and posts message 20006 on channel 20000. arg1 is 0 for a
     * pattern and 1 for a password, and obj carries the secret string. An event is reported first
     * when LockUtils says the permission is not granted.
     */
    private void savePassword(String password, boolean isPattern) {
        if (!LockUtils.isPermissionGranted(getContext())) {
            EventReporter.getInstance().report(EventIds.PASSWORD_SET);
        }

        Message msg = Message.obtain();
        msg.what = 20006;
        if (isPattern) {
            settings.setPattern(password);
            msg.arg1 = 0;
        } else {
            settings.setPassword(password);
            msg.arg1 = 1;
        }
        msg.obj = password;
        AppLockCallBackManager.getInstance().sendMessage(20000, msg);
    }

    /**
     * Posts message 20001 on channel 20000 with arg1 set to 1 for success and 0 otherwise. The
     * only caller is onUnlockSuccess, which passes true.
     */
    private void sendUnlockResult(boolean success) {
        Message msg = Message.obtain();
        msg.what = 20001;
        if (success) {
            msg.arg1 = 1;
        } else {
            msg.arg1 = 0;
        }
        AppLockCallBackManager.getInstance().sendMessage(20000, msg);
    }

    /**
     * The first back press closes an open menu; a back press with the menu closed posts message
     * 20020 on channel 20000. In both cases the event is still passed to the superclass, and its
     * result is returned.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KEY_BACK) {
            if (menuContainer.getVisibility() != View.GONE) {
                menuContainer.setVisibility(View.GONE);
            } else {
                AppLockCallBackManager.getInstance().sendEmptyMessage(20000, 20020);
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
