/*
 * Hosts the junk-clean animation inside an ad result layout, forwarding fly-up, scroll and
 * issue-end events to it. When the enter timer finishes, it issues the end only if AnimateManager
 * reports that cleaning is finished. When the exit animation finishes, it marks isAnimEnd, shows
 * the ad layout and sends two analytics events. Pressing Back also asks AnimateService to hide its
 * floating view.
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

import org.json.JSONException;
import org.json.JSONObject;

public class JunkCleanResultView extends BaseADResultLayout {

    private JunkCleanResultAnimView mAnimView;

    public JunkCleanResultView(Context context) {
        super(context);
    }

    public JunkCleanResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JunkCleanResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public String getADID() {
        return "111";
    }

    @Override
    public void init() {
        // The animation view fills the layout and is set up before super.init() runs.
        mAnimView = new JunkCleanResultAnimView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mAnimView, params);
        mAnimView.setAnimListener(new AnimListener() {
            @Override
            public void onAnimEnd() {
                // isAnimEnd is set before showADLayout is called.
                isAnimEnd = true;
                showADLayout();
                SensorDataUtils.trackAPPClicked("垃圾清理", "退出垃圾清理");
                try {
                    JSONObject mJSONObject = new JSONObject();
                    // The cleaning event sends empty ram, result and time fields; only the type,
                    // state and entry name carry values.
                    mJSONObject.put("clean_ram", "");//内存占用量
                    mJSONObject.put("clean_resule", "");//占用变化；

                    mJSONObject.put("clean_time", "");
                    mJSONObject.put("clean_type", "垃圾清理");//清理类型；
                    mJSONObject.put("doing_state", "已完成");//处理状态
                    mJSONObject.put("open_entrance", SensorDataUtils.getEntryName());
                    SensorDataUtils.trackEvent("cleaning", mJSONObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStartAnimEnd() {
                // If cleaning is still running when the enter timer fires, nothing happens here,
                // and the exit waits for a later issueEnd call.
                if (AnimateManager.getInstance(getContext()).isCleanEnd()) {
                    issueEnd();
                }
            }
        });
        super.init();
    }

    @Override
    public void initData() {
        // mPkgList is handed over as is, and the animation view's loader thread removes entries
        // from it.
        mAnimView.initData(mPkgList, mSize);
    }

    @Override
    public void onADLayoutFlying(float fraction) {
        mAnimView.onADLayoutFlyUp(fraction);
    }

    @Override
    public void onADLayoutScroll(float fraction) {
        mAnimView.onADLayoutScroll(fraction);
    }

    @Override
    public void issueEnd() {
        this.isIssueEnd = true;
        // The animation view starts its exit only if its 3000 ms timer has already passed;
        // otherwise it just records readiness.
        mAnimView.onIssueEnd();
    }

    @Override
    public void cleanUp() {
        // The animation view's generator loop and pending posts are stopped before the base
        // cleanup.
        mAnimView.cleanUp();
        super.cleanUp();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only Back key releases start the hide action; every key event is still passed to super.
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
    public int getResultType() {
        return 3;
    }

    @Override
    public boolean noShowADLayout() {
        return false;
    }
}
