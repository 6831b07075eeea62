package com.lorvaria.wifi.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvaria.wifi.net.BaseNetModel;

import org.json.JSONObject;

/**
 * 提交用户反馈；结果发给handler：2 成功，4 失败（obj为提示文字）
 */
public class FeedbackNetController extends BaseNetModel {

    private static final String FEEDBACK_PATH = "api/cleaner/feedback";
    /**
     * Receives 2 or 4 on its own looper, whatever thread Volley delivers on.
     */
    private final Handler mHandler;

    public FeedbackNetController(Context context, Handler handler) {
        super(context);
        mHandler = handler;
    }

    /**
     * @param type 反馈类型：0产品建议，1使用故障，2我要吐槽
     */
    public void submitFeedback(String contact, String content, int type) {
        JSONObject params = new JSONObject();
        try {
            params.put("contact", contact);
            params.put("content", content);
            params.put("type", type);
        } catch (Exception ignored) {
        }
        post(FEEDBACK_PATH, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject result = response == null ? null : response.optJSONObject("result");
                // Only result.status == 1 counts as success. A null response or missing result is
                // a failure.
                if (result != null && result.optInt("status") == 1) {
                    Message.obtain(mHandler, 2).sendToTarget();
                } else {
                    // A msg that is present but empty is passed on as an empty string, not
                    // replaced by the default text.
                    Message.obtain(mHandler, 4, result != null && result.has("msg") ? result.optString("msg") : "反馈提交失败").sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error gets this fixed text, even when the server's result.msg is available
                // in the error.
                Message.obtain(mHandler, 4, "网络异常，请稍后重试").sendToTarget();
            }
        });
    }

    @Override
    public String getServerName() {
        return "cleaner-main";
    }
}
