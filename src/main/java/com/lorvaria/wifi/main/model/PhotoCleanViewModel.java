/*
 * Drives a home card for duplicate-photo cleanup that is refreshed on every onResume. initData
 * reads VBoostUtils.getPhotoNum(): a nonzero value shows the finish panel with that number. Zero
 * starts one DuplicatePhotoFindTask over the public DCIM directory. Its callbacks gather sample
 * paths and sum duplicates into count. When the scan finishes, it hands a view update to
 * TaskRunner.post that shows either the no-photo panel or a headline plus thumbnails. The task is
 * created only once; later resumes just reflect count. onDestroy sets isDestory and cancels the
 * task. A click opens the duplicate-photo page, or the permission page.
 */
package com.lorvaria.wifi.main.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.duplicate.DuplicateAdapterManager;
import com.lorvaria.wifi.duplicate.DuplicatePhotoFindTask;
import com.lorvaria.wifi.duplicate.ImageHolder;
import com.lorvaria.wifi.global.IPageConsts;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;
import com.lorvaria.wifi.utils.GotoUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.utils.VBoostUtils;
import com.lorvaria.wifi.view.ImageLayoutView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.TaskRunner;

public class PhotoCleanViewModel extends BaseViewModel implements View.OnClickListener {

    private View mRootView;
    private ImageLayoutView mImageView;
    private TextView mTitleView;

    private View mNormalView;

    private View mFinishView;
    private TextView mFinishHint;

    private View mNoPhotoView;

    private Context mContext;

    private DuplicatePhotoFindTask mDuplicatePhotoFindTask;
    /**
     * Read by the finish callback so a scan that ends after destroy leaves the views alone.
     */
    private boolean isDestory;
    private File mCameraDir;
    /**
     * Sum over duplicate groups of images minus one. Example: groups of 3 and 2 give 2 + 1 = 3.
     */
    private int count;

    public PhotoCleanViewModel(LayoutInflater inflater, ViewGroup parent, Context context) {
        super(inflater, parent, context);

        mCameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        mContext = context;
        mRootView = inflater.inflate(R.layout.view_model_photo_layout, parent, false);
        mImageView = mRootView.findViewById(R.id.imageLayout);
        mTitleView = mRootView.findViewById(R.id.title);

        mNormalView = mRootView.findViewById(R.id.normal_layout);

        mNoPhotoView = mRootView.findViewById(R.id.no_photo_layout);

        mFinishView = mRootView.findViewById(R.id.finish_layout);

        mFinishHint = mRootView.findViewById(R.id.finish_hint);

        // The whole card is the only click target.
        mRootView.setOnClickListener(this);
    }

