/*
 * Activity shown after an install to offer deleting the leftover APK; it reads the path, size, app
 * name and package from the intent extras. If auto-clean is enabled, it deletes the file at once
 * and finishes without setting a layout. Otherwise it shows the app icon, the highlighted name and
 * size, cancel and clean actions, and a checkbox that toggles auto-clean for later installs. A
 * successful delete is reported with a toast of the freed size, and a touch outside the root view
 * closes the activity.
 */
package com.lorvaria.wifi.setting.external;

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
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.imageloader.CleanerImageUtils;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.view.CommonNumberView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 设置模块：安装应用后提示用户删除apk安装包的对话框activity，清理后提示释放的文件大小
 */
public class CleanApkDialogActivity extends BaseActivity {

    private String mApkName;
    private String mApkPath;
    private String mApkPackageName;
    /**
     * Two parts from computeFileSizeAndUnit: index 0 is the number shown in the number view and
     * index 1 is the unit.
     */
    private String[] mApkSize;
    private TextView mAppTextView;
    private CommonNumberView mAppSizeNumView;
    private TextView mAppSizeUtilView;
    private View mRootView;
    private Rect mRootRect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        mApkPath = bundle.getString("path");
        long fileSize = bundle.getLong("filesize");
        mApkName = bundle.getString("appname");
        mApkPackageName = bundle.getString("packagename");
        mApkSize = FileUtil.computeFileSizeAndUnit(fileSize);

        boolean autoClean = PreferenceUtil.isAutoCleanApk(getApplicationContext());
        // cleanApk finishes the activity itself, so auto-clean closes it without showing anything.
        if (autoClean) {
            cleanApk();
        } else {
            setContentView(R.layout.activity_external_activity);
            initView();
        }
    }

    private void initView() {
        mRootView = findViewById(R.id.external_dialog_layout);
        ImageView appImg = findViewById(R.id.external_dialog_img);
        mAppTextView = findViewById(R.id.external_dialog_text);
        mAppSizeNumView = findViewById(R.id.external_dialog_app_size);
        mAppSizeUtilView = findViewById(R.id.external_dialog_app_size_unit);

        TextView autoView = findViewById(R.id.external_dialog_is_auto_text);
        String autoText = getResources().getString(R.string.external_is_hint_text_apk);
        autoView.setText(autoText);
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
                cleanApk();
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 是否自动清理安装包
        CheckBox autoPromptCheckBox = findViewById(R.id.external_dialog_is_auto_checkbox);
        // The checkbox mirrors the auto-clean preference and writes each change straight back.
        // Checking it makes later installs delete the APK without showing this dialog.
        autoPromptCheckBox.setChecked(PreferenceUtil.isAutoCleanApk(getApplicationContext()));
        autoPromptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.setIsAutoCleanApk(getApplicationContext(), isChecked);
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });

        Resources res = getResources();
        String cleanText = String.format(res.getString(R.string.external_hint_text), mApkName);
        SpannableString spannableString = new SpannableString(cleanText);
        // The colour span covers the first mApkName.length() characters, so it lands on the name
        // only if external_hint_text starts with its %s.
        spannableString.setSpan(
                new ForegroundColorSpan(res.getColor(R.color.external_dialog_name_color)),
                0, mApkName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAppTextView.setText(spannableString);
        mAppSizeNumView.initNumber(mApkSize[0]);
        mAppSizeUtilView.setText(mApkSize[1]);
        loadAppIcon(appImg);
        // Allocated once and reused by onTouchEvent for every hit test.
        mRootRect = new Rect();
    }

    private void cleanApk() {
        // Both values are set in onCreate. Without a path or size nothing is deleted, but the
        // activity still finishes.
        if (mApkPath != null && mApkSize != null) {
            boolean success = FileUtil.deleteFileOrDirectory(mApkPath);
            if (success) {
                // The toast appears only when deletion reports success.
                toastSuccessCleanApk();
            }
        }
        finish();
    }

    private void toastSuccessCleanApk() {
        Resources res = getResources();
        String content = String.format(res.getString(R.string.external_hint_clean_apk_size),
                mApkSize[0] + mApkSize[1]);
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    private void loadAppIcon(ImageView imageView) {
        // The launcher icon is shown while loading, for an empty URI and on failure; loaded icons
        // are cached in memory.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .build();
        ImageLoader.getInstance().displayImage(CleanerImageUtils.getAppImageUri(mApkPackageName), imageView, defaultOptions);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getHitRect gives the root view's bounds in its parent's coordinates. The activity
        // receives only touches no view consumed, and one outside the root closes it and is
        // consumed.
        mRootView.getHitRect(mRootRect);
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (!mRootRect.contains(x, y)) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
