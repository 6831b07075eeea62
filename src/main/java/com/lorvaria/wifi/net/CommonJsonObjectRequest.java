package com.lorvaria.wifi.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * POST 一个JSON请求体、返回JSON的请求；服务器返回错误时，把它给的 result.msg 作为错误信息，
 * 没有连上服务器时错误信息为"网络异常，请稍后重试"
 */
public class CommonJsonObjectRequest extends JsonObjectRequest {

    public CommonJsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, jsonRequest, listener, errorListener);
        // Nothing is cached, so every call reaches the server.
        setShouldCache(false);
        // 10 s timeout and 0 retries, so a POST is sent only once. The backoff multiplier has no
        // effect without retries.
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        // The body is decoded with the charset from the headers, or utf-8 when they name none.
        if (response != null && response.data != null) {
            try {
                final String msg = new JSONObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8")))
                        .getJSONObject("result").optString("msg");
                // A body that is not JSON, has no result, or has an empty msg falls through and
                // returns the original error.
                if (!msg.isEmpty()) {
                    return new VolleyError(response) {
                        @Override
                        public String getMessage() {
                            return msg;
                        }
                    };
                }
            } catch (Exception ignored) {
            }
        } else if (response == null) {
            return new VolleyError(volleyError) {
                @Override
                public String getMessage() {
                    return "网络异常，请稍后重试";
                }
            };
        }
        return volleyError;
    }
}
