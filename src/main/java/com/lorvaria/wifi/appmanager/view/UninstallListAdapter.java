/*
 * Binds a list of AppInfoBean entries into recycled UninstallListItem rows, showing each app's
 * name, size, install date, icon and a selection checkbox. Selection state lives on the beans
 * themselves: the checkbox listener writes its checked state to the bean held in the checkbox tag.
 * A click on the surrounding container toggles that checkbox, which goes through the same
 * listener. Callers hand the list over with setDatas, read or change selections with
 * getSelectDatas and setAllDatasSelect, and call destroy to drop every held reference.
 */
package com.lorvaria.wifi.appmanager.view;

import android.content.Context;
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
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.utils.AppUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Date;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class UninstallListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<AppInfoBean> mDatas;
    /**
     * Pixel height from a dimension resource, applied to every newly inflated row.
     */
    private int mItemHeight;
    /**
     * One Date reused for every row through setTime, so its value is only meaningful while a
     * single getView call is running.
     */
    private Date mInstallDate;
    private DisplayImageOptions mIconImageOptions;

    public UninstallListAdapter(Context context) {
        // Keeps the application context, so rows inflated here use the application theme rather
        // than an activity's.
        mContext = context.getApplicationContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        mItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.app_manage_uninstall_listitem_height);
        mInstallDate = new Date();
        mIconImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .build();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list does not ask getView for rows before
        // setDatas.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UninstallListItem uninstallListItem;
        // Reuses only views that are UninstallListItem rows; cleanup blanks the old texts before
        // the new bean's values are written.
        if(convertView != null && convertView instanceof UninstallListItem){
            uninstallListItem = (UninstallListItem) convertView;
            uninstallListItem.cleanup();
        }else{
            // Inflating with a null parent ignores the layout's own layout_ attributes, so
            // explicit list params give a full-width row of mItemHeight.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
            uninstallListItem = (UninstallListItem) mLayoutInflater.inflate(R.layout.app_manage_uninstall_list_item, null);
            uninstallListItem.setLayoutParams(lp);
        }
        
        AppInfoBean appInfoBean = null;
        // A position past the end of the list leaves the bean null, and the row is then kept but
        // made invisible.
        if(position < mDatas.size()){
            appInfoBean = mDatas.get(position);
        }

        if(appInfoBean != null){
            uninstallListItem.setVisibility(View.VISIBLE);
            // 关联信息
            uninstallListItem.setTag(appInfoBean);
            
            // 应用名称
            uninstallListItem.getName().setText(appInfoBean.getAppName());
            
            // 大小
            String[] appSizes = appInfoBean.getAppSizeStrings();
            // Null size strings mean the size is not known yet: show the unknown text and the
            // spinner, and hide the right-hand block.
            if(appSizes == null){
                uninstallListItem.getSize().setText(R.string.app_manage_apkfile_unknown);
                uninstallListItem.getLoading().setVisibility(View.VISIBLE);
                uninstallListItem.getRightLayout().setVisibility(View.INVISIBLE);
            }else{
                uninstallListItem.getLoading().setVisibility(View.INVISIBLE);
                uninstallListItem.getRightLayout().setVisibility(View.VISIBLE);

                // Joins number and unit with a space. For example, {"12.5", "MB"} becomes "12.5
                // MB"; the first style covers 0 to 4 ("12.5") and the second covers 4 to 7 ("
                // MB"). This needs at least two entries in the array.
                StringBuffer samp = new StringBuffer();
                samp.append(appSizes[0]);
                samp.append(" ");
                samp.append(appSizes[1]);

                SpannableString spannableString = new SpannableString(samp.toString());
                spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.common_file_size_size_style), 0, appSizes[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.common_file_size_util_style), appSizes[0].length(), samp.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                uninstallListItem.getSize().setText(spannableString, TextView.BufferType.SPANNABLE);
            }
            
            // 安装日期
            mInstallDate.setTime(appInfoBean.getFirstInstallTime());
            // Formats the install time with the default locale.
            uninstallListItem.getInstallDate().setText(mInstallDate.toLocaleString());
            
            // 图标
            Drawable drawable = AppUtils.getAppIcon(uninstallListItem.getContext(), appInfoBean.getPackageName());
            // The icon is looked up by package name on every bind.
            uninstallListItem.getIcon().setImageDrawable(drawable);
            
            // 选择框
            CheckBox checkBox = uninstallListItem.getCheck();
            checkBox.setTag(appInfoBean);
            // Detaches the listener while the saved state is restored, so that restore is neither
            // written back as a user change nor recorded as a click; it is reattached afterwards.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(appInfoBean.isSelect());
            checkBox.setOnCheckedChangeListener(mCheckedChangeListener);
            uninstallListItem.getCheckContainer().setOnClickListener(mCheckContainerClickListener);

            // 底部下划线
            if(position == mDatas.size() - 1){
                uninstallListItem.getBottomLine().setVisibility(View.GONE);
                uninstallListItem.setBackgroundResource(R.drawable.boost_listview_footer_bg);
            }else{
                if(position == 0){
                    uninstallListItem.setBackgroundResource(R.drawable.boost_listview_header_bg);
                }else{
                    uninstallListItem.setBackgroundColor(0xFFFFFFFF);
                }
                uninstallListItem.getBottomLine().setVisibility(View.VISIBLE);
            }
        }else{
            uninstallListItem.setVisibility(View.INVISIBLE);
        }

        return uninstallListItem;
    }
    
    /**
     * Returns the adapter's live list, not a copy.
     */
    public ArrayList<AppInfoBean> getDatas(){
        return mDatas;
    }
    
    /**
     * Only swaps the reference; it does not call notifyDataSetChanged.
     */
    public void setDatas(ArrayList<AppInfoBean> datas){
        mDatas = datas;
    }
    
    /**
     * Returns null when no list is set; otherwise returns a new list, possibly empty, of the
     * selected beans in list order.
     */
    public ArrayList<AppInfoBean> getSelectDatas(){
        if(mDatas == null){
            return null;
        }
        
        ArrayList<AppInfoBean> selectDatas = new ArrayList<AppInfoBean>();
        for(AppInfoBean appInfoBean : mDatas){
            if(appInfoBean.isSelect()){
                selectDatas.add(appInfoBean);
            }
        }
        
        return selectDatas;
    }
    
    /**
     * Changes only the beans; rows already on screen show the new state only after they are bound
     * again.
     */
    public void setAllDatasSelect(boolean select){
        if(mDatas == null){
            return;
        }
        
        for(AppInfoBean appInfoBean : mDatas){
            appInfoBean.setSelect(select);
        }
    }
    
    public boolean hasData(){
        return (mDatas != null && !mDatas.isEmpty());
    }
    
    /**
     * Drops every reference; getView and the listeners depend on these fields, so call this only
     * once the list is no longer shown.
     */
    public void destroy(){
        mDatas = null;
        
        mContext = null;
        mLayoutInflater = null;
        mInstallDate = null;
        mIconImageOptions = null;
        mCheckedChangeListener = null;
        mCheckContainerClickListener = null;
    }
    
    /**
     * Shared by all rows and tied to a bean through the checkbox tag set in getView; the click is
     * recorded with SensorsData on both paths.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Object obj = buttonView.getTag();
            if(obj == null || !(obj instanceof AppInfoBean)){
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                return;
            }
            
            AppInfoBean appInfoBean = (AppInfoBean) obj;
            appInfoBean.setSelect(isChecked);
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    /**
     * Toggles the checkbox inside the clicked container. That fires mCheckedChangeListener, which
     * updates the bean, so a tap on the container and a tap on the box behave the same.
     */
    private View.OnClickListener mCheckContainerClickListener = new View.OnClickListener() {
        
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if(!(v instanceof ViewGroup)){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            
            // Relies on the container holding a CheckBox with the item_select id.
            CheckBox checkBox = (CheckBox) ((ViewGroup)v).findViewById(R.id.item_select);
            boolean isChecked = checkBox.isChecked();
            checkBox.setChecked(!isChecked);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
