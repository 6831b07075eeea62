package com.xmiles.sceneadsdk.ad.data.result;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the xmiles SceneAdSdk native (in-feed) ad data (the ad SDK is not available; see
 * the README). No ad loads in this build, so AdWorker.getNativeADData() never hands one out; the
 * class only carries the fields the app binds.
 */
public class NativeAd {

    private String mTitle;
    private String mDescription;
    private String mIconUrl;
    private String mBtnText;
    private List<String> mImageUrlList = new ArrayList<>();
    private int mAdTag;
    private View mAdvancedView;

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getBtnText() {
        return mBtnText;
    }

    public List<String> getImageUrlList() {
        return mImageUrlList;
    }

    /** Drawable resource of the ad source badge, 0 for none. */
    public int getAdTag() {
        return mAdTag;
    }

    /** The ad's own view (for example a video), or null. */
    public View getAdvancedView() {
        return mAdvancedView;
    }

    /** Hands the card to the ad for impressions and clicks. */
    public void registerView(ViewGroup container, View clickView) {
    }

    public JSONObject toJSONData() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", mTitle);
            json.put("description", mDescription);
            json.put("iconUrl", mIconUrl);
            json.put("btnText", mBtnText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
