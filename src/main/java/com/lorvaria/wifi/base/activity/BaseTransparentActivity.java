package com.lorvaria.wifi.base.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.view.CommonActionBar;

/**
 * Screen drawn under a transparent status bar. The root view (rootView) holds an optional title
 * bar (from titleBarOptions()) above baseContentMain, into which layoutResID() is inflated.
 * initView() runs after the subclass's onCreate has returned, so fields the subclass fills in its
 * onCreate (for example injected extras) are ready when the views are set up.
 */
public abstract class BaseTransparentActivity extends BaseActivity {

    protected View rootView;
    protected ViewGroup baseContentMain;
    protected CommonActionBar mTitleBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag must be cleared and system-bar backgrounds drawn, or
            // setStatusBarColor has no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN draws the content under the status bar, so layouts must leave room
            // for it themselves.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (isNeedLightStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Dark icons exist only from API 23; on older releases the icons stay light
                // whatever isNeedLightStatusBar returns.
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (backgroundColor() != 0) {
            // The value goes to setBackgroundResource, so it must be a resource id, not a raw
            // colour value.
            root.setBackgroundResource(backgroundColor());
        }
        TitleBarOptions options = titleBarOptions();
        if (options != null) {
            mTitleBar = (CommonActionBar) LayoutInflater.from(this).inflate(R.layout.common_actionbar_layout, root, false);
            mTitleBar.setTitle(options.title);
            mTitleBar.setBackButtonVisible(options.showBack);
            mTitleBar.setBackButtonOnClickListener(v -> onBackPressed());
            root.addView(mTitleBar);
        }
        baseContentMain = new FrameLayout(this);
        // Height 0 with weight 1 makes the content fill whatever height the title bar leaves.
        root.addView(baseContentMain, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // With 0 the content container stays empty.
        if (layoutResID() != 0) {
            LayoutInflater.from(this).inflate(layoutResID(), baseContentMain, true);
        }
        rootView = root;
        setContentView(root);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Running in onPostCreate means the subclass's onCreate has fully returned, and the layout
        // is already in place.
        initView();
    }

    /** The layout shown in baseContentMain. */
    public abstract int layoutResID();

    /** Binds the views; called once, after onCreate. */
    public abstract void initView();

    /** The title bar to show, or null for none. */
    @Nullable
    public TitleBarOptions titleBarOptions() {
        return null;
    }

    /** A colour or drawable resource for the root background, or 0 for none. */
    public int backgroundColor() {
        return 0;
    }

    /** True for dark status-bar icons on a light background. */
    public boolean isNeedLightStatusBar() {
        return true;
    }
}
