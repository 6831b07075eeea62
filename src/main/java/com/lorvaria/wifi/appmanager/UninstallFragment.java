/*
 * Lists the device's installed apps, minus system apps and this app's own package, so the user can
 * uninstall them, sorted by size, date or usage frequency. firstInit registers a main-looper
 * CallBackHandler with AppManager and RootManager and requests the installed list; from then on
 * the handler's messages drive the work: loading states, filling the list, a single size-and-junk
 * load, usage data, and the end of an uninstall. Both adapters are fed the same list. mListAdpater
 * holds the selections for batch uninstall, and mListFreqAdapter is shown for the frequency tab
 * once usage access is granted. A single uninstall goes item click, info dialog, confirm dialog,
 * AppManager.uninstallApps, finish message, finish dialog. onDestroy unregisters the handler and
 * drops the views.
 */
package com.lorvaria.wifi.appmanager;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.appmanager.data.UninstallCachesizeComparator;
import com.lorvaria.wifi.appmanager.data.UninstallDateComparator;
import com.lorvaria.wifi.appmanager.data.UninstallFreqComparator;
import com.lorvaria.wifi.appmanager.dialog.UninstallConfirmDialog;
import com.lorvaria.wifi.appmanager.dialog.UninstallFinishDialog;
import com.lorvaria.wifi.appmanager.dialog.UninstallFreqGrantDialog;
import com.lorvaria.wifi.appmanager.model.AppManageUsedEvent;
import com.lorvaria.wifi.appmanager.view.UninstallAdapter;
import com.lorvaria.wifi.appmanager.view.UninstallFreqAdapter;
import com.lorvaria.wifi.appmanager.view.UninstallViewDelegate;
import com.lorvaria.wifi.base.fragment.BaseFragment;
import com.lorvaria.wifi.guide.GuideDialogUtil;
import com.lorvaria.wifi.main.CleanerMainService;
import com.lorvaria.wifi.recommend.RecommendBusiness;
import com.lorvaria.wifi.root.RootManager;
import com.lorvaria.wifi.staticstics.StatisticsUtils;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.utils.FunctionUseCountUtils;
import com.lorvaria.wifi.utils.GotoUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.view.recycler.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.wasabeef.recyclerview.animators.ScaleInTopAnimator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventBusManager;

/**
 * @desc : UninstallFragment 卸载界面
 */

public class UninstallFragment extends BaseFragment {

    /**
     * Grey used for the two unselected sort tabs; the selected tab is always painted with the
     * literal "#64caff" instead.
     */
    private int mSorttabNomalTextColor = Color.parseColor("#b3b3b3");

    private UninstallViewDelegate mViewDelegate;

    private TextView mSortTabTotalSize;
    private TextView mSortTabDate;
    private TextView mSortTabFreq;

    private CallBackHandler mCallbackHandler;

    private UninstallAdapter mListAdpater;
    private UninstallFreqAdapter mListFreqAdapter;
    /**
     * Doubles as the current tab selection: changeSort, handleLoadUsageFinish and the sort tab
     * handlers test it with instanceof UninstallFreqComparator to decide which adapter to show.
     * onDestroy nulls it, which makes the data handlers return early.
     */
    private Comparator mCurrentComparator;
    private UninstallDateComparator mDateComparator;
    private UninstallCachesizeComparator mCachesizeComparator;
    private UninstallFreqComparator mFreqComparator;

    /**
     * Kept as a field so openUsage can dismiss it after usage access is granted, without running
     * its fallback-to-size dismiss listener.
     */
    private UninstallFreqGrantDialog mGrantDialog;
    /**
     * True between the uninstall-start and uninstall-finish messages; while it is set, an
     * install-list reload finishing does not hide the loading dialog.
     */
    private boolean mUninstallingApp = false;
    /**
     * Makes sure loadAppSizeAndJunkSize is requested only once, on the first install-list result
     * that has data.
     */
    private boolean mHasInitAppAndJunkSize = false;
    /**
     * Set in firstInit and used to compute loading_time when usage data arrives.
     */
    private long startTime;

