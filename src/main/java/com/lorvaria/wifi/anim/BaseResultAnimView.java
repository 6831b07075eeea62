package com.lorvaria.wifi.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lorvaria.wifi.ad.BaseADResultLayout;
import com.lorvaria.wifi.view.CommonActionBar;

import java.util.ArrayList;

/**
 * The animated part of a result screen (boost, junk clean, CPU cooling). The host
 * ({@link BaseADResultLayout}) feeds it data and the ad panel's movements, and hears through the
 * {@link BaseADResultLayout.AnimListener} when the entrance and the whole animation end.
 * init() runs from the constructor; while isValidating is true the view redraws every frame.
 */
public abstract class BaseResultAnimView extends RelativeLayout {

    protected CommonActionBar mCommonActionBar;
    protected boolean isValidating = true;
    protected boolean isInitAnim;
    protected BaseADResultLayout.AnimListener mAnimListener;

    public BaseResultAnimView(Context context) {
        this(context, null);
    }

    public BaseResultAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseResultAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A RelativeLayout skips onDraw by default; this turns drawing on so subclasses can paint
        // their drawables.
        setWillNotDraw(false);
        // init() runs from the constructor, before a subclass's field initializers, so it must not
        // depend on them.
        init();
    }

    public void setAnimListener(BaseADResultLayout.AnimListener listener) {
        mAnimListener = listener;
    }

    /** Builds the drawables and child views. */
    public abstract void init();

    /** Stops the redraw loop. */
    public abstract void cleanUp();

    public abstract void startAnimationEnter();

    public abstract void startAnimationExit();

    /** The ad panel is flying up; fraction goes from 0 to 1. */
    public abstract void onADLayoutFlyUp(float fraction);

    public void onADLayoutFlyUpStart() {
    }

    /** The ad panel scrolled; fraction of its scroll range. */
    public abstract void onADLayoutScroll(float fraction);

    /** The work (boost, clean) has ended. */
    public abstract void onIssueEnd();

    public abstract void initData(ArrayList<String> pkgList, long size);
}
