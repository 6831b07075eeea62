/*
 * Backs a RecyclerView that lists installed apps for uninstalling, where each row shows an app's
 * name, icon and size, either its install date or how long ago it was last used, and a checkbox
 * whose state is kept on the app's AppInfoBean. When isShowRarelyCard is true, position 0 is a
 * header card. The card shows up to two apps unused for over two weeks, or a prompt to grant usage
 * access. A footer always closes the list. setDatas decides whether the card may show and
 * initRarely picks its apps, so setDatas must run first. Counting, view types, binding and removal
 * all shift data indices by one while the card is shown.
 */
package com.lorvaria.wifi.appmanager.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.appmanager.data.UninstallFreqComparator;
import com.lorvaria.wifi.main.CleanerMainService;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.view.recycler.BaseAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class UninstallAdapter extends BaseAdapter<UninstallAdapter.UninstallItemViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_FOOTER = 2;
    /**
     * Row height in pixels, used for normal rows and when sizing the header card.
     */
    private int mItemHeight;
    private ArrayList<AppInfoBean> mDatas;
    /**
     * A single Date that is reset with setTime on each bind in DATE_MODE_DEFAULT, so no new Date
     * is created per row.
     */
    private Date mInstallDate;
    private int mHeaderHeight1;
    private DisplayImageOptions mIconImageOptions;
    public static final int DATE_MODE_DEFAULT = 0;
    public static final int DATE_MODE_LAST_USED = 1;
    /**
     * Picks the date text for normal rows: the first install time or the time since last use.
     * Header card rows always use DATE_MODE_LAST_USED.
     */
    private int mDateMode;
    private UninstallFreqComparator mFreqComparator;
    /**
     * 14 × 24 × 60 × 60 × 1000 = 1,209,600,000 ms; initRarely treats an app whose last use is
     * older than this as rarely used.
     */
    private static final long RARELY_TIME = 14 * 24 * 60 * 60 * 1000L;//两周 用毫秒表示
    /**
     * Starts true and is only ever set to false, by setDatas, initRarely or the card's close
     * button. Once cleared, the header stays gone for the life of this adapter.
     */
    private boolean isShowRarelyCard = true;
    /**
     * Candidates for the header card; initRarely trims it to at most two entries.
     */
    private ArrayList<AppInfoBean> mRarelyBean = new ArrayList<>();
    private int mSplitHeight;
    /**
     * Read only when a header holder is created in initHead, so it must be set before the list
     * first lays out its header.
     */
    private View.OnClickListener mMoreClick;

    public UninstallAdapter(Context context) {
        // Keeps the application context instead of the one passed in, so the adapter holds no
        // reference to an Activity.
        mContext = context.getApplicationContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        mItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.app_manage_uninstall_listitem_height);
        mHeaderHeight1 = mContext.getResources().getDimensionPixelSize(R.dimen.app_manager_rarely_header_height);
        mSplitHeight = mContext.getResources().getDimensionPixelSize(R.dimen.app_manager_rarely_header_margin_bottom);
        mInstallDate = new Date();
        mIconImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)//
                .showImageOnLoading(R.mipmap.ic_launcher)//
                .showImageForEmptyUri(R.mipmap.ic_launcher)//
                .showImageOnFail(R.mipmap.ic_launcher)//
                .build();
        mFreqComparator = new UninstallFreqComparator();
    }

    /**
     * Writes the checkbox state into the bean that initItemView stored as the checkbox tag, then
     * logs an analytics event. Clicks on a checkbox with no bean tag are only tracked.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Object tag = buttonView.getTag();
            if (tag != null && tag instanceof AppInfoBean) {
                ((AppInfoBean) tag).setSelect(isChecked);
                SensorDataUtils.trackAPPClicked("应用管理", "卸载勾选");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    /**
     * Clicking the area around a checkbox flips the checkbox inside it. That flip fires
     * mCheckedChangeListener, so the bean is updated the same way as a direct tap.
     */
    private View.OnClickListener mCheckContainerClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (!(v instanceof ViewGroup)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            CheckBox view = (CheckBox) ((ViewGroup) v).findViewById(R.id.item_select);
            view.setChecked(!view.isChecked());


            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public void removeData(int position){
        if(position!=-1){
            // This removes from the list passed to setDatas, because the adapter keeps that list
            // itself and not a copy.
            mDatas.remove(position);
            // Adapter positions are data index + 1 when the header is shown, and equal to the
            // data index when it is hidden.
            notifyItemRemoved(isShowRarelyCard ? position + 1 : position);//在UninstallAdapter中position需要+1(因为有个头部)
        }
    }

    /**
     * Each layout picks a different holder constructor by its static type. An UninstallListItem
     * becomes a clickable row, a plain View becomes the footer and a ViewGroup becomes the header.
     * getItemViewType returns only these three types.
     */
    @Override
    public UninstallItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_NORMAL) {
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
            UninstallListItem listItem = (UninstallListItem) mLayoutInflater.inflate(R.layout.app_manage_uninstall_list_item, null);
            listItem.setLayoutParams(layoutParams);
            return new UninstallItemViewHolder(listItem);
        }
        if (viewType == VIEW_TYPE_FOOTER) {
            // inflate returns View, so this goes to the View constructor and sets mFooterView.
            UninstallItemViewHolder viewHolder = new UninstallItemViewHolder(
                    mLayoutInflater.inflate(R.layout.boost_list_footer_view, null));
            viewHolder.mFooterView
                    .setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            mContext.getResources().getDimensionPixelSize(
                                    R.dimen.boost_boost_footer_height2)));
            return viewHolder;
        }
        if (viewType == VIEW_TYPE_HEADER) {
            // The ViewGroup cast selects the header constructor. Without it the View overload
            // would run, mHeaderView would stay null and initHead would fail.
            UninstallItemViewHolder viewHolder = new UninstallItemViewHolder(
                    (ViewGroup) mLayoutInflater.inflate(R.layout.uninstall_fragment_list_header, null));
            viewHolder.initHead();
            return viewHolder;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Converts the adapter position to a data index. For example, with the card shown and 3
        // apps, positions are header 0, rows 1–3 and footer 4, so position 2 binds mDatas[1].
        if (getItemViewType(position) == VIEW_TYPE_NORMAL) {
            if (isShowRarelyCard) {
                position--;
            }
            AppInfoBean bean = null;
            if (position < mDatas.size()) {
                bean = mDatas.get(position);
            }
            UninstallListItem listItem = ((UninstallItemViewHolder) holder).mListItem;
            if (bean != null) {
                initItemView(bean, listItem);
                // The last-row check comes first, so a single-app list gets the footer background
                // and no bottom line.
                if (position == mDatas.size() - 1) {
                    listItem.setBackgroundResource(R.drawable.boost_listview_footer_bg);
                    listItem.getBottomLine().setVisibility(View.GONE);
                } else if (position == 0) {
                    listItem.setBackgroundResource(R.drawable.boost_listview_header_bg);
                    listItem.getBottomLine().setVisibility(View.VISIBLE);
                } else {
                    listItem.setBackgroundColor(0xFFFFFFFF);
                    listItem.getBottomLine().setVisibility(View.VISIBLE);
                }
            } else {
                // A recycled row with no bean is hidden. initItemView sets it VISIBLE again on its
                // next bind.
                listItem.setVisibility(View.INVISIBLE);
            }
        } else if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            UninstallItemViewHolder vHolder = (UninstallItemViewHolder) holder;
            View view = vHolder.mHeaderView;
            // This branch is reached only while isShowRarelyCard is true, because otherwise
            // position 0 is a normal row. Without usage access, the grant prompt replaces the app
            // rows and shows the last app in mDatas, so mDatas must not be empty here.
            if (!AppUtils.isOpenUsageState(mContext)) {
                vHolder.mItemLayout.setVisibility(View.GONE);
                vHolder.mGrantLayout.setVisibility(View.VISIBLE);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.app_manager_rarely_header_grant_head)));
                vHolder.mGrantTitle.setText(mDatas.get(mDatas.size() - 1).getAppName());
                vHolder.mGrantIcon.setImageDrawable(AppUtils.getAppIcon(vHolder.mGrantIcon.getContext(), mDatas.get(mDatas.size() - 1).getPackageName()));
            } else if (isShowRarelyCard) {
                view.setVisibility(View.VISIBLE);
                vHolder.mGrantLayout.setVisibility(View.GONE);
                vHolder.mItemLayout.setVisibility(View.VISIBLE);
                if (mRarelyBean.size() > 0) {
                    initItemView(mRarelyBean.get(0), vHolder.mItem1, DATE_MODE_LAST_USED);
                }
                if (mRarelyBean.size() > 1) {
                    initItemView(mRarelyBean.get(1), vHolder.mItem2, DATE_MODE_LAST_USED);
                    // Card height is two header heights, plus one item height per shown app, plus
                    // the split. For example, with mHeaderHeight1 = 40, mItemHeight = 60 and
                    // mSplitHeight = 8, two apps give 208 px and one app gives 148 px.
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            mHeaderHeight1 * 2 + mItemHeight * 2 + mSplitHeight));
                } else {
                    // Hidden when only one rarely used app exists; initItemView makes it visible
                    // again if a later bind has two.
                    vHolder.mItem2.setVisibility(View.GONE);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            mHeaderHeight1 * 2 + mItemHeight + mSplitHeight));
                }
            }
        }
    }

    /**
     * Normal rows follow the adapter-wide mDateMode.
     */
    private void initItemView(AppInfoBean bean, UninstallListItem listItem) {
        initItemView(bean, listItem, mDateMode);
    }

    /**
     * Fills one row. The size area has three states: no size strings yet shows a spinner; strings
     * with a size below 1 shows a spinner, or a grant button when usage access is off; otherwise
     * it shows styled size text. The date line and the checkbox wiring are then set.
     */
    private void initItemView(AppInfoBean bean, UninstallListItem listItem, int mode) {
        listItem.setVisibility(View.VISIBLE);
        listItem.setTag(bean);
        listItem.getName().setText(bean.getAppName());
        String[] sizeStr = bean.getAppSizeStrings();
        if (sizeStr == null) {
            listItem.getItemError().setVisibility(View.INVISIBLE);
            listItem.getSize().setText(R.string.app_manage_apkfile_unknown);
            listItem.getLoading().setVisibility(View.VISIBLE);
            listItem.getRightLayout().setVisibility(View.INVISIBLE);
        } else if (sizeStr != null && bean.getAppSize() < 1) {
            if (!AppUtils.isOpenUsageState(mContext)) {
                listItem.getItemError().setText(R.string.app_manage_freq_grant_button);
                // A new listener is attached on each bind. It opens the usage access settings and
                // starts CleanerMainService's usage listener.
                listItem.getItemError().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.gotoUsageSetting(mContext);
                        CleanerMainService.startUsageListen(mContext);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                listItem.getItemError().setVisibility(View.VISIBLE);
                listItem.getLoading().setVisibility(View.INVISIBLE);
            } else {
                listItem.getLoading().setVisibility(View.VISIBLE);
                listItem.getItemError().setVisibility(View.INVISIBLE);
            }
            listItem.getRightLayout().setVisibility(View.INVISIBLE);
        } else {
            listItem.getItemError().setVisibility(View.INVISIBLE);
            listItem.getLoading().setVisibility(View.INVISIBLE);
            listItem.getRightLayout().setVisibility(View.VISIBLE);
            // Joins the two size strings with a space and gives each part its own text style. For
            // example, {"12.5", "MB"} becomes "12.5 MB", with the first style on 0–4 and the
            // second on 4–7. This needs sizeStr to have at least two entries.
            StringBuffer sb = new StringBuffer();
            sb.append(sizeStr[0]);
            sb.append(" ");
            sb.append(sizeStr[1]);
            SpannableString ss_size = new SpannableString(sb.toString());
            ss_size.setSpan(new TextAppearanceSpan(mContext,
                            R.style.common_file_size_size_style), 0,
                    sizeStr[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss_size.setSpan(new TextAppearanceSpan(mContext,
                            R.style.common_file_size_util_style), sizeStr[0].length(),
                    sb.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            listItem.getSize().setText(ss_size, TextView.BufferType.SPANNABLE);
        }

        switch (mode) {
            case DATE_MODE_DEFAULT:
                mInstallDate.setTime(bean.getFirstInstallTime());
                // Date.toLocaleString formats the first install time using the device's locale.
                listItem.getInstallDate().setText(mInstallDate.toLocaleString());
                break;
            case DATE_MODE_LAST_USED:
                String str = "";
                long interval = System.currentTimeMillis() - bean.getLastTimeUsed();
                // A last-used time of 0 is shown as never used. The interval computed above is
                // ignored in that case.
                if (bean.getLastTimeUsed() == 0) {
                    str = mContext.getResources().getString(R.string.uninstall_freq_never_used);
                } else {
                    // Works out the coarsest unit that fits, in this order: whole days, 30-day
                    // months, then hours, then minutes. For example, 45 days gives 1 month; 400
                    // days gives 13 months, above 12, so a fixed text is shown; 360 days still
                    // formats as 12 months; 3 hours gives 0 days and then 3 hours; 30 seconds
                    // falls through to the final fixed text.
                    long tmp = interval / (1000 * 60 * 60 * 24);
                    long months = tmp / 30;
                    if (months > 0) {
                        if (months > 12) {
                            str = mContext.getResources().getString(R.string.uninstall_fragment_last_open1);
                        } else {
                            str = String.format(
                                    mContext.getResources().getString(
                                            R.string.uninstall_fragment_last_open),
                                    months,
                                    mContext.getString(R.string.uninstall_freq_months));
                        }
                    } else if (tmp > 0) {
                        str = String.format(
                                mContext.getResources().getString(
                                        R.string.uninstall_fragment_last_open),
                                tmp,
                                mContext.getString(R.string.uninstall_freq_days));
                    } else {
                        tmp = (int) (interval / (60 * 60 * 1000));
                        if (tmp > 0) {
                            str = String.format(
                                    mContext.getResources().getString(
                                            R.string.uninstall_fragment_last_open),
                                    tmp,
                                    mContext.getString(R.string.uninstall_freq_hours));
                        } else {
                            tmp = (int) (interval / (60 * 1000));
                            if (tmp > 0) {
                                str = String.format(
                                        mContext.getResources().getString(
                                                R.string.uninstall_fragment_last_open),
                                        tmp,
                                        mContext.getString(R.string.uninstall_freq_mins));
                            } else {
                                str = mContext.getResources().getString(R.string.uninstall_fragment_last_open2);
                            }
                        }
                    }
                }
                listItem.getInstallDate().setText(str);
                break;
        }

        // The icon is loaded by package name through AppUtils on every bind.
        Drawable icon = AppUtils.getAppIcon(listItem.getIcon().getContext(), bean.getPackageName());
        listItem.getIcon().setImageDrawable(icon);

        CheckBox check = listItem.getCheck();
        check.setTag(bean);
        // The listener is removed before setChecked. Otherwise, setting the checked state of a
        // recycled row would write into the new bean and log an analytics click.
        check.setOnCheckedChangeListener(null);
        check.setChecked(bean.isSelect());
        check.setOnCheckedChangeListener(mCheckedChangeListener);
        // Lets a tap anywhere in the check container toggle the checkbox.
        listItem.getCheckContainer().setOnClickListener(mCheckContainerClickListener);
    }

    @Override
    public int getItemCount() {
        // Rows plus the footer, plus the header when the card is shown. For example, 3 apps with
        // the card give 5. A null list gives 0.
        if (mDatas != null) {
            return mDatas.size() + (isShowRarelyCard ? 2 : 1);//有head
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With the card, position 0 is the header and mDatas.size() + 1 is the footer. Without it,
        // the footer is at mDatas.size(). With the card and an empty list, position 0 is the
        // header and position 1 is the footer.
        if(isShowRarelyCard){
            if (mDatas != null){
                if(position==mDatas.size()+1){
                    return VIEW_TYPE_FOOTER;
                }else {
                    if (position == 0){
                        return VIEW_TYPE_HEADER;
                    }else {
                        return VIEW_TYPE_NORMAL;
                    }
                }
            }
        }else {
            if (mDatas != null){
                if(position==mDatas.size()){
                    return VIEW_TYPE_FOOTER;
                }else {
                        return VIEW_TYPE_NORMAL;
                }
            }
        }


        return VIEW_TYPE_NORMAL;
    }

    /**
     * One holder class serves all three view types. Only the fields for its own kind are set, and
     * the others stay null.
     */
    class UninstallItemViewHolder extends RecyclerView.ViewHolder {

        private UninstallListItem mListItem;
        private View mFooterView;
        private ViewGroup mHeaderView;
        private UninstallListItem mItem1;
        private UninstallListItem mItem2;
        private LinearLayout mGrantLayout;
        private ImageView mGrantIcon;
        private TextView mGrantTitle;
        private LinearLayout mItemLayout;

        public UninstallItemViewHolder(UninstallListItem listItem) {
            super(listItem);
            mListItem = listItem;
            // Reports the adapter position, which counts the header when it is shown, to the
            // listener inherited from BaseAdapter.
            mListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(mListItem, getAdapterPosition());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        public UninstallItemViewHolder(View converView) {
            super(converView);
            mFooterView = converView;
        }

        public UninstallItemViewHolder(ViewGroup converView) {
            super(converView);
            mHeaderView = converView;
        }

        /**
         * Looks up the card's views and wires its buttons. The starting height of two rows is
         * replaced in onBindViewHolder.
         */
        public void initHead() {
            mItem1 = (UninstallListItem) mHeaderView.findViewById(R.id.rarely_header_item_1);
            mItem2 = (UninstallListItem) mHeaderView.findViewById(R.id.rarely_header_item_2);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight * 2);
            mHeaderView.setLayoutParams(layoutParams);
            mGrantLayout = (LinearLayout) mHeaderView.findViewById(R.id.grant_permission_layout);
            mItemLayout = (LinearLayout) mHeaderView.findViewById(R.id.rarely_used_layout);
            mHeaderView.findViewById(R.id.rarely_card_close_btn).setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Clearing the flag drops the count by one, which matches removing position 0.
                    // The stored time makes setDatas hide the card for the next seven days.
                    isShowRarelyCard = false;
                    notifyItemRemoved(0);
                    PreferenceUtil.setLastRarelyTime(mContext);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            mGrantLayout.findViewById(R.id.grant_permission_button).setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Opens the settings only while usage access is still off.
                    if (!AppUtils.isOpenUsageState(mContext)) {
                        AppUtils.gotoUsageSetting(mContext);
                        CleanerMainService.startUsageListen(mContext);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Uses whatever mMoreClick holds right now. Changing it later does not affect a header
            // that already exists.
            mHeaderView.findViewById(R.id.rarely_card_more_btn).setOnClickListener(mMoreClick);
            mGrantIcon = (ImageView) mHeaderView.findViewById(R.id.grant_card_icon);
            mGrantTitle = (TextView) mHeaderView.findViewById(R.id.grant_card_title);
        }
    }

    public void loadUsageFinish() {

    }

    /**
     * Collects apps whose last use is over RARELY_TIME ago; a last-used time of 0 also qualifies.
     * It then removes random entries until at most two remain and turns the card off when none
     * qualify. The adapter is not notified of these changes here.
     */
    public void initRarely() {
        mRarelyBean.clear();
        for (AppInfoBean bean : mDatas) {
            if (System.currentTimeMillis() - bean.getLastTimeUsed() > RARELY_TIME) {
                mRarelyBean.add(bean);
            }
        }
        Random random = new Random();
        while (mRarelyBean.size() > 2) {
            mRarelyBean.remove(random.nextInt(mRarelyBean.size()));
        }
        if(mRarelyBean.size()==0){
            isShowRarelyCard = false;
        }
    }

    public void setOnMoreClickListener(View.OnClickListener listener) {
        mMoreClick = listener;
    }

    public ArrayList<AppInfoBean> getDatas() {
        return mDatas;
    }

    /**
     * Keeps the caller's list itself, not a copy. The card stays allowed only on API 21 and above,
     * when at least seven days have passed since the stored close time. Without usage access it
     * also needs that stored time to be -1. For example, a card closed 3 days ago stays hidden.
     * This method never sets the flag back to true and does not notify the adapter.
     */
    public void setDatas(ArrayList<AppInfoBean> datas) {
        mDatas = datas;
        if (Build.VERSION.SDK_INT >= 21) {
            if (System.currentTimeMillis() - PreferenceUtil.getLastRarelyTime(mContext) >= 24 * 60 * 60 * 1000L * 7) {
                if (!AppUtils.isOpenUsageState(mContext) && PreferenceUtil.getLastRarelyTime(mContext) != -1) {
                    isShowRarelyCard = false;
                }
            } else {
                isShowRarelyCard = false;
            }
        } else {
            isShowRarelyCard = false;
        }
    }

    /**
     * Takes effect on the next bind only; nothing is refreshed here.
     */
    public void setDateMode(int mode) {
        mDateMode = mode;
    }

    /**
     * Returns null when no list has been set. Otherwise it returns a new list of the selected
     * beans, which may be empty.
     */
    public ArrayList<AppInfoBean> getSelectDatas() {
        if (mDatas == null) {
            return null;
        }
        ArrayList<AppInfoBean> result = new ArrayList<AppInfoBean>();
        for (AppInfoBean bean : mDatas) {
            if (bean.isSelect()) {
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * Changes only the beans. Visible checkboxes show the new state after the next bind.
     */
    public void setAllDatasSelect(boolean select) {
        if (mDatas == null) {
            return;
        }
        for (AppInfoBean bean : mDatas) {
            bean.setSelect(select);
        }
    }

    public boolean hasData(){
        return !(mDatas == null || mDatas.isEmpty());
    }

}
