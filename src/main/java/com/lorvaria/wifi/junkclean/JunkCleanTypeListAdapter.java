/*
 * Adapter for a three-level junk-clean list: groups by junk type, their children from the item
 * map, and per-child second-level entries shown in a nested ListView backed by
 * JunkCleanSecondItemAdatper. Selection and expand state live on the JunkCleanInfo objects
 * themselves. Clicks flip those flags and call notifyDataSetChanged, which rebinds the list. Each
 * group bind recomputes sizes bottom-up (second-level entries into children, children into the
 * group) and then the chosen total, which goes to onAdapterListener. Child-row clicks open
 * per-type dialogs whose actions delete files, stop an app, whitelist it or open its settings,
 * then drop the item from its group's child list through an iterator over that list.
 */
package com.lorvaria.wifi.junkclean;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.boost.BoostManager;
import com.lorvaria.wifi.boost.consts.IBoostConsts;
import com.lorvaria.wifi.imageloader.CleanerImageUtils;
import com.lorvaria.wifi.junkclean.bean.JunkCleanInfo;
import com.lorvaria.wifi.junkclean.dialog.JunkCleanBaseDialog;
import com.lorvaria.wifi.junkclean.dialog.JunkCleanDialogStrategy;
import com.lorvaria.wifi.staticstics.StatisticsUtils;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.utils.GotoUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class JunkCleanTypeListAdapter extends BaseExpandableListAdapter {
    /**
     * Groups in display order; getGroupByType returns the first group whose type matches, so each
     * type is expected once.
     */
    private List<JunkCleanInfo> mGroupList;
    /**
     * Child lists keyed by their group object; getChildrenCount, getChild and the dialog removals
     * all read this same map.
     */
    private HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> mItemList;
    /**
     * Second-level lists keyed by the child object; when present, their sizes are summed into the
     * child's size by calculateGroupFileSize.
     */
    private HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> mSecondItemList;
    private onAdapterListener mListener;
    private DisplayImageOptions mIconImageOptions;
    private Context mContext;
    /**
     * Last total computed by calculateAllFileSize, returned by getAllChoosedFileSize without
     * recomputing.
     */
    private long mAllChoosedFileSize;
    /**
     * List-wide scan flag; expand arrows on group rows stay hidden until it is true, independent
     * of each group's own isScanFinish.
     */
    private boolean mIsScanFinish = false;
    private boolean mIsDestory = false;
    private int mGroupIconColor;
    /**
     * Keeps the passed list and maps by reference, so the caller's later edits appear after
     * notifyDataSetChanged. Icons are cached in memory and fall back to the launcher icon while
     * loading, for an empty URI and on failure.
     */
    public JunkCleanTypeListAdapter(Context context,
                                    List<JunkCleanInfo> groupList,
                                    HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> itemList,
                                    HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondItemList) {
        mContext = context;
        mGroupList = groupList;
        mItemList = itemList;
        mSecondItemList = secondItemList;
        mIconImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .build();
    }

    /**
     * Listener for total-size changes, data changes and system-cache reload requests; every use
     * checks for null, so it may stay unset.
     */
    public void setListener(onAdapterListener listener) {
        mListener = listener;
    }

    //设置第一层的颜色
    public void setGroupIconColor(int color){
        mGroupIconColor = color;
    }

    /**
     * Only stores the flag; group rows read it at their next bind, so a notifyDataSetChanged is
     * needed for the arrows to change.
     */
    public void setIsScanFinish(boolean isScanFinish) {
        mIsScanFinish = isScanFinish;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group has no child list or childPosition is past its end; an
        // out-of-range groupPosition still throws from the list.
        JunkCleanInfo group = mGroupList.get(groupPosition);
        if (group != null) {
            List<JunkCleanInfo> childList = mItemList.get(group);
            if (childList != null && childList.size() > childPosition) {
                return childList.get(childPosition);
            }
        }

        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position inside the group, so ids repeat across groups.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the item map is null or the group has no list.
        JunkCleanInfo group = mGroupList.get(groupPosition);
        List<JunkCleanInfo> childList = null;
        if (mItemList != null) {
            childList = mItemList.get(group);
            if (childList != null && childList.size() > 0) {
                return childList.size();
            }
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupList == null ? 0 : mGroupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates and wires a group row only when no recycled view is given; recycled rows reuse
        // the holder stored in the view tag.
        View view = null;
        ItemViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.junk_clean_expandable_group, null);
            // Group rows get a fixed height from a dimension resource, because the view is
            // inflated without a parent.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    mContext.getResources().getDimensionPixelSize(R.dimen.junk_clean_group_height)));
            TextView namView = (TextView) view.findViewById(R.id.junk_clean_group_name);
            ImageView expandView = (ImageView) view.findViewById(R.id.junk_clean_group_expand);
            TextView sizeView = (TextView) view.findViewById(R.id.junk_clean_group_size);
            View loadView = view.findViewById(R.id.junk_clean_group_load);
            ImageView finishView = (ImageView) view.findViewById(R.id.junk_clean_group_finish);
            ProgressBar loadingView = (ProgressBar) view.findViewById(R.id.junk_clean_group_loading);

            // Tapping the group check icon sets every child with size above zero to the opposite
            // of the group's current choice; zero-size children keep their state. For example, a
            // group with 1 of 3 children chosen counts as chosen, so the tap unchooses all sized
            // children. Nothing happens until the group's own scan has finished.
            finishView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The listener is created once per view, so it reads the group from the tag,
                    // which each bind refreshes below.
                    JunkCleanInfo group = (JunkCleanInfo) v.getTag();
                    if (group != null && group.isScanFinish()) {
                        boolean isChoosed = group.isChoosed();

                        List<JunkCleanInfo> itemList = mItemList.get(group);
                        if (itemList != null && itemList.size() > 0) {
                            for (JunkCleanInfo detailJunk : itemList) {
                                if (detailJunk.getFileSize() > 0) {
                                    detailJunk.setIsChoosed(!isChoosed);
                                }
                            }
                            // Rebinding recomputes the chosen counts, the group icons and the
                            // totals from the new flags.
                            JunkCleanTypeListAdapter.this.notifyDataSetChanged();
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            holder = new ItemViewHolder();
            holder.mNameView = namView;
            holder.mExpandView = expandView;
            holder.mSizeView = sizeView;
            holder.mLoadContetnView = loadView;
            holder.mFinishView = finishView;
            holder.mLoadingView = loadingView;

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemViewHolder) view.getTag();
        }

        TextView namView = holder.mNameView;
        ImageView expandView = holder.mExpandView;
        TextView sizeView = holder.mSizeView;
        ImageView finishView = holder.mFinishView;
        ProgressBar progressBar = holder.mLoadingView;
        View loadView = holder.mLoadContetnView;

        JunkCleanInfo item = (JunkCleanInfo) getGroup(groupPosition);

        namView.setText(item.getName());

        // Group sizes are recomputed on every bind, before the size is shown.
        calculateGroupFileSize(item.getType());
        // The recomputation above also runs calculateAllFileSize, so each group bind reports the
        // chosen total to the listener, and the size text is built from the fresh group size.
        loadFileSize(item, sizeView);

        // Re-tag on every bind so a recycled view's click handler acts on the group now shown.
        finishView.setTag(item);
        int count = getChildrenCount(groupPosition);
        sizeView.setPadding(0, 0, 0, 0);
        // A finished group with no children replaces its size with the "cleaned" text and hides
        // its check icon; a group still scanning shows the spinner instead.
        if (item.isScanFinish()) {
            if (count > 0) {
                finishView.setVisibility(View.VISIBLE);
            } else {
                sizeView.setText(mContext.getResources().getString(R.string.junk_clean_file_cleaned));
                finishView.setVisibility(View.GONE);
                loadView.setVisibility(View.GONE);
            }

            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            finishView.setVisibility(View.GONE);
        }

        // Besides returning the count, this sets the group's isChoosed to true when any child is
        // chosen, which the group click handler and calculateAllFileSize rely on.
        int checkedCount = choosedItemsCount(groupPosition);


        //每种项目条目背景色设置为白色
        view.setBackgroundColor(Color.WHITE);

        // Runs after the scan-state block and decides the final visibility of the load area:
        // BIG_FILE groups show it only while scanning, all other types always show it.
        if (item.getType() == IJunkType.BIG_FILE) {
            if (!item.isScanFinish()) {
                holder.mLoadContetnView.setVisibility(View.VISIBLE);
            } else {
                holder.mLoadContetnView.setVisibility(View.GONE);
            }
        } else {
            holder.mLoadContetnView.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not shift
        // when it appears.
        if (count <= 0 || !mIsScanFinish) {
            expandView.setVisibility(View.INVISIBLE);
        } else {
            expandView.setVisibility(View.VISIBLE);
            if (isExpanded) {
                expandView.setBackgroundResource(R.drawable.common_group_up);
            } else {
                expandView.setBackgroundResource(R.drawable.common_group_down);
            }

        }

        // The count maps to three icons: Integer.MAX_VALUE means all chosen, 0 means none,
        // anything else means partly chosen.
        updateGroupViewChooseIcon(finishView, checkedCount);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows handle their own clicks through listeners on the inner views, so the list's
        // own child selection is turned off.
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        ItemViewHolder holder;
        if (convertView == null) {
            // Child rows contain the item line plus a nested ListView for second-level entries;
            // views are wired only once and then recycled through the holder.
            view = LayoutInflater.from(mContext).inflate(R.layout.junk_clean_expandable_item, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            View itemViwe = view.findViewById(R.id.junk_clean_item);
            TextView namView = (TextView) itemViwe.findViewById(R.id.junk_clean_item_name);
            ImageView expandView = (ImageView) itemViwe.findViewById(R.id.junk_clean_item_expand);
            TextView sizeView = (TextView) itemViwe.findViewById(R.id.junk_clean_item_size);
            ImageView finishView = (ImageView) itemViwe.findViewById(R.id.junk_clean_item_finish);

            ListView secondItemListView = (ListView) view.findViewById(R.id.second_item_list);
            // The nested list gets no dividers, no overscroll glow and no scroll bar, since its
            // height is set below to fit all its rows.
            secondItemListView.setDividerHeight(0);
            secondItemListView.setBackgroundResource(R.color.junk_clean_bg_color);
            secondItemListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            secondItemListView.setVerticalScrollBarEnabled(false);

            // Row tap looks up the group by the item's type rather than by position, then passes a
            // fresh iterator over that group's child list so a dialog action can remove the item
            // later.
            itemViwe.setOnClickListener(
                    v -> {
                        JunkCleanInfo item = (JunkCleanInfo) v.getTag();
                        if (item != null) {
                            JunkCleanInfo group = JunkCleanTypeListAdapter.this.getGroupByType(item.getType());
                            ArrayList<JunkCleanInfo> childList = mItemList.get(group);

                            if (childList != null) {
                                opItemClick(item, childList.iterator());
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
            );

            // Toggles one child only when it has a size above zero; the rebind then recomputes the
            // group's chosen count and icon from the children.
            finishView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    JunkCleanInfo item = (JunkCleanInfo) v.getTag();
                    if (item.getFileSize() > 0) {
                        boolean isChoosed = !item.isChoosed();
                        item.setIsChoosed(isChoosed);
                        JunkCleanTypeListAdapter.this.notifyDataSetChanged();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            holder = new ItemViewHolder();
            holder.mNameView = namView;
            holder.mExpandView = expandView;
            holder.mSizeView = sizeView;
            holder.mFinishView = finishView;
            holder.mItemView = itemViwe;
            holder.mSecondItemListView = secondItemListView;

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemViewHolder) view.getTag();
        }

        TextView namView = holder.mNameView;
        TextView sizeView = holder.mSizeView;
        ImageView expandView = holder.mExpandView;
        ImageView finishView = holder.mFinishView;

        // Scans the child list for childPosition; if the position is past the end, item stays null
        // and the view is returned without being bound.
        JunkCleanInfo group = mGroupList.get(groupPosition);
        List<JunkCleanInfo> childList = mItemList.get(group);
        List<JunkCleanInfo> itemList = null;
        JunkCleanInfo item = null;
        for (int i = 0; i < childList.size(); i++) {
            if (i == childPosition) {
                item = childList.get(i);
                itemList = mSecondItemList.get(item);
                break;
            }
        }

        if (item == null) {
            return view;
        }

        loadItemName(item, namView);
        loadFileSize(item, sizeView);
        updateItemViewChooseIcon(finishView, item.isChoosed());

        finishView.setTag(item);
        holder.mItemView.setTag(item);

        ListView secondItemListView = holder.mSecondItemListView;
        // Only children with at least one second-level entry get the nested list and an expand
        // arrow.
        if (itemList != null && itemList.size() > 0) {
            boolean isNeedUpdate = false;
            ListAdapter adapter = secondItemListView.getAdapter();
            // The first bind of this view creates the nested adapter and forwards its system-cache
            // reload requests to this adapter's listener.
            if (adapter == null) {
                adapter = new JunkCleanSecondItemAdatper(mContext, itemList);
                ((JunkCleanSecondItemAdatper) adapter).setSeconItemFileSizeListener(new JunkCleanSecondItemAdatper.onSecondItemFileSizeListener() {
                    @Override
                    public void onReloadSystemCache(String packageName) {
                        if (mListener != null) {
                            mListener.onReloadSystemCache(packageName);
                        }
                    }
                });

                secondItemListView.setAdapter(adapter);
                isNeedUpdate = true;
            } else {
                JunkCleanSecondItemAdatper secondItemAdapter = (JunkCleanSecondItemAdatper) adapter;
                List<JunkCleanInfo> currentLocalList = secondItemAdapter.getSecondItemList();
                boolean currentTempListNotNull = currentLocalList != null;
                boolean localListAnTempListSame = currentLocalList == itemList;
                boolean listSizeSame = currentTempListNotNull && currentLocalList.size() == itemList.size();
                // Since itemList is non-null here, this replaces the nested list unless the
                // adapter already holds this same list instance with the same size. For example, a
                // recycled view showing another child's list, or the same list grown from 3 to 4
                // entries, both trigger a reset and notify.
                if (!(currentTempListNotNull && localListAnTempListSame && listSizeSame) || currentLocalList == null || itemList == null) {
                    secondItemAdapter.setSecondItemList(itemList);
                    secondItemAdapter.notifyDataSetChanged();
                    isNeedUpdate = true;
                }
            }

            // Hides the dividers inside the nested list only for the very last child of the last
            // group.
            if (groupPosition == this.getGroupCount() - 1 && childPosition == this.getChildrenCount(groupPosition) - 1) {
                ((JunkCleanSecondItemAdatper) adapter).setIsShowItemDivider(false);
            } else {
                ((JunkCleanSecondItemAdatper) adapter).setIsShowItemDivider(true);
            }

            // The nested list gets an explicit height of row count times the row dimension, so all
            // rows show inside the outer list; for example, 4 rows of 60 px give 240 px.
            if (isNeedUpdate) {
                int height = (int) (adapter.getCount()
                        * mContext.getResources().getDimension(R.dimen.junk_clean_second_item_height));

                // New layout params are set only when the measured height differs; before the
                // first layout getHeight is 0, so a fresh view always receives them.
                if (secondItemListView.getHeight() != height) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, height);
                    secondItemListView.setLayoutParams(params);
                }
            }

            expandView.setVisibility(View.VISIBLE);
            // The expand flag lives on the item and is flipped by opItemClick for CACHE rows, so
            // the state survives view recycling.
            if (!item.isExpand()) {
                expandView.setBackgroundResource(R.drawable.common_group_down);
                secondItemListView.setVisibility(View.GONE);
            } else {
                expandView.setBackgroundResource(R.drawable.common_group_up);
                secondItemListView.setVisibility(View.VISIBLE);
            }

            secondItemListView.requestLayout();
        } else {
            // Children without second-level entries hide the nested list and keep the arrow's
            // space.
            expandView.setVisibility(View.INVISIBLE);
            secondItemListView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Counts chosen children and returns Integer.MAX_VALUE when all are chosen. It also writes the
     * group's isChoosed as a side effect: 2 of 3 chosen returns 2 and marks the group chosen, 3 of
     * 3 returns MAX_VALUE, and 0 chosen or no child list returns 0 and marks it unchosen.
     */
    public int choosedItemsCount(int groupPosition) {
        JunkCleanInfo item = (JunkCleanInfo) getGroup(groupPosition);
        List<JunkCleanInfo> childList = mItemList.get(item);
        int count = 0;
        if (childList != null) {
            for (JunkCleanInfo subItem : childList) {
                if (subItem.isChoosed()) {
                    count++;
                }
            }

            // The count != 0 check keeps an empty list at 0 instead of turning it into the
            // all-chosen value.
            if (count != 0 && count == childList.size()) {
                count = Integer.MAX_VALUE;
            }
        }

        if (Integer.MAX_VALUE == count || count > 0) {
            item.setIsChoosed(true);
        } else {
            item.setIsChoosed(false);
        }

        return count;
    }

    /**
     * Returns a new, empty holder not attached to any view.
     */
    public ItemViewHolder getViewHolder() {
        return new ItemViewHolder();
    }

    public void updateGroupViewChooseIcon(ImageView finishView, int choosedItemCount) {
        if (choosedItemCount == Integer.MAX_VALUE) {
            finishView.setImageResource(R.mipmap.ic_junk_clean_selected);
        } else {
            if (choosedItemCount == 0) {
                finishView.setImageResource(R.mipmap.ic_junk_clean_unselect);
            } else {
                finishView.setImageResource(R.mipmap.ic_junk_clean_noselect_all);
            }
        }
    }

    public void updateItemViewChooseIcon(ImageView finishView, boolean isChoosed) {
        if (isChoosed) {
            finishView.setImageResource(R.mipmap.ic_junk_clean_selected);
        } else {
            finishView.setImageResource(R.mipmap.ic_junk_clean_unselect);
        }
    }

    /**
     * Sums the sizes of chosen children in chosen groups only. For example, a chosen group with a
     * chosen 10 MB child and an unchosen 5 MB child adds 10 MB. A group's chosen flag is the one
     * last written by choosedItemsCount, then the total is cached and sent to the listener.
     */
    public void calculateAllFileSize() {
        long totalSize = 0;
        if (mGroupList != null) {
            for (JunkCleanInfo group : mGroupList) {
                if (group.isChoosed()) {
                    List<JunkCleanInfo> itemList = null;
                    if (mItemList != null) {
                        itemList = mItemList.get(group);
                        if (itemList != null) {
                            for (JunkCleanInfo item : itemList) {
                                if (item.isChoosed()) {
                                    totalSize += item.getFileSize();
                                }
                            }
                        }
                    }
                }
            }
        }

        mAllChoosedFileSize = totalSize;
        if (mListener != null) {
            mListener.onFileSizeChange(mAllChoosedFileSize);
        }
    }

    public long getAllChoosedFileSize() {
        return mAllChoosedFileSize;
    }

    /**
     * Overwrites each child's size with the sum of its second-level entries when it has any, so
     * the nested entries decide the child size; children without entries keep their own size. The
     * group size is the sum of all child sizes, chosen or not. An unknown type returns early and
     * skips the total update.
     */
    public void calculateGroupFileSize(IJunkType type) {
        JunkCleanInfo group = getGroupByType(type);
        if (group == null) {
            return;
        }

        List<JunkCleanInfo> itemList = mItemList.get(group);
        long size = 0;
        if (itemList != null && itemList.size() > 0) {
            size = 0;
            for (JunkCleanInfo item : itemList) {
                List<JunkCleanInfo> secondItemList = mSecondItemList.get(item);
                if (secondItemList != null && secondItemList.size() > 0) {
                    long itemSize = 0;
                    for (JunkCleanInfo subItem : secondItemList) {
                        itemSize += subItem.getFileSize();
                    }
                    item.setFileSize(itemSize);
                }

                size += item.getFileSize();
            }
        }

        // For example, children of 3 MB and 7 MB give the group 10 MB even if only one is chosen;
        // the chosen total is derived separately just after.
        group.setFileSize(size);

        /**
         *分组的文件大小变化后，更新总的已选文件大小
         * */
        this.calculateAllFileSize();
    }

    /**
     * Matches by enum identity and returns the first hit, or null when no group has this type.
     */
    private JunkCleanInfo getGroupByType(IJunkType type) {
        for (JunkCleanInfo group : mGroupList) {
            if (group.getType() == type) {
                return group;
            }
        }

        return null;
    }

    /**
     * Picks the icon source by junk type: installed-app icons for MEMORY, AD_JUNK and non-system
     * CACHE, the archive's own icon for APK_FILE, a network URL for RESIDUAL_FILE, and a bundled
     * resource id for BIG_FILE and system CACHE.
     */
    private void loadItemIcon(JunkCleanInfo item, ImageView iconView) {
        if (item == null || iconView == null) {
            return;
        }

        switch (item.getType()) {
            case MEMORY:
                ImageLoader.getInstance().displayImage(CleanerImageUtils.getAppImageUri(item.getPackageName()),
                        iconView, mIconImageOptions);
                break;
            case CACHE:
                if (item.isSystem()) {
                    iconView.setImageDrawable(mContext.getResources().getDrawable(item.getIcon()));
                } else {
                    ImageLoader.getInstance().displayImage(CleanerImageUtils.getAppImageUri(item.getPackageName()),
                            iconView, mIconImageOptions);
                }

                // The CACHE branch also triggers a full list refresh, which rebinds every visible
                // row.
                this.notifyDataSetChanged();

                break;
            case APK_FILE:
                ImageLoader.getInstance().displayImage(CleanerImageUtils.getAPKImageUri(item.getPath()),
                        iconView, mIconImageOptions);
                break;
            case RESIDUAL_FILE:
                ImageLoader.getInstance().displayImage(item.getNetIcon(),
                        iconView, mIconImageOptions);
                break;
            case AD_JUNK:
                ImageLoader.getInstance().displayImage(CleanerImageUtils.getAppImageUri(item.getPackageName()), iconView, mIconImageOptions);
                break;
            case BIG_FILE:
                iconView.setImageResource(item.getIcon());
                break;
        }
    }

    /**
     * APK_FILE rows show only the last path segment, so "/sdcard/Download/a.apk" shows as "a.apk";
     * every other listed type shows its stored name.
     */
    private void loadItemName(JunkCleanInfo item, TextView namView) {
        if (item == null || namView == null) {
            return;
        }

        switch (item.getType()) {
            case BIG_FILE:
            case CACHE:
            case RESIDUAL_FILE:
            case MEMORY:
            case AD_JUNK:
                namView.setText(item.getName());
                break;
            case APK_FILE:
                String[] paths = item.getPath().split(File.separator);
                if (paths.length > 0) {
                    namView.setText(paths[paths.length - 1]);
                }
                break;
        }
    }

    /**
     * Builds the size text from the number and unit returned by FileUtil, joined by a space, with
     * separate text styles for each part. For example, "1.5" and "MB" give "1.5 MB", with the size
     * style on characters 0 to 3 and the unit style on 3 to 6, including the space.
     */
    public void loadFileSize(JunkCleanInfo junkItem, TextView textView) {
        String[] sizeInfo = FileUtil.computeFileSizeAndUnit(junkItem.getFileSize(), 1);
        StringBuffer sb = new StringBuffer();
        sb.append(sizeInfo[0]);
        sb.append(" ");
        sb.append(sizeInfo[1]);

        SpannableString sizeText = new SpannableString(sb.toString());
        TextAppearanceSpan sizeSpan = new TextAppearanceSpan(mContext,
                R.style.common_file_size_size_style);
        TextAppearanceSpan unitSpan = new TextAppearanceSpan(mContext,
                R.style.common_file_size_util_style);
        sizeText.setSpan(sizeSpan, 0, sizeInfo[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sizeText.setSpan(unitSpan, sizeInfo[0].length(), sb.toString().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(sizeText, TextView.BufferType.SPANNABLE);
    }

    /**
     * CACHE rows only toggle their nested list; RESIDUAL_FILE, MEMORY, APK_FILE and BIG_FILE open
     * a detail dialog. AD_JUNK has no case here, so the tap does nothing and reports a null type
     * to statistics.
     */
    private void opItemClick(final JunkCleanInfo item, final Iterator<JunkCleanInfo> iterator) {
        String type = null;
        switch (item.getType()) {
            case CACHE:
                item.setIsExpand(!item.isExpand());
                JunkCleanTypeListAdapter.this.notifyDataSetChanged();
                type = "cache files";
                break;
            case RESIDUAL_FILE:
                showDetailDialog(item, iterator);
                type = "residual files";
                break;
            case MEMORY:
                showDetailDialog(item, iterator);
                type = "memory boost";
                break;
            case APK_FILE:
                showDetailDialog(item, iterator);
                type = "obsolete apks";
                break;
            case BIG_FILE:
                showDetailDialog(item, iterator);
                type = "big files";
                break;
        }

        StatisticsUtils.doClickStatistics("Junk clean page", type, null);
    }

    /**
     * Gets a type-specific dialog and shows it before attaching the button listeners. The same
     * iterator is captured by every action, so only the first action that removes the item uses it
     * from the start.
     */
    private void showDetailDialog(final JunkCleanInfo item, final Iterator<JunkCleanInfo> iterator) {
        if (item == null) {
            return;
        }

        final JunkCleanBaseDialog dialog = JunkCleanDialogStrategy.getDialogByJunkType(mContext, item);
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
                opDetailDialogCleanButton(item, iterator, dialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Only MEMORY dialogs get the detail and ignore buttons: detail opens the system settings
        // page for the app, and ignore whitelists the package.
        if (item.getType() == IJunkType.MEMORY) {
            dialog.setDetailClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    GotoUtils.gotoSettingsAppDetail(mContext, item.getPackageName());
                    dialog.dismiss();
                    StatisticsUtils.doClickStatistics("Junk clean page", "memory Window_details", null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            dialog.setIgnoreClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    String packageName = item.getPackageName();
                    if (packageName != null) {
                        AppManager.getInstance(mContext).addAppInWhiteListByPkgname(packageName);

                        // Walks the rest of the list without stopping and removes every entry that
                        // is this same object, so the ignored app leaves the memory group.
                        while (iterator.hasNext()) {
                            JunkCleanInfo tempItem = iterator.next();
                            if (tempItem == item) {
                                iterator.remove();
                            }
                        }

                        JunkCleanTypeListAdapter.this.notifyDataSetChanged();

                        Toast.makeText(mContext, R.string.junk_clean_dialog_add_success_toast, Toast.LENGTH_SHORT).show();
                    }

                    dialog.dismiss();
                    StatisticsUtils.doClickStatistics("Junk clean page", "memory Window_add", null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Runs the clean action for the item's type. System CACHE goes to settings, file-backed types
     * delete their paths, MEMORY stops the app through BoostManager, and BIG_FILE asks for a
     * second confirmation first. AD_JUNK sends a null statistics type.
     */
    private void opDetailDialogCleanButton(final JunkCleanInfo item, final Iterator<JunkCleanInfo> iterator, final Dialog dialog) {
        String type = null;
        switch (item.getType()) {
            case CACHE:
                if (item.isSystem()) {
                    cleanSystemCache(item, iterator, dialog);
                } else {
                    cleanFileFromPath(item, iterator, dialog);
                }
                type = "cache Window_clean";
                break;
            case RESIDUAL_FILE:
                cleanFileFromPath(item, iterator, dialog);
                type = "residual Window_clean";
                break;
            case AD_JUNK:
                cleanFileFromPath(item, iterator, dialog);
                break;
            case MEMORY:
                ArrayList<String> packageNames = new ArrayList<>();
                packageNames.add(item.getPackageName());
                BoostManager.getInstance(mContext).stopAppsByPkgname(packageNames, IBoostConsts.What.WHAT_JUNK_CLEAN_STOP_APP_MEMORY);

                // Removes the first entry that is this same object, then rebinds so the group size
                // and chosen total drop.
                while (iterator.hasNext()) {
                    JunkCleanInfo temp = iterator.next();
                    if (temp == item) {
                        iterator.remove();
                        break;
                    }
                }

                notifyDataSetChanged();
                dialog.dismiss();
                type = "memory Window_clean";
                break;
            case APK_FILE:
                cleanFileFromPath(item, iterator, dialog);
                type = "obsolete Window_clean";
                break;
            case BIG_FILE:
                dialog.dismiss();
                showSecondDialog(item, iterator);
                type = "big files Window_clean";
                break;
        }

        StatisticsUtils.doClickStatistics("Junk clean page", type, null);
    }

    /**
     * Does not delete anything or remove the item: it opens the app's settings page, where the
     * cache can be cleared, and asks the listener to reload that package's system cache entry.
     */
    private void cleanSystemCache(JunkCleanInfo item, Iterator<JunkCleanInfo> iterator, Dialog dialog) {
        GotoUtils.gotoSettingsAppDetail(mContext, item.getPackageName());

        if (mListener != null) {
            mListener.onReloadSystemCache(item.getPackageName());
        }

        dialog.dismiss();
    }

    /**
     * 清理文件或目录，并且清理完成之后移除当前的条目iterator
     * 并且清理完成之后，刷新列表
     */
    private void cleanFileFromPath(JunkCleanInfo item, Iterator<JunkCleanInfo> iterator, Dialog dialog) {
        // The path field may hold several paths joined by commas; each is deleted as a file or
        // directory before the item is removed.
        String[] filePathes = item.getPath().split(",");
        for (String filePath : filePathes) {
            FileUtil.deleteFileOrDirectory(filePath);
        }

        // Removal is by object identity and stops at the first match.
        while (iterator.hasNext()) {
            JunkCleanInfo temp = iterator.next();
            if (temp == item) {
                iterator.remove();
                break;
            }
        }

        // The rebind recomputes group sizes and the chosen total, and the override below also
        // tells the listener that the data changed.
        notifyDataSetChanged();

        dialog.dismiss();
    }

    /**
     * Confirmation step for BIG_FILE items; only its clean button deletes the files, through the
     * same path as the other file types.
     */
    private void showSecondDialog(final JunkCleanInfo item, final Iterator<JunkCleanInfo> iterator) {
        final JunkCleanBaseDialog dialog = JunkCleanDialogStrategy.getSecondaryConfiDialog(mContext, item);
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
                cleanFileFromPath(item, iterator, dialog);
                if (item.getType() == IJunkType.BIG_FILE){
                    StatisticsUtils.doClickStatistics("Junk clean page", "confirm window_clean", null);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    public void destory() {
    }

    /**
     * Every refresh in this adapter goes through here, so the listener hears of each selection,
     * expand or removal change.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onDataChanged();
        }
    }

    /**
     * One holder type serves both row kinds: group rows fill the loading and load-area views,
     * while child rows fill the item view and the nested list.
     */
    public class ItemViewHolder {
        public View mContentView;
        public TextView mNameView;
        public ImageView mExpandView;
        public TextView mSizeView;
        public ImageView mFinishView;
        public ProgressBar mLoadingView;
        public View mLoadContetnView;
        public View mItemView;
        public ListView mSecondItemListView;

    }

    /**
     * Callbacks to the hosting screen; this adapter calls each method only when a listener is set.
     */
    public interface onAdapterListener {
        /**
         * Receives the chosen total each time calculateAllFileSize runs, which happens on every
         * group bind.
         */
        void onFileSizeChange(long size);

        /**
         * Called after every notifyDataSetChanged of this adapter.
         */
        void onDataChanged();

        /**
         * Called from the nested adapter and from the system-cache clean action with the affected
         * package name.
         */
        void onReloadSystemCache(String packageName);
    }
}
