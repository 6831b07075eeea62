/*
 * Shows a confirmation dialog for uninstalling a batch of apps, with their total count and size,
 * an icon preview, a "clean leftovers" check box and cancel/confirm buttons. Data and click
 * listeners may be handed in before or after the dialog is created: setData and the listener
 * setters store their values, and onCreate builds the views, then applies the stored listeners and
 * data. Up to three apps get a fixed icon row with no paging, while longer lists use a horizontal
 * RecyclerView whose scroll position drives the visibility of the previous/next buttons.
 */
package com.lorvaria.wifi.appmanager.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.appmanager.view.UninstallConfirmDialogAppAdapter;
import com.lorvaria.wifi.base.dialog.BaseDialog;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.FileUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 批量卸载确认窗口
 */
public class UninstallConfirmDialog extends BaseDialog {

    private UninstallConfirmDialogAppAdapter mAdapter;

    private ArrayList<AppInfoBean> mAppInfos;

    private TextView mTotalUninstallCount;

    private TextView mTotalUninstallSize;

    private View mPrePageButton;

    private View mNextPageButton;

    private RecyclerView mRecyclerView;

    private CheckBox mClearCheck;

    private TextView mButtonCancel;

    private TextView mButtonConfirm;

    private View.OnClickListener mCancelOnClickListener;

    private View.OnClickListener mConfirmOnClickListener;

    /**
     * Set in onCreate so initViewByData knows the views exist; setData called earlier only stores
     * the list.
     */
    private boolean mHasCreate;

    private LinearLayout mIconLayout;

    private LinearLayoutManager layoutManager;

    public UninstallConfirmDialog(Context context) {
        super(context);
    }

    /**
     * The order matters: initView must find the views before initViewByData fills them, and
     * mHasCreate must be true first or initViewByData returns at once.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manage_uninstall_confirm_dialog);

        mHasCreate = true;
        initView();
        initLayout();
        initViewByData();
    }

    private void initView() {
        Context context = getContext().getApplicationContext();

        mRecyclerView = findViewById(R.id.recycler_view);
        mAdapter = new UninstallConfirmDialogAppAdapter(context);
        mRecyclerView.setAdapter(mAdapter);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new SlideInLeftAnimator());

        mTotalUninstallCount = findViewById(R.id.total_uninstall_count);
        mTotalUninstallSize = findViewById(R.id.total_uninstall_size);

        mPrePageButton = findViewById(R.id.pre_page);
        mPrePageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Jumps straight to the first item rather than scrolling one page back.
                layoutManager.scrollToPosition(0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mNextPageButton = findViewById(R.id.next_page);
        mNextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Jumps to the last item; the scroll listener then hides this button once that
                // item is fully visible.
                layoutManager.scrollToPosition(mAdapter.getDatas().size() - 1);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mClearCheck = findViewById(R.id.clean_residual_select);
        // Leftover cleaning defaults to on; callers read the choice through getClearCheck.
        mClearCheck.setChecked(true);

        mButtonCancel = findViewById(R.id.button_cancel);
        // Applies whatever listener was stored before creation; if none was set, this is null and
        // the click does nothing until a setter is called.
        mButtonCancel.setOnClickListener(mCancelOnClickListener);

        mButtonConfirm = findViewById(R.id.button_confirm);
        mButtonConfirm.setOnClickListener(mConfirmOnClickListener);

        mIconLayout = findViewById(R.id.icon_layout);
    }

    /**
     * Before onCreate this only keeps the list, and onCreate renders it later; after creation it
     * redraws at once.
     */
    public void setData(ArrayList<AppInfoBean> appInfos) {
        mAppInfos = appInfos;
        initViewByData();
    }

