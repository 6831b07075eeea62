/*
 * Builds the phone boost result page on the base ad result layout. It places a full-size
 * BoostResultAnimView and passes progress, data, the ad layout's fly-up and scroll fractions, the
 * end signal and cleanup on to it. When the animation reports its end, the page marks it as ended
 * and shows the ad layout. Opening the page records a page view and starts a junk size scan.
 */
package com.lorvaria.wifi.boost.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorvaria.wifi.ad.BaseADResultLayout;
import com.lorvaria.wifi.junkclean.business.JunkCleanBusiness;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

/**
 * 手机加速结果页
 */
public class BoostResultView extends BaseADResultLayout {

    private BoostResultAnimView mAnimView;
    /**
     * -1 is the default, and setData also treats it as a signal to finish at once.
     */
    private long mSize = -1;

    public BoostResultView(Context context) {
        super(context);
    }

    public BoostResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoostResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {

        SensorDataUtils.trackEventPageView("手机加速结果页");
        // Every forwarding method below uses mAnimView, so it must be created here before any of
        // them runs.
        mAnimView = new BoostResultAnimView(getContext());

        mAnimView.setOnBackClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The extra click event is sent only when the ad layout is showing the phone speed
                // task. The auto-track call runs for every back click.
                if(mADLayout.isShowPhoneSpeedTask()){
                    SensorDataUtils.trackAPPClicked("首次加速后引导抽手机页面", "返回");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        LayoutParams animViewLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        addView(mAnimView, animViewLayoutParams);

        mAnimView.setAnimListener(new AnimListener() {
            @Override
            public void onAnimEnd() {
                // The flag is set before showADLayout, so the base class sees the animation as
                // done when the ad layout appears.
                isAnimEnd = true;
                showADLayout();
            }

            @Override
            public void onStartAnimEnd() {

            }
        });

        super.init();

        //进加速页面就开始扫描
        JunkCleanBusiness.getInstance(getContext()).getAllJunkSize();
    }

    public void setIsPower(boolean isPower) {
        mAnimView.setIsPower(isPower);
    }

    @Override
    public void setData(ArrayList<String> pkgList, long size) {
        super.setData(pkgList, size);
        mSize = size;
        // A size of -1 skips the wait and ends the run at once through issueEnd.
        if (size == -1) {
            issueEnd();
        }
    }

    @Override
    public void setProgress(int progress, long cleanedSize, int size) {
        mAnimView.setProgress(progress, cleanedSize, size);
    }

    @Override
    public void initData() {
        mAnimView.initData(mPkgList, mSize);
    }

    @Override
    public void onADLayoutFlying(float fraction) {
        mAnimView.onADLayoutFlyUp(fraction);
    }

    @Override
    public void onADLayoutFlyUpStart() {
        mAnimView.onADLayoutFlyUpStart();
    }

    @Override
    public void onADLayoutScroll(float fraction) {
        mAnimView.onADLayoutScroll(fraction);
    }

    @Override
    public void issueEnd() {
        // Sets the base class flag before telling the animation view, so both hold the end state.
        isIssueEnd = true;
        mAnimView.onIssueEnd();
    }

    @Override
    public void cleanUp() {
        // The animation view is cleaned up before the base layout.
        mAnimView.cleanUp();
        super.cleanUp();
    }

    @Override
    public String getADID() {
        return "109";
    }

    @Override
    public int getResultType() {
        return 2;
    }

    @Override
    public boolean noShowADLayout() {
        return false;
    }
}
