/*
 * Shows a list of file path strings as thumbnails, each loaded through the app-wide image loader.
 * A video icon is overlaid on every cell when the adapter's type is 2. setData replaces the list
 * and the type together and redraws all cells, so one adapter shows one category at a time.
 */
package com.lorvaria.wifi.wechat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.imageloader.ImageLoaderSingleton;

import java.util.List;

/**
 * 微信垃圾 -> item展示适配器
 */
public class WechatItemShowAdapter extends RecyclerView.Adapter<WechatItemShowAdapter.ImageViewHolder> {

    private Context mContext;
    private List<String> mData;
    /**文件类型：  1-图片  2-视频 3-文件 4-表情 5-音频*/
    private int mType;

    public WechatItemShowAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The list is kept by reference, not copied, and the type applies to every cell.
     */
    public void setData(List<String> data, int type) {
        mData = data;
        mType = type;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.wechat_item_show_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // The path string goes to the loader as is, with the application context. The icon is set
        // in both branches so recycled holders do not keep it.
        ImageLoaderSingleton.getInstance().getImageLoader().loadImage(holder.mIvPic, mData.get(position), mContext.getApplicationContext());
        if(mType == 2){
            // 微信视频
            holder.mIvVideoIcon.setVisibility(View.VISIBLE);
        }else{
            holder.mIvVideoIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Gives 0 until setData is called.
        return mData == null ? 0 : mData.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvPic;
        ImageView mIvVideoIcon;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            mIvPic = itemView.findViewById(R.id.iv_pic);
            mIvVideoIcon = itemView.findViewById(R.id.iv_video_icon);
        }
    }
}
