/*
 * Builds a full-screen lock-screen view: show() inflates the ad-flow layout, binds its widgets,
 * then fills in the clock, three cleaning balls, the wallpaper and, if asked, a two-page ad
 * carousel. One Handler drives all timed work: the per-minute clock refresh, the 100 ms delayed
 * ball updates after a button click, and the carousel page switch. Click results are stored
 * through LockScreenUtils for five minutes, so a view shown again within that window starts in the
 * finished state. Dragging the close button right fades the view and finishes the host Activity;
 * detaching clears every pending message and releases the ad adapter.
 */
package com.lorvaria.wifi.lockScreen.view;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.lockScreen.LockScreenUtils;
import com.lorvaria.wifi.lockScreen.adapter.LockAdAdapter;
import com.lorvaria.wifi.test.TestUtil;
import com.lorvaria.wifi.utils.DateUtils;
import com.lorvaria.wifi.utils.DrawUtils;
import com.lorvaria.wifi.utils.NotchUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.utils.TextViewUtils;
import com.lorvaria.wifi.view.DelayClickListener;
import com.necer.entity.Lunar;
import com.xmiles.outsidesdk.ui.activity.OutsideBatteryActivity;
import com.xmiles.outsidesdk.ui.activity.OutsideJunkCleanActivity;
import com.xmiles.outsidesdk.ui.activity.OutsideMemoryCleanActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import unnamed.LunarCalendarUtils;
import unnamed.ToastHelper;

/**
 * 锁屏样式2
 */
public class LockScreenStyle2 extends RelativeLayout  {

    private TextView mTvTime;
    private TextView mTvDate;
    private ImageView mBgWallpaper;

    private BallProgressView mBallBootView;//手机加速球布局
    private TextView mBallBootPercentView;//手机加速评分
    private ImageView mIvBallJunkClean;//垃圾清理球布局
    private ImageView mIvJunkClean;//垃圾清理完成小图标
    private TextView mTvJunkClean;//垃圾大小
    private ImageView mIvBallPowerSaving;//省电球布局
    private ImageView mIvPowerSaving;//省电完成小图标
    private TextView mTvPowerSaving;//电量百分比

    /**
     * Set by a boot click, or by a stored boot click under five minutes old; while true, a click
     * shows a toast instead of opening the memory-clean screen.
     */
    private boolean mIsRecentlyClickBoot;
    private boolean mIsRecentlyClickJunk;//点击清理5分钟内显示完成对勾
    private boolean mIsRecentlyClickPower;//点击省电5分钟内显示完成对勾

    /**
     * Codes 1 to 5 all go through mHandler; each has one case in handleMessage, and
     * onDetachedFromWindow removes all of them.
     */
    private final int HANDLER_MAG_UPDATE_TIME = 1;//更新时间标记
    private final int HANDLER_MAG_UPDATE_BOOT_BY_CLICK = 2;//點擊手機加速更新標誌
    private final int HANDLER_MAG_UPDATE_JUNK_BY_CLICK = 3;//點擊垃圾清理更新標誌
    private final int HANDLER_MAG_UPDATE_POWER_BY_CLICK = 4;//點擊省電程序更新標誌

    /**
     * Where the last ACTION_DOWN landed on the close button; every move is measured from this
     * point.
     */
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * 触发滑动关闭界面的最小距离
     */
    private float mTouchMoveMinDistance;
    /**
     * 当前是否触发了界面关闭
     */
    private boolean mIsExiting = false;

    /**
     * Both formats use the default locale, while the weekday name comes from mCalendar, which is
     * filled once when the view is constructed and not advanced afterwards.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM/dd");
    private SimpleDateFormat mHourFormat = new SimpleDateFormat("HH:mm");
    private Calendar mCalendar = Calendar.getInstance(Locale.CHINESE);

    private View mLockScreenView;

    //////// 广告流模块
        private final int HANDLER_MAG_AUTO_FLOW_LOOP = 5;//广告流轮播

        private LockAdAdapter mLockAdAdapter;

        private ViewPager mLoopViewPager;//viewpager滚动容器
        /**
         * Kept in step with the pager by onPageSelected and read by the loop message to pick the
         * other page.
         */
        private int mCurrentPosition;//当前滚动页位置,0-广告1,1-广告2

        private ImageView mIndicator1;
        private ImageView mIndicator2;

    /**
     * Set in show(); getScreenStayTime measures the stay from it.
     */
    private long mEnterTime;

