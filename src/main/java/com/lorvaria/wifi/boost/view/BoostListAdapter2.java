/*
 * Adapts a list of running-app records to a RecyclerView with a header row (CPU temperature and a
 * running-app count), one selectable row per app, and a fixed-height footer. Callers feed it
 * through setDatas, setTemp and setHeaderText, and read back the ticked apps with getSelectDatas.
 * Adapter position p shows mDatas index p - 1 because of the header. Check changes go to the
 * listener from setCheckedChangeListener, and setCPUClick must be called before the header holder
 * is created.
 */
package com.lorvaria.wifi.boost.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.boost.data.BoostAppInfo;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.view.recycler.BaseAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class BoostListAdapter2 extends BaseAdapter<BoostListAdapter2.BoostItemViewHolder> {
    private Context mContext;

    private int mHeaderCount;
    private ArrayList<BoostAppInfo> mDatas;

    /**
     * Raw temperature compared with the 40 and 60 thresholds when the header binds, while
     * mTempFormat is the text actually shown; mTempLoaded stays false until setTemp runs, keeping
     * the CPU section hidden.
     */
    private double mTemp;
    private String mTempFormat;
    private boolean mTempLoaded;

    private DisplayImageOptions mIconImageOptions;
    private final LayoutInflater mLayoutInflater;
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener;
    private View.OnClickListener mCPUClick;
    /**
     * Shared by every item row: a tap on the check container flips the item_select CheckBox inside
     * it, which fires mCheckedChangeListener just as a direct tap on the box would; a view that is
     * not a ViewGroup is only passed to the analytics tracker.
     */
    private View.OnClickListener mCheckContainerClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (!(v instanceof ViewGroup)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            CheckBox checkBox = ((ViewGroup) v).findViewById(R.id.item_select);
            checkBox.setChecked(!checkBox.isChecked());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        ;
    };

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_FOOTER = 2;

    public BoostListAdapter2(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);

        mIconImageOptions = (new DisplayImageOptions.Builder())
                .cacheInMemory(true)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .build();
    }

    public void setHeaderText(int headerCount) {
        setHeaderText(headerCount, true);
    }

    /**
     * Pass notify false to batch this with other changes, since no row redraws until
     * notifyDataSetChanged runs.
     */
    public void setHeaderText(int headerCount, boolean notify) {
        mHeaderCount = headerCount;

        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the temperature loaded and redraws all rows so the header's CPU section can appear.
     */
    public void setTemp(double temp, String format) {
        mTemp = temp;
        mTempFormat = format;
        mTempLoaded = true;
        notifyDataSetChanged();
    }

    public ArrayList<BoostAppInfo> getDatas() {
        return mDatas;
    }

    /**
     * Keeps the caller's list itself and does not notify, so the caller must refresh afterward;
     * removeData later mutates this same list.
     */
    public void setDatas(ArrayList<BoostAppInfo> mDatas) {
        this.mDatas = mDatas;
    }

    /**
     * Returns the selected records in display order in a new list: null when no list is set, empty
     * when nothing is ticked.
     */
    public ArrayList<BoostAppInfo> getSelectDatas() {
        if (mDatas == null) {
            return null;
        }

        ArrayList<BoostAppInfo> list = new ArrayList<BoostAppInfo>();
        for (BoostAppInfo info : mDatas) {
            if (info.isSelect()) {
                list.add(info);
            }
        }

        return list;
    }

    /**
     * Changes only the model flags; visible checkboxes keep their old state until rows are
     * rebound.
     */
    public void setAllDatasSelect(boolean select) {
        if (mDatas == null) {
            return;
        }

        for (BoostAppInfo info : mDatas) {
            info.setSelect(select);
        }
    }

    public boolean hasData() {
        return mDatas != null && !mDatas.isEmpty();
    }


    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
        mCheckedChangeListener = l;
    }

    /**
     * Header and footer surround the data: three apps give 5 rows, an empty list 2, and no list
     * only the header.
     */
    @Override
    public int getItemCount() {
        if (mDatas != null) {
            return mDatas.size() + 2;
        }

        return 1;
    }

    /**
     * With three apps, position 0 is the header, 1 to 3 are app rows and 4 (size + 1) is the
     * footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (position == mDatas.size() + 1) {
            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_NORMAL;
    }

    @Override
    public BoostItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            BoostHeaderView headerView = (BoostHeaderView) mLayoutInflater.inflate(R.layout.boost_list_headerview, null);
            BoostItemViewHolder headerHolder = new BoostItemViewHolder(headerView);
            return headerHolder;
        } else if (viewType == VIEW_TYPE_FOOTER) {
            // Inflated without a parent, the footer carries no XML layout params, so it gets width
            // -1 (match parent) and the footer dimension as height here.
            View footerView = mLayoutInflater.inflate(R.layout.boost_list_footer_view, null);
            BoostItemViewHolder footerHolder = new BoostItemViewHolder(footerView);
            footerHolder.mFooterView.setLayoutParams(new AbsListView.LayoutParams(-1, mContext.getResources().getDimensionPixelSize(R.dimen.boost_boost_footer_height)));
            return footerHolder;
        } else {
            BoostListItem listItem = (BoostListItem) mLayoutInflater.inflate(R.layout.boost_list_item, parent, false);
            BoostItemViewHolder viewHolder = new BoostItemViewHolder(listItem);
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                BoostHeaderView headerView = ((BoostItemViewHolder) holder).mHeaderView;
                ImageView cpuStatusImg = headerView.getCPUStatusImg();
                TextView cpuTemp = headerView.getCPUTemp();
                TextView cpuStatusDesc = headerView.getCPUStatusDesc();

                cpuTemp.setText(mTempFormat);
                Resources resources = mContext.getResources();
                // Below 40 gives level one, 40 up to but not including 60 level two, 60 and above
                // level three; 45, for example, picks the level-two color, little-hot image and
                // text. Before setTemp, mTemp is 0 and the first branch runs while the section
                // stays hidden.
                if (mTemp < 40) {
                    cpuTemp.setTextColor(resources.getColor(R.color.common_level_one_color));
                    cpuStatusImg.setBackgroundResource(R.drawable.boost_cpu_good_condition);
                    cpuStatusDesc.setText(R.string.boost_cpu_good_condition);
                } else if (mTemp < 60) {
                    cpuTemp.setTextColor(resources.getColor(R.color.common_level_two_color));
                    cpuStatusImg.setBackgroundResource(R.drawable.boost_cpu_little_hot);
                    cpuStatusDesc.setText(R.string.boost_cpu_little_hot);
                } else {
                    cpuTemp.setTextColor(resources.getColor(R.color.common_level_three_color));
                    cpuStatusImg.setBackgroundResource(R.drawable.boost_cpu_overheating);
                    cpuStatusDesc.setText(R.string.boost_cpu_overheating);
                }

                if (mTempLoaded) {
                    headerView.getCPULayout().setVisibility(View.VISIBLE);
                }

                final View runningAppHeader = headerView.getRunningAppHeader();
                headerView.getRunningAppTitle().setText(String.format(mContext.getString(R.string.boost_running_apps_title), mHeaderCount));

                // With a null or empty list only the CPU part of the header shows.
                boolean hasData = hasData();
                if (hasData) {
                    runningAppHeader.setVisibility(View.VISIBLE);
                } else {
                    runningAppHeader.setVisibility(View.GONE);
                }
                break;

            case VIEW_TYPE_NORMAL:
                final BoostListItem listItem = ((BoostItemViewHolder) holder).mListItem;


                // -1 because of the header view
                int index = position - 1;
                final BoostAppInfo info;
                // A position past the list keeps its row but makes it invisible.
                if (index < mDatas.size()) {
                    info = mDatas.get(index);
                } else {
                    info = null;
                }

                if (info != null) {
                    listItem.setVisibility(View.VISIBLE);
                    listItem.setTag(info);

                    // 填充
                    TextView name = listItem.getName();
                    TextView mb = listItem.getSize();

                    name.setText(info.getAppName());

                    // Number and unit are joined by a space and styled apart, so at least two
                    // strings are required: {"12.5", "MB"} gives "12.5 MB", size style over 0 to 4
                    // and unit style over 4 to 7, space included.
                    String[] sizeString = info.getMemorySizeStrings();
                    StringBuffer sb = new StringBuffer();
                    sb.append(sizeString[0]);
                    sb.append(" ");
                    sb.append(sizeString[1]);
                    SpannableString spannableString = new SpannableString(sb.toString());
                    spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.common_file_size_size_style),
                            0, sizeString[0].length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.common_file_size_util_style),
                            sizeString[0].length(), sb.toString().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    mb.setText(spannableString, TextView.BufferType.SPANNABLE);

                    listItem.getIcon().setImageDrawable(AppUtils.getAppIcon(listItem.getIcon().getContext(),
                            info.getPackageName()));

                    CheckBox select = listItem.getCheck();
                    // The tag carries the record so mCheckedChangeListener can find it from the
                    // button it receives.
                    select.setTag(info);
                    // Detaching before setChecked keeps a recycled row's restored state from being
                    // reported as a user change.
                    select.setOnCheckedChangeListener(null);
                    select.setChecked(info.isSelect());
                    select.setOnCheckedChangeListener(mCheckedChangeListener);

                    listItem.getCheckContainer().setOnClickListener(mCheckContainerClickListener);

                    // Position equal to the list size is the last app row above the footer; with
                    // three apps, position 3 gets the footer background and no divider.
                    if (position == mDatas.size()) {
                        listItem.setBackgroundResource(R.drawable.boost_listview_footer_bg);
                        listItem.getBottomLine().setVisibility(View.GONE);
                    } else {
                        listItem.setBackgroundColor(Color.WHITE);
                        listItem.getBottomLine().setVisibility(View.VISIBLE);
                    }
                } else {
                    listItem.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    public void removeData(BoostAppInfo info) {
        int index = mDatas.indexOf(info);

        removeData(index);
    }

    /**
     * Takes a list index, not an adapter position; -1, which indexOf returns for an unknown
     * record, is ignored, and the footer shifts up as the count shrinks.
     */
    public void removeData(int index) {
        if (index != -1) {
            mDatas.remove(index);
            // +1 是因为headerView
            notifyItemRemoved(index + 1);
        }
    }

    /**
     * One holder type serves all three view types; the constructor overload chosen by the
     * argument's static type decides which field is filled, leaving the other two null.
     */
    class BoostItemViewHolder extends RecyclerView.ViewHolder {

        private BoostHeaderView mHeaderView;
        private BoostListItem mListItem;
        private View mFooterView;

        public BoostItemViewHolder(BoostListItem itemView) {
            super(itemView);
            mListItem = itemView;
            // The reported position includes the header, so listeners subtract one to index
            // mDatas.
            mListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, getAdapterPosition());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        public BoostItemViewHolder(BoostHeaderView itemView) {
            super(itemView);
            mHeaderView = itemView;
            // mCPUClick is read only here, so setting it after the header holder exists does not
            // reach this button.
            mHeaderView.getCPUCheckButton().setOnClickListener(mCPUClick);
        }

        public BoostItemViewHolder(View itemView) {
            super(itemView);
            mFooterView = itemView;
        }
    }

    public void setCPUClick(View.OnClickListener l) {
        mCPUClick = l;
    }
}