    private void initViewByData() {
        if (mAppInfos == null || !mHasCreate) {
            return;
        }

        Context context = getContext();
        mTotalUninstallCount.setText(String.format(context.getString(R.string.app_manage_uninstall_confirm_dialog_uninstall_total_count_format), mAppInfos.size()));
        long totalSize = 0L;
        for (AppInfoBean appInfo : mAppInfos) {
            // Adds up the raw byte sizes; FileUtil.computeFileSize then turns the sum into display
            // text.
            totalSize += appInfo.getAppSize();
        }
        mTotalUninstallSize.setText(String.format(context.getString(R.string.app_manage_uninstall_confirm_dialog_uninstall_total_size_format), FileUtil.computeFileSize(totalSize)));
        mAdapter.setDatas(mAppInfos);
        mAdapter.notifyDataSetChanged();
        // Small lists use the fixed two-slot icon row in mIconLayout instead of the RecyclerView,
        // so the paging buttons are hidden.
        if(mAppInfos.size() <= 3) {
            new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.mipmap.ic_launcher).showImageForEmptyUri(R.mipmap.ic_launcher).showImageOnFail(R.mipmap.ic_launcher).build();
            if(mAppInfos.size() == 1){
                // With one app the second slot is removed from the row, leaving one icon.
                mIconLayout.getChildAt(1).setVisibility(View.GONE);
            }
            switch (mAppInfos.size()){
                case 3:
                    break;
                // Fills slot 1 from the second app, then falls through into case 1 to fill slot 0
                // and swap the RecyclerView for the icon row.
                case 2:
                    AppInfoBean appInfoBean = mAppInfos.get(1);
                    ImageView imageView = (ImageView) mIconLayout.getChildAt(1).findViewById(R.id.item_img);
                    TextView textView = (TextView) mIconLayout.getChildAt(1).findViewById(R.id.item_size);
                    imageView.setImageDrawable(AppUtils.getAppIcon(imageView.getContext(),appInfoBean.getPackageName()));
                    textView.setText(appInfoBean.getAppSizeString());
                case 1:
                    AppInfoBean appInfoBean1 = mAppInfos.get(0);
                    ImageView imageView1 = (ImageView) mIconLayout.getChildAt(0).findViewById(R.id.item_img);
                    TextView textView1 = (TextView) mIconLayout.getChildAt(0).findViewById(R.id.item_size);
                    imageView1.setImageDrawable(AppUtils.getAppIcon(imageView1.getContext(),appInfoBean1.getPackageName()));
                    textView1.setText(appInfoBean1.getAppSizeString());

                    mRecyclerView.setVisibility(View.GONE);
                    mIconLayout.setVisibility(View.VISIBLE);
                    break;
            }
            mPrePageButton.setVisibility(View.GONE);
            mNextPageButton.setVisibility(View.GONE);
        }else {
            // Paging buttons follow the scroll position: at the start only "next" shows, at the
            // end only "previous" shows, and in between both show. For example, with 6 apps
            // scrolled so that items 3 to 5 are fully visible, the last fully visible index is 5,
            // which equals 6 - 1, so "next" goes invisible.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        mPrePageButton.setVisibility(View.INVISIBLE);
                        mNextPageButton.setVisibility(View.VISIBLE);
                    } else if (layoutManager.findLastCompletelyVisibleItemPosition() == mAdapter.getDatas().size() - 1) {
                        mNextPageButton.setVisibility(View.INVISIBLE);
                        mPrePageButton.setVisibility(View.VISIBLE);
                    } else {
                        mPrePageButton.setVisibility(View.VISIBLE);
                        mNextPageButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                }
            });
        }
    }

    /**
     * Stores the listener so initView can attach it later, and attaches it directly if the button
     * already exists.
     */
    public void setCancelOnClickListener(View.OnClickListener onClickListener) {
        mCancelOnClickListener = onClickListener;
        if (mButtonCancel != null) {
            mButtonCancel.setOnClickListener(mCancelOnClickListener);
        }
    }

    public void setConfirmOnClickListener(View.OnClickListener onClickListener) {
        mConfirmOnClickListener = onClickListener;
        if (mButtonConfirm != null) {
            mButtonConfirm.setOnClickListener(mConfirmOnClickListener);
        }
    }

    /**
     * Returns null before onCreate; afterwards the box is checked by default.
     */
    public CheckBox getClearCheck() {
        return mClearCheck;
    }
}