    /**
     * 是否显示广告流
     */
    private boolean mIsShowAd;

    //广告流轮播间隔时间(毫秒)
    private int mLoopSeconds;

    public LockScreenStyle2(Context context) {
        super(context);
    }

    public LockScreenStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockScreenStyle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 显示锁屏
     * @param isShowAd
     */
    public void show(boolean isShowAd) {
        mEnterTime = System.currentTimeMillis();
        mIsShowAd = isShowAd;
        //广告流轮播间隔时间(毫秒)
        mLoopSeconds = LockScreenUtils.getLockFlowAdLoopSeconds() * 1000;
        int layoutRes = R.layout.activity_lock_screen_style_adflow;
        // Inflated with a null parent, so the explicit MATCH_PARENT params given to addView decide
        // its size.
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view,layoutParams);

        // initView must come after addView, because findViewById searches this view's children and
        // finds nothing before the layout is attached; initData in turn needs the widgets initView
        // binds.
        initView();
        initData();
    }

    /**
     * 初始化布局控件
     */
    private void initView() {
        mLockScreenView = findViewById(R.id.view_lockscreen);

        //顶部时间
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mBgWallpaper = (ImageView) findViewById(R.id.bg_wallpaper);
        //手机加速球布局
        mBallBootView = (BallProgressView) findViewById(R.id.view_ball_boot);
        //手机加速评分
        mBallBootPercentView = (TextView) findViewById(R.id.tv_value_boot);
        TextViewUtils.setTextAlternateFont(mBallBootPercentView);

        //垃圾清理球布局
        mIvJunkClean = (ImageView) findViewById(R.id.iv_junk_clean);
        mIvBallJunkClean = (ImageView) findViewById(R.id.iv_ball_junk_clean);
        //垃圾大小
        mTvJunkClean = (TextView) findViewById(R.id.tv_value_junk_clean);
        TextViewUtils.setTextRegular(mTvJunkClean);

        //省电球布局
        mIvPowerSaving = (ImageView) findViewById(R.id.iv_power_saving);
        mIvBallPowerSaving = (ImageView) findViewById(R.id.iv_ball_power_saving);
        //电量大小
        mTvPowerSaving = (TextView) findViewById(R.id.tv_value_power_saving);
        TextViewUtils.setTextRegular(mTvPowerSaving);

        findViewById(R.id.btn_phone_boot).setOnClickListener(new DelayClickListener() {
            @Override
            public void onDelayClick(View view) {
                // The first click opens the memory-clean screen and marks the ball done; the click
                // time and the new score are saved 100 ms later in the handler, not here.
                SensorDataUtils.trackEventScreenLock("点击手机加速", 0L);

                if(mIsRecentlyClickBoot){
                    ToastHelper.makeText(view.getContext(),"手机内存已优化",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(view.getContext(), OutsideMemoryCleanActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                    mIsRecentlyClickBoot = true;
                    mHandler.sendEmptyMessageDelayed(HANDLER_MAG_UPDATE_BOOT_BY_CLICK, 100);
                }
            }
        });

        findViewById(R.id.btn_junk_clean).setOnClickListener(new DelayClickListener() {
            @Override
            public void onDelayClick(View view) {
                SensorDataUtils.trackEventScreenLock("点击垃圾清理",0L);

                if(mIsRecentlyClickJunk){
                    ToastHelper.makeText(view.getContext(),"手机垃圾已清理",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(view.getContext(), OutsideJunkCleanActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                    // Junk and power clicks save their time at once, unlike the boot click, which
                    // saves together with its score in the handler.
                    LockScreenUtils.saveLastClickJunkTime(System.currentTimeMillis());
                    mIsRecentlyClickJunk = true;
                    mHandler.sendEmptyMessageDelayed(HANDLER_MAG_UPDATE_JUNK_BY_CLICK, 100);
                }

            }
        });
        findViewById(R.id.btn_power_saving).setOnClickListener(new DelayClickListener() {
            @Override
            public void onDelayClick(View view) {
                SensorDataUtils.trackEventScreenLock("点击省电模式", 0L);

                if(mIsRecentlyClickPower){
                    ToastHelper.makeText(view.getContext(),"电量消耗已优化", Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(view.getContext(), OutsideBatteryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                    LockScreenUtils.saveLastClickPowerTime(System.currentTimeMillis());
                    mIsRecentlyClickPower = true;
                    mHandler.sendEmptyMessageDelayed(HANDLER_MAG_UPDATE_POWER_BY_CLICK, 100);
                }

            }
        });

        // Consumes every event on the close button. With a 1080 px screen width the minimum
        // distance is 540: a 270 px rightward drag sets alpha to 1 - 270/540 = 0.5, and past 540
        // px alpha is clamped to 0.
        findViewById(R.id.btn_close).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mTouchDownX = event.getX();
                        mTouchDownY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Moves left of the touch-down point return early without touching the
                        // alpha, so the view keeps the alpha left by the last rightward move.
                        if(event.getX() < mTouchDownX){
                            //往左滑动
                            return true;
                        }
                        float distanceX = event.getX() - mTouchDownX;
                        float alpha = 1 - distanceX/mTouchMoveMinDistance;
                        if(alpha < 0){
                            alpha = 0;
                        }
                        mLockScreenView.setAlpha(alpha);


                        // Exits only when the rightward gain exceeds both the vertical drift and
                        // the minimum distance: with a minimum of 540, dx 600 and dy 100 exits, dx
                        // 600 and dy 700 does not. The host context must be an Activity for the
                        // cast.
                        if(event.getX() - mTouchDownX > Math.abs(event.getY() - mTouchDownY)
                                && Math.abs(event.getX() - mTouchDownX) > mTouchMoveMinDistance){
                            //往右滑动
                            SensorDataUtils.trackEventScreenLock("右滑解锁", getScreenStayTime());
                            ((Activity)getContext()).finish();
                            // Keeps the following ACTION_UP from restoring the alpha while the
                            // Activity finishes; nothing resets it to false afterwards.
                            mIsExiting = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A released or cancelled drag that did not exit snaps the view back to
                        // full opacity.
                        if(!mIsExiting){
                            mLockScreenView.setAlpha(1);
                        }
                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        //////// 广告流模块

            //滚动容器
            mLoopViewPager = (ViewPager) findViewById(R.id.viewpager_ad);
            //指示标记点
            mIndicator1 = (ImageView) findViewById(R.id.iv_indicator_1);
            mIndicator2 = (ImageView) findViewById(R.id.iv_indicator_2);

        initNotchHeight();
    }

    /**
     * 处理刘海屏高度
     */
    private void initNotchHeight() {
        // Needs the host context to be an Activity; a notch height of 0 or less leaves the header
        // at its layout height.
        int notchHeight = NotchUtil.sNotchHeight((Activity) getContext());
        if (notchHeight > 0) {
            try {
                // Edits the header's existing LayoutParams in place: a 60 px header dimension plus
                // a 40 px notch gives 100 px. A missing view or resource error is logged and the
                // header is left unchanged.
                ViewGroup.LayoutParams lp = findViewById(R.id.layout_header).getLayoutParams();
                int headerHeight = getResources().getDimensionPixelSize(R.dimen.lockscreen_header_height);
                headerHeight = headerHeight + notchHeight;
                lp.height = headerHeight;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // Half the screen width is both the rightward drag needed to unlock and the drag at which
        // the fade reaches zero.
        mTouchMoveMinDistance = DrawUtils.getScreenWidth() / 2;
        updateTimeView();
        updateCleanView();
        updateBgWallpaper();
        // Without ads no adapter is created and no loop message is ever posted.
        if (mIsShowAd){
            updateAdFlowView();
        }
    }

    /**
     * 刷新标题栏时间
     */
    private void updateTimeView() {
        Date date = new Date();
        mTvTime.setText(mHourFormat.format(date));

        // Waits until just past the next minute: at 12:00:45 this is 60 - 45 + 1 = 16 s, firing at
        // 12:01:01; the handler then repeats every 60 s.
        int seconds = 60 - date.getSeconds() + 1;
        if(seconds < 0){
            seconds = 60;
        }

        //时间准确，更新即可(刷新下一分钟时间)
        mHandler.sendEmptyMessageDelayed(HANDLER_MAG_UPDATE_TIME, seconds * 1000);

        // The date line reads month/day and weekday, then the lunar month and day on a second
        // line; the per-minute message updates only mTvTime, so this line is set once per show().
        Lunar lunar = LunarCalendarUtils.toLunar(DateUtils.getYear(date), DateUtils.getMonth(date), DateUtils.getDay(date));
        mTvDate.setText(String.format("%s %s\n%s",
                mSimpleDateFormat.format(new Date()),
                mCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.SIMPLIFIED_CHINESE),
                "农历" + lunar.lunarMonthStr + lunar.lunarDayStr));
    }

    /**
     * 刷新清理模块数据
     */
    private void updateCleanView() {
        long lastClickBootTime = LockScreenUtils.getLastClickBootTime();

        // Default score is random in 70 to 98, since nextInt(29) returns 0 to 28.
        int bootPer = new Random().nextInt(29) + 70;
        if(lastClickBootTime > 0){
            long currentTimeMillis = System.currentTimeMillis();
            // A stored click older than 300000 ms (five minutes) is reset to 0; a newer one
            // restores the saved score and the done state.
            if((currentTimeMillis - lastClickBootTime) > 300000/* 5min */){
                LockScreenUtils.saveLastClickBootTime(0,0);
            } else {
                bootPer = LockScreenUtils.getLastClickBootPercent();
                mIsRecentlyClickBoot = true;
            }
        }
        updatePhoneBootView(bootPer);

        // Junk and power follow the same five-minute rule but store only a time, and their flags
        // may already be true from a click made in this view.
        long lastClickJunkTime = LockScreenUtils.getLastClickJunkTime();
        if(lastClickJunkTime > 0){
            long currentTimeMillis = System.currentTimeMillis();
            if((currentTimeMillis - lastClickJunkTime) > 300000){
                LockScreenUtils.saveLastClickJunkTime(0);
            } else {
                mIsRecentlyClickJunk = true;
            }
        }
        updateJunkCleanView(mIsRecentlyClickJunk);

        long lastClickPowerTime = LockScreenUtils.getLastClickPowerTime();
        if(lastClickPowerTime > 0){
            long currentTimeMillis = System.currentTimeMillis();
            if((currentTimeMillis - lastClickPowerTime) > 300000){
                LockScreenUtils.saveLastClickPowerTime(0);
            } else {
                mIsRecentlyClickPower = true;
            }
        }
        updatePowerSavingView(mIsRecentlyClickPower);

    }

    /**
     * 刷新手机加速球值
     */
    private void updatePhoneBootView(int percent) {
        // The ball takes a 0 to 1 fraction: a score of 85 becomes 0.85.
        mBallBootView.setProgress(percent * 1f / 100);
        mBallBootPercentView.setText(percent + "%");
    }

    /**
     * 刷新垃圾清理球值
     */
    private void updateJunkCleanView(boolean isClicked) {
        // Done state hides the size text, shows the check icon and turns the ball blue; otherwise
        // the text shows on a red ball. INVISIBLE keeps the text's space so the layout does not
        // shift.
        if(isClicked){
            mTvJunkClean.setVisibility(INVISIBLE);
            mIvJunkClean.setVisibility(VISIBLE);
            mIvBallJunkClean.setImageResource(R.drawable.lockscreen_ball_blue);
        }else{
            mTvJunkClean.setVisibility(VISIBLE);
            mIvJunkClean.setVisibility(INVISIBLE);
            mIvBallJunkClean.setImageResource(R.drawable.lockscreen_ball_red);
        }
    }

    /**
     * 刷新省电球值
     */
    private void updatePowerSavingView(boolean isClicked) {
        // Same visibility and colour swap as the junk ball.
        if(isClicked){
            mTvPowerSaving.setVisibility(INVISIBLE);
            mIvPowerSaving.setVisibility(VISIBLE);
            mIvBallPowerSaving.setImageResource(R.drawable.lockscreen_ball_blue);
        }else{
            mTvPowerSaving.setVisibility(VISIBLE);
            mIvPowerSaving.setVisibility(INVISIBLE);
            mIvBallPowerSaving.setImageResource(R.drawable.lockscreen_ball_red);
        }
    }

    //////// 广告流模块

        /**
         * 更新广告流数据(不使用额外线程做轮播，用Handler延迟消息做轮播效果)
         */
        public void updateAdFlowView() {
            // Each call creates a fresh adapter, returns to page 0 and replaces the page-change
            // listener set before.
            mLockAdAdapter = new LockAdAdapter(getContext());
            mLoopViewPager.setAdapter(mLockAdAdapter);
            mLoopViewPager.setCurrentItem(0);
            mCurrentPosition = 0;
            mLoopViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageSelected(int position) {
                    // Keeps mCurrentPosition in sync for the loop message; on each page change it
                    // calls the adapter refresh for the other slot, refreshAd2 on page 0 and
                    // refreshAd1 on page 1.
                    mCurrentPosition = position;
                    if(position == 0){
                        mIndicator1.setImageResource(R.drawable.lockscreen_ad_selected);
                        mIndicator2.setImageResource(R.drawable.lockscreen_ad_unselect);
                        mLockAdAdapter.refreshAd2(getContext());
                    }else if(position == 1){
                        mIndicator1.setImageResource(R.drawable.lockscreen_ad_unselect);
                        mIndicator2.setImageResource(R.drawable.lockscreen_ad_selected);
                        mLockAdAdapter.refreshAd1(getContext());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    //停止滑动时继续轮播，拖动时暂停轮播
                    if(state == ViewPager.SCROLL_STATE_IDLE){
                        mHandler.sendEmptyMessageDelayed(HANDLER_MAG_AUTO_FLOW_LOOP, mLoopSeconds);
                    }else if(state == ViewPager.SCROLL_STATE_DRAGGING){
                        mHandler.removeMessages(HANDLER_MAG_AUTO_FLOW_LOOP);
                    }

                }
            });
            // Starts the first cycle; later ones are queued from onPageScrollStateChanged when the
            // pager settles after each switch.
            mHandler.sendEmptyMessageDelayed(HANDLER_MAG_AUTO_FLOW_LOOP, mLoopSeconds);

        }

    private void updateBgWallpaper() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());
        if(wallpaperManager == null){
            return;
        }


        try {
            // With no wallpaper the background falls back to black at alpha 0xCC, 204 of 255. A
            // drawable that is not a BitmapDrawable makes the cast throw ClassCastException, which
            // is caught below and leaves the image empty.
            Drawable drawable=wallpaperManager.getDrawable();
            if (drawable==null) {
                if(TestUtil.isDebug()){
                    ToastHelper.showToast(getContext(),"锁屏获取壁纸为null");
                }
                mBgWallpaper.setBackgroundColor(0xCC000000);
                return;
            }
            BitmapDrawable bitmapdDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapdDrawable.getBitmap();
            mBgWallpaper.setImageBitmap(bitmap);
        }
        catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Built without a Looper argument, so messages run on the thread that creates the view, where
     * its widgets are updated.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HANDLER_MAG_UPDATE_TIME:
                    //刷新时间
                    mTvTime.setText(mHourFormat.format(new Date()));

                    // 延时60s继续刷新时间(刷新下一分钟)
                    mHandler.sendEmptyMessageDelayed(HANDLER_MAG_UPDATE_TIME, 60 * 1000);

                    break;

                case HANDLER_MAG_UPDATE_BOOT_BY_CLICK:
                    Random random = new Random();
                    // Post-click score is random in 50 to 68, below the 70 to 98 default; it is
                    // saved with the click time so updateCleanView can restore it for five
                    // minutes.
                    int percent = random.nextInt(19) + 50;
                    //保存点击状态并开始记录时间
                    LockScreenUtils.saveLastClickBootTime(System.currentTimeMillis(), percent);
                    updatePhoneBootView(percent);
                    break;

                case HANDLER_MAG_UPDATE_JUNK_BY_CLICK:
                    updateJunkCleanView(true);
                    break;

                case HANDLER_MAG_UPDATE_POWER_BY_CLICK:
                    updatePowerSavingView(true);
                    break;

                case HANDLER_MAG_AUTO_FLOW_LOOP:
                    // Flips to the other page; the resulting page settle re-queues this message
                    // through onPageScrollStateChanged.
                    if (mCurrentPosition == 0){
                        mLoopViewPager.setCurrentItem(1);
                    } else {
                        mLoopViewPager.setCurrentItem(0);
                    }

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 锁屏停留时间，单位：秒
     * @return
     */
    private long getScreenStayTime() {
        //停留时间 = (当前时间 - 进入锁屏的时间) / 1000
        return (System.currentTimeMillis() - mEnterTime)/1000;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removes every message code so no delayed update reaches the widgets of a detached view
        // and the minute timer stops repeating.
        mHandler.removeMessages(HANDLER_MAG_UPDATE_TIME);
        mHandler.removeMessages(HANDLER_MAG_UPDATE_BOOT_BY_CLICK);
        mHandler.removeMessages(HANDLER_MAG_UPDATE_JUNK_BY_CLICK);
        mHandler.removeMessages(HANDLER_MAG_UPDATE_POWER_BY_CLICK);
        mHandler.removeMessages(HANDLER_MAG_AUTO_FLOW_LOOP);
        // The adapter exists only if the carousel was started in updateAdFlowView.
        if(mLockAdAdapter != null){
            mLockAdAdapter.destory();
        }
    }
}
