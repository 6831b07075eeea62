package com.lorvaria.wifi.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.boost.data.BoostAppInfo;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.view.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of small rounded pictures (app icons or photos) on the home cards. init() sets the
 * space: the row width, the picture size, the gap between pictures (negative to overlap them)
 * and the width kept free at the end of the row; as many pictures as fit are shown.
 */
public class ImageLayoutView extends LinearLayout {

    private int mWidth;
    private int mItemSize;
    private int mGap;
    private int mReserved;
    private int mBorderColor;
    private float mRadius;

    public ImageLayoutView(Context context) {
        this(context, null);
    }

    public ImageLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public ImageLayoutView init(int width, int itemSize, int gap, int reservedWidth) {
        mWidth = width;
        mItemSize = itemSize;
        mGap = gap;
        mReserved = reservedWidth;
        return this;
    }

    /** Border colour of each picture and its corner radius in dp. */
    public ImageLayoutView setImageStyle(int borderColor, float radiusDp) {
        mBorderColor = borderColor;
        mRadius = radiusDp * getResources().getDisplayMetrics().density;
        return this;
    }

    private int maxCount() {
        int step = mItemSize + mGap;
        if (mItemSize <= 0 || step <= 0) {
            return 0;
        }
        return Math.max(0, (mWidth - mReserved - mItemSize) / step + 1);
    }

    private RoundedImageView addItem() {
        RoundedImageView image = new RoundedImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setCornerRadius(mRadius);
        image.setBorderColor(mBorderColor);
        image.setBorderWidth(getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(mItemSize, mItemSize);
        lp.leftMargin = getChildCount() == 0 ? 0 : mGap;
        addView(image, lp);
        return image;
    }

    private void showIcons(List<String> packageNames) {
        removeAllViews();
        int count = Math.min(packageNames.size(), maxCount());
        for (int i = 0; i < count; i++) {
            Drawable icon = AppUtils.getAppIcon(getContext(), packageNames.get(i));
            if (icon != null) {
                addItem().setImageDrawable(icon);
            }
        }
    }

    /** Icons of the first {@code count} apps of the list. */
    public ImageLayoutView setImageListFromAppInfoBean(ArrayList<AppInfoBean> apps, int count) {
        List<String> names = new ArrayList<>();
        for (int i = 0; apps != null && i < apps.size() && i < count; i++) {
            names.add(apps.get(i).getPackageName());
        }
        showIcons(names);
        return this;
    }

    /** Icons of the running apps. */
    public ImageLayoutView setImageListFromBoostAppInfo(ArrayList<BoostAppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (int i = 0; apps != null && i < apps.size(); i++) {
            names.add(apps.get(i).getPackageName());
        }
        showIcons(names);
        return this;
    }

    /** Thumbnails of image files. */
    public ImageLayoutView setImageListFromPath(List<String> paths) {
        removeAllViews();
        int count = paths == null ? 0 : Math.min(paths.size(), maxCount());
        for (int i = 0; i < count; i++) {
            Glide.with(getContext()).load(new File(paths.get(i))).into(addItem());
        }
        return this;
    }
}
