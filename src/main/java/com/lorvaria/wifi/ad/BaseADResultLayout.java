package com.lorvaria.wifi.ad;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.anim.AnimateManager;
import com.lorvaria.wifi.main.task.bean.CoinRewardResult;
import com.lorvaria.wifi.utils.CommonSettingConfig;
import com.xmiles.sceneadsdk.core.AdWorkerParams;

import java.util.ArrayList;

import unnamed.AdWorker;
import unnamed.SimpleAdListener;

/**
 * A result screen (boost, junk clean, CPU cooling) shown as a floating window: the subclass adds
 * its animation view in init() and then calls super.init(), which adds the result panel
 * (mADLayout) on top, hidden. When the animation ends the subclass calls showADLayout(): the panel
 * flies up from the bottom (onADLayoutFlyUpStart, then onADLayoutFlying with 0..1), shows the
 * result text, loads the ad of getADID() into its card and, when the task flow has stored a coin
 * reward, hands it to onProcessEndCallback. Scrolling the panel is reported through
 * onADLayoutScroll.
 */
public abstract class BaseADResultLayout extends RelativeLayout {

    /** Events of the animation view. */
    public interface AnimListener {
        /** The whole animation, exit included, has ended. */
        void onAnimEnd();

        /** The entrance animation has ended. */
        void onStartAnimEnd();
    }

    /** Receives the coin reward of the task flow once the panel is up. */
    public interface OnProcessEndCallback {
        void onProcessEnd(CoinRewardResult result);
    }

    protected Context mContext;
    protected ADLayout mADLayout;
    protected boolean isAnimEnd;
    protected boolean isIssueEnd;
    protected boolean mIsCleanAnimFinish;
    protected boolean isDestroy;
    protected String mAnimType;
    /**
     * Never null after setData(): a null list is replaced with an empty one.
     */
    protected ArrayList<String> mPkgList = new ArrayList<>();
    protected long mSize;
    protected OnProcessEndCallback onProcessEndCallback;
    private ValueAnimator mFlyAnimator;

    public BaseADResultLayout(Context context) {
        this(context, null);
    }

