/*
 * Settings row that shows a title, an optional summary, and either a switch or a content text on
 * the right. Attributes read in the constructors set the title, summary, switch visibility and
 * left padding. onFinishInflate inflates the row layout into this view and applies them, so
 * methods that touch child views must run after inflation. Switch changes go to one registered
 * listener. For choice rows, setOptions fills the content text, and showSingleChoiceDialog lets
 * the user pick a new entry and reports the matching element of the values array.
 */
package com.veltatro.setting.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veltatro.component.view.RippleView;
import com.veltatro.component.view.Switch;
import com.lorvaria.wifi.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 设置项:
 * 1. 开关选项
 * 2. 单选框选项
 */
public class SettingItemView extends RippleView implements Switch.OnCheckedChangeListener {

    private String title;

    private String summary;

    private boolean showSwitch;

    private Switch switchView;

    private int horizontalPadding;

    private TextView contentView;

    private CharSequence[] options;
    private int value;
    private int[] values;
    private int selectedIndex;

    /**
     * 开关选项状态变化回调
     *
     */
    public static interface CheckedChangeListener {
        public void onCheckedChanged(SettingItemView itemView, boolean checked);
    }

    /**
     * This constructor skips readAttributes, so the title and summary stay null, showSwitch stays
     * false and the left padding is 0.
     */
    public SettingItemView(Context context) {
        super(context);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by index in this styleable: 4 title, 3 summary, 1 showSwitch
        // (default false), 2 horizontal padding, which falls back to the common item dimension;
        // recycle must come after all reads.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemSwitchView);
        title = a.getString(4);
        summary = a.getString(3);
        showSwitch = a.getBoolean(1, this.showSwitch);
        Resources res = getResources();
        horizontalPadding = a.getDimensionPixelSize(2,
                res.getDimensionPixelSize(R.dimen.settings_item_common_padding_left_right));
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With this view as root, the layout is attached to it and the root is returned, so the
        // padding below applies to the row itself: left padding is replaced, right padding kept,
        // top and bottom set to zero.
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.setting_item_layout, this);
        int rightPadding = view.getPaddingRight();
        view.setPadding(horizontalPadding, 0, rightPadding, 0);
        TextView tv = (TextView)findViewById(R.id.setting_item_title);
        TextView tvSummary = (TextView)findViewById(R.id.setting_item_summary);
        contentView = (TextView)findViewById(R.id.setting_item_content);
        switchView = (Switch)findViewById(R.id.setting_item_switch);
        switchView.setOnCheckedChangeListener(this);

        // With no title the layout's own text stays; with no summary the summary view is hidden
        // entirely.
        if (title != null) {
            tv.setText(title);
        }
        if (summary != null) {
            tvSummary.setText(summary);
        } else {
            tvSummary.setVisibility(View.GONE);
        }

        // Only one of the switch and the content text stays visible.
        if (showSwitch) {
            contentView.setVisibility(View.GONE);
        } else {
            switchView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置开关选项内边距
     *
     */
    public void setSwitchPadding(int left, int top, int right, int bottom) {
        // The null check covers calls made before inflation, when switchView is still unset.
        if (switchView != null) {
            switchView.setSwitchPadding(left, top, right, bottom);
        }
    }

    /**
     * 显示选项右侧的内容<br>
     * 不代表开关选项的开合状态
     *
     */
    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * 切换开关选项
     *
     */
    public void toggleSwitch() {
        switchView.toggle();
    }

    private CheckedChangeListener checkedChangeListener;

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    /**
     * 设置开关状态，无动画效果
     *
     * @param checked
     */
    public void setChecked(boolean checked) {
        switchView.setCheckedImmediately(checked);
    }

    @Override
    public void onCheckedChanged(Switch switchButton, boolean checked) {
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, checked);
        }
    }

    /**
     * 设置options
     */
    public void setOptions(CharSequence[] options, int[] values, int value) {
        this.options = options;
        this.values = values;
        this.value = value;

        // selectedIndex is the last position in values equal to value, or -1 if none matches or
        // values is null; -1 makes the options lookup throw, so value must be present in values,
        // and values must line up with options.
        this.selectedIndex = getValueIndex();
        contentView.setText(this.options[this.selectedIndex]);
    }

    public static interface OnValueSelectedListener {
        public void onValueSelected(int value);
    }

    /**
     * Needs setOptions first, since options, values and selectedIndex fill the dialog; tapping an
     * entry updates selectedIndex and the content text, passes values[which] to the listener
     * (which must be non-null), then dismisses the dialog.
     */
    public void showSingleChoiceDialog(final OnValueSelectedListener listener) {
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setPositiveButton(null,null)
                .setNegativeButton(R.string.cancle, null)
                .setSingleChoiceItems(options,selectedIndex,new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                        contentView.setText(options[selectedIndex]);
                        listener.onValueSelected(values[selectedIndex]);
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog,which);
                    }
                })
                .create().show();
    }


    private int getValueIndex() {
        return findValueIndex(value);
    }

    private int findValueIndex(int value) {
        if (this.values != null) {
            // The scan runs from the end, so with duplicate values the last match wins; e.g.
            // values {5, 10, 5} with value 5 gives index 2.
            for (int i=values.length-1;i>=0;i--) {
                if (values[i] == value) {
                    return i;
                }
            }
        }

        return -1;
    }
}
