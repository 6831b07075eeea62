package com.lorvaria.wifi.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 网络模块基类：共用一个Volley请求队列，请求地址由 BaseNetDataUtils.getUrl(path, getServerName()) 得到
 */
public abstract class BaseNetModel {
    /**
     * All models share this one queue. It is created on first use under the class lock, so
     * constructors running at the same time still create only one.
     */
    private static RequestQueue sRequestQueue;

    protected Context mContext;
    protected RequestQueue mRequestQueue;

    public BaseNetModel(Context context) {
        // Only the application context is kept, so the shared queue and the models never hold on
        // to an Activity.
        mContext = context.getApplicationContext();
        synchronized (BaseNetModel.class) {
            if (sRequestQueue == null) {
                sRequestQueue = Volley.newRequestQueue(mContext);
            }
        }
        mRequestQueue = sRequestQueue;
    }

    public abstract String getServerName();

    /**
     * 以公共请求头加上 params 的字段作为请求体，POST 到 path
     */
    protected void post(String path, JSONObject params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        try {
            JSONObject body = BaseNetDataUtils.getPostDataWithPhead(mContext);
            if (params != null) {
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Params are copied after the common header, so a key present in both replaces
                    // the header value.
                    body.put(key, params.get(key));
                }
            }
            CommonJsonObjectRequest request = new CommonJsonObjectRequest(BaseNetDataUtils.getUrl(path, getServerName()), body, listener, errorListener);
            // Tagging with this model lets destroy() cancel only this model's requests, not those
            // of others sharing the queue.
            request.setTag(this);
            mRequestQueue.add(request);
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError(e.getMessage(), e));
            }
        }
    }

    /**
     * 取消本模块发出且尚未返回的请求
     */
    public void destroy() {
        mRequestQueue.cancelAll(this);
    }
}
