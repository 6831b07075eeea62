/*
 * Sends the cleaner's folder and junk-path data to the server as JSON POST requests. Each of the
 * four methods joins its endpoint path with the name from getServerName and starts from the common
 * body from getPostDataWithPhead. It then adds its own fields and puts a CommonJsonObjectRequest
 * on the inherited request queue. Results arrive later through the caller's Listener or
 * ErrorListener, and the methods return nothing.
 */
package com.lorvaria.wifi.junkclean.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.lorvaria.wifi.net.BaseNetDataUtils;
import com.lorvaria.wifi.net.BaseNetModel;
import com.lorvaria.wifi.net.CommonJsonObjectRequest;
import com.lorvaria.wifi.test.TestUtil;
import com.lorvaria.wifi.utils.Machine;

import org.json.JSONArray;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;

public class JunkCleanNetController extends BaseNetModel {
	
	/**
	 * Endpoint paths, each joined with the server name by BaseNetDataUtils.getUrl.
	 */
	private final String UPLOAD_FOLDER_PATH = "api/cleaner/upload-init";
	private final String GAIN_APP_ROOT_FOLDER = "api/cleaner/get-catalog";
	private final String UPLOAD_APP_FOLDER = "api/cleaner/upload-periodically";
	private final String GAIN_APP_JUNK_DATA = "api/cleaner/get-killing-paths";
	
	public JunkCleanNetController(Context context) {
		super(context);
	}
	
	/**
	 * 上报SD卡文件夹路径
	 */
	public void uploadSDCardFolderPath(JSONArray apps, JSONArray paths,
			final Listener<JSONObject> responseListener,
			final ErrorListener errorListener) {
	    String requestUrl = BaseNetDataUtils.getUrl(UPLOAD_FOLDER_PATH, getServerName());
		JSONObject jsonObject = null;
		
		try {
		    // If building the body throws, the catch prints the error and returns without queuing,
		    // so neither listener is called. It also writes to Log.i when TestUtil.isDebug is
		    // true.
		    jsonObject = BaseNetDataUtils.getPostDataWithPhead(mContext);
			// The body is the common fields plus "apps" and "paths" holding the two arrays as
			// given.
			jsonObject.put("apps", apps);
			jsonObject.put("paths", paths);
			final CommonJsonObjectRequest commonJsonObjectRequest = new CommonJsonObjectRequest(requestUrl, jsonObject, responseListener, errorListener);
	        // The call returns once the request is queued, before any response arrives.
	        mRequestQueue.add(commonJsonObjectRequest);
        } catch (Exception e) {
            if(TestUtil.isDebug())
                Log.i(ImageLoader.TAG, "Exception" + e);
            e.printStackTrace();
        }
	}
	
	/**
	 * 获取APP根目录
	 */
	public void gainAppsRootFolder(JSONArray paths,
			final Listener<JSONObject> responseListener,
			final ErrorListener errorListener){
	    String requestUrl = BaseNetDataUtils.getUrl(GAIN_APP_ROOT_FOLDER, getServerName());
		JSONObject jsonObject = null;
		
		try {
		    jsonObject = BaseNetDataUtils.getPostDataWithPhead(mContext);
			// Only the paths array is added here, with no app list and no language.
			jsonObject.put("paths", paths);
			final CommonJsonObjectRequest commonJsonObjectRequest = new CommonJsonObjectRequest(requestUrl, jsonObject, responseListener, errorListener);
	        mRequestQueue.add(commonJsonObjectRequest);
        } catch (Exception e) {
            if(TestUtil.isDebug())
                Log.i(ImageLoader.TAG, "Exception" + e);
            e.printStackTrace();
        }
	}
	
	/**
	 * 上报APP文件目录
	 */
	public void uploadAppFolderContent(JSONObject items,
			final Listener<JSONObject> responseListener,
            final ErrorListener errorListener){
	    String requestUrl = BaseNetDataUtils.getUrl(UPLOAD_APP_FOLDER, getServerName());
		JSONObject jsonObject = null;
		
		try {
		    jsonObject = BaseNetDataUtils.getPostDataWithPhead(mContext);
			// This endpoint and gainAppJunkData also send the device language from
			// Machine.getLanguage; the two path-only endpoints do not.
			jsonObject.put("lang", Machine.getLanguage(mContext));
			jsonObject.put("items", items);
			final CommonJsonObjectRequest commonJsonObjectRequest = new CommonJsonObjectRequest(requestUrl, jsonObject, responseListener, errorListener);
	        mRequestQueue.add(commonJsonObjectRequest);
        } catch (Exception e) {
            if(TestUtil.isDebug())
                Log.i(ImageLoader.TAG, "Exception" + e);
            e.printStackTrace();
        }
	}
	
	/**
	 * 获取APP文件目录
	 */
	public void gainAppJunkData(JSONArray apps,
			final Listener<JSONObject> responseListener,
			final ErrorListener errorListener){
	    String requestUrl = BaseNetDataUtils.getUrl(GAIN_APP_JUNK_DATA, getServerName());
		JSONObject jsonObject = null;
		
		try {
		    jsonObject = BaseNetDataUtils.getPostDataWithPhead(mContext);
			jsonObject.put("lang", Machine.getLanguage(mContext));
			jsonObject.put("apps", apps);
			final CommonJsonObjectRequest commonJsonObjectRequest = new CommonJsonObjectRequest(requestUrl, jsonObject, responseListener, errorListener);
	        mRequestQueue.add(commonJsonObjectRequest);
        } catch (Exception e) {
            if(TestUtil.isDebug())
                Log.i(ImageLoader.TAG, "Exception" + e);
            e.printStackTrace();
        }
	}
	
	@Override
	public String getServerName() {
	    return "cleaner-main";
	}

	@Override
	public void destroy() {
		super.destroy();
	}
}
