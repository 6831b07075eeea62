/*
 * Lists APK files found by APKManager and lets the user inspect, install or delete them. Loading
 * and cleaning report back as numbered messages to a main-looper handler that firstInit registers
 * with APKManager. handleMessage switches the page between loading, list and no-data states and
 * refreshes the adapter. mLoadingData records whether a load is in progress, so a tab selected
 * later can still show loading. mIsDestory makes messages that arrive after the view is gone do
 * nothing. Cleaning runs from a selection to a confirm dialog, then cleanAPKFiles, a
 * clean-finished message, the finish dialog and a reload.
 */
package com.lorvaria.wifi.appmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.APKFileInfo;
import com.lorvaria.wifi.appmanager.data.APKFilesSizeComparator;
import com.lorvaria.wifi.appmanager.model.AppManageUsedEvent;
import com.lorvaria.wifi.appmanager.view.APKFileListAdapter;
import com.lorvaria.wifi.appmanager.view.APKFilesViewDelegate;
import com.lorvaria.wifi.base.fragment.BaseFragment;
import com.lorvaria.wifi.recommend.RecommendBusiness;
import com.lorvaria.wifi.staticstics.StatisticsUtils;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.utils.FunctionUseCountUtils;
import com.lorvaria.wifi.utils.SensorDataUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventBusManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * APK文件管理界面
 */
public class APKFilesFragment extends BaseFragment {

