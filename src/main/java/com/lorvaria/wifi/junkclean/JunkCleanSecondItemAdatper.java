/*
 * Binds a list of junk entries to list rows, each showing an icon, a name and a size whose number
 * and unit are styled differently. Tapping a row opens a dialog chosen by the entry's junk type.
 * Its clean button either deletes the entry's comma-separated paths and drops the entry from the
 * list, or, for system cache, opens the app's settings page and notifies the registered listener.
 * For memory entries the dialog also offers app details and an ignore action that whitelists the
 * package. Removals go through an iterator over the same list the adapter displays, followed by
 * notifyDataSetChanged so the rows refresh.
 */
package com.lorvaria.wifi.junkclean;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.imageloader.CleanerImageUtils;
import com.lorvaria.wifi.junkclean.bean.JunkCleanInfo;
import com.lorvaria.wifi.junkclean.dialog.JunkCleanBaseDialog;
import com.lorvaria.wifi.junkclean.dialog.JunkCleanDialogStrategy;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.utils.GotoUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Iterator;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class JunkCleanSecondItemAdatper extends BaseAdapter {

    private Context mContext;
    /**
     * Backing list for every row; the dialog actions remove entries from this same list object, so
     * a caller holding the reference it passed in sees those removals.
     */
    private List<JunkCleanInfo> mSecondItemList;
    private DisplayImageOptions mIconImageOptions;
    /**
     * When true, the divider is shown below the last row only; when false, every row's divider is
     * hidden.
     */
    private boolean mIsShowItemDivider = true;
    /**
     * Optional; cleanSystemCache skips the callback when it is null.
     */
    private onSecondItemFileSizeListener mListener;


    public JunkCleanSecondItemAdatper(Context context, List<JunkCleanInfo> secondItemList) {
        this.mContext = context;
        this.mSecondItemList = secondItemList;
        // App icons are cached in memory, and the launcher icon is shown while loading, on failure
        // or for an empty URI.
        this.mIconImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .build();
    }

    public void setIsShowItemDivider(boolean isShow) {
        this.mIsShowItemDivider = isShow;
    }

    public void setSeconItemFileSizeListener(onSecondItemFileSizeListener listener) {
        this.mListener = listener;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so the caller must refresh
     * the view.
     */
    public void setSecondItemList(List<JunkCleanInfo> secondItemList) {
        this.mSecondItemList = secondItemList;
    }

    public List<JunkCleanInfo> getSecondItemList() {
        return mSecondItemList;
    }

    @Override
    public int getCount() {
        return mSecondItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSecondItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an entry's id changes after an earlier entry is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JunkCleanInfo info = (JunkCleanInfo) getItem(position);
        if (convertView == null) {
            // Inflated without a parent, so explicit AbsListView layout params are set to give
            // each row full width and the height from the dimension resource.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.junk_clean_expandable_second_item,
                    null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int) mContext.getResources().getDimension(R.dimen.junk_clean_second_item_height)));
            // The listener is attached once per inflated view and reads the entry from the view's
            // tag, so it stays correct when the view is recycled for another row. Each click hands
            // the dialog a fresh iterator over the current list so its actions can remove the
            // tapped entry.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    JunkCleanInfo info = (JunkCleanInfo) view.getTag();
                    showDetailDialog(info, mSecondItemList.iterator());
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        // Must be reset on every bind, for new and recycled views alike, because the click
        // listener relies on it.
        convertView.setTag(info);

        ImageView destIcon = (ImageView) convertView.findViewById(R.id.junk_clean_second_item_icon);
        TextView destName = (TextView) convertView.findViewById(R.id.junk_clean_second_item_name);
        TextView destSize = (TextView) convertView.findViewById(R.id.junk_clean_second_item_size);

        loadSecondItemIcon(info, destIcon);
        destName.setText(info.getName());
        loadFileSize(info, destSize);
        // Example: with five entries and dividers enabled, only position 4 shows the divider.
        // INVISIBLE rather than GONE keeps the divider's space, so every row lays out the same.
        if (mIsShowItemDivider && position == getCount() - 1) {
            convertView.findViewById(R.id.junk_clean_second_item_divider).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.junk_clean_second_item_divider).setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Only CACHE entries get an icon here: system cache loads the app icon by package name through
     * ImageLoader, and other cache entries use their drawable resource if it is positive. Other
     * types leave the ImageView unchanged.
     */
    private void loadSecondItemIcon(JunkCleanInfo item, ImageView destIcon) {
        if (item == null || destIcon == null) {
            return;
        }

        switch (item.getType()) {
            case CACHE:
                if (item.isSystem()) {
                    if (item.getPackageName() != null) {
                        ImageLoader.getInstance().displayImage(
                                CleanerImageUtils.getAppImageUri(item.getPackageName()),
                                destIcon,
                                mIconImageOptions);
                    }
                } else {
                    if (item.getIcon() > 0) {
                        destIcon.setImageResource(item.getIcon());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds "number unit" and styles the two parts separately. Example: if the array is {"12.5",
     * "MB"}, the text is "12.5 MB", characters 0 to 4 get the size style, and characters 4 to 7
     * (the space and the unit) get the unit style.
     */
    public void loadFileSize(JunkCleanInfo item, TextView size) {
        String[] arrays = FileUtil.computeFileSizeAndUnit(item.getFileSize(), 1);
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(arrays[0]);
        strBuffer.append(" ");
        strBuffer.append(arrays[1]);
        SpannableString bigItalic = new SpannableString(strBuffer.toString());

        bigItalic.setSpan(new TextAppearanceSpan(mContext,
                        R.style.common_file_size_size_style),
                0, arrays[0].length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        bigItalic.setSpan(new TextAppearanceSpan(mContext,
                        R.style.common_file_size_util_style),
                arrays[0].length(), strBuffer.toString().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        size.setText(bigItalic, TextView.BufferType.SPANNABLE);
    }

    /**
     * 弹出子列表的show的详情dialog
     */
    private void showDetailDialog(final JunkCleanInfo info, final Iterator<JunkCleanInfo> iterator) {
        if (info == null) {
            return;
        }

        // The strategy class picks the concrete dialog from the entry's junk type.
        final JunkCleanBaseDialog dialog = JunkCleanDialogStrategy.getDialogByJunkType(mContext, info);
        dialog.show();
        dialog.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setCleanOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                opDetailDialogCleanButton(info, iterator, dialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The detail and ignore buttons are wired only for memory entries.
        if (info.getType() == IJunkType.MEMORY) {
            dialog.setDetailClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    GotoUtils.gotoSettingsAppDetail(mContext, info.getPackageName());
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            dialog.setIgnoreClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Without a package name nothing is whitelisted or removed, but the dialog
                    // still closes.
                    String pkgname = info.getPackageName();
                    if (pkgname != null) {
                        AppManager.getInstance(mContext).addAppInWhiteListByPkgname(pkgname);
                        // Scans the rest of the iterator and removes every element that is this
                        // exact object, compared by reference, not just the first.
                        while (iterator.hasNext()) {
                            JunkCleanInfo destInfo = iterator.next();
                            if (destInfo == info) {
                                iterator.remove();
                            }
                        }
                        notifyDataSetChanged();
                        Toast.makeText(mContext, R.string.junk_clean_dialog_add_success_toast, Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * 详情列表show出来的dialog的底部的清理按钮的点击事件所触发的操作
     *
     * @param info     子列表的point参数对象
     * @param iterator 与子列表绑定的迭代器
     * @param dialog   弹起来的dialog
     */
    private void opDetailDialogCleanButton(JunkCleanInfo info, Iterator<JunkCleanInfo> iterator, Dialog dialog) {
        // Dispatches on the enum's declaration position: position 0 splits on isSystem, positions
        // 1 to 3 delete files, and any later position does nothing and leaves the dialog open.
        switch (info.getType().ordinal()) {
            case 0:
                if (info.isSystem()) {
                    cleanSystemCache(info, iterator, dialog);
                } else {
                    cleanFileFromPath(info, iterator, dialog);
                }
                break;
            case 1:
            case 2:
            case 3:
                cleanFileFromPath(info, iterator, dialog);
                break;
            default:
                break;
        }
    }

    private void cleanSystemCache(JunkCleanInfo info, Iterator<JunkCleanInfo> iterator, Dialog dialog) {
        // System cache is not deleted here. The user is sent to the app's settings page, and the
        // listener is told to reload that package.
        GotoUtils.gotoSettingsAppDetail(mContext, info.getPackageName());
        if (mListener != null) {
            mListener.onReloadSystemCache(info.getPackageName());
        }
        dialog.dismiss();
    }

    /**
     * 删除子列表对象对应的文件，并从列表中移除该对象
     *
     * @param info     子列表的point参数对象
     * @param iterator 与子列表绑定的迭代器
     * @param dialog   弹起来的dialog
     */
    private void cleanFileFromPath(JunkCleanInfo info, Iterator<JunkCleanInfo> iterator, Dialog dialog) {
        // The path field may hold several paths joined by commas. For example, "/a/x,/a/y" deletes
        // both /a/x and /a/y.
        String[] paths = info.getPath().split(",");
        for (String path : paths) {
            FileUtil.deleteFileOrDirectory(path);
        }
        // Removes only the first element that is this same object, then stops. Removing through
        // the iterator keeps the loop valid while the list changes.
        while (iterator.hasNext()) {
            JunkCleanInfo destInfo = iterator.next();
            if (destInfo == info) {
                iterator.remove();
                break;
            }
        }
        notifyDataSetChanged();
        dialog.dismiss();
    }

    /**
     * Callback for system cache entries, which are cleaned outside the app, so the owner can
     * reload data for that package.
     */
    public interface onSecondItemFileSizeListener {
        void onReloadSystemCache(String packageName);
    }

}
