/*
 * Relays boost progress and results from BoostManager to AnimateManager on the main thread,
 * choosing what to forward by mAnimationType. One instance is created lazily with the application
 * context, and its constructor registers a main-Looper handler with BoostManager, so messages are
 * received from the first getInstance call on. Type 1 gets end, progress and result handling, and
 * type 5 gets progress only. Every type honours the exit message, which stops BoostManager's
 * current work.
 */
package com.lorvaria.wifi.boost;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvaria.wifi.anim.AnimateManager;
import com.lorvaria.wifi.boost.consts.IBoostConsts;
import com.lorvaria.wifi.boost.data.BoostAppInfo;
import com.lorvaria.wifi.utils.SensorDataUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 加速回调处理类
 * </p>
 */
public class BoostAnimationHandler {

    private CallBackHandler mCallBackHandler;
    private Context mContext;

    public int getAnimationType() {
        return mAnimationType;
    }

    public void setAnimationType(int animationType) {
        mAnimationType = animationType;
    }

    /**
     * Starts at 1. It is read on every message, so a change takes effect from the next message
     * handled.
     */
    private int mAnimationType = 1;

    /**
     * Keeps the application context, not the caller's Context, for the lifetime of the singleton.
     */
    private BoostAnimationHandler(Context context) {
        mContext = context.getApplicationContext();
        mCallBackHandler = new CallBackHandler(Looper.getMainLooper());

        BoostManager.getInstance(mContext).addCallBackHandler(mCallBackHandler);
    }

    private static BoostAnimationHandler sSelf;

    /**
     * Double-checked locking creates only one instance, so the handler is registered with
     * BoostManager only once.
     */
    public static BoostAnimationHandler getInstance(Context context) {
        if (sSelf == null) {
            synchronized (BoostAnimationHandler.class) {
                if (sSelf == null) {
                    sSelf = new BoostAnimationHandler(context);
                }
            }
        }
        return sSelf;
    }

    class CallBackHandler extends Handler {

        public CallBackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped if no context is held.
            if (mContext == null) {
                return;
            }

            switch (msg.what) {
                case IBoostConsts.What.WHAT_STOP_APP_FINISH:
                    // 加速完成
                    if (mAnimationType == 1) {
                        AnimateManager.onBoostEnd(mContext);
                        return;
                    }
                    return;

                case IBoostConsts.What.WHAT_STOP_APP_PROGRESS:
                    // 加速中
                    switch (mAnimationType) {
                        // Types 5 and 1 share the progress path; arg1, the Long in obj and arg2
                        // are passed through unchanged.
                        case 5:
                        case 1:
                            AnimateManager.onBoostProgress(mContext, msg.arg1,
                                    (Long) msg.obj, msg.arg2);
                            return;
                        default:
                            return;
                    }

                case IBoostConsts.What.WHAT_STOP_APP_START:
                    // 加速结果
                    ArrayList<BoostAppInfo> appInfos = (ArrayList<BoostAppInfo>) msg.obj;
                    ArrayList<String> pns = new ArrayList<String>();
                    // Two apps with memory sizes 100 and 50 give pns with both package names and
                    // totalMem 150, which are passed to the result view.
                    long totalMem = 0;
                    for (BoostAppInfo appInfo : appInfos) {
                        pns.add(appInfo.getPackageName());
                        totalMem += appInfo.getMemorySize();
                    }
                    switch (mAnimationType) {
                        case 1:
                            // An arg1 of 1 marks success; any other value opens the result view as
                            // failed.
                            boolean isSuccess = msg.arg1 == 1;
                            try {
                                // Reports a fixed "scanning" analytics event with the entry name
                                // before the result view opens. A JSONException is only printed,
                                // and the view still opens.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("clean_ram", 0);
                                jsonObject.put("clean_resule", "状态良好");
                                jsonObject.put("clean_time", 0);
                                jsonObject.put("clean_type", "手机加速");
                                jsonObject.put("doing_state", "已完成");
                                jsonObject.put("open_entrance", SensorDataUtils.getEntryName());

                                SensorDataUtils.trackEvent("scanning", jsonObject);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            AnimateManager.openBoostResultView(mContext, pns, totalMem, isSuccess);
                            return;
                        default:
                            return;
                    }

                case IBoostConsts.What.WHAT_BOOST_ANIMATE_EXIT:
                    // The exit message stops BoostManager's work whatever the animation type.
                    BoostManager.getInstance(mContext).stopCurrentWork();
                    return;
                default:
                    return;
            }
        }
    }
}
