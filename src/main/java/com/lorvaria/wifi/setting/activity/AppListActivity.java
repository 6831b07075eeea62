/*
 * Screen where the user picks installed apps to add to the white list. mHandler is registered with
 * AppManager and a load of installed apps is started. On the load message, the apps are split into
 * white-listed and normal ones. The normal ones get pinyin sort letters, are sorted, and are shown
 * with a letter side bar built from the first position of each letter. The confirm button lets the
 * adapter mark the chosen apps, then splits the normal list again, saves the new white-list apps
 * through AppManager, and refreshes the list, the button and the side bar.
 */
package com.lorvaria.wifi.setting.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.setting.SectionIndexerWrap;
import com.lorvaria.wifi.setting.adapter.AppListAdapter;
import com.lorvaria.wifi.setting.sort.CharacterParser;
import com.lorvaria.wifi.setting.sort.PinyinComparator;
import com.lorvaria.wifi.setting.sort.SideBar;
import com.lorvaria.wifi.staticstics.StatisticsUtils;
import com.lorvaria.wifi.test.TestUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppListActivity extends SettingsBaseActivity {
    private static final String TAG = "AppListActivity";
    private ListView mAppLists;
    private AppListAdapter mAppListAdapter;
    private TextView mAddToTaskIgnoreList;
    /**
     * Holds the latest loaded app list. It is cleared and refilled on each load message.
     */
    private ArrayList<AppInfoBean> datas = new ArrayList<>();
    private ArrayList<AppInfoBean> mWhiteList = new ArrayList<>();
    /**
     * Holds apps not in the white list. It is the adapter's data and the only source for the side
     * bar.
     */
    private ArrayList<AppInfoBean> mNormalList = new ArrayList<>();
    private AppManager mAppManager;
    private View mCommomLoading;
    private View mNoTaskList;
    /**
     * 右边的触摸滑动的索引
     */
    private SideBar sideBar;
    private TextView dialog;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    @Override
    protected void initView() {
        mAppManager = AppManager.getInstance(this);
        // The handler is registered before the load starts so the result can reach it; onDestroy
        // unregisters it.
        mAppManager.addCallBackHandler(mHandler);
        mAppManager.loadInstallApp();

        mAppLists = (ListView) findViewById(R.id.app_list);
        mAddToTaskIgnoreList = (TextView) findViewById(R.id.add_to_task_ignore_list);
        mCommomLoading = findViewById(R.id.task_ignore_list_commom_loading);
        mNoTaskList = findViewById(R.id.none_task_list);

        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mAppListAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mAppLists.setSelection(position);
                }

            }
        });
    }

    @Override
    protected void initData() {
        mAppListAdapter = new AppListAdapter(this);
        mAppLists.setAdapter(mAppListAdapter);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        // Records a page-view analytics event.
        SensorDataUtils.trackEventPageView("\u6e38\u620f\u52a0\u901f\u767d\u540d\u5355");
    }

    @Override
    protected void initClick() {
        findViewById(R.id.back).setOnClickListener(this);
        mAddToTaskIgnoreList.setOnClickListener(this);
    }

    @Override
    protected void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_to_task_ignore_list:
                disfferentiate();
                SensorDataUtils.trackAPPClicked("\u6e38\u620f\u52a0\u901f\u767d\u540d\u5355", "\u786e\u8ba4\u6dfb\u52a0\u767d\u540d\u5355\u5e94\u7528");
                StatisticsUtils.doClickStatistics("choose app list", "app list ok", "task ignore list page");
                break;
        }
    }

    @Override
    protected int getInintView() {
        return R.layout.activity_app_list;
    }

    /**
     * First the adapter's add2WhiteList runs. Then mNormalList is split again by isInWhiteList, so
     * tmpWhiteList holds only the apps that moved to the white list on this press. Apps already
     * white-listed at load time are not part of mNormalList.
     */
    private void disfferentiate() {
        //区分白名单和非白名单用户
        mAppListAdapter.add2WhiteList();
        ArrayList<AppInfoBean> tmpWhiteList = new ArrayList<>();
        ArrayList<AppInfoBean> tmpNormalList = new ArrayList<>();
        for (int i = 0; i < mNormalList.size(); i++) {
            AppInfoBean appInfo = mNormalList.get(i);
            if (appInfo.isInWhiteList()) {
                tmpWhiteList.add(appInfo);
            } else {
                tmpNormalList.add(appInfo);
            }
        }
        // The empty view appears only when loading has finished and no normal app is left.
        if (mCommomLoading.getVisibility() != View.VISIBLE && tmpNormalList.isEmpty()) {
            mNoTaskList.setVisibility(View.VISIBLE);
        } else {
            mNoTaskList.setVisibility(View.GONE);
        }

        // When loading has finished and nothing moved to the white list, a hint toast is shown and
        // neither count toast below fires.
        if (mCommomLoading.getVisibility() != View.VISIBLE && tmpWhiteList.isEmpty()) {
            addWhiteListToast();
        }
        if (TestUtil.isDebug()) Log.i(TAG, "new 添加的 白名单数目:" + tmpWhiteList.size());
        if (TestUtil.isDebug()) Log.i(TAG, "new 减少的 非白名单数目:" + tmpNormalList.size());
        // One app gives its name plus a suffix string. Several apps give the count plus another
        // suffix, e.g. 3 apps gives "3" followed by the plural string.
        if (tmpWhiteList.size() == 1) {
            String content = tmpWhiteList.get(0).getAppName() + getResources().getString(R.string.one_app_add_to_white_task_ignore_list);
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        } else if (tmpWhiteList.size() > 1) {
            String content = tmpWhiteList.size() + getResources().getString(R.string.many_apps_add_to_white_task_ignore_list);
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        }
        // mWhiteList is replaced by just this batch, so the "whitelist_app" value sent below
        // counts only the apps added on this press, not the whole white list.
        mWhiteList = tmpWhiteList;
        mAppManager.addAppsInWhiteList(mWhiteList);
        mNormalList = tmpNormalList;
        mAppListAdapter.setData(mNormalList);
        // Passing null resets the button to its default label and colour. refreshSideBar then
        // drops letters that no longer have any apps.
        refreshAddToTaskIgnoreList(null);
        refreshSideBar();

        try {
            JSONObject object = new JSONObject();
            object.put("whitelist_app", mWhiteList.size());
            SensorDataUtils.trackEvent("white_list", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks backwards so that removing an element does not shift entries not yet visited. It
     * removes system apps and this app's own package.
     */
    private void filterSystemApps(ArrayList<AppInfoBean> source) {
        if (source == null) return;
        for (int i = source.size() - 1; i >= 0; i--) {
            AppInfoBean app = source.get(i);
            if (!app.isSystemApp() && !app.getPackageName().equals(getApplicationContext().getPackageName())) {
                continue;
            }
            source.remove(app);
        }
    }

    /**
     * Bound to the main looper, so the view updates in handleLoadDataFinish run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 应用列表加载完成
                case 20101:
                    // The loading view is hidden before the payload is checked, so it disappears
                    // even when the payload is null. disfferentiate's visibility checks then treat
                    // loading as finished.
                    mCommomLoading.setVisibility(View.GONE);
                    handleLoadDataFinish(msg);
                    break;
            }
        }
    };

    private void handleLoadDataFinish(Message msg) {
        // Returns with no list update if the adapter does not exist yet or the message has no
        // payload.
        if (msg == null || mAppListAdapter == null) return;
        if (msg.obj == null) return;
        //获取应用全部的数据
        addAppInfoBean(msg);

        // Both lists are rebuilt from datas on every load message, so a repeated load replaces the
        // lists instead of adding to them.
        mWhiteList = new ArrayList<>();
        mNormalList = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            AppInfoBean appInfo = datas.get(i);
            if (appInfo.isInWhiteList()) {
                mWhiteList.add(appInfo);
            } else {
                mNormalList.add(appInfo);
            }
        }
        if (TestUtil.isDebug()) Log.i(TAG, "白名单数目" + mWhiteList.size());
        if (TestUtil.isDebug()) Log.i(TAG, "非白名单数目" + mNormalList.size());

        //根据a-z进行排序源数据
        filledData(mNormalList);
        Collections.sort(mNormalList, pinyinComparator);
        mAppListAdapter.setData(mNormalList);

        if (mNormalList.isEmpty()) {
            mNoTaskList.setVisibility(View.VISIBLE);
        } else {
            mNoTaskList.setVisibility(View.GONE);
        }
        //刷新右侧边栏
        refreshSideBar();
    }

    /**
     * Copies the payload into datas. msg.obj is cast without a check, so a payload that is not an
     * ArrayList throws ClassCastException.
     */
    private void addAppInfoBean(Message msg) {
        if (datas != null) {
            datas.clear();
        }
        for (AppInfoBean appInfo : ((ArrayList<AppInfoBean>) msg.obj)) {
            datas.add(appInfo);
        }
    }

    /**
     * 右侧边栏原理：
     * CharacterParse模块对应用列表进行排序
     * ListView中 section栏就是当前A,B,C...的tip块
     * 我们继承的getPositionForSection实现了滑动位置定位跳转
     * 有多少个首字母就有多少个section
     */
    private void refreshSideBar() {
        // For each position, a letter is added only if that position is the first one with that
        // section. For sorted letters A, A, B, #, # the bar gets A, B, #. An empty list gives an
        // empty array.
        SectionIndexerWrap indexer = new SectionIndexerWrap(mNormalList);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < mNormalList.size(); i++) {
            AppInfoBean appInfoBean = mNormalList.get(i);
            int section;
            int index = i;
            section = indexer.getSectionForPosition(index);
            if (index == indexer.getPositionForSection(section)) {
                list.add(appInfoBean.getSortLetters());
            }
        }

        String[] strs = new String[list.size()];
        list.toArray(strs);
        sideBar.setChars(strs);
    }

    /**
     * The first pinyin character, upper-cased, becomes the sort letter if it is A–Z. Empty pinyin
     * or any other first character, e.g. pinyin starting with '3', gives "#".
     */
    private void filledData(List<AppInfoBean> data) {
        for (int i = 0; i < data.size(); i++) {
            AppInfoBean appInfoBean = data.get(i);
            String pinyin = characterParser.getSelling(data.get(i).getAppName());
            String sortString;
            if (TextUtils.isEmpty(pinyin)) {
                sortString = "";
            } else {
                sortString = pinyin.substring(0, 1).toUpperCase();
            }
            if (sortString.matches("[A-Z]")) {
                appInfoBean.setSortLetters(sortString.toUpperCase());
            } else {
                appInfoBean.setSortLetters("#");
            }
        }
    }

    /**
     * A null or empty list restores the default label and colour and clears the adapter's ok-text
     * list. Otherwise the label shows the count, e.g. a list of 2 gives "好的(2)".
     */
    public void refreshAddToTaskIgnoreList(List<AppInfoBean> list) {
        if (list == null || list.isEmpty()) {
            mAddToTaskIgnoreList.setText(getResources().getString(R.string.add_to_task_ignore_list_button));
            mAddToTaskIgnoreList.setTextColor(getResources().getColor(R.color.blank_task_ignore_list_actionbar_nodata_text_color));
            mAppListAdapter.clearOkViewTextList();
        } else {
            String okTextShow = "好的" + "(" + list.size() + ")";
            mAddToTaskIgnoreList.setText(okTextShow);
            mAddToTaskIgnoreList.setTextColor(getResources().getColor(R.color.blank_task_ignore_list_actionbar_select_text_color));
        }
        // Runs in both branches so the rows redraw with the new state.
        mAppListAdapter.notifyDataSetChanged();
    }

    private void addWhiteListToast() {
        Toast.makeText(AppListActivity.this, getResources().getString(R.string.add_White_List_Toast), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed and the handler is unregistered, so AppManager stops
        // posting to this screen.
        mAppListAdapter.resetAppInfo();
        mHandler.removeCallbacksAndMessages(null);
        mAppManager.cleanCallBackHandler(mHandler);
        mHandler = null;
    }
}
