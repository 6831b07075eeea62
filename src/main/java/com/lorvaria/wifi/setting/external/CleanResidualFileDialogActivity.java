/*
 * Shows a prompt about leftover files of a removed package and deletes those files, either at once
 * or when the user asks. onCreate reads the package name, app name and byte size from the
 * launching intent's extras and formats the size with FileUtil. When the auto-clean preference is
 * set, it goes straight to cleanResidualFile, which deletes through JunkCleanBusiness and closes
 * the activity without ever setting a layout. Otherwise initView builds the prompt: its buttons
 * cancel or clean, and its checkbox rewrites that same preference, which decides the branch taken
 * on the next launch. Touches outside the prompt close it.
 */
package com.lorvaria.wifi.setting.external;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.imageloader.CleanerImageUtils;
import com.lorvaria.wifi.junkclean.business.JunkCleanBusiness;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 卸载后扫描残留垃圾提示
 */

public class CleanResidualFileDialogActivity extends Activity {


    /**
     * Package whose leftover files are deleted; when it is null, cleanResidualFile does nothing.
     */
    private String mPackageName;
    private TextView mAppTextView;
    private View mRootView;
    /**
     * Hit rectangle of mRootView, allocated once in initView and refilled on every touch event.
     */
    private Rect mRootRect;
    private String mAppName;
    /**
     * Result of FileUtil.computeFileSizeAndUnit; wherever the size is shown, its first two entries
     * are joined with no separator.
     */
    private String[] mResidualFileSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getIntent().getExtras();
        mPackageName = bundle.getString("packagename");

        final long size = bundle.getLong("filesize");
        mAppName = bundle.getString("appname");
        mResidualFileSize = FileUtil.computeFileSizeAndUnit(size);
        // With auto-clean on, the files are deleted before any layout is set, and
        // cleanResidualFile closes the activity itself.
        if (PreferenceUtil.isAutoCleanResudualFile(getApplicationContext())) {
            cleanResidualFile();
        } else {
            // 不自动清理
            setContentView(R.layout.activity_external_activity);
            initView();
        }

    }

    private void initView() {
        // The tip and app rows of the layout are hidden; only the icon, message, buttons and
        // checkbox are used here.
        findViewById(R.id.external_dialog_tip).setVisibility(View.GONE);
        findViewById(R.id.external_dialog_app_layout).setVisibility(View.GONE);

        mRootView = findViewById(R.id.external_dialog_layout);
        ImageView appIconImageView = findViewById(R.id.external_dialog_img);
        mAppTextView = findViewById(R.id.external_dialog_text);
        TextView autoTextView = findViewById(R.id.external_dialog_is_auto_text);
        autoTextView.setText(getResources().getString(R.string.external_is_hint_text_files));

        findViewById(R.id.external_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.external_dialog_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // cleanResidualFile already finishes, but it returns early when mPackageName is
                // null, so this finish still closes the prompt in that case.
                cleanResidualFile();
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        CheckBox checkBox = findViewById(R.id.external_dialog_is_auto_checkbox);
        // The checkbox mirrors the stored auto-clean flag; toggling it changes only later
        // launches, not the prompt already on screen.
        checkBox.setChecked(PreferenceUtil.isAutoCleanResudualFile(getApplicationContext()));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                PreferenceUtil.setIsAutoCleanResidualFile(getApplicationContext(), isChecked);
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });

        Resources resource = getResources();
        // The app name is the first format argument and the joined size the second.
        String tip = String.format(resource.getString(R.string.external_hint_text_files), mAppName, mResidualFileSize[0] + mResidualFileSize[1]);
        // Only the first mAppName.length() characters are coloured, which covers the name only
        // when the format string begins with the name argument.
        SpannableString ssb = new SpannableString(tip);
        //设置颜色
        ssb.setSpan(
                new ForegroundColorSpan(resource.getColor(R.color.external_dialog_name_color)),
                0,
                mAppName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mAppTextView.setText(ssb);

        loadAppIcon(appIconImageView);
        mRootRect = new Rect();
    }

    /**
     * 清理垃圾
     */
    private void cleanResidualFile() {
        if (mPackageName == null) {
            return;
        }


        String[] packageName = new String[1];
        packageName[0] = mPackageName;
        // Deletion takes the package name as a one-element array; only a true result shows the
        // success toast, and the activity closes either way.
        boolean result = JunkCleanBusiness.getInstance(getApplicationContext()).deleteFilePathByPackageName(packageName);
        if (result) {
            toastSuccessCleanResidualFile();
        }
        finish();

    }

    /**
     * toast 清理数据
     */
    private void toastSuccessCleanResidualFile() {
        Resources resource = getResources();
        // Reuses the size computed in onCreate, so the toast reports the size the launcher passed
        // in, not a re-measured amount.
        String msg = String.format(resource.getString(R.string.external_hint_clean_apk_size), mResidualFileSize[0] + mResidualFileSize[1]);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    private void loadAppIcon(final ImageView mAppIcon) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .build();
        // The icon comes from an app-image URI built from the package name; the launcher icon
        // stands in while loading, for an empty URI and on failure, and loaded images are cached
        // on disk.
        ImageLoader.getInstance().displayImage(CleanerImageUtils.getAppImageUri(mPackageName), mAppIcon, options);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The rectangle is refreshed on each event, so a moved or resized prompt is still tested
        // correctly; a touch outside it closes the activity and is consumed.
        mRootView.getHitRect(mRootRect);
        // 弹框以外的区域，点击后销毁界面

        if (!mRootRect.contains((int) event.getX(), (int) event.getY())) {
            finish();
            return true;
        }

        return super.onTouchEvent(event);
    }

}
