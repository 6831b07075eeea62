/*
 * Holds the clean-result screen. It adds a full-size RecentlyJunkCleanResultAnimView and forwards
 * the base layout's ad fly and scroll fractions to it. issueEnd is reached two ways: setData calls
 * it directly, and the start-animation-end callback calls it only if AnimateManager reports
 * cleaning finished. When the anim view ends, the view marks the animation done, shows the ad
 * layout and sends two analytics events. Releasing the back key asks AnimateService to hide its
 * float view before the normal key handling runs.
 */
package com.lorvaria.wifi.junkclean.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorvaria.wifi.ad.BaseADResultLayout;
import com.lorvaria.wifi.anim.AnimateManager;
import com.lorvaria.wifi.anim.AnimateService;
import com.lorvaria.wifi.utils.SensorDataUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentlyCleanResultView extends BaseADResultLayout {

    private RecentlyJunkCleanResultAnimView mAnimView;

    private long lastCleanTime = 0;

    public RecentlyCleanResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecentlyCleanResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecentlyCleanResultView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // Only created here, so the forwarding methods below depend on init having run first.
        mAnimView=new RecentlyJunkCleanResultAnimView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mAnimView, params);
        mAnimView.setAnimListener(new AnimListener() {
            @Override
            public void onAnimEnd() {
                isAnimEnd = true;
                showADLayout();
                // Reports leaving the cleaning flow, then a "cleaning" event whose amount, result
                // and time fields are sent as empty strings.
                SensorDataUtils.trackAPPClicked("垃圾清理","退出垃圾清理");

                try {
                    JSONObject properties = new JSONObject();
                    properties.put("clean_ram","");
                    properties.put("clean_resule","");
                    properties.put("clean_time", "");
                    properties.put("clean_type", "垃圾清理");
                    properties.put("doing_state", "已完成");
                    properties.put("open_entrance", SensorDataUtils.getEntryName());
                    SensorDataUtils.trackEvent("cleaning",properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartAnimEnd() {
                // If cleaning hasn't finished yet, this does nothing and the end is left to
                // setData's call.
                if (AnimateManager.getInstance(getContext()).isCleanEnd()) {//动画结束以后如果已经获取到了扫描
                    issueEnd();
                }
            }
        });
        super.init();
    }

    /**
     * Only stored here. initData passes it on, so it has to be set before initData runs, or 0 is
     * sent.
     */
    public void setLastCleanTime(long mLastCleanTime) {
        this.lastCleanTime=mLastCleanTime;
    }

    @Override
    public void setData(ArrayList<String> pkgList, long size) {
        super.setData(pkgList,size);
        // Runs after the base class has handled the data, and marks the issue end at once.
        issueEnd();
    }

    @Override
    public void initData() {
        // Sends the base class's package list and size along with lastCleanTime.
        mAnimView.setLastData(mPkgList,mSize,lastCleanTime);

    }

    @Override
    public void onADLayoutFlying(float interpolation) {
        mAnimView.onADLayoutFlyUp(interpolation);
    }

    @Override
    public void onADLayoutScroll(float interpolation) {
        mAnimView. onADLayoutScroll(interpolation);
    }

    @Override
    public void issueEnd() {
        isIssueEnd = true;
        // The flag is set before the anim view is told, so base-class code that checks isIssueEnd
        // sees it already true.
        mAnimView.onIssueEnd();

    }

    @Override
    public String getADID() {
        return "111";
    }

    @Override
    public int getResultType() {
        return 3;
    }

    @Override
    public boolean noShowADLayout() {
        return false;
    }

    @Override
    public void cleanUp() {
        // The child anim view is cleaned up before the base layout.
        mAnimView.cleanUp();
        super.cleanUp();
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //隐藏floatview
                Context mContext = getContext();
                // An explicit intent to AnimateService carrying the hide-float-view action string.
                Intent intentService = new Intent();
                intentService.setClass(mContext, AnimateService.class);
                intentService.setAction("com.lorvaria.wifi.main.CleanerMainService.ACTION_HIDEFLOATVIEW");
                mContext.startService(intentService);
                break;
        }
        // Every key, back included, still goes to the superclass, so its return value stands
        // unchanged.
        return super.onKeyUp(keyCode, event);
    }

}
