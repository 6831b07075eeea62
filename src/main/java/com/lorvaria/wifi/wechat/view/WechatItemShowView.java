/*
 * A card with an icon, a title, a size text and a four-column grid of items. The adapter is
 * created once in init and reused. setData passes a string list and a type code straight to it,
 * and the Type constants name the codes. Nested scrolling is turned off for the grid.
 */
package com.lorvaria.wifi.wechat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.utils.DrawUtils;
import com.lorvaria.wifi.wechat.adapter.WechatItemShowAdapter;

import java.util.List;

public class WechatItemShowView extends RelativeLayout {
    private ImageView mIvIcon;
    private TextView mTvTitle;
    private TextView mTvSize;
    private RecyclerView mRecyclerView;
    private WechatItemShowAdapter mAdatper;

    public WechatItemShowView(Context context) {
        this(context, null);
    }

    public WechatItemShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WechatItemShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        DrawUtils.resetIfCache(context);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.wechat_item_show_view, null);
        addView(rootView);

        mIvIcon = rootView.findViewById(R.id.iv_icon);
        // This id comes from another module's R class, so the inflated layout must contain a view
        // with it or mTvTitle is null.
        mTvTitle = rootView.findViewById(com.starbab.page.R.id.tv_title);
        mTvSize = rootView.findViewById(R.id.tv_size);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setNestedScrollingEnabled(false);
        // Four columns with vertical scrolling by default.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mAdatper = new WechatItemShowAdapter(getContext());
        mRecyclerView.setAdapter(mAdatper);
    }

    public void setIcon(int sourceRes) {
        mIvIcon.setImageResource(sourceRes);
    }

    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    public void setSize(CharSequence size) {
        mTvSize.setText(size);
    }

    /**
     * The list and type are forwarded unchanged; the adapter decides how they are shown.
     */
    public void setData(List<String> data, int type) {
        mAdatper.setData(data, type);
    }

    /**
     * Type codes used for the type argument of setData.
     */
    public interface Type {
        int DEFAULT = 0;
        int IMAGE = 1;
        int VIDEO = 2;
    }

}