    public BaseADResultLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseADResultLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // init() runs from this constructor, so a subclass override runs before that subclass's
        // field initializers.
        init();
    }

    /** Adds the hidden result panel above the views added so far. */
    public void init() {
        // The panel is added only once, even though init() runs from the constructor and again
        // from a subclass's super.init().
        if (mADLayout != null) {
            return;
        }
        mADLayout = new ADLayout(getContext(), this);
        // Hidden until showADLayout().
        mADLayout.setVisibility(INVISIBLE);
        addView(mADLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Taking focus lets this view receive key events.
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /** The cleaned apps and size; passed on to the animation through initData(). */
    public void setData(ArrayList<String> pkgList, long size) {
        mPkgList = pkgList != null ? pkgList : new ArrayList<String>();
        mSize = size;
        initData();
    }

    /** Progress of the running work: item position, bytes freed so far, item count. */
    public void setProgress(int progress, long cleanedSize, int size) {
    }

    public abstract void initData();

    public void onADLayoutFlying(float fraction) {
    }

    public void onADLayoutFlyUpStart() {
    }

    public void onADLayoutScroll(float fraction) {
    }

    /** The work has ended. */
    public abstract void issueEnd();

    public abstract String getADID();

    /** 1 CPU cooling, 2 phone boost, 3 junk clean. */
    public abstract int getResultType();

    public abstract boolean noShowADLayout();

    public void showADLayout() {
        // Shows at most once. It does nothing when the layout is destroyed, the panel is already
        // visible, or the subclass opts out.
        if (isDestroy || mADLayout == null || noShowADLayout() || mADLayout.getVisibility() == VISIBLE) {
            return;
        }
        mADLayout.bind(getResultType());
        mADLayout.setVisibility(VISIBLE);
        // Before the first layout getHeight() is 0, so the screen height is used to start the
        // panel below the view.
        final float height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        mADLayout.setTranslationY(height);
        onADLayoutFlyUpStart();
        mFlyAnimator = ValueAnimator.ofFloat(0f, 1f);
        mFlyAnimator.setDuration(500);
        mFlyAnimator.setInterpolator(new DecelerateInterpolator());
        mFlyAnimator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            // Example: with a height of 1920 and a fraction of 0.25, the panel sits 1440 px down;
            // at 1 it rests at 0.
            mADLayout.setTranslationY(height * (1 - f));
            onADLayoutFlying(f);
        });
        mFlyAnimator.start();
        // The ad loads while the panel is flying up, not after.
        mADLayout.loadAd(getADID());
        CoinRewardResult reward = CommonSettingConfig.getInstance().getTaskRewardResult();
        // The reward is handed on only when it earned coins, once per showADLayout() that gets
        // this far.
        if (onProcessEndCallback != null && reward != null && reward.isEarnCoin()) {
            onProcessEndCallback.onProcessEnd(reward);
        }
    }

    public void cleanUp() {
        // Set first, so a later showADLayout() does nothing.
        isDestroy = true;
        if (mFlyAnimator != null) {
            mFlyAnimator.cancel();
        }
        if (mADLayout != null) {
            mADLayout.destroy();
        }
    }

    /** The result panel: a done text, the ad card and a button that closes the result. */
    public static class ADLayout extends ScrollView {

        private final BaseADResultLayout mHost;
        private final TextView mTitle;
        private final FrameLayout mAdContainer;
        private AdWorker mAdWorker;

        public ADLayout(Context context, BaseADResultLayout host) {
            super(context);
            mHost = host;
            setFillViewport(true);
            LayoutInflater.from(context).inflate(R.layout.layout_result_ad, this, true);
            mTitle = findViewById(R.id.result_ad_title);
            mAdContainer = findViewById(R.id.result_ad_container);
            findViewById(R.id.result_ad_done).setOnClickListener(v -> {
                AnimateManager manager = AnimateManager.getInstance(getContext());
                manager.notifyBackBtn();
                manager.hideFloatView();
            });
        }

        void bind(int resultType) {
            // Any type other than 1 or 2 falls back to the junk-clean text.
            int text = resultType == 1 ? R.string.result_ad_cpu_done
                    : resultType == 2 ? R.string.result_ad_boost_done : R.string.result_ad_junk_done;
            mTitle.setText(text);
        }

        /** Whether the phone-speed task card is shown instead of the ad: this panel has none. */
        public boolean isShowPhoneSpeedTask() {
            return false;
        }

        void loadAd(String position) {
            // One ad per panel: further calls are ignored until destroy() clears the worker.
            if (mAdWorker != null) {
                return;
            }
            AdWorkerParams params = new AdWorkerParams();
            params.setBannerContainer(mAdContainer);
            mAdWorker = new AdWorker(getContext(), position, params, new SimpleAdListener() {
                @Override
                public void onAdLoaded() {
                    // If destroy() ran before the load finished, the worker is null and nothing is
                    // shown.
                    if (mAdWorker != null) {
                        mAdContainer.setVisibility(View.VISIBLE);
                        mAdWorker.show();
                    }
                }

                @Override
                public void onAdFailed(String msg) {
                    mAdContainer.setVisibility(View.GONE);
                }
            });
            mAdWorker.load();
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            View child = getChildAt(0);
            // The scroll range is the content height minus the panel height; zero or less means
            // the panel cannot scroll and the fraction is 0.
            int range = child == null ? 0 : child.getHeight() - getHeight();
            // Example: content 3000, panel 2000 and scrolled 500 give 0.5; the value is capped at
            // 1.
            mHost.onADLayoutScroll(range > 0 ? Math.min(1f, t / (float) range) : 0f);
        }

        void destroy() {
            if (mAdWorker != null) {
                mAdWorker.destroy();
                // Cleared, so a late onAdLoaded shows nothing.
                mAdWorker = null;
            }
        }
    }
}
