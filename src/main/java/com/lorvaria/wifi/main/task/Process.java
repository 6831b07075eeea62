package com.lorvaria.wifi.main.task;

import android.content.Context;

import com.lorvaria.wifi.main.task.bean.CoinRewardResult;
import com.lorvaria.wifi.net.BaseNetModel;
import com.lorvaria.wifi.utils.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次任务流程：开始 -> 向服务器提交任务 -> 发放现金豆奖励
 */
public class Process extends BaseNetModel {
    private static final String TASK_FINISH = "api/task/finish";

    public interface ProcessScheduleListener {
        /** 任务流程开始（显示结果页） */
        void onProcessBegin();

        /** 任务奖励到账 */
        void onProcessEnd(CoinRewardResult result);

        /** 不走任务流程，走旧的视频广告流程 */
        void onOldProcessBegin();
    }

    public Process(Context context) {
        super(context);
    }

    @Override
    public String getServerName() {
        return "cleaner-main";
    }

    /**
     * 提交任务，成功（result.status 为 1）时回调 onProcessEnd
     */
    public void start(String taskKey, final ProcessScheduleListener listener) {
        // Called synchronously before the request. It runs even if the request later fails.
        listener.onProcessBegin();
        try {
            post(TASK_FINISH, new JSONObject().put("taskKey", taskKey), response -> {
                JSONObject result = response.optJSONObject("result");
                JSONObject data = response.optJSONObject("data");
                // On any other status, missing data, or a network error (no error listener), no
                // further callback follows. onProcessEnd may therefore never come.
                if (result != null && result.optInt("status") == 1 && data != null) {
                    listener.onProcessEnd(GsonUtil.fromJson(data.toString(), CoinRewardResult.class));
                }
            }, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
