package com.lorvaria.wifi.lockScreen.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lorvaria.wifi.lockScreen.ad.LockerAdManager;
import com.xmiles.sceneadsdk.core.AdWorkerParams;

import unnamed.AdEventListener;
import unnamed.AdWorker;

/**
 * 锁屏广告流的两页，每页是一个广告容器；refreshAd1/refreshAd2 重新加载对应一页的广告。
 */
public class LockAdAdapter extends PagerAdapter {

    /**
     * Index i is the ad position of page i, so AD_POSITIONS, mPages and mAdWorkers must keep the
     * same length.
     */
    private static final String[] AD_POSITIONS = {"lockscreen_flow_1", "lockscreen_flow_2"};
    private final FrameLayout[] mPages = new FrameLayout[2];
    private final AdWorker[] mAdWorkers = new AdWorker[2];

    /**
     * Both pages are created and loaded here, so getCount is always 2 and instantiateItem reuses
     * the same views.
     */
    public LockAdAdapter(Context context) {
        for (int i = 0; i < mPages.length; i++) {
            mPages[i] = new FrameLayout(context);
            refreshAd(context, i);
        }
    }

    public void refreshAd1(Context context) {
        refreshAd(context, 0);
    }

    public void refreshAd2(Context context) {
        refreshAd(context, 1);
    }

    /**
     * Uses the given context if it is an Activity, otherwise the one LockerAdManager holds. With
     * neither, the page keeps its current ad and nothing is loaded.
     */
    private void refreshAd(Context context, int page) {
        Activity activity = context instanceof Activity ? (Activity) context : LockerAdManager.INSTANCE.getActivity();
        if (activity == null) {
            return;
        }
        // The old worker is destroyed and the container emptied before the new worker is given
        // that container.
        if (mAdWorkers[page] != null) {
            mAdWorkers[page].destroy();
        }
        mPages[page].removeAllViews();
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(mPages[page]);
        mAdWorkers[page] = new AdWorker(activity, AD_POSITIONS[page], params, new AdEventListener() {
        });
        mAdWorkers[page].load();
    }

    /**
     * Destroys the workers but keeps the page views, which refreshAd can fill again.
     */
    public void destory() {
        for (int i = 0; i < mAdWorkers.length; i++) {
            if (mAdWorkers[i] != null) {
                mAdWorkers[i].destroy();
                mAdWorkers[i] = null;
            }
        }
    }

    @Override
    public int getCount() {
        return mPages.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page is its own key, because instantiateItem returns the FrameLayout itself.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(mPages[position]);
        return mPages[position];
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
