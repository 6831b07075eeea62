/*
 * Asks the user to confirm cleaning a list of APK files. It shows their count and combined size
 * and pages through them one at a time in a ViewPager with previous and next arrows. The arrows
 * are hidden at the ends of the list, both when data is loaded and whenever the selected page
 * changes. Cancel and confirm actions come from the caller and can be set before or after
 * onCreate, because the setters store values and onCreate replays them. Each arrow click is
 * reported to the Sensors Data tracking helper on every path, including early returns.
 */
package com.lorvaria.wifi.appmanager.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.APKFileInfo;
import com.lorvaria.wifi.appmanager.view.CleanAPKConfirmDialogAppPagerAdapter;
import com.lorvaria.wifi.base.dialog.BaseDialog;
import com.lorvaria.wifi.utils.FileUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class CleanAPKConfirmDialog extends BaseDialog {

    private TextView mTotalCleanCount;
    private TextView mTotalCleanSize;
    private ViewPager mAPKViewPager;
    private CleanAPKConfirmDialogAppPagerAdapter mAPKPagerAdapter;

    private View mPrePageButton;
    private View mNextPageButton;

    private TextView mButtonCancel;
    private TextView mButtonConfirm;

    private boolean mHasCreate;
    private ArrayList<APKFileInfo> mAppInfos;

    private View.OnClickListener mCancelOnClickListener;
    private View.OnClickListener mConfirmOnClickListener;

    public CleanAPKConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manage_apkfile_confirm_dialog);
        mHasCreate = true;
        initView();
        initLayout();

        initViewByData();
    }

    private void initView() {
        // The pager adapter receives the application context rather than the dialog's own context.
        final Context context = getContext().getApplicationContext();

        mTotalCleanCount = findViewById(R.id.total_clean_count);
        mTotalCleanSize = findViewById(R.id.total_clean_size);

        mAPKViewPager = findViewById(R.id.apk_viewpager);
        // The listener is registered before mPrePageButton and mNextPageButton are assigned, so it
        // checks both for null.
        mAPKViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (mPrePageButton != null && mNextPageButton != null) {
                    int prePageVisibility = View.VISIBLE;
                    int nextPageVisibility = View.VISIBLE;
                    // Previous is hidden on the first page and next on the last; with a single
                    // page both are hidden, since position 0 is then also count - 1.
                    if (position == 0) {
                        prePageVisibility = View.GONE;
                    }

                    if (position == mAPKPagerAdapter.getCount() - 1) {
                        nextPageVisibility = View.GONE;
                    }

                    mPrePageButton.setVisibility(prePageVisibility);
                    mNextPageButton.setVisibility(nextPageVisibility);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter starts without data; initViewByData hands it the list and refreshes it.
        mAPKPagerAdapter = new CleanAPKConfirmDialogAppPagerAdapter(context);
        mAPKViewPager.setAdapter(mAPKPagerAdapter);

        mPrePageButton = findViewById(R.id.pre_page);
        mPrePageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Every exit path calls trackViewOnClick, so the click is recorded even when the
                // page does not change.
                if (mAPKViewPager == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                int index = mAPKViewPager.getCurrentItem();
                // Clamped at 0: on the first page, index - 1 = -1 becomes 0 and the pager stays
                // put.
                index = Math.max(index - 1, 0);
                mAPKViewPager.setCurrentItem(index);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mNextPageButton = findViewById(R.id.next_page);
        mNextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (mAPKViewPager == null || mAPKPagerAdapter == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                int index = mAPKViewPager.getCurrentItem();
                // Clamped to the last index; with 3 pages and page 2 current, min(3, 2) keeps 2.
                index = Math.min(index + 1, mAPKPagerAdapter.getCount() - 1);
                mAPKViewPager.setCurrentItem(index);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mButtonCancel = findViewById(R.id.button_cancel);
        mButtonCancel.setOnClickListener(mCancelOnClickListener);
        mButtonConfirm = findViewById(R.id.button_confirm);
        mButtonConfirm.setOnClickListener(mConfirmOnClickListener);
    }

    /**
     * Stores the list reference and shows it immediately if the dialog exists; otherwise onCreate
     * shows it.
     */
    public void setData(ArrayList<APKFileInfo> appInfos) {
        mAppInfos = appInfos;
        initViewByData();
    }

    private void initViewByData() {
        if (mAppInfos == null || !mHasCreate) {
            return ;
        }

        Context context = getContext();
        // The count is the list size, and the total adds getSize over every entry before
        // FileUtil.computeFileSize formats it; an empty list gives a count of 0 and a total of 0.
        mTotalCleanCount.setText(String.format(context.getString(R.string.app_manage_apkfile_confirm_dialog_clean_total_count_format), mAppInfos.size()));
        long cleanSizeTotal = 0;
        for (APKFileInfo info : mAppInfos) {
            cleanSizeTotal += info.getSize();
        }
        mTotalCleanSize.setText(String.format(context.getString(R.string.app_manage_apkfile_confirm_dialog_clean_total_size_format), FileUtil.computeFileSize(cleanSizeTotal)));
        // notifyDataSetChanged makes the pager rebuild its pages for the new list.
        mAPKPagerAdapter.setDatas(mAppInfos);
        mAPKPagerAdapter.notifyDataSetChanged();

        // Sets the arrows as for the first page: previous hidden, next shown only when count > 1.
        // For example, 3 APKs show next, and 1 APK shows neither.
        mPrePageButton.setVisibility(View.GONE);
        if (mAPKPagerAdapter.getCount() > 1) {
            mNextPageButton.setVisibility(View.VISIBLE);
        } else {
            mNextPageButton.setVisibility(View.GONE);
        }
    }

    public void setCancelOnClickListener(View.OnClickListener onClickListener) {
        mCancelOnClickListener = onClickListener;
        if (mButtonCancel != null) {
            mButtonCancel.setOnClickListener(mCancelOnClickListener);
        }
    }

    /**
     * Stores the listener for onCreate and attaches it at once when the button already exists.
     */
    public void setConfirmOnClickListener(View.OnClickListener onClickListener) {
        mConfirmOnClickListener = onClickListener;
        if (mButtonConfirm != null) {
            mButtonConfirm.setOnClickListener(mConfirmOnClickListener);
        }
    }
}
