/*
 * Caches in memory how many times the power boost dialog has been shown, and stores that count as
 * one integer in the private "boost_sp" preferences. Preferences are read only until a value is
 * cached, and each save updates the cache before writing.
 */
package com.lorvaria.wifi.boost.model;

import android.content.Context;
import android.content.SharedPreferences;

public class BoostModel {
    private Context mContext;

    public BoostModel(Context mContext) {
        this.mContext = mContext;
    }

    //用于记录已经提示打开powerboost页面的次数
    private Integer mHasShowPowerboostDialogCount = null;
    /**
     * A null Context returns 0 without caching anything. A missing key reads as 0, and that 0 is
     * then cached.
     */
    public int getShowPowerboostDialogCount(){
        if(mHasShowPowerboostDialogCount != null){
            return  mHasShowPowerboostDialogCount;
        }

        if(mContext == null){
            return 0;
        }

        SharedPreferences sp = mContext.getSharedPreferences("boost_sp", Context.MODE_PRIVATE);
        mHasShowPowerboostDialogCount = sp.getInt("key_show_powerboostdialog_count", 0);
        return mHasShowPowerboostDialogCount;
    }

    public void saveShowPowerboostDialogCount(final int count){
        mHasShowPowerboostDialogCount = count;
        // run() is called directly, so commit() writes synchronously on the caller's thread before
        // the method returns.
        new Runnable() {
            @Override
            public void run() {
                if (null == mContext) {
                    return;
                }
                SharedPreferences sp = mContext.getSharedPreferences("boost_sp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("key_show_powerboostdialog_count", count);
                editor.commit();
            }
        }.run();
    }
}
