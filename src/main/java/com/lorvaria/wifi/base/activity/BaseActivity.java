package com.lorvaria.wifi.base.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Base of the app's screens: an AppCompat activity that fills its @Autowired fields from the
 * intent extras and remembers whether it is in the foreground (between onResume and onPause)
 * and whether it has been destroyed.
 */
public class BaseActivity extends AppCompatActivity {

    /** True once the screen is destroyed; late callbacks check it. */
    protected boolean mIsDestroy;
    private boolean mIsActivityShow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Fields are injected before the subclass's onCreate code after super runs, so that
            // code already sees the extras.
            ARouter.getInstance().inject(this);
        } catch (RuntimeException e) {
            // The router is not started (no application start-up); the fields keep their defaults.
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActivityShow = true;
    }

    @Override
    protected void onPause() {
        mIsActivityShow = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy, so anything started during teardown already sees
        // the screen as destroyed.
        mIsDestroy = true;
        super.onDestroy();
    }

    /**
     * True while the screen is resumed, i.e. visible to the user and in front.
     */
    public boolean isActivityShow() {
        return mIsActivityShow;
    }
}
