/*
 * Shows the files of one cleanup category in a RecyclerView, lets the user toggle items, and
 * deletes the chosen files. Each item's own select flag and the adapter's mSelectDatas list are
 * kept in step by the holders' click handlers and by selectAll and unselectAll. Every selection
 * change tells OnSelectAllListener whether the selection now covers the whole list. Categories 3
 * and 5 use a row layout with a file name, and the others use a square grid cell with a thumbnail.
 * deleteSelectFiles deletes the selected files off the main thread and informs WechatScanManager,
 * then on the main thread drops the items from both lists and shows the result dialog.
 */
package com.lorvaria.wifi.wechat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.imageloader.ImageLoaderSingleton;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.wechat.WechatScanManager;
import com.lorvaria.wifi.wechat.bean.ImageFileInfo;
import com.lorvaria.wifi.wechat.view.WeChatDeleteDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xmiles.sceneadsdk.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ImageFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows and to show the toast and the dialog. The delete dialog's confirm
     * handler casts it to Activity and finishes it, so it must be an Activity whenever
     * deleteSelectFiles is used.
     */
    private Context mContext;
    /**文件类型：  1-图片  2-视频 3-文件  4-表情 5-音频*/
    private int mType;
    /**展示的全部数据*/
    private List<ImageFileInfo> mDatas;
    /**被选中的数据*/
    private List<ImageFileInfo> mSelectDatas = new ArrayList<>();

    /**是否全选状态监听*/
    private OnSelectAllListener mOnSelectAllListener;

    /**
     * type picks both the row layout, through getItemViewType, and the WechatScanManager key used
     * after deletion. The data arrives later through setData.
     */
    public ImageFileAdapter(Context context, int type) {
        mContext = context;
        mType = type;
    }

    public void setOnSelectAllListener(OnSelectAllListener listener) {
        mOnSelectAllListener = listener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later deletions remove items from that
     * same list. mSelectDatas is left as it is, so items already in it still count toward
     * isAllSelect.
     */
    public void setData(ArrayList<ImageFileInfo> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType 0 gets the square grid cell, and any other value gets the row with a file name.
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.wechat_image_file_item, parent, false);
            return new ImageFileHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.wechat_other_file_item, parent, false);
            return new OtherFileHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The type is set per adapter, not per item, so every position shares one view type. Codes
        // 3 and 5 give 1, and all other codes, unknown ones included, give 0.
        if (mType == 3 || mType == 5) {
            //其他文件、语音
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The checkbox and the overlay are set in both branches because holders are recycled and
        // would otherwise keep another item's state.
        if (viewHolder instanceof ImageFileHolder) {
            ImageFileHolder holder = (ImageFileHolder) viewHolder;
            ImageFileInfo info = mDatas.get(position);
            if(info.isSelect()){
                holder.mSelectCb.setChecked(true);
                holder.mLayerIv.setVisibility(View.VISIBLE);
            } else {
                holder.mSelectCb.setChecked(false);
                holder.mLayerIv.setVisibility(View.GONE);
            }
            // This checks the item's own type, not mType. Videos get the play icon and a
            // first-frame thumbnail from the shared loader. Other items go through Glide,
            // center-cropped, and the icon is hidden again for recycled cells.
            if (info.getType() == 2) {
                holder.mVideoIv.setVisibility(View.VISIBLE);
                showViewVideoFirstFram(holder.mImageIv, info.getFile().getAbsolutePath());
            } else {
                Glide.with(holder.mImageIv)
                        .load(info.getFile())
                        .apply(new RequestOptions().centerCrop())
                        .into(holder.mImageIv);
                holder.mVideoIv.setVisibility(View.GONE);
            }
            // The size is read from disk on each bind; File.length gives 0 for a file that no
            // longer exists.
            holder.mSizeTv.setText(FileUtil.computeFileSize(info.getFile().length()));
        } else {
            OtherFileHolder holder = (OtherFileHolder) viewHolder;
            ImageFileInfo info = mDatas.get(position);
            // The row has no overlay, so only the checkbox mirrors the flag.
            holder.mSelectCb.setChecked(info.isSelect());
            holder.mSizeTv.setText(FileUtil.computeFileSize(info.getFile().length()));
            holder.mNameTv.setText(info.getFile().getName());
        }
    }

    /**
     * 显示视频文件第一帧作为视频封面图
     * @param img           视频封面图
     * @param videoPath     视频路径
     */
    private void showViewVideoFirstFram(RoundImageView img, String videoPath) {
        // The video path string goes to the app-wide image loader along with the application
        // context rather than mContext.
        ImageLoaderSingleton.getInstance().getImageLoader().loadImage(img, videoPath, mContext.getApplicationContext());
    }

    /**
     * Grid cell for every category except 3 and 5. A click on the cell or on its checkbox runs the
     * same toggle.
     */
    class ImageFileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RoundImageView mImageIv;
        private ImageView mVideoIv;
        private ImageView mLayerIv;
        private TextView mSizeTv;
        private CheckBox mSelectCb;

        public ImageFileHolder(@NonNull final View itemView) {
            super(itemView);
            // The resize is posted to run after construction, and it makes each cell a square one
            // third of (screen width − 60) px. For example, a 1080 px wide screen gives (1080 −
            // 60) / 3 = 340.
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                    layoutParams.width = layoutParams.height = (ScreenUtils.getAppScreenWidth() - 60) / 3;
                    itemView.requestLayout();
                }
            });
            mImageIv = itemView.findViewById(R.id.image);
            mSizeTv = itemView.findViewById(R.id.size);
            mVideoIv = itemView.findViewById(R.id.video_icon);
            mLayerIv = itemView.findViewById(R.id.layer);
            mSelectCb = itemView.findViewById(R.id.select);
            // A click on the checkbox first toggles it by itself. onClick then sets it from the
            // item's flag, so the two agree.
            mSelectCb.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // The item's flag is flipped first, then the checkbox is mirrored and the row is
            // rebound. The item is then added to or removed from mSelectDatas, which keeps
            // isAllSelect's count comparison right. The analytics event fires only when an item is
            // selected.
            ImageFileInfo info = mDatas.get(getAdapterPosition());
            boolean isSelect = info.isSelect();
            info.setSelect(!isSelect);
            mSelectCb.setChecked(!isSelect);
            // indexOf locates the item again through ImageFileInfo.equals before the row is
            // refreshed.
            notifyItemChanged(mDatas.indexOf(info));
            if (!isSelect) {
                SensorDataUtils.trackAPPClicked("微信分类清理","选择文件");
                mSelectDatas.add(info);
            } else {
                mSelectDatas.remove(info);
            }
            if (mOnSelectAllListener != null) {
                mOnSelectAllListener.onDataChanged(isAllSelect());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Row for categories 3 and 5. Its toggle matches ImageFileHolder's, without an overlay to
     * update.
     */
    class OtherFileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mNameTv;
        private TextView mSizeTv;
        private CheckBox mSelectCb;

        public OtherFileHolder(@NonNull View itemView) {
            super(itemView);
            mNameTv = itemView.findViewById(R.id.name);
            mSizeTv = itemView.findViewById(R.id.size);
            mSelectCb = itemView.findViewById(R.id.select);
            mSelectCb.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // Same order as the grid cell: the flag is set first, so the rebind from
            // notifyItemChanged redraws the checkbox from it.
            ImageFileInfo info = mDatas.get(getAdapterPosition());
            boolean isSelect = info.isSelect();
            info.setSelect(!isSelect);
            mSelectCb.setChecked(!isSelect);
            notifyItemChanged(mDatas.indexOf(info));
            if (!isSelect) {
                SensorDataUtils.trackAPPClicked("微信分类清理","选择文件");
                mSelectDatas.add(info);
            } else {
                mSelectDatas.remove(info);
            }
            if (mOnSelectAllListener != null) {
                mOnSelectAllListener.onDataChanged(isAllSelect());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    }

    @Override
    public int getItemCount() {
        // Gives 0 before setData, so the list shows empty until data arrives.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Only unselected items are added, so no item enters mSelectDatas twice and the count can
        // equal mDatas.size(). mDatas is read without a null check, so setData must come first.
        // The listener is told true without a recount.
        for (int i = 0; i < mDatas.size(); i++) {
            ImageFileInfo info = mDatas.get(i);
            if (!info.isSelect()) {
                info.setSelect(true);
                mSelectDatas.add(info);
            }
        }
        notifyDataSetChanged();
        if (mOnSelectAllListener != null) {
            mOnSelectAllListener.onDataChanged(true);
        }
    }

    /**
     * 取消全选
     */
    public void unselectAll() {
        // Removes only items whose flag is set; entries in mSelectDatas that are not in mDatas
        // stay there. The listener is told false without a recount.
        for (int i = 0; i < mDatas.size(); i++) {
            ImageFileInfo info = mDatas.get(i);
            if (info.isSelect()) {
                info.setSelect(false);
                mSelectDatas.remove(info);
            }
        }
        notifyDataSetChanged();
        if (mOnSelectAllListener != null) {
            mOnSelectAllListener.onDataChanged(false);
        }
    }

    /**
     * 是否全选状态
     */
    public boolean isAllSelect() {
        // Compares counts only, so it relies on mSelectDatas holding each listed item at most once
        // and nothing else. An empty list counts as all selected, since 0 == 0.
        return mSelectDatas.size() == mDatas.size();
    }

    /**
     * 被选中的数据
     */
    public List<ImageFileInfo> getSelectDatas() {
        // Returns the live list itself, so any change the caller makes also changes the adapter's
        // selection.
        return mSelectDatas;
    }

    /**
     * 删除选中的文件
     */
    public void deleteSelectFiles() {
        // The body deletes the files on the IO scheduler; the lists the adapter reads are changed
        // only on the main thread, in the success callback, with notifyDataSetChanged.
        final List<ImageFileInfo> selectDatas = new ArrayList<>(mSelectDatas);
        // Work runs on the snapshot taken on the calling thread, so clicks made during the
        // background work do not change which files are deleted.
        Observable.create(new ObservableOnSubscribe<Object>(){
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        long size = 0;
                        ArrayList<File> files = new ArrayList<>();
                        for (int i = 0; i < selectDatas.size(); i++) {
                            ImageFileInfo info = selectDatas.get(i);
                            // Only snapshot items still in mDatas are deleted and counted. size
                            // adds each File.length before the delete; for example, files of 200
                            // and 300 bytes give 500.
                            if (mDatas.indexOf(info) != -1) {
                                files.add(info.getFile());
                                size += info.getFile().length();
                                info.getFile().delete();
                            }
                        }
                        // The category code picks the WechatScanManager key, and unknown codes
                        // fall back to the photo key used for type 1.
                        switch (mType) {
                            case 1:
                                //微信图片
                                WechatScanManager.getInstance().onFileDeleted(files, "key_chat_photo");
                                break;
                            case 2:
                                //微信视频
                                WechatScanManager.getInstance().onFileDeleted(files, "key_chat_video");
                                break;
                            case 3:
                                //微信文件
                                WechatScanManager.getInstance().onFileDeleted(files, "key_chat_file");
                                break;
                            case 4:
                                //微信emoji表情
                                WechatScanManager.getInstance().onFileDeleted(files, "key_chat_emoji");
                                break;
                            case 5:
                                //微信音频
                                WechatScanManager.getInstance().onFileDeleted(files, "key_chat_voice");
                                break;
                            default:
                                //微信图片
                                WechatScanManager.getInstance().onFileDeleted(files, "key_chat_photo");
                                break;
                        }
                        // Emits the byte total once; the success handler casts it back to Long.
                        emitter.onNext(size);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The deleted items leave the list and the selection. Their flags are
                        // left set, but those items are no longer in mDatas.
                        mDatas.removeAll(selectDatas);
                        mSelectDatas.removeAll(selectDatas);
                        // The dialog shows the freed byte count, and confirming it finishes the
                        // hosting Activity whatever isGoHome holds.
                        WeChatDeleteDialog dialog = new WeChatDeleteDialog(mContext);
                        dialog.setConfirmListener(new WeChatDeleteDialog.OnDeleteDialogListener() {
                            @Override
                            public void onConfirmClick(boolean isGoHome) {
                                //关闭页面
                                ((Activity) mContext).finish();
                            }
                        });
                        dialog.deleteSuccess((Long)o);
                        dialog.show();
                        // The refresh runs only after both lists have shrunk. The listener gets
                        // false because every item selected when the delete began is now gone.
                        notifyDataSetChanged();
                        if (mOnSelectAllListener != null) {
                            mOnSelectAllListener.onDataChanged(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only the message is shown. Files deleted before the exception stay
                        // listed, as the list is not changed on this path.
                        Toast.makeText(mContext, "删除失败："+ throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }).isDisposed();
    }

    /**
     * Called after each toggle, select-all, unselect-all and successful delete, with whether the
     * selection covers the whole list.
     */
    public interface OnSelectAllListener {
        /**
         * 选择数据状态变化
         * @param isAllSelect 是否全选状态
         */
        void onDataChanged(boolean isAllSelect);
    }
}