    private void initData() {

        // Zero leads to scanning; any other value skips the scan and reports that number as
        // cleaned.
        if (VBoostUtils.getPhotoNum() == 0) {

            mNormalView.setVisibility(View.VISIBLE);
            mNoPhotoView.setVisibility(View.GONE);
            mFinishView.setVisibility(View.GONE);

            // A task from an earlier resume is not restarted. If that scan is still running, count
            // may still be 0 and the no-photo panel shows until the finish callback sets the
            // panels again.
            if (mDuplicatePhotoFindTask != null) {
                if (count == 0) {
                    mNormalView.setVisibility(View.GONE);
                    mNoPhotoView.setVisibility(View.VISIBLE);
                } else {
                    mNormalView.setVisibility(View.VISIBLE);
                    mNoPhotoView.setVisibility(View.GONE);
                }
                return;
            }

            // Captured by the callbacks, filled during the scan and handed to ImageLayoutView when
            // it finishes.
            final List<String> imageHolders = new ArrayList<>();
            // With no DCIM directory, no scan starts and the normal panel stays as set above.
            if (mCameraDir != null) {
                String path = mCameraDir.getAbsolutePath();

                mDuplicatePhotoFindTask = new DuplicatePhotoFindTask(new DuplicatePhotoFindTask.DuplicateFindCallback() {
                    @Override
                    public void onDuplicateFindStart(String scanPath, int batchId) {

                    }

                    @Override
                    public void onDuplicateFindProgressUpdate(double percent) {

                    }

                    @Override
                    public void onDuplicateFindExecute(String parentGroup, long imgCompareLoad) {

                    }

                    @Override
                    public void onDuplicateFindFinished(int totalGroup, long time) {

                        // Skips the update once the card is destroyed or has no image view.
                        if (isDestory || mImageView == null) {
                            return;
                        }

                        TaskRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                if (count == 0) {
                                    mNormalView.setVisibility(View.GONE);
                                    mNoPhotoView.setVisibility(View.VISIBLE);
                                    mFinishView.setVisibility(View.GONE);
                                } else {
                                    mNormalView.setVisibility(View.VISIBLE);
                                    mNoPhotoView.setVisibility(View.GONE);
                                    mFinishView.setVisibility(View.GONE);

                                    String val = String.format("智能识别，删除%1$s张重复相片", count);
                                    SpannableStringBuilder builder = new SpannableStringBuilder(val);
                                    StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                                    // "智能识别，删除" is 7 characters and "张重复相片" is 5, so the span
                                    // covers exactly the number. Example: count 12 gives a
                                    // 14-character string and a span [7, 9) over "12", drawn bold
                                    // at twice the size.
                                    builder.setSpan(styleSpan, 7, val.length() - 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    builder.setSpan(new RelativeSizeSpan(2f), 7, val.length() - 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    mTitleView.setText(builder);

                                    // The thumbnail strip is laid out against the screen width
                                    // minus 50dp, uses further dp sizes converted to pixels and a
                                    // white image style, and shows the collected paths.
                                    mImageView.init(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(50), SizeUtils.dp2px(44), SizeUtils.dp2px(10), SizeUtils.dp2px(6))
                                            .setImageStyle(Color.parseColor("#ffffff"), 4f)
                                            .setImageListFromPath(imageHolders);
                                }
                            }
                        });
                    }

                    @Override
                    public void onDuplicateSectionFind(DuplicatePhotoFindTask.SectionItem sectionItem) {
                        // Paths are collected only while count is below 10, but a whole group is
                        // added at once. Example: at count 9 a group of 4 adds 4 paths and count
                        // becomes 12.
                        if (count < 10) {
                            for (ImageHolder holder : sectionItem.getImages()) {
                                imageHolders.add(holder.getImagePath());
                            }
                        }
                        // One image per group is treated as the keeper, so a group of n adds n -
                        // 1.
                        count += sectionItem.getImages().size() - 1;
                    }
                }, mContext);

                // Runs on the shared thread pool with the DCIM path as its parameter, so it
                // doesn't queue behind other serial AsyncTasks.
                mDuplicatePhotoFindTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);

            }

        } else {

            mNormalView.setVisibility(View.GONE);
            mNoPhotoView.setVisibility(View.GONE);
            mFinishView.setVisibility(View.VISIBLE);
            mFinishHint.setText("已清理" + VBoostUtils.getPhotoNum() + "张相片");
        }
    }

    @Override
    public View getView() {
        return mRootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onDestroy() {
        // The flag is set before cancelling, so a finish callback that arrives anyway returns
        // early; cancel(true) also allows interrupting the running scan.
        isDestory = true;
        if (mDuplicatePhotoFindTask != null && !mDuplicatePhotoFindTask.isCancelled()) {
            mDuplicatePhotoFindTask.cancel(true);
        }
        super.onDestroy();
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // When PAGE_PHOTO may be opened, the click is logged and the duplicate-photo page opens;
        // otherwise the permission page opens.
        if (PreferenceUtil.isCanJumpToPage(mContext, IPageConsts.PAGE_PHOTO)) {
            sendSensorData(mContext);
            GotoUtils.gotoDuplicatePhotos(mContext.getApplicationContext());
        } else {
            GotoUtils.gotoOpenPermission(mContext, IPageConsts.PAGE_PHOTO);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Static, so it can be called without a card instance. It logs the click and writes
     * FIRST_USER_DUPLICATE as false only while it still reads true.
     */
    public static void sendSensorData(Context context) {
        SensorDataUtils.trackAPPClicked("清理", "相册瘦身");
        if (SharedPreferencesUtils.getBoolean(context.getApplicationContext(), DuplicateAdapterManager.FIRST_USER_DUPLICATE, true)) {
            SharedPreferencesUtils.commitBoolean(context.getApplicationContext(), DuplicateAdapterManager.FIRST_USER_DUPLICATE, false);
        }
    }
}
