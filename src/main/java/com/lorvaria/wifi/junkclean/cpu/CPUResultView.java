/*
 * Hosts the CPU cooling result screen: it places a full-size CPUResultAnimView inside the
 * inherited ad result layout and forwards the base class's data, issue-end, ad fly-up and ad
 * scroll callbacks to it. When the animation view reports its end, the view marks the animation
 * finished, sends a "cleaning" tracking event with the status 已完成 and shows the ad layout. The
 * back key also asks AnimateService to hide its floating view.
 */
package com.lorvaria.wifi.junkclean.cpu;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvaria.wifi.ad.BaseADResultLayout;
import com.lorvaria.wifi.anim.AnimateService;
import com.lorvaria.wifi.test.TestUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CPUResultView extends BaseADResultLayout {

    private CPUResultAnimView mAnimView;

    public static final int ACTION_SCAN = 0;
    public static final int ACTION_COOLDOWN = 1;

    /**
     * Only this constructor calls init(action); the attribute constructors leave mAnimView null,
     * and most overrides below dereference it without a check.
     */
    public CPUResultView(Context context, int action) {
        super(context);
        init(action);
    }

    public CPUResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CPUResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The anim view is added and given its listener before super.init() runs, and setAction is
     * applied after it.
     */
    protected void init(int action) {
        mAnimView = new CPUResultAnimView(getContext());
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mAnimView, rp);

        mAnimView.setAnimListener(new AnimListener() {

            @Override
            public void onStartAnimEnd() {

            }

            @Override
            public void onAnimEnd() {
                isAnimEnd = true;
                mIsCleanAnimFinish = true;
                sensorData("已完成");
                showADLayout();
            }
        });
        super.init();
        mAnimView.setAction(action);
        isIssueEnd = true;

        mAnimType = "CPU降温";

        // When the base class delivers a process result, it is passed to the reward view inside
        // the animation's text view with a second argument of 2.
        onProcessEndCallback = (result) -> mAnimView.mText.mRewardResultView.show(result, 2);
    }

    public void clearAll() {
        isDestroy = true;
        if (mAnimView != null) {
            mAnimView.clearAnimation();
            mAnimView.cleanUp();
        }
    }

    /**
     * 上报进度
     *
     * @param status
     */
    private void sensorData(String status) {
        // No event is reported once this view or its animation view is marked destroyed.
        if ((mAnimView != null && mAnimView.isDestroy) || isDestroy) {
            return;
        }
        try {
            final JSONObject properties = new JSONObject();
            // RAM, result and time fields are sent as empty strings for this cleaning type.
            properties.put("clean_ram", "");
            properties.put("clean_resule", "");
            properties.put("clean_time", "");
            properties.put("clean_type", "CPU降温");
            properties.put("doing_state", status);
            properties.put("open_entrance", SensorDataUtils.getEntryName());

            SensorDataUtils.trackEvent("cleaning", properties);

            // When TestUtil.isDebug() is true, a short toast echoes the entry name, the cleaning
            // type and the status.
            if (TestUtil.isDebug()) {
                String entryName = SensorDataUtils.getEntryName() + ":";
                Toast.makeText(getContext(), entryName + "CPU降温" + status, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A JSONException skips the event entirely, since trackEvent only runs after every put
            // succeeds.
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        mAnimView.initData(mPkgList, mSize);
    }

    @Override
    public void onADLayoutFlying(float percent) {
        mAnimView.onADLayoutFlyUp(percent);
    }

    @Override
    public void onADLayoutScroll(float percent) {
        mAnimView.onADLayoutScroll(percent);
    }

    @Override
    public void onADLayoutFlyUpStart() {
        mAnimView.onADLayoutFlyUpStart();
    }

    @Override
    public void init() {

    }

    @Override
    public void issueEnd() {
        isIssueEnd = true;
        mAnimView.onIssueEnd();
    }

    @Override
    public boolean noShowADLayout() {
        return false;
    }

    @Override
    public void cleanUp() {
        mAnimView.cleanUp();
        mAnimView.clearAnimation();
        super.cleanUp();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the back key sends the hide request; every key still reaches the superclass
        // handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Context context = getContext();
            Intent intent = new Intent();
            intent.setClass(context, AnimateService.class);
            intent.setAction("com.lorvaria.wifi.main.CleanerMainService.ACTION_HIDEFLOATVIEW");
            context.startService(intent);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public String getADID() {
        return "110";
    }

    @Override
    public int getResultType() {
        return 1;
    }
}
