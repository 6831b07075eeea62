/*
 * Static helpers for the junk-clean screens: they build the junk categories to scan and their
 * display entries, and map byte counts to level colors and drawables. Both list builders read the
 * same two preferences. Memory is included only when PreferenceUtil.isScanJunk returns true, and
 * big files are left out while isFirstEnterMainActivity returns true. The order is always cache,
 * residual file, APK, then the optional memory and big file.
 */
package com.lorvaria.wifi.junkclean;

import android.content.Context;
import android.content.res.Resources;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.junkclean.bean.JunkCleanInfo;
import com.lorvaria.wifi.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class JunkCleanUtils {
    /**
     * Example: with isScanJunk false and not the first entry, the result is CACHE, RESIDUAL_FILE,
     * APK_FILE, BIG_FILE.
     */
    public static List<IJunkType> getJunkTypeList(Context context) {
        List<IJunkType> junkTypeList = new ArrayList<>();
        boolean secondSwitch = PreferenceUtil.isScanJunk(context);
        junkTypeList.add(IJunkType.CACHE);
        junkTypeList.add(IJunkType.RESIDUAL_FILE);
        junkTypeList.add(IJunkType.APK_FILE);
        if (secondSwitch) {
            junkTypeList.add(IJunkType.MEMORY);
        }
        if (!PreferenceUtil.isFirstEnterMainActivity(context)) {//第一次使用就不显示大文件
            junkTypeList.add(IJunkType.BIG_FILE);
        }
        return junkTypeList;
    }

    /**
     * Builds one header entry per type with a name and an icon but no size or paths. It uses the
     * same conditions and order as getJunkTypeList, so the two lists have the same length and type
     * order.
     */
    public static List<JunkCleanInfo> getJunkTypeInfos(Context context) {
        List<JunkCleanInfo> infosList = new ArrayList<>();
        Resources resources = context.getResources();
        //缓存垃圾
        JunkCleanInfo cacheJunk = new JunkCleanInfo();
        cacheJunk.setType(IJunkType.CACHE);
        cacheJunk.setName(resources.getString(R.string.junk_type_cache));
        cacheJunk.setIcon(R.drawable.junk_clean_cache);
        infosList.add(cacheJunk);

        //残余文件垃圾
        JunkCleanInfo residualFile = new JunkCleanInfo();
        residualFile.setType(IJunkType.RESIDUAL_FILE);
        residualFile.setName(resources.getString(R.string.junk_type_residual_file));
        residualFile.setIcon(R.drawable.junk_clean_residual_files);
        infosList.add(residualFile);

        //安装包垃圾
        JunkCleanInfo apk = new JunkCleanInfo();
        apk.setType(IJunkType.APK_FILE);
        apk.setName(resources.getString(R.string.junk_type_apk));
        apk.setIcon(R.drawable.junk_clean_apk);
        infosList.add(apk);

        boolean secondSwitch = PreferenceUtil.isScanJunk(context);
        //内存
        if (secondSwitch) {
            JunkCleanInfo memmory = new JunkCleanInfo();
            memmory.setType(IJunkType.MEMORY);
            memmory.setName(resources.getString(R.string.junk_type_memory));
            memmory.setIcon(R.drawable.junk_clean_memory);
            infosList.add(memmory);
        }

        //大文件
        if (!PreferenceUtil.isFirstEnterMainActivity(context)) {//第一次使用就不显示大文件
            JunkCleanInfo bigFile = new JunkCleanInfo();
            bigFile.setType(IJunkType.BIG_FILE);
            bigFile.setName(resources.getString(R.string.junk_type_big_file));
            bigFile.setIcon(R.drawable.junk_clean_bigfile);
            infosList.add(bigFile);
        }
        return infosList;
    }


    /**
     * Checks the higher threshold first. Example: totalSize 10000000 and loadSize 30000000 fail
     * the 62914560 test and pass the 20971520 test, giving level two. Returns 0 when no branch
     * matches, for example when a positive totalSize is already at or above 62914560.
     */
    public static int getJunkLevelColor(Resources resources, long loadSize, long totalSize) {
        int color = 0;
        if (totalSize < 62914560L && loadSize >= 62914560L) {
            color = resources.getColor(R.color.common_level_three_color);
        } else if (totalSize < 20971520L && loadSize >= 20971520L) {
            color = resources.getColor(R.color.common_level_two_color);
        } else if (totalSize <= 0) {
            color = resources.getColor(R.color.common_level_one_color);
        }

        return color;
    }


    /**
     * Example: 62914560 or more gives level three, 20971520 up to 62914559 gives level two, and
     * anything lower, including zero or negative, gives level one.
     */
    public static int getJunkLevelColor(Resources resources, long clearSize) {
        int color;
        if (clearSize >= 62914560L) {
            color = resources.getColor(R.color.common_level_three_color);
        } else if (clearSize >= 20971520L) {
            color = resources.getColor(R.color.common_level_two_color);
        } else {
            color = resources.getColor(R.color.common_level_one_color);
        }

        return color;
    }

    /**
     * Uses the same two thresholds as the single-size color overload, so the red, yellow and blue
     * drawables match levels three, two and one.
     */
    public static int getJunkLevelDrawable(Resources resources, long clearSize) {
        int drawableRes;
        if (clearSize >= 62914560L) {
            //红色
            drawableRes = R.drawable.main_activity_junk_clean_red;
        } else if (clearSize >= 20971520L) {
            //黄色
            drawableRes = R.drawable.main_activity_junk_clean_yellow;
        } else {
            //蓝色
            drawableRes = R.drawable.main_activity_junk_clean_blue;
        }

        return drawableRes;
    }
}
