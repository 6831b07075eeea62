/*
 * Passes a server reply to the listener only when result.status equals 1.
 */
package com.lorvaria.wifi.junkclean.net;

import org.json.JSONException;
import org.json.JSONObject;

public class JunkCleanResponse {

    public static void onResponse(JSONObject response, OnJunkCleanResponseListener junkCleanResponseListener) {
        if (response.has("result")) {
            try {
                // Any other status, a missing result or a null listener is dropped without notice.
                // A missing status throws JSONException, which is caught and printed.
                if (((Integer) ((JSONObject) response.get("result")).get("status")).intValue() == 1) {
                    if (junkCleanResponseListener != null) {
                        junkCleanResponseListener.onSuccessResponse(response);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    public interface OnJunkCleanResponseListener{
        void onSuccessResponse(JSONObject response);
    }
    
}
