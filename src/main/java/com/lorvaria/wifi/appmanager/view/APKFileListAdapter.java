/*
 * Feeds a ListView of APK files split into two groups, files whose info reports installed and
 * files that do not, each led by a header row with a tri-state select-all icon and a selected
 * count. setDatas splits the caller's list and computes the header positions. getCount,
 * getItemViewType and getAPKFileInfoByPosition then map each list position to a header or to an
 * element of one group. Selection lives on the APKFileInfo objects themselves, so row checkboxes,
 * header toggles and the bulk setters all change the same flags, after which notifyDataSetChanged
 * rebinds the rows and mListener is told.
 */
package com.lorvaria.wifi.appmanager.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.APKFileInfo;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class APKFileListAdapter extends BaseAdapter {
    /**
     * Groups filled by setDatas with the same APKFileInfo objects as mDatas, so a selection made
     * through either one is seen by both.
     */
    private ArrayList<APKFileInfo> mInstallDatas, mNotIntallDatas;
    /**
     * The caller's list as passed to setDatas, held by reference and not copied.
     */
    private ArrayList<APKFileInfo> mDatas;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Image loader options with in-memory caching and the launcher icon shown while loading, for
     * an empty URI and on failure.
     */
    private DisplayImageOptions mIconImageOptions;
    /**
     * View type ids returned by getItemViewType; they must stay within 0..getViewTypeCount()-1
     * because ListView uses them to pick its recycle bin.
     */
    private final int ITEM_TYPE_HEADER = 0;
    private final int ITEM_TYPE_ITEM = 1;
    /**
     * List positions of the two header rows, or -1 when that group is empty; only setDatas sets
     * them. With 3 installed and 2 not installed files they are 0 and 4.
     */
    private int mInstallHeaderPostion = -1, mNotInstallHeaderPostion = -1;
    private String mVerStringFormat, mSelectCountFormat, mUnknowString;
    private OnItemSelectedListener mListener;

    public APKFileListAdapter(Context context) {
        // Resources, strings and the inflater all come from the application context, not the
        // context passed in.
        mContext = context.getApplicationContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        mContext.getResources();
        mVerStringFormat = mContext.getString(R.string.app_manage_apkfile_version_format);
        mSelectCountFormat = mContext.getString(R.string.app_manage_apkfile_header_select_count_format);
        mUnknowString = mContext.getString(R.string.app_manage_apkfile_unknow);
        mIconImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .build();
    }

    /**
     * Counts every file plus one row for each non-empty group header; 3 installed and 2 not
     * installed files give 5 + 2 = 7 rows. Without data it returns 0.
     */
    @Override
    public int getCount() {
        if (mDatas != null) {
            int count = mDatas.size();
            if (hasInstallData()) {
                count++;
            }
            if (hasNotInstallData()) {
                count++;
            }
            return count;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Two types, so ListView recycles header rows and file rows in separate pools.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Every position other than the two header positions is a file row; a header position of -1
     * never matches, because list positions start at 0.
     */
    @Override
    public int getItemViewType(int position) {
        int type = ITEM_TYPE_ITEM;
        if (position == mInstallHeaderPostion || position == mNotInstallHeaderPostion) {
            type = ITEM_TYPE_HEADER;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        int type = getItemViewType(position);
        switch (type) {
            case ITEM_TYPE_HEADER:
                view = getHeaderView(position, convertView, parent);
                break;
            case ITEM_TYPE_ITEM:
                view = getItemView(position, convertView, parent);
                break;
        }
        return view;
    }

    /**
     * Icons of the most recently bound header of each group; the refresh methods update these, so
     * they always point at the header view bound last.
     */
    private ImageView mNotIntstallHeaderCheck, mInstallHeaderCheck;

    /**
     * Reuses a recycled header after clearing its texts, or inflates one with full-width params
     * because it is inflated without a parent. It then binds the title, background, selected
     * count, tri-state icon and click handler for whichever group header sits at this position.
     */
    private View getHeaderView(int position, View convertView, ViewGroup parent) {
        APKFileListHeader header = null;
        if (convertView != null && convertView instanceof APKFileListHeader) {
            header = (APKFileListHeader) convertView;
            header.cleanup();
        } else {
            AbsListView.LayoutParams params;
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            header = (APKFileListHeader) mLayoutInflater.inflate(R.layout.app_manage_apkfile_list_header, null);
            header.setLayoutParams(params);
        }
        int titleResId = R.string.app_manage_apkfile_header_install_title;
        String selectedCount = null;
        ImageView check = header.getCheck();
        if (position == mInstallHeaderPostion) {
            header.setBackgroundColor(Color.WHITE);
            titleResId = R.string.app_manage_apkfile_header_install_title;
            // With 2 of 3 installed files selected, the count text is mSelectCountFormat formatted
            // with 2.
            selectedCount = String.format(mSelectCountFormat, getInstallDataSelected());
            mInstallHeaderCheck = check;
            refreshInstallHeaderState();
            header.getCheckContainer().setOnClickListener(mHeader1CheckedContainerClickListener);
        } else if (position == mNotInstallHeaderPostion) {
            header.setBackgroundColor(Color.parseColor("#f0f0f0"));
            titleResId = R.string.app_manage_apkfile_header_notinstall_title;
            selectedCount = String.format(mSelectCountFormat, getNotInstallDataSelected());
            mNotIntstallHeaderCheck = check;
            refreshNotInstallHeaderState();
            header.getCheckContainer().setOnClickListener(mHeader2CheckedContainerClickListener);
        }
        check.setTag(position);
        header.getTitle().setText(titleResId);
        header.getSelectCount().setText(selectedCount);
        return header;
    }

    /**
     * Picks the header icon from the selected count: all selected shows the selected icon, none
     * shows the normal icon, and anything in between shows the partial icon, so 1 of 3 gives the
     * partial icon. Does nothing until an installed header has been bound.
     */
    private void refreshInstallHeaderState() {
        if (mInstallHeaderCheck != null) {
            int selectCount = getInstallDataSelected();
            if (mInstallDatas.size() == selectCount) {
                mInstallHeaderCheck.setImageResource(R.drawable.app_manage_item_check_select);
            } else if (selectCount == 0) {
                mInstallHeaderCheck.setImageResource(R.drawable.app_manage_item_check_normal);
            } else {
                mInstallHeaderCheck.setImageResource(R.drawable.junk_clean_not_all_choose);
            }
        }
    }

    /**
     * Same tri-state rule as refreshInstallHeaderState, applied to the not-installed group and its
     * header icon.
     */
    private void refreshNotInstallHeaderState() {
        if (mNotIntstallHeaderCheck != null) {
            int selectCount = getNotInstallDataSelected();
            if (mNotIntallDatas.size() == selectCount) {
                mNotIntstallHeaderCheck.setImageResource(R.drawable.app_manage_item_check_select);
            } else if (selectCount == 0) {
                mNotIntstallHeaderCheck.setImageResource(R.drawable.app_manage_item_check_normal);
            } else {
                mNotIntstallHeaderCheck.setImageResource(R.drawable.junk_clean_not_all_choose);
            }
        }
    }

    /**
     * Binds one file row: reuses or inflates the row, looks up the file for the position, then
     * sets name, size, version, icon, checkbox and the group-edge decorations. A position whose
     * index runs past its group yields an invisible row.
     */
    private View getItemView(int position, View convertView, ViewGroup parent) {
        APKFileListItem item = null;
        if (convertView != null && convertView instanceof APKFileListItem) {
            item = (APKFileListItem) convertView;
            item.cleanup();
        } else {
            AbsListView.LayoutParams params;
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            item = (APKFileListItem) mLayoutInflater.inflate(R.layout.app_manage_apkfile_list_item,
                    null);
            item.setLayoutParams(params);
        }
        APKFileInfo info = getAPKFileInfoByPosition(position);
        if (info != null) {
            item.setVisibility(View.VISIBLE);
            View groupDiv = item.getGroupDivider();
            item.setTag(info);
            String appName = info.getAppName();
            // A missing app name or version falls back to the shared unknown text.
            item.getName().setText(appName == null ? mUnknowString : appName);
            String[] sizeDataArray = info.getSizeStrings();
            if (sizeDataArray == null) {
                item.getSize().setText(R.string.app_manage_apkfile_unknown);
            } else {
                // The first two size strings are joined with a space; for {"12.5", "MB"} the text
                // "12.5 MB" gets the common_file_size_size_style span over 0..4 and the
                // common_file_size_util_style span over 4..7, which includes the space.
                StringBuffer sb = new StringBuffer();
                sb.append(sizeDataArray[0]);
                sb.append(" ");
                sb.append(sizeDataArray[1]);
                SpannableString standardSpanText = new SpannableString(sb.toString());
                TextAppearanceSpan snum = new TextAppearanceSpan(mContext, R.style.common_file_size_size_style);
                standardSpanText.setSpan(snum, 0, sizeDataArray[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                snum = new TextAppearanceSpan(mContext, R.style.common_file_size_util_style);
                standardSpanText.setSpan(snum, sizeDataArray[0].length(), sb.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.getSize().setText(standardSpanText, TextView.BufferType.SPANNABLE);
            }
            String version = info.getVersionName();
            item.getVersion().setText(String.format(mVerStringFormat,
                    version == null ? mUnknowString : version));
            // The icon is read from the APK file at info.getPath() each time the row is bound.
            Drawable icon = AppUtils.getAppIcon(item.getIcon().getContext(), info.getPath());
            item.getIcon().setImageDrawable(icon);
            CheckBox check = item.getCheck();
            check.setTag(info);
            // The listener is detached before setChecked so that restoring the stored state does
            // not run mItemCheckedChangeListener, which would call notifyDataSetChanged and
            // mListener while the row is still being bound; it is attached again afterwards.
            check.setOnCheckedChangeListener(null);
            check.setChecked(info.isSelect());
            check.setOnCheckedChangeListener(mItemCheckedChangeListener);
            item.getCheckContainer().setOnClickListener(mItemCheckedContainerClickListener);
            // Hidden by default; shown below only on the final row of the whole list.
            item.getBottomLayout().setVisibility(View.GONE);
            // When both groups exist, the row just above the not-installed header is the last
            // installed file and gets the group divider and group-end background; with headers at
            // 0 and 4 that is position 3.
            if (mNotInstallHeaderPostion > 0 && position == mNotInstallHeaderPostion - 1) {
                groupDiv.setVisibility(View.VISIBLE);
                item.getItemLayout().setBackgroundResource(R.drawable.app_manage_apkfile_group_divider_listitem_bg);
                item.getBottomLine().setVisibility(View.GONE);
            } else {
                item.getBottomLine().setVisibility(View.VISIBLE);
                groupDiv.setVisibility(View.GONE);
                item.getItemLayout().setBackgroundColor(Color.WHITE);
                // Files are compared by reference. The last not-installed row ends the list, so it
                // also shows the bottom layout; the last installed row shows it only when no
                // not-installed group follows.
                if (mNotIntallDatas.size() > 0 && info == mNotIntallDatas.get(mNotIntallDatas.size() - 1)) {
                    item.getBottomLine().setVisibility(View.GONE);
                    item.getItemLayout().setBackgroundResource(R.drawable.app_manage_apkfile_group_divider_listitem_bg);
                    item.getBottomLayout().setVisibility(View.VISIBLE);
                } else if (mInstallDatas.size() > 0 && info == mInstallDatas.get(mInstallDatas.size() - 1)) {
                    item.getBottomLine().setVisibility(View.GONE);
                    item.getItemLayout().setBackgroundResource(R.drawable.app_manage_apkfile_group_divider_listitem_bg);
                    if (mNotIntallDatas.size() == 0) {
                        item.getBottomLayout().setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            item.setVisibility(View.INVISIBLE);
            item.getGroupDivider().setVisibility(View.GONE);
        }
        return item;
    }

    /**
     * Maps a list position to a file by subtracting the header rows before it. With headers at 0
     * and 4, position 2 gives installed index 1 and position 5 gives not-installed index 0. With
     * no installed group the only header is at 0, so the index is position - 1 in the
     * not-installed list. Returns null when no list is set or the index runs past the chosen list.
     */
    private APKFileInfo getAPKFileInfoByPosition(int position) {
        ArrayList<APKFileInfo> collection = null;
        int index;
        if (mInstallHeaderPostion >= 0) {
            if (mNotInstallHeaderPostion > 0
                    && position > mNotInstallHeaderPostion) {
                index = position - mNotInstallHeaderPostion - 1;
                collection = mNotIntallDatas;
            } else {
                index = position - 1;
                collection = mInstallDatas;
            }
        } else {
            index = position - 1;
            collection = mNotIntallDatas;
        }
        return (collection == null || index >= collection.size()) ? null : collection
                .get(index);
    }

    public void setItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public ArrayList<APKFileInfo> getDatas() {
        return mDatas;
    }

    /**
     * Splits the list by isInstall, keeping input order within each group, and recomputes both
     * header positions; each element must be non-null. It does not call notifyDataSetChanged, so
     * the caller refreshes the list afterwards. Passing null clears both groups and sets both
     * header positions to -1.
     */
    public void setDatas(ArrayList<APKFileInfo> datas) {
        this.mDatas = datas;
        if (mDatas == null) {
            mInstallDatas = null;
            mNotIntallDatas = null;
        } else {
            mInstallDatas = new ArrayList<APKFileInfo>();
            mNotIntallDatas = new ArrayList<APKFileInfo>();
            for (APKFileInfo info : mDatas) {
                if (info.isInstall()) {
                    mInstallDatas.add(info);
                } else {
                    mNotIntallDatas.add(info);
                }
            }
        }
        boolean hasInstallData = hasInstallData();
        boolean hasNotInstallData = hasNotInstallData();
        // The installed header is always first. The not-installed header follows the installed
        // rows, so 3 installed files put it at 3 + 1 = 4; with no installed files it sits at 0.
        mInstallHeaderPostion = hasInstallData ? 0 : -1;
        mNotInstallHeaderPostion = hasInstallData ? (hasNotInstallData ? mInstallDatas.size() + 1 : -1)
                : (hasNotInstallData ? 0 : -1);
    }

    public boolean hasData() {
        return (mDatas != null && !mDatas.isEmpty());
    }

    public boolean hasInstallData() {
        return (mInstallDatas != null && !mInstallDatas.isEmpty());
    }

    public boolean hasNotInstallData() {
        return (mNotIntallDatas != null && !mNotIntallDatas.isEmpty());
    }

    /**
     * Returns a new list of the selected files in input order, or null when no data has been set.
     */
    public ArrayList<APKFileInfo> getAllSelectData() {
        if (mDatas == null) {
            return null;
        }
        ArrayList<APKFileInfo> result = new ArrayList<APKFileInfo>();
        for (APKFileInfo info : mDatas) {
            if (info.isSelect()) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * An empty or unset group returns false, so it never counts as fully selected.
     */
    public boolean isAllInstallDataSelect() {
        if (!hasInstallData()) {
            return false;
        }
        boolean allSelect = true;
        for (APKFileInfo info : mInstallDatas) {
            if (!info.isSelect()) {
                allSelect = false;
                break;
            }
        }
        return allSelect;
    }

    public boolean isAllNotInstallDataSelect() {
        if (!hasNotInstallData()) {
            return false;
        }
        boolean allSelect = true;
        for (APKFileInfo info : mNotIntallDatas) {
            if (!info.isSelect()) {
                allSelect = false;
                break;
            }
        }
        return allSelect;
    }

    /**
     * Counts the selected installed files; returns 0 when that group is empty or unset.
     */
    public int getInstallDataSelected() {
        if (!hasInstallData()) {
            return 0;
        }
        int selectCount = 0;
        for (APKFileInfo info : mInstallDatas) {
            if (info.isSelect()) {
                selectCount++;
            }
        }
        return selectCount;
    }

    public int getNotInstallDataSelected() {
        if (!hasNotInstallData()) {
            return 0;
        }
        int selectCount = 0;
        for (APKFileInfo info : mNotIntallDatas) {
            if (info.isSelect()) {
                selectCount++;
            }
        }
        return selectCount;
    }

    /**
     * The bulk setters change only the flags; callers call notifyDataSetChanged so rows and
     * headers are redrawn.
     */
    public void setAllDataSelect(boolean allSelect) {
        if (mDatas == null) {
            return;
        }
        for (APKFileInfo info : mDatas) {
            info.setSelect(allSelect);
        }
    }

    public void setAllInstallDataSelect(boolean allSelect) {
        if (!hasInstallData()) {
            return;
        }
        for (APKFileInfo info : mInstallDatas) {
            info.setSelect(allSelect);
        }
    }

    public void setAllNotInstallDataSelect(boolean allSelect) {
        if (!hasNotInstallData()) {
            return;
        }
        for (APKFileInfo info : mNotIntallDatas) {
            info.setSelect(allSelect);
        }
    }

    /**
     * Drops the adapter's references to data, context, inflater, image options, row listeners and
     * header icons; with mDatas null, getCount then returns 0.
     */
    public void destroy() {
        mDatas = null;
        mInstallDatas = null;
        mNotIntallDatas = null;
        mContext = null;
        mLayoutInflater = null;
        mIconImageOptions = null;
        mItemCheckedChangeListener = null;
        mItemCheckedContainerClickListener = null;
        if (mInstallHeaderCheck != null) {
            mInstallHeaderCheck = null;
        }
        if (mNotIntstallHeaderCheck != null) {
            mNotIntstallHeaderCheck = null;
        }
    }

    /**
     * Shared by every row checkbox. It stores the new state on the APKFileInfo tagged on the box,
     * rebinds the list so header counts and icons follow, sends a tracking event when checked, and
     * notifies mListener. A box without an APKFileInfo tag only records the view click.
     */
    private CompoundButton.OnCheckedChangeListener mItemCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Object tag = buttonView.getTag();
            if (tag != null && tag instanceof APKFileInfo) {
                APKFileInfo itemInfo = (APKFileInfo) tag;
                itemInfo.setSelect(isChecked);
                notifyDataSetChanged();
                if (isChecked) {
                    SensorDataUtils.trackAPPClicked("应用管理", "清理勾选");
                }
                if (mListener != null) {
                    mListener.onItemSelected(false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                return;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);

        }
    };

    /**
     * Tapping a row's select container toggles its CheckBox, which in turn runs
     * mItemCheckedChangeListener; the analytics click is recorded on every path.
     */
    private View.OnClickListener mItemCheckedContainerClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (!(v instanceof ViewGroup)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            CheckBox check = (CheckBox) ((ViewGroup) v).findViewById(R.id.item_select);
            check.setChecked(!check.isChecked());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Installed-header toggle: when every installed file is selected it clears them all, otherwise
     * it selects them all, so a partial selection becomes a full one. notifyDataSetChanged then
     * rebinds headers and rows before mListener is told.
     */
    private View.OnClickListener mHeader1CheckedContainerClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (!(v instanceof ViewGroup)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (getInstallDataSelected() == mInstallDatas.size()) {
                setAllInstallDataSelect(false);
            } else {
                setAllInstallDataSelect(true);
                SensorDataUtils.trackAPPClicked("应用管理", "已安装全部");
            }
            notifyDataSetChanged();
            if (mListener != null) {
                mListener.onItemSelected(false);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }
    };

    /**
     * Same toggle as the installed header, applied to the not-installed group.
     */
    private View.OnClickListener mHeader2CheckedContainerClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (!(v instanceof ViewGroup)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (getNotInstallDataSelected() == mNotIntallDatas.size()) {
                setAllNotInstallDataSelect(false);
            } else {
                setAllNotInstallDataSelect(true);
                SensorDataUtils.trackAPPClicked("应用管理", "未安装全部");
            }
            notifyDataSetChanged();
            if (mListener != null) {
                mListener.onItemSelected(false);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Called after a row checkbox or a header toggle changes the selection; the callers here
     * always pass false, so the argument carries no selection state.
     */
    public interface OnItemSelectedListener {
        public void onItemSelected(boolean selected);
    }
}