    /**
     * Label of the last sort tab tapped, reported with the uninstall analytics event; it starts as
     * the size label to match the default size comparator.
     */
    private String sortType = "占用大小";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewDelegate = new UninstallViewDelegate();
        // The delegate is created and inflated before tryInit runs, so any view lookups through
        // mViewDelegate from there find the layout in place.
        View view = mViewDelegate.init(inflater, R.layout.app_manage_fragment_uninstall);
        tryInit();
        return view;
    }

    @Override
    public void firstInit() {
        // A Handler on the main looper runs handleMessage on the UI thread, whatever thread
        // AppManager or RootManager post from, so the view updates in the handler are made on the
        // thread that owns the views.
        mCallbackHandler = new CallBackHandler(Looper.getMainLooper());
        mCachesizeComparator = new UninstallCachesizeComparator();
        mDateComparator = new UninstallDateComparator();
        mFreqComparator = new UninstallFreqComparator();
        // Size sort is the default, matching the size tab that initView highlights.
        mCurrentComparator = mCachesizeComparator;

        final Context context = getContext().getApplicationContext();
        initView();
        // The handler is registered with both managers before loadInstallApp is requested, so the
        // messages that load produces can reach it.
        RootManager.getInstance().addCallBackHandler(mCallbackHandler);
        AppManager appManager = AppManager.getInstance(context);
        appManager.addCallBackHandler(mCallbackHandler);
        appManager.loadInstallApp(false, false, false, true);
        // Timed from here; the elapsed value is reported when usage loading finishes.
        startTime = System.currentTimeMillis();
    }

    private void initView() {
        final Context context = getContext().getApplicationContext();
        mListAdpater = new UninstallAdapter(context);
        mListFreqAdapter = new UninstallFreqAdapter(context);
        // The size list's "more" control switches straight to the frequency tab, the same as
        // tapping that tab.
        mListAdpater.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToFreqTab();
            }
        });
        mViewDelegate.getRecyclerView().setAdapter(mListAdpater);
        // The list starts on mListAdpater; changeSort and handleLoadUsageFinish later swap
        // adapters on this same RecyclerView.
        mViewDelegate.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        mViewDelegate.getRecyclerView().setItemAnimator(new ScaleInTopAnimator());
        // The adapter puts the row's AppInfoBean in the item view's tag; a missing or non-bean
        // tag, or a destroyed delegate, is ignored. The frequency adapter below uses identical
        // handling.
        mListAdpater.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                StatisticsUtils.doClickStatistics("Uninstall page", "one app", null);
                Object tag = itemView.getTag();
                if (tag == null || !(tag instanceof AppInfoBean)
                        || mViewDelegate == null) {
                    return;
                }
                AppInfoBean curInfo = (AppInfoBean) tag;
                showAppInfoDialog(curInfo);
            }
        });
        mListFreqAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                StatisticsUtils.doClickStatistics("Uninstall page", "one app", null);
                Object tag = itemView.getTag();
                if (tag == null || !(tag instanceof AppInfoBean)
                        || mViewDelegate == null) {
                    return;
                }
                AppInfoBean curInfo = (AppInfoBean) tag;
                showAppInfoDialog(curInfo);
            }
        });

        mSortTabTotalSize = mViewDelegate.getSortTabItemTotalSize();
        // Highlighting the size tab at start matches mCurrentComparator, which firstInit set to
        // the size comparator.
        mSortTabTotalSize.setTextColor(Color.parseColor("#64caff"));
        mSortTabDate = mViewDelegate.getSortTabItemDate();
        mSortTabFreq = mViewDelegate.getSortTabItemFreq();
        // Each sort tab recolors all three tabs, swaps the comparator and only then calls
        // changeSort, which reads mCurrentComparator; sortType is updated after the re-sort.
        mSortTabTotalSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSortTabTotalSize.setTextColor(Color.parseColor("#64caff"));
                mSortTabFreq.setTextColor(mSorttabNomalTextColor);
                mSortTabDate.setTextColor(mSorttabNomalTextColor);
                mCurrentComparator = mCachesizeComparator;

                changeSort();
                sortType = "占用大小";
                SensorDataUtils.trackAPPClicked("应用管理", sortType);
                StatisticsUtils.doClickStatistics("Uninstall page", "Total size tab",
                        "Total size page");
            }
        });
        mSortTabDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSortTabDate.setTextColor(Color.parseColor("#64caff"));
                mSortTabFreq.setTextColor(mSorttabNomalTextColor);
                mSortTabTotalSize.setTextColor(mSorttabNomalTextColor);
                mCurrentComparator = mDateComparator;

                changeSort();
                sortType = "日期";
                SensorDataUtils.trackAPPClicked("应用管理", sortType);
                StatisticsUtils.doClickStatistics("Uninstall page", "Date tab", "Date page");

            }
        });
        mSortTabFreq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changeToFreqTab may open the usage-access dialog instead of showing the list; if
                // that dialog is closed, its dismiss listener reverts to the size tab, but
                // sortType here still records the frequency label.
                changeToFreqTab();
                sortType = "使用频率";
                SensorDataUtils.trackAPPClicked("应用管理", sortType);
            }
        });

        // Selections are read only from mListAdpater. An empty or null selection shows a toast
        // instead of the confirm dialog.
        mViewDelegate.getUninstallButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListAdpater != null) {
                    StatisticsUtils.doClickStatistics("Uninstall page", "total size uninstall_button", null);
                    ArrayList<AppInfoBean> selectDatas = mListAdpater.getSelectDatas();
                    if (selectDatas != null && !selectDatas.isEmpty()) {
                        showUninstallConfirmDialog(selectDatas);
                    } else {
                        Toast.makeText(context, R.string.app_manage_uninstall_no_select_item_tips,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Shared by the frequency tab and the size list's "more" control; the highlight and comparator
     * are set before changeSort, because changeSort branches on the comparator type.
     */
    private void changeToFreqTab() {
        mSortTabFreq.setTextColor(Color.parseColor("#64caff"));
        mSortTabDate.setTextColor(mSorttabNomalTextColor);
        mSortTabTotalSize.setTextColor(mSorttabNomalTextColor);
        mCurrentComparator = mFreqComparator;
        changeSort();
    }

    /**
     * Reloads usage and size/junk data, whose results come back as handler messages. The grant
     * dialog's dismiss listener is cleared before dismissing, otherwise dismissing would revert
     * the tab to size sort and re-run changeSort.
     */
    public void openUsage() {
        AppManager.getInstance(getContext()).loadAppUsage(true);
        AppManager.getInstance(getContext()).loadAppSizeAndJunkSize();
        if (mGrantDialog != null && mGrantDialog.isShowing()) {
            mGrantDialog.setOnDismissListener(null);
            mGrantDialog.dismiss();
        }
    }

    /**
     * Wires the info dialog's three buttons: open the system app-detail settings for this package,
     * close the dialog, or close it and open the uninstall confirmation for this one app.
     */
    private void showAppInfoDialog(final AppInfoBean info) {
        if (mViewDelegate == null || info == null) {
            return;
        }
        final Context context = getContext().getApplicationContext();
        // The application context captured above is the one used to open settings, not the
        // activity.
        mViewDelegate.showAppInfoDialog(info, getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.doClickStatistics("Uninstall page", "uninstall window_detail", null);
                GotoUtils.gotoSettingsAppDetail(context, info.getPackageName());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewDelegate.dismissAppInfoDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.doClickStatistics("Uninstall page", "uninstall window_uninstall", null);
                SensorDataUtils.trackAPPClicked("应用管理", "卸载单项");
                mViewDelegate.dismissAppInfoDialog();
                showUninstallConfirmDialog(info);
            }
        });
    }


    /**
     * Wraps a single app so single and batch uninstalls share one confirm path.
     */
    private void showUninstallConfirmDialog(AppInfoBean bean) {
        ArrayList<AppInfoBean> arrayList = new ArrayList<>();
        arrayList.add(bean);
        showUninstallConfirmDialog(arrayList);
    }

    /**
     * On confirm, analytics run on a background thread while the uninstall request is sent right
     * away. If the delegate has no confirm dialog, the method returns before uninstalling and the
     * dialog stays open.
     */
    private void showUninstallConfirmDialog(final ArrayList<AppInfoBean> infos) {
        if (mViewDelegate == null || infos == null || infos.isEmpty()) {
            return;
        }
        final Context context = getContext().getApplicationContext();
        mViewDelegate.showUninstallConfirmDialog(infos, getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewDelegate.dismissUninstallConfirmDialog();
                SensorDataUtils.trackAPPClicked("应用管理", "取消卸载");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.doClickStatistics("Uninstall page", "uninstall window_ok", null);
                SensorDataUtils.trackAPPClicked("应用管理", "确认卸载");
                // Sums getAppSize over the chosen apps for the event; for example, sizes 100 and
                // 250 give num 350, which computeFileSizeForMB converts. The thread is not joined,
                // so the event may be sent after the uninstall has begun.
                new Thread() {

                    @Override
                    public void run() {
                        long num = 0;
                        try {
                            for (int i = 0; i < infos.size(); i++) {
                                num += infos.get(i).getAppSize();
                            }
                            JSONObject props = new JSONObject();
                            props.put("manage_type", "应用卸载");
                            props.put("sortord", sortType);
                            props.put("del_app_num", infos.size());
                            props.put("del_app_volume", FileUtil.computeFileSizeForMB(num));
                            SensorDataUtils.trackEvent("app_manage", props);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();


                UninstallConfirmDialog uninstallConfirmDialog = mViewDelegate.getUninstallConfirmDialog();
                if (uninstallConfirmDialog == null) {
                    return;
                }
                // The dialog's checkbox state is passed as uninstallApps' second argument;
                // progress and the result come back as handler messages.
                CheckBox clearCheck = uninstallConfirmDialog.getClearCheck();
                AppManager.getInstance(context).uninstallApps(infos, clearCheck.isChecked());
                mViewDelegate.dismissUninstallConfirmDialog();
                FunctionUseCountUtils.statisticsEvent(context, 5);
            }
        });
    }


    /**
     * Does nothing for a null or empty list. The final argument passed to the delegate is the
     * inverse of isSucess.
     */
    private void showUninstallFinishDialog(final ArrayList<AppInfoBean> infos, boolean isSucess) {
        if (mViewDelegate == null || infos == null || infos.size() == 0) {
            return;
        }
        PreferenceUtil.setFunctionOpenCount(getContext(), false);
        ArrayList<AppInfoBean> dialogInfos = infos == null ? new ArrayList<AppInfoBean>() : infos;
        mViewDelegate.showUninstallFinishDialog(dialogInfos, getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UninstallFinishDialog uninstallFinishDialog = mViewDelegate.getUninstallFinishDialog();
                if (uninstallFinishDialog == null) {
                    return;
                }
                if (uninstallFinishDialog.getCleanCheckBox().isChecked()) {
                    AppManager.getInstance(getContext().getApplicationContext()).cleanAppsJunk(infos);
                } else {
                    GuideDialogUtil guideDialogUtil = new GuideDialogUtil(getContext());
                    guideDialogUtil.detect();
                }
                RecommendBusiness.getInstance().goToRecommendIfNecessary(5, false);
                EventBusManager.getInstance().post(new AppManageUsedEvent());
                mViewDelegate.dismissUninstallFinishDialog();
            }
        }, !isSucess);

    }

    /**
     * If the list already has rows, a dialog is shown over it so the content stays visible;
     * otherwise the content and no-data layouts are hidden in favor of the full-page loading view.
     */
    private void showLoading() {
        if (hasData()) {
            showDialog();
        } else {
            mViewDelegate.hideAllContentLayout();
            mViewDelegate.hideNoDataLayout();
            mViewDelegate.showPageLoading();
        }
    }

    /**
     * The info dialog is closed because it may show an app that just changed, then the whole
     * install list is reloaded; the result arrives as WHAT_LOAD_INSTALLAPPS_FINISH.
     */
    private void handleAppChange(Message msg) {
        if (mViewDelegate == null) {
            return;
        }
        mViewDelegate.dismissAppInfoDialog();
        AppManager.getInstance(getContext().getApplicationContext()).loadInstallApp(false, false, false, true);
    }

    /**
     * Removes, by package name, every listed app from the adapter's own list in place, then
     * re-sorts and hands that list to both adapters. The loop runs backwards so a removal never
     * shifts entries not yet visited: for [a, b, c] with infos [b], j=2 keeps c, j=1 removes b,
     * j=0 keeps a, leaving [a, c].
     */
    private void handleAppUninstall(ArrayList<AppInfoBean> infos) {
        if (infos == null || infos.isEmpty() || mListAdpater == null
                || mCurrentComparator == null) {
            return;
        }
        ArrayList<AppInfoBean> arrayList = mListAdpater.getDatas();
        if (arrayList == null || arrayList.isEmpty()) {
            return;
        }
        for (int j = arrayList.size() - 1; j >= 0; j--) {
            AppInfoBean appInfoBean = arrayList.get(j);
            String packageName = appInfoBean.getPackageName();
            for (AppInfoBean bean : infos) {
                if (packageName.equals(bean.getPackageName())) {
                    arrayList.remove(appInfoBean);
                    break;
                }
            }
        }
        Collections.sort(arrayList, mCurrentComparator);
        mListAdpater.setDatas(arrayList);
        mListAdpater.initRarely();
        mListAdpater.notifyDataSetChanged();
        mListFreqAdapter.setDatas(arrayList);
        mListFreqAdapter.notifyDataSetChanged();
    }

    /**
     * msg.obj is cast to the install list; a null obj is passed on as null.
     */
    private void handleLoadInstallDataFinish(Message msg) {
        if (msg == null) {
            return;
        }
        ArrayList<AppInfoBean> infos = null;
        if (msg.obj != null) {
            infos = (ArrayList<AppInfoBean>) msg.obj;
        }
        initListByData(infos, true);
    }

    /**
     * Gives the usage-enriched list to both adapters, hides the grant prompt and re-shows the
     * list. The RecyclerView switches to the frequency adapter only if the frequency tab is the
     * current selection. It then reports elapsed time since firstInit as loading_time.
     */
    private void handleLoadUsageFinish(Message msg) {
        if (msg == null) {
            return;
        }
        ArrayList<AppInfoBean> infos = null;
        if (msg.obj != null) {
            infos = (ArrayList<AppInfoBean>) msg.obj;
        }
        if (mListFreqAdapter == null || mCurrentComparator == null) {
            return;
        }
        filterSystemApps(infos);
        Collections.sort(infos, mCurrentComparator);
        mListAdpater.setDatas(infos);
        mListAdpater.initRarely();
        mListAdpater.notifyDataSetChanged();
        mViewDelegate.getGrantLayout().setVisibility(View.GONE);
        mViewDelegate.getRecyclerView().setVisibility(View.VISIBLE);
        if (mCurrentComparator instanceof UninstallFreqComparator) {
            mViewDelegate.getRecyclerView().setAdapter(mListFreqAdapter);
        }
        mListFreqAdapter.setDatas(infos);
        mListFreqAdapter.notifyDataSetChanged();

        try {
            JSONObject props = new JSONObject();
            props.put("manage_type", "应用卸载");
            props.put("doing_state", "已完成");
            props.put("loading_time", System.currentTimeMillis() - startTime);
            SensorDataUtils.trackEvent("app_list", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same path as the install result, but with isFromInstallApp false, so initRarely is not
     * called for size data.
     */
    private void handleLoadSizeDataFinish(Message msg) {
        if (msg == null) {
            return;
        }
        ArrayList<AppInfoBean> infos = null;
        if (msg.obj != null) {
            infos = (ArrayList<AppInfoBean>) msg.obj;
        }
        initListByData(infos, false);
    }

    /**
     * Filters, sorts by the current comparator and feeds both adapters. initRarely runs only for
     * install-list results and only when usage access is open. mListAdpater is notified last,
     * after initRarely may have changed its data.
     */
    private void initListByData(ArrayList<AppInfoBean> infos, boolean isFromInstallApp) {
        if (mListAdpater == null || mCurrentComparator == null) {
            return;
        }
        filterSystemApps(infos);
        Collections.sort(infos, mCurrentComparator);
        mListAdpater.setDatas(infos);
        mListFreqAdapter.setDatas(infos);
        mListFreqAdapter.notifyDataSetChanged();
        if (isFromInstallApp) {
            if (AppUtils.isOpenUsageState(getContext())) {
                mListAdpater.initRarely();
            }
        }
        mListAdpater.notifyDataSetChanged();
    }

    /**
     * Removes system apps and this app's own package from the list in place, walking from the end
     * so index-based reading is unaffected by removals. For example [sysA, user, self] leaves
     * [user].
     */
    private void filterSystemApps(ArrayList<AppInfoBean> infos) {
        String packageName = getContext().getPackageName();
        if (infos != null) {
            for (int i = infos.size() - 1; i >= 0; i--) {
                AppInfoBean bean = infos.get(i);
                if (bean.isSystemApp()) {
                    infos.remove(bean);
                }

                if (bean.getPackageName().equals(packageName)) {
                    infos.remove(bean);
                }
            }
        }
    }

    /**
     * Applies mCurrentComparator to the view. Frequency sort below Lollipop, or with usage access
     * open, simply shows mListFreqAdapter; otherwise the list is cleared and a grant dialog shown.
     * Other sorts re-sort mListAdpater's data in place and reattach it, but an empty list returns
     * before the adapter is swapped back.
     */
    private void changeSort() {
        if (mListAdpater == null || mCurrentComparator == null || mViewDelegate == null) {
            return;
        }
        // The grant layout is hidden on every tab change.
        mViewDelegate.getGrantLayout().setVisibility(View.GONE);
        if (mCurrentComparator instanceof UninstallFreqComparator) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mViewDelegate.getRecyclerView().setAdapter(mListFreqAdapter);
                mViewDelegate.getRecyclerView().scrollToPosition(0);
            } else {
                if (!AppUtils.isOpenUsageState(getContext())) {
                    // Detaching the adapter leaves the list empty while the grant dialog is up.
                    mViewDelegate.getRecyclerView().setAdapter(null);
                    mGrantDialog = new UninstallFreqGrantDialog(getContext());
                    // Closing the grant dialog reverts to size sort and calls changeSort again;
                    // that call takes the non-frequency branch, so it does not reopen the dialog.
                    mGrantDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mSortTabTotalSize.setTextColor(Color.parseColor("#64caff"));
                            mSortTabFreq.setTextColor(mSorttabNomalTextColor);
                            mSortTabDate.setTextColor(mSorttabNomalTextColor);
                            mCurrentComparator = mCachesizeComparator;
                            changeSort();
                        }
                    });
                    mGrantDialog.show();
                    mGrantDialog.setOnConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirm opens the usage-access settings and starts
                            // CleanerMainService's usage listening; the dialog stays open, and
                            // openUsage later closes it without firing this listener.
                            AppUtils.gotoUsageSetting(getContext());
                            CleanerMainService.startUsageListen(getContext());
                        }
                    });
                } else {
                    mViewDelegate.getRecyclerView().setAdapter(mListFreqAdapter);
                    mViewDelegate.getRecyclerView().scrollToPosition(0);
                }
            }
        } else {
            ArrayList<AppInfoBean> arrayList = mListAdpater.getDatas();
            if (arrayList == null || arrayList.isEmpty()) {
                return;
            }

            // Sorting mutates the list returned by getDatas, which is then set back on the
            // adapter.
            Collections.sort(arrayList, mCurrentComparator);
            mViewDelegate.getRecyclerView().setAdapter(mListAdpater);
            mListAdpater.setDatas(arrayList);
            mListAdpater.setDateMode(mCurrentComparator instanceof UninstallFreqComparator ? 1 : 0);
            mListAdpater.notifyDataSetChanged();
            mViewDelegate.getRecyclerView().scrollToPosition(0);
        }
    }

    /**
     * Receives AppManager and RootManager messages on the main looper and maps each message code
     * to a UI step.
     */
    class CallBackHandler extends Handler {

        public CallBackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages already queued can arrive after onDestroy; mViewDelegate is nulled in
            // onDestroy, so checking it stops any view access then.
            if (mIsDestory || mViewDelegate == null) {
                return;
            }
            switch (msg.what) {
                case 20100:
                    // Shown as a dialog over existing rows or as the full-page loader, depending
                    // on hasData.
                    showLoading();
                    break;
                case 20101:
                    Log.i("appmgr", "WHAT_LOAD_INSTALLAPPS_FINISH");

                    //如果正在卸载App，接收到重新加载已安装App的事件需要做到无感知处理，此时不做任何隐藏加载弹出窗的事情
                    if (!mUninstallingApp) {
                        hideDialog();
                    }
                    // The list is filled before the layouts are chosen, because hasData reads the
                    // adapter's new contents.
                    handleLoadInstallDataFinish(msg);
                    mViewDelegate.hideNoDataLayout();
                    mViewDelegate.hidePageLoading();
                    mViewDelegate.hideAllContentLayout();
                    if (hasData()) {
                        mViewDelegate.showAllContentLayout();
                        if (!mHasInitAppAndJunkSize) {
                            // Flag set before the request, so later install reloads never repeat
                            // the size-and-junk load.
                            mHasInitAppAndJunkSize = true;
                            AppManager.getInstance(getContext().getApplicationContext()).loadAppSizeAndJunkSize();
                        }
                    } else {
                        mViewDelegate.showNoDataLayout();
                    }
                    break;
                case 20111:
                    Log.i("appmgr", "WHAT_LOAD_APPANDJUNK_SIZE_FINISH");
                    // Size results re-sort and refill both adapters without touching layout
                    // visibility.
                    handleLoadSizeDataFinish(msg);
                    break;
                case 20200:
                    handleAppChange(msg);
                    break;
                case 20201: {
                    // Only a message whose obj is an AppInfoBean is handled; it is treated as one
                    // removed app and taken out of the list.
                    if (msg.obj == null || !(msg.obj instanceof AppInfoBean)) {
                        return;
                    }
                    AppInfoBean uninstalledInfo = (AppInfoBean) msg.obj;
                    ArrayList<AppInfoBean> uninstalledList = new ArrayList<>();
                    uninstalledList.add(uninstalledInfo);
                    handleAppUninstall(uninstalledList);
                    hideDialog();
                    break;
                }
                case 20202:
                    handleAppChange(msg);
                    break;
                case 20600:
                    // Marks an uninstall in progress so a reload finishing meanwhile keeps the
                    // loading dialog up.
                    mUninstallingApp = true;
                    break;
                case 20601:
                    // arg1 equal to 1 counts as success; the list is pruned before the finish
                    // dialog opens, so the removed apps no longer appear behind it.
                    mUninstallingApp = false;
                    ArrayList<AppInfoBean> infos = null;
                    if (msg.obj != null) {
                        infos = (ArrayList<AppInfoBean>) msg.obj;
                    }
                    handleAppUninstall(infos);
                    boolean isSucess = msg.arg1 == 1 ? true : false;
                    showUninstallFinishDialog(infos, isSucess);
                    hideDialog();
                    break;
                case 20700:
                    // Shows the loading dialog; the next case hides it and shows the
                    // residual-clean toast.
                    showDialog();
                    break;
                case 20701:
                    hideDialog();
                    Toast.makeText(getContext().getApplicationContext(), R.string.app_manage_success_clean_residual_tips,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 20801:
                    Log.i("appmgr", "WHAT_APP_USAGE_FINISH");
                    // Usage results refill both adapters and may switch the view to the frequency
                    // adapter.
                    handleLoadUsageFinish(msg);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mViewDelegate != null) {
            mViewDelegate.destroy();
            mViewDelegate = null;
        }
        if (mListAdpater != null) {
            mListAdpater.setAllDatasSelect(false);
            mListAdpater = null;
        }
        mCurrentComparator = null;
        mCachesizeComparator = null;
        mDateComparator = null;
        RootManager.getInstance().cleanCallBackHandler(mCallbackHandler);
        AppManager.getInstance(getContext()).cleanCallBackHandler(mCallbackHandler);
        mCallbackHandler = null;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press; the fragment adds no back handling of its own.
        return false;
    }

    /**
     * False once onDestroy has nulled the adapter, as well as when the adapter reports no rows.
     */
    private boolean hasData() {
        return mListAdpater != null && mListAdpater.hasData();
    }

}
