/*
 * Shows installed apps in a RecyclerView as two sections, rarely used apps first and commonly used
 * apps second, each with its own header, followed by one list footer. setDatas copies the apps and
 * sorts them with UninstallFreqComparator. It then moves rarely used apps into mRarelyDatas: on
 * API 21 and later, apps idle for two weeks or more; below 21, apps not marked recent.
 * getItemCount, getItemViewType, getInfoBean and removeData all derive adapter positions from the
 * two list sizes, so they must change together. Selection lives on each AppInfoBean, is toggled by
 * the row checkbox listeners and is gathered by getSelectDatas.
 */
package com.lorvaria.wifi.appmanager.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.appmanager.data.UninstallFreqComparator;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.view.recycler.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class UninstallFreqAdapter extends BaseAdapter<UninstallFreqAdapter.UninstallItemViewHolder> {
    public static final int DATE_MODE_DEFAULT = 0;
    public static final int DATE_MODE_LAST_USED = 1;
    /**
     * The rarely and common *_FOOTER types mark the last app row of each section, drawn with the
     * footer background and no bottom line, while VIEW_TYPE_FOOTER is the single footer of the
     * whole list.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_FOOTER = 2;
    private static final int VIEW_TYPE_COMMON_HEADER = 4;
    private static final int VIEW_TYPE_COMMON_FOOTER = 6;
    private static final int VIEW_TYPE_RARELY_HEADER = 3;
    private static final int VIEW_TYPE_RARELY_FOOTER = 5;
    private static final int VIEW_TYPE_RARELY_COMMON = 7;
    private static final int VIEW_TYPE_COMMON_COMMON = 8;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private int mItemHeight;
    private Date mInstallDate;
    private int mDateMode;
    private DisplayImageOptions mIconImageOptions;
    private int mHeaderHeight1;
    private int mSplitHeight;
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener;
    private View.OnClickListener mCheckContainerClickListener;
    private ArrayList<AppInfoBean> mCommonDatas;
    private ArrayList<AppInfoBean> mRarelyDatas;
    private UninstallFreqComparator mFreqComparator;
    /**
     * Idle time that makes an app rarely used: 2 * 7 * 24 * 3600 * 1000 = 1,209,600,000 ms, which
     * is fourteen days; the final L makes the last multiplication a long one.
     */
    private static final long RARELY_TIME = 2 * 7 * 24 * 3600 * 1000L;
    private boolean isUsageLoaded = true;
    private ArrayList<AppInfoBean> mRarelyBean = new ArrayList<>();

    public UninstallFreqAdapter(Context context) {

        mContext = context.getApplicationContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        // Every app row in either section gets this fixed height in onCreateViewHolder.
        mItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.app_manage_uninstall_listitem_height);
        mHeaderHeight1 = mContext.getResources().getDimensionPixelSize(R.dimen.app_manager_rarely_header_height);
        mSplitHeight = mContext.getResources().getDimensionPixelSize(R.dimen.app_manager_rarely_header_margin_bottom);
        mInstallDate = new Date();

        mIconImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .build();
        // Writes a checkbox change into the bean that initItemView stored as the box's tag, so the
        // selection outlives row recycling.
        mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Object obj = buttonView.getTag();
                if (obj != null && obj instanceof AppInfoBean) {
                    AppInfoBean bean = (AppInfoBean) obj;
                    bean.setSelect(isChecked);
                }
            }
        };

        // Clicking the check container flips its CheckBox, which fires mCheckedChangeListener and
        // so updates the bean; the clicked view must contain an R.id.item_select.
        mCheckContainerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(v instanceof ViewGroup)) {
                    return;
                }
                ViewGroup group = (ViewGroup) v;
                CheckBox checkBox = (CheckBox) group.findViewById(R.id.item_select);
                checkBox.setChecked(!checkBox.isChecked());
            }
        };
        mFreqComparator = new UninstallFreqComparator();
    }

    /**
     * listPosition is an index into mCommonDatas, not an adapter position, and -1 is ignored; only
     * common apps can be removed this way.
     */
    public void removeData(int listPosition) {
        if (listPosition != -1) {
            mCommonDatas.remove(listPosition);
            if (mCommonDatas.isEmpty()) {
                // The common header goes with the last common app.
                notifyDataSetChanged();
            } else {
                // Maps the list index to an adapter position. With rarely apps it skips their
                // header, their rows and the common header, so index 0 with 2 rarely apps becomes
                // position 4. Without rarely apps it skips only the common header.
                notifyItemRemoved(mRarelyDatas.size() > 0 ? listPosition + mRarelyDatas.size() + 2 : listPosition + 1);
            }
        }
    }

    @Override
    public UninstallFreqAdapter.UninstallItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All app rows, section footers included, share one layout and the fixed mItemHeight; -1
        // is MATCH_PARENT.
        if (viewType == VIEW_TYPE_RARELY_COMMON
                || viewType == VIEW_TYPE_COMMON_COMMON
                || viewType == VIEW_TYPE_COMMON_FOOTER
                || viewType == VIEW_TYPE_RARELY_FOOTER) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, mItemHeight);
            UninstallListItem listItem = (UninstallListItem) mLayoutInflater.inflate(R.layout.app_manage_uninstall_list_item, null);
            listItem.setLayoutParams(params);
            // The UninstallListItem static type selects the constructor that wires row clicks to
            // the item click listener.
            return new UninstallFreqAdapter.UninstallItemViewHolder(listItem);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            // inflate returns a View, so the footer constructor is chosen, and it sets only
            // mFooterView.
            UninstallFreqAdapter.UninstallItemViewHolder footerViewHolder = new UninstallFreqAdapter.UninstallItemViewHolder(mLayoutInflater.inflate(R.layout.boost_list_footer_view, null));
            footerViewHolder.mFooterView.setLayoutParams(new AbsListView.LayoutParams(-1, mContext.getResources().getDimensionPixelSize(R.dimen.boost_boost_footer_height2)));
            return footerViewHolder;
        } else if (viewType == VIEW_TYPE_COMMON_HEADER || viewType == VIEW_TYPE_RARELY_HEADER) {
            // The ViewGroup cast selects the header constructor, which looks up the header text
            // view.
            ViewGroup group = (ViewGroup) mLayoutInflater.inflate(R.layout.uninstall_fragment_freq_list_header, null);
            UninstallFreqAdapter.UninstallItemViewHolder holder = new UninstallFreqAdapter.UninstallItemViewHolder(group);
            // The common header also covers the spacing below the rarely used section
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, viewType == VIEW_TYPE_RARELY_HEADER ? mHeaderHeight1 : mHeaderHeight1 + mSplitHeight);
            holder.mHeaderView.setLayoutParams(params);
            return holder;
        }
        // Any other type, such as -1 from getItemViewType, gets no holder, and null is returned.
        Log.i("zhiping", "viewType:" + viewType);
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so the casts and section handling below follow
        // getItemViewType.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_COMMON_COMMON: {
                AppInfoBean infoBean = getInfoBean(position);
                UninstallListItem item = ((UninstallFreqAdapter.UninstallItemViewHolder) holder).mListItem;
                // A null bean hides the row; initItemView makes it visible again when the holder
                // is rebound with data.
                if (infoBean == null) {
                    item.setVisibility(View.INVISIBLE);
                } else {
                    initItemView(infoBean, item);
                }
                item.setBackgroundColor(Color.WHITE);
                item.getBottomLine().setVisibility(View.VISIBLE);
                break;
            }
            case VIEW_TYPE_RARELY_COMMON:
                AppInfoBean infoBean = getInfoBean(position);
                UninstallListItem item = ((UninstallFreqAdapter.UninstallItemViewHolder) holder).mListItem;
                if (infoBean == null) {
                    item.setVisibility(View.INVISIBLE);
                } else {
                    initItemView(infoBean, item);
                }
                item.setBackgroundColor(Color.WHITE);
                item.getBottomLine().setVisibility(View.VISIBLE);
                break;
            case VIEW_TYPE_COMMON_FOOTER:
                infoBean = getInfoBean(position);
                item = ((UninstallFreqAdapter.UninstallItemViewHolder) holder).mListItem;
                if (infoBean == null) {
                    item.setVisibility(View.INVISIBLE);
                } else {
                    initItemView(infoBean, item);
                }
                // The last row of a section takes the footer background and drops its separator
                // line.
                item.setBackgroundResource(R.drawable.boost_listview_footer_bg);
                item.getBottomLine().setVisibility(View.GONE);
                break;
            case VIEW_TYPE_RARELY_FOOTER:
                infoBean = getInfoBean(position);
                item = ((UninstallFreqAdapter.UninstallItemViewHolder) holder).mListItem;
                if (infoBean == null) {
                    item.setVisibility(View.INVISIBLE);
                } else {
                    initItemView(infoBean, item);
                }
                item.setBackgroundResource(R.drawable.boost_listview_footer_bg);
                item.getBottomLine().setVisibility(View.GONE);
                break;
            case VIEW_TYPE_COMMON_HEADER: {
                // Below API 21 the sections are split by isRecentApp, so the headers use the
                // recent and not-recent texts; from 21 on they use the common and rarely texts
                // that match the time-based split.
                if (Build.VERSION.SDK_INT < 21) {
                    ((UninstallFreqAdapter.UninstallItemViewHolder) holder).mHeaderText.setText(R.string.uninstall_freq_recent_header);
                } else {
                    ((UninstallFreqAdapter.UninstallItemViewHolder) holder).mHeaderText.setText(R.string.uninstall_freq_common_header);
                }
                break;
            }
            case VIEW_TYPE_RARELY_HEADER:
                if (Build.VERSION.SDK_INT < 21) {
                    ((UninstallFreqAdapter.UninstallItemViewHolder) holder).mHeaderText.setText(R.string.uninstall_freq_norecent_header);
                } else {
                    ((UninstallFreqAdapter.UninstallItemViewHolder) holder).mHeaderText.setText(R.string.uninstall_freq_rarely_header);
                }
                break;
        }
    }

    /**
     * Binds one app row and sets every view it touches on each call, since a recycled row still
     * carries another app's state.
     */
    private void initItemView(AppInfoBean bean, UninstallListItem item) {
        item.setVisibility(View.VISIBLE);
        item.setTag(bean);
        item.getName().setText(bean.getAppName());
        String[] sizeStrings = bean.getAppSizeStrings();
        // A null size array means the size is not known yet, so a placeholder text and the loading
        // view are shown instead of the right-hand layout.
        if (sizeStrings == null) {
            item.getSize().setText(R.string.app_manage_apkfile_unknown);
            item.getLoading().setVisibility(View.VISIBLE);
            item.getRightLayout().setVisibility(View.INVISIBLE);
        } else {
            item.getLoading().setVisibility(View.INVISIBLE);
            item.getRightLayout().setVisibility(View.VISIBLE);
            StringBuffer sizeBuffer = new StringBuffer();
            sizeBuffer.append(sizeStrings[0]);
            sizeBuffer.append(" ");
            sizeBuffer.append(sizeStrings[1]);
            // The first string and the rest get separate text appearances: for "12.5" and "MB" the
            // text is "12.5 MB", styled from 0 to 4 and from 4 to 7.
            SpannableString sizeString = new SpannableString(sizeBuffer.toString());
            sizeString.setSpan(new TextAppearanceSpan(mContext, R.style.common_file_size_size_style), 0, sizeStrings[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sizeString.setSpan(new TextAppearanceSpan(mContext, R.style.common_file_size_util_style), sizeStrings[0].length(), sizeBuffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item.getSize().setText(sizeString, TextView.BufferType.SPANNABLE);
        }
        if (Build.VERSION.SDK_INT < 21) {
            if (bean.isRecentApp()) {
                item.getInstallDate().setText(R.string.uninstall_freq_recent);
            } else {
                item.getInstallDate().setText(R.string.uninstall_freq_norecent);
            }
        } else {
            // The time elapsed since last use picks the largest whole unit, in this order: months
            // of 30 days, days, hours, minutes.
            long now = System.currentTimeMillis();
            long lastTime = now - bean.getLastTimeUsed();
            String dateString;
            if (bean.getLastTimeUsed() == 0) {  //上一次启动应用的时间为0
                dateString = mContext.getResources().getString(R.string.uninstall_freq_never_used);
            } else {
                long day = lastTime / (24 * 3600 * 1000L);
                long month = day / 30;
                // With 45 days idle, day is 45 and month is 1, so one month is shown. With 400
                // days, month is 13, which gives the fixed last_open1 text. Twelve months (360 to
                // 389 days) still show the count.
                if (month > 0) {
                    if (month > 12) {
                        dateString = mContext.getResources().getString(R.string.uninstall_fragment_last_open1);
                    } else {
                        dateString = String.format(mContext.getResources().getString(R.string.uninstall_fragment_last_open), month, mContext.getString(R.string.uninstall_freq_months));
                    }

                } else {
                    if (day > 0) {
                        dateString = String.format(mContext.getResources().getString(R.string.uninstall_fragment_last_open), day, mContext.getString(R.string.uninstall_freq_days));
                    } else {
                        int hour = (int) (lastTime / (3600 * 1000L));
                        if (hour > 0) {
                            dateString = String.format(mContext.getResources().getString(R.string.uninstall_fragment_last_open), hour, mContext.getString(R.string.uninstall_freq_hours));
                        } else {
                            int min = (int) (lastTime / (60 * 1000L));
                            if (min > 0) {
                                dateString = String.format(mContext.getResources().getString(R.string.uninstall_fragment_last_open), min, mContext.getString(R.string.uninstall_freq_mins));
                            } else {
                                // Reached when less than one full minute has passed.
                                dateString = mContext.getResources().getString(R.string.uninstall_fragment_last_open2);
                            }
                        }
                    }
                }
            }
            item.getInstallDate().setText(dateString);
        }
        item.getIcon().setImageDrawable(AppUtils.getAppIcon(item.getContext(), bean.getPackageName()));

        CheckBox box = item.getCheck();
        box.setTag(bean);
        // The listener is removed while the stored state is applied, so binding does not fire
        // mCheckedChangeListener and only user changes reach it.
        box.setOnCheckedChangeListener(null);
        box.setChecked(bean.isSelect());
        box.setOnCheckedChangeListener(mCheckedChangeListener);

        item.getCheckContainer().setOnClickListener(mCheckContainerClickListener);
    }

    /**
     * One holder class serves three view kinds; only the fields set by the constructor that was
     * used are non-null, so code must read the field that matches the view type.
     */
    class UninstallItemViewHolder extends RecyclerView.ViewHolder {
        private UninstallListItem mListItem;
        private View mFooterView;
        private ViewGroup mHeaderView;
        private TextView mHeaderText;

        public UninstallItemViewHolder(UninstallListItem listItem) {
            super(listItem);
            mListItem = listItem;
            mListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so it reflects removals made after
                    // binding.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(mListItem, getAdapterPosition());
                    }
                }
            });
        }

        public UninstallItemViewHolder(View itemView) {
            super(itemView);
            mFooterView = itemView;
        }

        public UninstallItemViewHolder(ViewGroup itemView) {
            super(itemView);
            mHeaderView = itemView;
            mHeaderText = (TextView) mHeaderView.findViewById(R.id.freq_list_header_text);
        }
    }


    @Override
    public int getItemCount() {
        // setDatas assigns mRarelyDatas together with mCommonDatas, so checking one of them is
        // enough.
        if (mCommonDatas != null) {
            if (mRarelyDatas.size() > 0 && mCommonDatas.size() > 0) {
                // With both sections there are two headers plus the list footer, so 2 rarely and 3
                // common apps give 8. With one section empty only its header is left out, and with
                // both empty the count is 2.
                return mCommonDatas.size() + mRarelyDatas.size() + 3;
            } else {
                return mCommonDatas.size() + mRarelyDatas.size() + 2;
            }

        } else {
            return 0;
        }
    }

    // Layout: rarely used header and items, then common header and items, then the list footer
    @Override
    public int getItemViewType(int position) {
        if (mCommonDatas != null && mRarelyDatas != null) {
            if (mRarelyDatas.size() > 0) {
                // With rarely apps, position 0 is their header and positions 1 to size are their
                // rows, the last of which is the rarely footer row.
                if (position == 0) {
                    return VIEW_TYPE_RARELY_HEADER;
                } else if (position == mRarelyDatas.size()) {
                    return VIEW_TYPE_RARELY_FOOTER;
                } else if (position < mRarelyDatas.size()) {
                    return VIEW_TYPE_RARELY_COMMON;
                }
                // Shifts past the rarely header and rows so the common section starts at 0: with 2
                // rarely apps, adapter position 3 becomes 0.
                position -= mRarelyDatas.size();
                position--;
            }
            if (mCommonDatas.size() > 0) {
                if (position == 0) {
                    return VIEW_TYPE_COMMON_HEADER;
                } else if (position == mCommonDatas.size()) {
                    return VIEW_TYPE_COMMON_FOOTER;
                } else if (position < mCommonDatas.size()) {
                    return VIEW_TYPE_COMMON_COMMON;
                } else if (position == mCommonDatas.size() + 1) {
                    return VIEW_TYPE_FOOTER;
                }
            } else {
                // With no common apps, every remaining position is the list footer.
                return VIEW_TYPE_FOOTER;
            }
        }
        return -1;
    }

    /**
     * Returns the bean behind an app row position, using the same layout as getItemViewType; it
     * expects an app row position, because header and list footer positions do not map to rows.
     */
    public AppInfoBean getInfoBean(int position) {
        if (mCommonDatas != null && mRarelyDatas != null) {
            if (mRarelyDatas.size() > 0) {
                if (position <= mRarelyDatas.size()) {
                    return mRarelyDatas.get(position - 1);
                }
                // Subtracts the two section headers: with 2 rarely apps, position 6 becomes 4, and
                // 4 - 2 = 2 selects mCommonDatas[2].
                position -= 2;
                if (position - mRarelyDatas.size() < mCommonDatas.size()) {
                    return mCommonDatas.get(position - mRarelyDatas.size());
                }
            } else {
                // Without rarely apps the common header is position 0, so row p is mCommonDatas[p
                // - 1].
                if (position <= mCommonDatas.size()) {
                    return mCommonDatas.get(position - 1);
                }
            }
        }
        return null;
    }

    public ArrayList<AppInfoBean> getDatas() {
        // Returns the adapter's own sorted copy, which holds only common apps; changes made to it
        // change what the adapter shows.
        return mCommonDatas;
    }

    public void setDatas(ArrayList<AppInfoBean> datas) {
        // The caller's list is copied, so sorting and splitting do not alter it.
        mCommonDatas = new ArrayList<>(datas);
        Collections.sort(mCommonDatas, mFreqComparator);
        if (Build.VERSION.SDK_INT < 21) {
            mRarelyDatas = new ArrayList<>();
            for (int index = 0; index < mCommonDatas.size(); index++) {
                // Forward scan: after an app is moved out, index steps back so the element that
                // shifted into its place is checked too, and the rarely list keeps sorted order.
                if (!mCommonDatas.get(index).isRecentApp()) {
                    mRarelyDatas.add(mCommonDatas.remove(index));
                    index--;
                }
            }
        } else {
            mRarelyDatas = new ArrayList<>();
            // Backward scan, so removals do not shift elements not yet visited; the rarely list is
            // therefore filled in reverse sorted order. An app whose last use is 0 counts as idle
            // since the epoch, so it always becomes rarely used.
            for (int index = mCommonDatas.size() - 1; index >= 0; index--) {
                if ((System.currentTimeMillis() - mCommonDatas.get(index).getLastTimeUsed() >= RARELY_TIME)) {
                    mRarelyDatas.add(mCommonDatas.remove(index));
                }
            }
        }
        Log.e("zhiping", "mRarelyDatas:" + mRarelyDatas.size() + "," + "mCommonDatas:" + mCommonDatas.size());
    }

    public void setDateMode(int dateMode) {
        mDateMode = dateMode;
    }

    /**
     * Returns null before setDatas; otherwise it returns the selected rarely apps followed by the
     * selected common apps, in screen order.
     */
    public ArrayList<AppInfoBean> getSelectDatas() {
        if (mCommonDatas == null) {
            return null;
        }
        ArrayList<AppInfoBean> newDatas = new ArrayList<>();
        for (AppInfoBean bean : mRarelyDatas) {
            if (bean.isSelect()) {
                newDatas.add(bean);
            }
        }
        for (AppInfoBean bean : mCommonDatas) {
            if (bean.isSelect()) {
                newDatas.add(bean);
            }
        }
        return newDatas;
    }

    public void setAllDatasSelect(boolean select) {
        if (mCommonDatas == null) {
            return;
        }
        // Only beans in mCommonDatas are changed; rarely used apps keep their selection.
        for (AppInfoBean bean : mCommonDatas) {
            bean.setSelect(select);
        }
    }

    public boolean hasData() {
        // False when only rarely used apps exist, even though their rows are shown.
        return mCommonDatas != null && !mCommonDatas.isEmpty();
    }
}
