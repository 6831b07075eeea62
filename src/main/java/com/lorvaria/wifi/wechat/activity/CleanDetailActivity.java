/*
 * Shows the files one category of a WeChat scan found, split into three tabs by file age, and lets
 * the user select and delete them per tab. onCreate reads the category from the launching intent,
 * titles the screen, wires the listeners, then starts setupViewPager. setupViewPager asks
 * WechatScanManager for that category's paths on an IO thread, buckets the files by last-modified
 * age, and builds one ImageFileFragment per bucket on the main thread. After that, the shared
 * mPosition decides which fragment the select-all box, the delete button and the analytics event
 * act on.
 */
package com.lorvaria.wifi.wechat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.utils.status.StatusBar;
import com.lorvaria.wifi.wechat.WechatScanManager;
import com.lorvaria.wifi.wechat.adapter.FragmentAdapter;
import com.lorvaria.wifi.wechat.bean.ImageFileInfo;
import com.lorvaria.wifi.wechat.fragment.ImageFileFragment;
import com.lorvaria.wifi.wechat.view.WeChatDeleteDialog;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Each handler reaches the three page fragments through fields that stay null until the scan
 * result arrives, so every use is guarded by a null check.
 */
public class CleanDetailActivity extends AppCompatActivity {

    /**
     * Category codes passed in the intent under TYPE_KEY; each one picks a screen title and a
     * scan-result key.
     */
    public static final int TYPE_CLEAN_PHOTO = 1;
    public static final int TYPE_CLEAN_VIDEO = 2;
    public static final int TYPE_CLEAN_FILE = 3;
    public static final int TYPE_CLEAN_EMOTION = 4;
    public static final int TYPE_CLEAN_VOICE = 5;