    /**
     * Owns the inflated views and dialogs; it is set to null in onDestroy, which is why the click
     * callbacks and handler check it before use.
     */
    private APKFilesViewDelegate mViewDelegate;
    private APKFileListAdapter mListAdpater;
    private CallBackHandler mCallbackHandler;
    private APKFilesSizeComparator mFilesSizeComparator;
    /**
     * Set only in firstInit, so the loading_time sent on a later load-finished message counts from
     * the first load, not from a reload after a clean.
     */
    private long sTime;
    /**
     * Set true on message 20400 and false on 20401 or 20402; onSelected reads it to decide whether
     * to show loading.
     */
    private boolean mLoadingData = false;
    /**
     * Ensures the page-view event is tracked only on the first onSelected of this fragment
     * instance.
     */
    private boolean mFirstShow = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewDelegate = new APKFilesViewDelegate();
        View view = mViewDelegate.init(inflater, R.layout.app_manage_fragment_apkfiles);
        // Reset here so that a recreated view accepts handler messages again after onDestroyView
        // set the flag.
        mIsDestory = false;
        tryInit();
        return view;
    }

    @Override
    public void firstInit() {
        mFilesSizeComparator = new APKFilesSizeComparator();
        // Bound to the main looper, so handleMessage touches views on the UI thread whichever
        // thread posts the message.
        mCallbackHandler = new CallBackHandler(Looper.getMainLooper());
        Context context = getContext().getApplicationContext();
        // The adapter is built before the handler is registered and loading starts;
        // handleLoadDataFinish returns early without an adapter, so a result arriving first would
        // be dropped.
        initView();
        sTime = System.currentTimeMillis();
        APKManager apkManager = APKManager.getInstance(context);
        apkManager.addCallBackHandler(mCallbackHandler);
        apkManager.loadAPKFiles(false);
    }


    private void initView(){
        final Context context = getContext().getApplicationContext();
        mListAdpater = new APKFileListAdapter(getContext().getApplicationContext());
        ListView listView = mViewDelegate.getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatisticsUtils.doClickStatistics("apk files page" , "one app" , null);
                // Rows whose tag is not an APKFileInfo are ignored, as are clicks after the
                // delegate has been released.
                Object tag = view.getTag();
                if(tag == null || !(tag instanceof APKFileInfo) || mViewDelegate == null){
                    return;
                }
                showAPKInfoDialog((APKFileInfo)tag);
            }
        });
        listView.setAdapter(mListAdpater);
        // Pauses image loading in ImageLoader while the list scrolls or flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mViewDelegate.getCleanButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.doClickStatistics("apk files page", "apk files clean_button", null);
                if(mListAdpater == null || mViewDelegate == null){
                    return;
                }
                // An empty or null selection shows a toast instead of the confirm dialog.
                ArrayList<APKFileInfo> selectDatas = mListAdpater.getAllSelectData();
                if (selectDatas == null || selectDatas.isEmpty()) {
                    Toast.makeText(context, R.string.app_manage_apkfile_no_select_item_tips, Toast.LENGTH_SHORT).show();
                } else {
                    showCleanAPKConfirmDialog(selectDatas);
                }
            }
        });
        mListAdpater.setItemSelectedListener(new APKFileListAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(boolean isSelected) {
                // Totals every selected item on each toggle rather than adding or subtracting the
                // toggled one, so the adapter's selection stays the only source of truth.
                ArrayList<APKFileInfo> selects = mListAdpater.getAllSelectData();
                long totalSize = 0;
                for (APKFileInfo apkFileInfo : selects) {
                    totalSize += apkFileInfo.getSize();
                }
                String cleanSize = FileUtil.computeFileSize(totalSize);
                // A total of zero, whether nothing is selected or only zero-size files are, shows
                // the plain clean label with no size suffix.
                if(totalSize == 0){
                    mViewDelegate.getCleanButton().setButtonTitle(getResources().getString(R.string.app_manage_clean));
                }else{
                    mViewDelegate.getCleanButton().setButtonTitle(getResources().getString(R.string.app_manage_clean) + " " + cleanSize);
                }
            }
        });
    }

    /**
     * 显示apk信息对话框
     */
    private void showAPKInfoDialog(final APKFileInfo info) {
        if (mViewDelegate == null || info == null) {
            return;
        }
        final Context context = getContext().getApplicationContext();
        // The three listeners handle install, close and clean, in that order.
        mViewDelegate.showAPKInfoDialog(info, getActivity(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //安装
                        StatisticsUtils.doClickStatistics("apk files page", "apk files window_install", null);
                        SensorDataUtils.trackAPPClicked("应用管理" , "安装APK");
                        mViewDelegate.dismissAPKInfoDialog();
                        String apkPath = info.getPath();
                        // Installs from the file path stored in the APKFileInfo.
                        AppUtils.installAPK(context, apkPath);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //关闭
                        mViewDelegate.dismissAPKInfoDialog();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //清理
                        StatisticsUtils.doClickStatistics("apk files page", "apk files window_clean", null);
                        mViewDelegate.dismissAPKInfoDialog();
                        // The single-file clean reuses the list confirm dialog through the
                        // one-item overload below.
                        showCleanAPKConfirmDialog(info);
                    }
                }
        );
    }

    /**
     * 显示清理确认框
     *
     */
    private void showCleanAPKConfirmDialog(final APKFileInfo info) {
        // Wraps the file in a one-element list, so single and multiple cleans share one dialog and
        // one cleanAPKFiles call.
        ArrayList<APKFileInfo> list = new ArrayList<APKFileInfo>();
        list.add(info);
        showCleanAPKConfirmDialog(list);
    }

    /**
     * 显示清理确认框
     *
     */
    private void showCleanAPKConfirmDialog(final ArrayList<APKFileInfo> selects) {
        final Context context = getContext().getApplicationContext();
        // A null or empty list returns without a dialog, so the confirm callback always has at
        // least one file.
        if (mViewDelegate == null || selects == null || selects.isEmpty()) {
            return;
        }
        mViewDelegate.showCleanAPKConfirmDialog(selects, getActivity(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消
                        SensorDataUtils.trackAPPClicked("应用管理" , "取消清理");
                        mViewDelegate.dismissCleanAPKConfirmDialog();
                    }
                },
                (View.OnClickListener)
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //确认清理
                        StatisticsUtils.doClickStatistics("apk files page", "apk files confirm_ok", null);
                        SensorDataUtils.trackAPPClicked("应用管理" , "确认清理");
                        // A single file only records a click event; several files also send a
                        // summary event built on a separate thread. For example, three 10 MB files
                        // give del_app_num 3, and del_app_volume is computeFileSizeForMB of the 30
                        // MB total.
                        if(selects.size() == 1){
                            SensorDataUtils.trackAPPClicked("应用管理" , "清理单项");
                        }else{
                            Thread thread = new Thread() {
                                public void run() {
                                    try {
                                        long totalSize = 0L;
                                        for(int i=0; i<selects.size(); i++){
                                            totalSize += selects.get(i).getSize();
                                        }
                                        JSONObject data = new JSONObject();
                                        data.put("manage_type", "APK文件删除");//这里填本次打开了哪些应用管理页面
                                        data.put("sortord", "安装包");//这里填浏览应用列表时软件列表排序的方式
                                        data.put("del_app_num", selects.size());//这里填删除应用的数量

                                        data.put("del_app_volume", FileUtil.computeFileSizeForMB(totalSize));//这里填应用的保存的总数据量（单位：MB）
                                        SensorDataUtils.trackEvent("app_manage", data);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            };
                            thread.start();
                        }
                        // The dialog is closed before cleaning starts. The outcome comes back to
                        // the handler, which treats 20500 as clean started and 20501 as clean
                        // finished, not as a return value here.
                        mViewDelegate.dismissCleanAPKConfirmDialog();
                        APKManager mgr = APKManager.getInstance(context);
                        mgr.cleanAPKFiles(selects);
                        FunctionUseCountUtils.statisticsEvent(context, 5);
                    }
                }
        );
    }

    /**
     * 显示清理完成框
     */
    private void showCleanAPKFinishDialog(ArrayList<APKFileInfo> selected) {
        // Nothing is shown for a null or empty result list.
        if (mViewDelegate == null || selected == null || selected.isEmpty()) {
            return;
        }
        mViewDelegate.showCleanAPKFinishDialog(selected, getActivity(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //关闭
                        mViewDelegate.dismissCleanAPKFinishDialog();
                        // The recommendation and the AppManageUsedEvent are sent only when the
                        // user closes the finish dialog, not when cleaning ends.
                        RecommendBusiness.getInstance().goToRecommendIfNecessary(5, false);
                        //清理完成,发个消息通知
                        EventBusManager.getInstance().post(new AppManageUsedEvent());
                    }
                }
        );
    }

    /**
     * 有loading显示loading
     */
    private void showLoading() {
        // With items already listed, the list stays visible under a dialog; with none, the content
        // is replaced by a full-page loading view.
        if (hasData()) {
            showDialog();
        } else {
            mViewDelegate.hideAllContentLayout();
            mViewDelegate.hideNoDataLayout();
            mViewDelegate.showPageLoading();
        }
    }

    /**
     * 如果有loading关闭loading并且显示到对应的页面
     */
    private void hideLoadingAndShowView() {
        // Hides every state first, then shows exactly one of content or no-data, so the result
        // does not depend on the previous state. Exceptions here are swallowed.
        try{
            hideDialog();
            mViewDelegate.hideNoDataLayout();
            mViewDelegate.hidePageLoading();
            mViewDelegate.hideAllContentLayout();
            if (hasData()) {
                mViewDelegate.showAllContentLayout();
            } else {
                mViewDelegate.showNoDataLayout();
            }
        }catch (Exception e){}

    }

    /**
     * 处理应用app添加，删除，替换
     */
    private void handleAppChange(Message msg) {
        // Ignores the message and starts a fresh load, whose progress returns through codes 20400
        // and 20401.
        APKManager mgr = APKManager.getInstance(getContext().getApplicationContext());
        mgr.loadAPKFiles(false);
    }

    private void handleLoadDataFinish(Message msg) {
        if (msg == null || mViewDelegate == null || mListAdpater == null) {
            return;
        }
        ArrayList<APKFileInfo> apks = (msg.obj == null) ? null : (ArrayList<APKFileInfo>) msg.obj;
        if (apks != null) {
            // Sorts the received list in place with the size comparator before giving it to the
            // adapter, so the list carried by the message is itself reordered.
            Collections.sort(apks, mFilesSizeComparator);
            mListAdpater.setDatas(apks);
            mListAdpater.notifyDataSetChanged();
            long totalSize = 0;
            // Counts only items already marked selected in the loaded data, so a preset selection
            // shows up in the button label right after loading.
            for (APKFileInfo apkFileInfo : apks) {
                if (apkFileInfo.isSelect()) {
                    totalSize += apkFileInfo.getSize();
                }
            }
            String cleanSize = FileUtil.computeFileSize(totalSize);
            if(totalSize == 0){
                mViewDelegate.getCleanButton().setButtonTitle(getResources().getString(R.string.app_manage_clean));
            }else{
                mViewDelegate.getCleanButton().setButtonTitle(getResources().getString(R.string.app_manage_clean) + " " + cleanSize);
            }
        }
    }

    /**
     * 判断是否有数据
     */
    private boolean hasData() {
        return mListAdpater != null && mListAdpater.hasData();
    }

    @Override
    public void onSelected() {
        super.onSelected();
        // The page view is tracked once, and loading is shown if a load began while this tab was
        // not selected.
        if (mFirstShow) {
            SensorDataUtils.trackEventPageView("应用管理apk文件页");
            mFirstShow = false;
        }
        if (mLoadingData) {
            showLoading();
        }
        StatisticsUtils.doClickStatistics("Uninstall page", "apk files tab", "apk files page");
    }

    @Override
    public void onUnSelected() {
        super.onUnSelected();
        // Only the dialog overlay is hidden when leaving the tab; a full-page loading view stays
        // in place.
        hideDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on, handleMessage drops every message, covering those that arrive before
        // onDestroy unregisters the handler.
        mIsDestory = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mViewDelegate != null) {
            mViewDelegate.destroy();
            mViewDelegate = null;
        }
        if (mListAdpater != null) {
            mListAdpater.destroy();
            mListAdpater = null;
        }
        // Unregisters the handler from the APKManager instance so it stops receiving messages
        // after the fragment is gone.
        APKManager.getInstance(getContext()).cleanCallBackHandler(mCallbackHandler);
        mCallbackHandler = null;
        mFilesSizeComparator = null;
    }



    @Override
    public boolean onBackPressed() {
        // Returning false leaves back-press handling to the caller.
        return false;
    }

    /**
     * An inner class, so it holds the fragment and reaches its fields and methods; it stays
     * registered with APKManager until onDestroy.
     */
    class CallBackHandler extends Handler {
        public CallBackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mIsDestory || mViewDelegate == null) {
                return;
            }
            switch (msg.what) {
                case 20401: // load finished
                    mLoadingData = false;
                    // Failures while updating the list are swallowed, so the tracking event below
                    // is still sent.
                    try{
                        handleLoadDataFinish(msg);
                        hideLoadingAndShowView();
                    }catch (Exception e){
                    }
                    try {
                        JSONObject data = new JSONObject();
                        data.put("manage_type", "APK文件清理");
                        data.put("doing_state", "已完成");//这里填本次当前的数据获取的进度
                        // Milliseconds elapsed since firstInit recorded sTime.
                        data.put("loading_time", System.currentTimeMillis() - sTime);//这里填进度加载的时长（单位：毫秒）
                        SensorDataUtils.trackEvent("app_list", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 20402: // load failed
                    mLoadingData = false;
                    // A failed load keeps whatever the adapter already holds, so the page shows
                    // either that list or the no-data view.
                    hideLoadingAndShowView();
                    break;
                case 20501: // clean finished
                    // msg.obj is cast to the list of cleaned files for the finish dialog; the page
                    // state is refreshed, then a reload picks up the deletions.
                    showCleanAPKFinishDialog((ArrayList<APKFileInfo>) msg.obj);
                    hideLoadingAndShowView();
                    APKFilesFragment.this.handleAppChange(msg);
                    break;
                case 20400: // load started
                    mLoadingData = true;
                    // mHasSelect comes from BaseFragment. Loading is shown only while the tab is
                    // selected; otherwise onSelected shows it later through mLoadingData.
                    if (mHasSelect) {
                        showLoading();
                    }
                    break;
                case 20405:
                // Both codes lead to the same reload.
                case 20410: // installed apps changed
                    handleAppChange(msg);
                    break;
                case 20500: // clean started
                    // Unlike load start, a clean start shows loading whether or not the tab is
                    // selected.
                    showLoading();
                    break;
            }
        }
    }
}
