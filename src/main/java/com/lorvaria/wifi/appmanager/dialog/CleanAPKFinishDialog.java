/*
 * Shows the result of cleaning APK files: the combined size of the cleaned files, with the number
 * drawn larger and in green. It also has a done button whose action comes from the caller. Data
 * and listener may be set before or after onCreate. The setters store them, onCreate applies what
 * was stored, and mHasCreate guards access to the views.
 */
package com.lorvaria.wifi.appmanager.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.APKFileInfo;
import com.lorvaria.wifi.base.dialog.BaseDialog;
import com.lorvaria.wifi.utils.FileUtil;

import java.util.ArrayList;

public class CleanAPKFinishDialog extends BaseDialog {

    private boolean mHasCreate;
    private ArrayList<APKFileInfo> mAPKInfos;

    private TextView mCleanAPKTips;
    private TextView mCleanSizeTips;
    private TextView mButtonDone;

    private View.OnClickListener mDoneOnClickListener;

    public CleanAPKFinishDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manage_apkfile_finish_dialog);
        mHasCreate = true;
        initView();
        initLayout();

        initViewByData();
    }

    private void initView() {
        final Context context = getContext().getApplicationContext();

        mCleanAPKTips = findViewById(R.id.clean_apk_tips);
        mCleanSizeTips = findViewById(R.id.clean_save_tips);
        mButtonDone = findViewById(R.id.button_done);
        mButtonDone.setOnClickListener(mDoneOnClickListener);
    }

    /**
     * Stores the list and fills the view now if onCreate has run, otherwise onCreate does it.
     */
    public void setData(ArrayList<APKFileInfo> appinfos) {
        mAPKInfos = appinfos;
        initViewByData();
    }

    private void initViewByData() {
        if (mAPKInfos == null || !mHasCreate) {
            return ;
        }

        Context context = getContext().getApplicationContext();
        // Sums getSize over all entries; an empty list gives 0.
        long cleanSizeTotal = 0L;
        for (APKFileInfo info : mAPKInfos) {
            cleanSizeTotal += info.getSize();
        }
        // Index 0 holds the number text and index 1 the unit; they are passed as two separate
        // format arguments.
        String[] cleanSizeAndUnit = FileUtil.computeFileSizeAndUnit(cleanSizeTotal);
        String s = String.format(context.getString(R.string.app_manage_apkfile_finish_dialog_clean_size_tips_format), cleanSizeAndUnit[0], cleanSizeAndUnit[1]);
        // Finds where the number text first appears in the formatted string so that only that part
        // is styled.
        int start = s.indexOf(cleanSizeAndUnit[0]);
        SpannableString ss = new SpannableString(s);
        // Both spans cover start to start + length of the number; if "12.5" sits at position 4,
        // characters 4 to 7 are styled. The size is 48 dip because the second argument of
        // AbsoluteSizeSpan is true.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#5fcd64")), start, start + cleanSizeAndUnit[0].length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(48, true), start, start + cleanSizeAndUnit[0].length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        mCleanSizeTips.setText(ss);
    }

    /**
     * Stores the listener for onCreate and attaches it at once when the button already exists.
     */
    public void setDoneOnClickListener(View.OnClickListener onClickListener) {
        mDoneOnClickListener = onClickListener;
        if (mButtonDone != null) {
            mButtonDone.setOnClickListener(mDoneOnClickListener);
        }
    }
}