    public static final String TYPE_KEY = "type";

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private TextView titleTv;
    private TextView deleteTv;
    private CheckBox selectAllCb;
    private ImageFileFragment mSevenFragment;
    private ImageFileFragment mHalfYearFragment;
    private ImageFileFragment mEarierFragment;
    private View progressBar;
    private ImageView backIv;
    /**
     * Age limits in milliseconds: 7 days is 604,800,000 and 186 days is 16,070,400,000. The long
     * literal 1000l forces long arithmetic, because the 186-day product is larger than the int
     * maximum of 2,147,483,647 and would overflow.
     */
    private long sevenDays = 1000l * 60 * 60 * 24 * 7;
    private long halfYear = 1000l * 60 * 60 * 24 * 186;
    /**
     * Index of the visible page, 0 to 2. It starts at 0 to match the page the ViewPager shows
     * first and is updated in onPageSelected.
     */
    private int mPosition = 0;
    private int mType = TYPE_CLEAN_PHOTO;
    /**
     * Held so onDestroy can cancel a scan that is still running.
     */
    private Disposable mScanDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_detail);
        StatusBar.setStatusBarLightMode(this, Color.parseColor("#f8f8f8"));
        viewPager = findViewById(R.id.viewpager);
        // There are only three pages, so a limit of 3 keeps all three fragments alive and each
        // keeps its own selection while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = findViewById(R.id.tabs);
        titleTv = findViewById(R.id.title);
        deleteTv = findViewById(R.id.delete);
        selectAllCb = findViewById(R.id.select_all);
        progressBar = findViewById(R.id.progressBar);
        backIv = findViewById(R.id.back_button);
        // An intent without the extra falls back to the video category, not the photo value the
        // field starts with. An unknown code leaves the layout's title and records no page view,
        // while setupViewPager falls back to the photo key.
        mType = getIntent().getIntExtra(TYPE_KEY, TYPE_CLEAN_VIDEO);
        switch (mType) {
            case TYPE_CLEAN_PHOTO:
                titleTv.setText("微信图片");
                SensorDataUtils.trackEventPageView("微信专清-微信图片");
                break;
            case TYPE_CLEAN_VIDEO:
                titleTv.setText("微信视频");
                SensorDataUtils.trackEventPageView("微信专清-微信视频");
                break;
            case TYPE_CLEAN_FILE:
                titleTv.setText("微信文件");
                SensorDataUtils.trackEventPageView("微信专清-微信文件");
                break;
            case TYPE_CLEAN_EMOTION:
                titleTv.setText("微信表情");
                SensorDataUtils.trackEventPageView("微信专清-微信表情包");
                break;
            case TYPE_CLEAN_VOICE:
                titleTv.setText("微信语音");
                SensorDataUtils.trackEventPageView("微信专清-微信语音");
                break;
        }
        // The tabs are linked now, before any adapter exists, so they can follow the adapter that
        // setupViewPager installs once the scan finishes.
        tabLayout.setupWithViewPager(viewPager);
        initListener();
        setupViewPager(viewPager);
    }

    /**
     * 子页面选择变化时的回调，同步全选框和当前页的删除按钮状态
     * @param isSelectAll 当前页是否已全选
     */
    public void onSelectChange(boolean isSelectAll) {
        if (isSelectAll) {
            SensorDataUtils.trackAPPClicked("微信分类清理", "全选");
        }
        // setChecked does not fire the checkbox's OnClickListener, so updating the box here never
        // calls back into selectAll.
        selectAllCb.setChecked(isSelectAll);

        switch (mPosition) {

            case 0:
                if (mSevenFragment != null) {
                    if (mSevenFragment.getSelectList().size() == 0) {
                        deleteTv.setBackgroundResource(R.drawable.wechat_bg_delete_btn);
                        deleteTv.setEnabled(false);
                        deleteTv.setText("删除");
                    } else {
                        deleteTv.setBackgroundResource(R.mipmap.wechat_delete_btn_bg);
                        deleteTv.setEnabled(true);
                        deleteTv.setText("删除" + FileUtil.computeFileSize(mSevenFragment.getSelectSize()));
                    }
                }
                break;

            case 1:
                if (mHalfYearFragment != null) {
                    if (mHalfYearFragment.getSelectList().size() == 0) {
                        deleteTv.setBackgroundResource(R.drawable.wechat_bg_delete_btn);
                        deleteTv.setEnabled(false);
                        deleteTv.setText("删除");
                    } else {
                        deleteTv.setBackgroundResource(R.mipmap.wechat_delete_btn_bg);
                        deleteTv.setEnabled(true);
                        deleteTv.setText("删除" + FileUtil.computeFileSize(mHalfYearFragment.getSelectSize()));
                    }
                }
                break;

            case 2:
                if (mEarierFragment != null) {
                    if (mEarierFragment.getSelectList().size() == 0) {
                        deleteTv.setBackgroundResource(R.drawable.wechat_bg_delete_btn);
                        deleteTv.setEnabled(false);
                        deleteTv.setText("删除");
                    } else {
                        deleteTv.setBackgroundResource(R.mipmap.wechat_delete_btn_bg);
                        deleteTv.setEnabled(true);
                        deleteTv.setText("删除" + FileUtil.computeFileSize(mEarierFragment.getSelectSize()));
                    }
                }
                break;
        }
    }

    private void initListener() {
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorDataUtils.trackAPPClicked("微信分类清理", "删除");
                // Nothing is deleted until the dialog's confirm callback runs. The isSkip flag is
                // not used.
                WeChatDeleteDialog dialog = new WeChatDeleteDialog(CleanDetailActivity.this);
                dialog.setConfirmListener(new WeChatDeleteDialog.OnDeleteDialogListener() {
                    @Override
                    public void onConfirmClick(boolean isSkip) {
                        // The button is disabled first, and it stays disabled until a later
                        // selection change enables it again.
                        deleteTv.setEnabled(false);
                        switch (mPosition) {

                            case 0:
                                if (mSevenFragment != null) {
                                    // Analytics are sent before deleteSelectFiles because both the
                                    // count and the size parsed from the button text describe the
                                    // selection that is about to be removed.
                                    sendSensorData(mPosition, mSevenFragment.getSelectList().size());
                                    mSevenFragment.deleteSelectFiles();
                                    selectAllCb.setChecked(false);
                                    deleteTv.setBackgroundResource(R.drawable.wechat_bg_delete_btn);
                                    deleteTv.setText("删除");
                                }
                                break;

                            case 1:
                                if (mHalfYearFragment != null) {
                                    sendSensorData(mPosition, mHalfYearFragment.getSelectList().size());
                                    mHalfYearFragment.deleteSelectFiles();
                                    selectAllCb.setChecked(false);
                                    deleteTv.setBackgroundResource(R.drawable.wechat_bg_delete_btn);
                                    deleteTv.setText("删除");
                                }
                                break;

                            case 2:
                                if (mEarierFragment != null) {
                                    sendSensorData(mPosition, mEarierFragment.getSelectList().size());
                                    mEarierFragment.deleteSelectFiles();
                                    selectAllCb.setChecked(false);
                                    deleteTv.setBackgroundResource(R.drawable.wechat_bg_delete_btn);
                                    deleteTv.setText("删除");
                                }
                                break;
                        }
                    }
                });
                dialog.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // CheckBox toggles its checked state before it calls OnClickListener, so isChecked()
        // already holds the new value the user asked for.
        selectAllCb.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                switch (mPosition) {
                    case 0:
                        if (mSevenFragment != null) {
                            mSevenFragment.selectAll(selectAllCb.isChecked());
                        }
                        break;

                    case 1:
                        if (mHalfYearFragment != null) {
                            mHalfYearFragment.selectAll(selectAllCb.isChecked());
                        }
                        break;

                    case 2:
                        if (mEarierFragment != null) {
                            mEarierFragment.selectAll(selectAllCb.isChecked());
                        }
                        break;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page switch copies that page's own selection into the shared checkbox and
                // delete button, so the controls never show the state of another tab.
                mPosition = position;
                switch (mPosition) {
                    case 0:
                        SensorDataUtils.trackAPPClicked("微信分类清理", "最近7天");
                        if (mSevenFragment != null) {
                            selectAllCb.setChecked(mSevenFragment.isSelectAll());

                            if (mSevenFragment.getSelectList().size() == 0) {
                                deleteTv.setBackgroundResource(R.drawable.wechat_bg_delete_btn);
                                deleteTv.setEnabled(false);
                                deleteTv.setText("删除");
                            } else {
                                deleteTv.setBackgroundResource(R.mipmap.wechat_delete_btn_bg);
                                deleteTv.setEnabled(true);
                                deleteTv.setText("删除" + FileUtil.computeFileSize(mSevenFragment.getSelectSize()));
                            }
                        }
                        break;

                    case 1:
                        SensorDataUtils.trackAPPClicked("微信分类清理", "半年内");
                        selectAllCb.setChecked(mHalfYearFragment.isSelectAll());
                        if (mHalfYearFragment != null) {
                            if (mHalfYearFragment.getSelectList().size() == 0) {
                                deleteTv.setBackgroundResource(R.drawable.wechat_bg_delete_btn);
                                deleteTv.setEnabled(false);
                                deleteTv.setText("删除");
                            } else {
                                deleteTv.setBackgroundResource(R.mipmap.wechat_delete_btn_bg);
                                deleteTv.setEnabled(true);
                                deleteTv.setText("删除" + FileUtil.computeFileSize(mHalfYearFragment.getSelectSize()));
                            }
                        }
                        break;

                    case 2:
                        SensorDataUtils.trackAPPClicked("微信分类清理", "更早");
                        selectAllCb.setChecked(mEarierFragment.isSelectAll());
                        if (mEarierFragment != null) {
                            if (mEarierFragment.getSelectList().size() == 0) {
                                deleteTv.setBackgroundResource(R.drawable.wechat_bg_delete_btn);
                                deleteTv.setEnabled(false);
                                deleteTv.setText("删除");
                            } else {
                                deleteTv.setBackgroundResource(R.mipmap.wechat_delete_btn_bg);
                                deleteTv.setEnabled(true);
                                deleteTv.setText("删除" + FileUtil.computeFileSize(mEarierFragment.getSelectSize()));
                            }
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Works only if the button text is the two-character label followed by a number and a
     * two-letter unit. For example, "删除12.5MB" becomes "12.5MB" after the prefix is cut and "12.5"
     * after the unit is cut, which gives 12.5. "删除1.2GB" gives 1.2 × 1024 = 1228.8. A bare "删除" is
     * cut down to an empty string, which fails to parse and leaves size at 0.
     */
    private void sendSensorData(int position, int count) {
        // 从删除按钮文字中取出选中大小，非MB时换算为MB
        StringBuilder builder = new StringBuilder(deleteTv.getText());
        boolean isMB = true;
        // The unit is checked on the whole text before the prefix and suffix are removed.
        if (builder.indexOf("MB") == -1) {
            isMB = false;
        }
        if (builder.length() > 2) {
            builder.delete(0, 2);
        }

        if (builder.length() >= 2) {
            builder.delete(builder.length() - 2, builder.length());
        }

        float size = 0;
        try {
            if (isMB) {
                size = Float.valueOf(builder.toString());
            } else {
                // GB is converted up to MB; any other unit is treated as thousandths of an MB, so
                // "删除500KB" reports 0.5.
                size = Float.valueOf(builder.toString()) * (deleteTv.getText().toString().endsWith("GB") ? 1024 : 0.001f);
            }
        } catch (Exception e) {
        }

        // The position maps to the same age bucket names used for the tabs; any index other than 0
        // or 1 counts as the oldest bucket.
        String date = "更早";
        if (position == 0) {
            date = "最近7天";
        } else if (position == 1) {
            date = "半年内";
        }
        try {
            JSONObject object = new JSONObject();
            object.put("clean_ram", size);
            object.put("clean_selected", count);
            object.put("clean_time", count * 100); //时长赋值：选中文件个数 * 100
            // Reuses the title set in onCreate as the category name, so that title has to stay in
            // step with mType.
            object.put("clean_type", titleTv.getText().toString());
            object.put("doing_state", "已完成");
            object.put("contents_time", date);
            object.put("open_entrance", SensorDataUtils.getEntryName());
            SensorDataUtils.trackEvent("wechat_details", object);
        } catch (Exception e) {
        }
    }

    private void setupViewPager(final ViewPager viewPager) {
        // Runs on an IO thread and emits one list with a fixed layout: indices 0 to 2 hold the
        // byte totals for the 7-day, half-year and older buckets as Long, and indices 3 to 5 hold
        // the matching ImageFileInfo lists. The consumer casts by index, so this order must not
        // change.
        mScanDisposable = Observable.create(new ObservableOnSubscribe<List<Object>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Object>> emitter) throws Exception {
                List<Object> list = new ArrayList<>();
                List<ImageFileInfo> mSevenDaysList = new ArrayList<>();
                List<ImageFileInfo> mHalfYearList = new ArrayList<>();
                List<ImageFileInfo> mEarlierList = new ArrayList<>();

                Map<String, Long> mapFile;
                switch (mType) {
                    case TYPE_CLEAN_PHOTO:
                        mapFile = WechatScanManager.getInstance().getScanResultWithKey("key_chat_photo");
                        break;
                    case TYPE_CLEAN_VIDEO:
                        mapFile = WechatScanManager.getInstance().getScanResultWithKey("key_chat_video");
                        break;
                    case TYPE_CLEAN_FILE:
                        mapFile = WechatScanManager.getInstance().getScanResultWithKey("key_chat_file");
                        break;
                    case TYPE_CLEAN_EMOTION:
                        mapFile = WechatScanManager.getInstance().getScanResultWithKey("key_chat_emoji");
                        break;
                    case TYPE_CLEAN_VOICE:
                        mapFile = WechatScanManager.getInstance().getScanResultWithKey("key_chat_voice");
                        break;
                    default:
                        mapFile = WechatScanManager.getInstance().getScanResultWithKey("key_chat_photo");
                        break;
                }

                long sizeSeven = 0;
                long sizeHalfYear = 0;
                long sizeEarier = 0;

                // Only the map's keys (file paths) are used; its Long values are ignored, and
                // sizes come from File.length instead. Paths that no longer exist, or that are
                // directories, are skipped.
                for (String path : mapFile.keySet()) {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        // The current time is read again for each comparison. Both limits are
                        // inclusive: a file modified 3 days ago goes to the first list, one
                        // modified 30 days ago to the second, and one modified 200 days ago to the
                        // third.
                        if ((System.currentTimeMillis() - file.lastModified()) <= sevenDays) {
                            sizeSeven += file.length();
                            // Every entry starts unselected and carries the category code so the
                            // fragment can render it.
                            mSevenDaysList.add(new ImageFileInfo(file, false, mType));
                        } else if ((System.currentTimeMillis() - file.lastModified()) <= halfYear) {
                            sizeHalfYear += file.length();
                            mHalfYearList.add(new ImageFileInfo(file, false, mType));
                        } else {
                            sizeEarier += file.length();
                            mEarlierList.add(new ImageFileInfo(file, false, mType));
                        }
                    }
                }
                list.add(sizeSeven);
                list.add(sizeHalfYear);
                list.add(sizeEarier);

                list.add(mSevenDaysList);
                list.add(mHalfYearList);
                list.add(mEarlierList);
                emitter.onNext(list);
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> objects) throws Exception {
                        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
                        mSevenFragment = ImageFileFragment.newInstance(mType, (ArrayList) objects.get(3));
                        // The tab title shows the bucket total converted by computeFileSizeForMB,
                        // followed by an "M" suffix.
                        adapter.addFragment(mSevenFragment, "最近七天(" + FileUtil.computeFileSizeForMB((Long) objects.get(0)) + "M)");
                        mHalfYearFragment = ImageFileFragment.newInstance(mType, (ArrayList) objects.get(4));
                        adapter.addFragment(mHalfYearFragment, "半年内(" + FileUtil.computeFileSizeForMB((Long) objects.get(1)) + "M)");
                        mEarierFragment = ImageFileFragment.newInstance(mType, (ArrayList) objects.get(5));
                        adapter.addFragment(mEarierFragment, "更早(" + FileUtil.computeFileSizeForMB((Long) objects.get(2)) + "M)");
                        viewPager.setAdapter(adapter);
                        // The progress view is hidden only after a successful scan.
                        progressBar.setVisibility(View.GONE);

                    }

                });
    }

    @Override
    public void onDestroy() {
        // Disposing first keeps a late scan result from building fragments and views for an
        // activity that is being destroyed.
        if (mScanDisposable != null && !mScanDisposable.isDisposed()) {
            mScanDisposable.dispose();
        }
        super.onDestroy();
        // The exit event is recorded after super.onDestroy, each time the activity is destroyed.
        SensorDataUtils.trackAPPClicked("微信分类清理", "退出微信分类清理");
    }
}
