/*
 * Full-screen float view that shows how much memory a boost freed, with a close button.
 * setCleanData stores the value and calls init. init inflates the layout only once and refreshes
 * the freed-memory text on every call. setOnCloseClick works only after that first inflation.
 * showSelf slides the content up and then grows it to full height with two overlapping value
 * animators that share one LayoutParams object. Back key events are routed to hideself.
 */
package com.lorvaria.wifi.shortcut.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.lorvaria.wifi.R;
import com.bumptech.glide.request.RequestOptions;
import com.veltatro.services.floatview.FloatView;

import unnamed.DensityUtils;

/**
 * 用于显示在整个屏幕上的View, 继承 FloatView
 */
public class LockScreenAdBoostView extends FloatView implements
        View.OnKeyListener {

    /**
     * 动画平移的时间
     */
    private long mYtime = 800;

    /**
     * 动画缩放的时间
     */
    private long mScaleTime = 800;

    /**
     * 动画延迟的时间
     */
    private long mDelayTime = 500;
    /**
     * 加速完成后释放的内存
     */
    private int mCleanMem;
    /**
     * 提示语
     */
    private View mCleanTip;
    /**
     * 当前WIFI
     */
    private TextView mFaster;

    private View mContentLayout;

    /**
     * 自加载布局
     */
    private View mRoot;

    /**
     * Kept for inflating the layout later, in initTipsView.
     */
    private Context mContext;
    /**
     * 内存占比
     */
    private TextView mFasterInfo;

    private TextView mRamInfo;

    /**
     * 内存释放多少
     */
    private TextView mRamFreed;

    /**
     * Stays null until setCleanData has inflated the layout.
     */
    private ImageView mClose;

    /**
     * Glide options that keep the memory cache enabled. The icon variant also rounds corners by 3
     * dp converted to pixels.
     */
    private RequestOptions mOptions = new RequestOptions().skipMemoryCache(false);
    private RequestOptions mIconOptions = new RequestOptions()
            .transform(new RoundedCorners(DensityUtils.dpToPx(3.0f)))
            .skipMemoryCache(false);

    /**
     * AdMob 广告容器
     */
    private RelativeLayout mAdMobContainer;

    /**
     * Never changed in this class, so showSelf always takes its animated branch.
     */
    private boolean isAdView = true;

    public LockScreenAdBoostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public LockScreenAdBoostView(Context context) {
        this(context, null);
    }

    /**
     * The tips view is built first, so mRoot exists before the ad view is set up.
     */
    private void init() {
        initTipsView();
        initAdView();
    }

    private void initTipsView() {
        // Inflated only on the first call. attachToRoot is false and the view is added by hand, so
        // this view generates the layout params from the XML. Later calls only refresh the text.
        if (mRoot == null) {
            mRoot = LayoutInflater.from(mContext).inflate(R.layout.view_lock_screen_ad_boost, this, false);
            addView(mRoot);
            mCleanTip = mRoot.findViewById(R.id.clean_tip);
            mRamFreed = mRoot.findViewById(R.id.ram_freed);
            mClose = mRoot.findViewById(R.id.close);
        }
        // Runs on every setCleanData call; 256 gives the text "256MB".
        setCleanMem(mCleanMem);
    }

    private void initAdView() {

    }


    /**
     * 是否广告
     */
    public boolean getIsAdView() {
        return isAdView;
    }

    @Override
    public int getID() {
        return 5;
    }

    /**
     * 设置加速完成后的数据
     */
    public void setCleanData(int mCleanMem) {
        // Must be called before setOnCloseClick, which needs the inflated close button.
        this.mCleanMem = mCleanMem;
        init();
    }

    private void setFaster(int accelerate) {

    }

    private void setCleanMem(int cleanRam) {
        // mRamFreed is assigned in initTipsView, which calls this.
        mRamFreed.setText(cleanRam + "MB");
    }

    /**
     * 关闭按钮点击事件响应
     */
    public void setOnCloseClick(View.OnClickListener listener) {
        // Does nothing if the layout is not inflated yet or the listener is null.
        if (mClose != null && listener != null) {
            mClose.setOnClickListener(listener);
        }
    }

    /**
     * 隐藏View
     */
    public void hideResultView() {
       hideself();
    }

    public View getContentLayout() {
        return mContentLayout;
    }

    public RelativeLayout getAdMobContainer() {
        return mAdMobContainer;
    }

    public void hideAdView() {
    }

    public void showAdView() {
    }

    private void showSelf() {
        // Needs measured sizes, so it must run after layout. For example, a tip of 200 and a root
        // of 600 give a margin of 400.
        final int height1 = mCleanTip.getMeasuredHeight();// 内容高度
        final int height2 = mRoot.getMeasuredHeight();// 总高度
        final int margin = height2 - height1;
        // 显示广告的时候，展示所有的数据
        if (isAdView) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRoot.getLayoutParams();
            // 1、明确显示内容
            params.height = height1;
            // 2、先把显示区域放在内容后面
            params.topMargin = margin;
            mRoot.setLayoutParams(params);
            // 3、由 margin 到 0 开始平移动画
            ValueAnimator yAnimator = ValueAnimator.ofInt(margin, 0);
            yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float va = animation.getAnimatedFraction();
                    // Uses the fraction rather than the animated int. With margin 400, a fraction
                    // of 0.25 gives topMargin 300, ending at 0 after 800 ms.
                    params.topMargin = (int) (margin * (1 - va));
                    mRoot.setLayoutParams(params);
                }
            });
            yAnimator.setDuration(mYtime);
            ValueAnimator scaleAnimator = ValueAnimator.ofInt(height1, height2);
            scaleAnimator.setDuration(mScaleTime);
            // Starts 500 ms in, so for 300 ms both animators write to the same params: one sets
            // topMargin, the other sets height.
            scaleAnimator.setStartDelay(mDelayTime);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = animation.getAnimatedFraction();
                    // Grows the height linearly; with 200 and 600, a fraction of 0.5 gives 400.
                    params.height = (int) (height1 + (height2 - height1) * value);
                    mRoot.setLayoutParams(params);
                }
            });
            yAnimator.start();
            scaleAnimator.start();
        }
    }

    /**
     * 隐藏自身
     */
    private void hideself() {

    }

    @Override
    public void destroy() {

        clearAnimation();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consumes only the back key by returning true. Every other key returns false and is left
        // to other handlers.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                hideself();
                return true;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Calls hideself for both the down and the up event of the back key, then still passes the
        // event to the normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            hideself();
        }
        return super.dispatchKeyEvent(event);
    }

}
