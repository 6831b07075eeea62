package com.lorvaria.wifi.duplicate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.utils.FileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 重复照片列表：每组一个标题行加照片格子，默认勾选每组除第一张外的照片
 */
public class DuplicateAdapterManager {
    /** 是否第一次使用相册瘦身 */
    public static final String FIRST_USER_DUPLICATE = "first_user_duplicate";
    /**
     * A row is either a SectionItem header or an ImageHolder photo; view type and span size both
     * key on instanceof ImageHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PHOTO = 1;

    private final List<DuplicatePhotoFindTask.SectionItem> mSections = new ArrayList<>();
    /**
     * The flat list the adapter shows: each section followed by its photos, rebuilt from mSections
     * after every change.
     */
    private final List<Object> mRows = new ArrayList<>();
    private final Adapter mAdapter = new Adapter();
    private Runnable mSelectChangeListener;

    /**
     * Selects every photo but the first, so deleting the default selection keeps one copy per
     * group.
     */
    public void addSection(DuplicatePhotoFindTask.SectionItem section) {
        List<ImageHolder> images = section.getImages();
        for (int i = 0; i < images.size(); i++) {
            images.get(i).setSelected(i > 0);
        }
        mSections.add(section);
        rebuildRows();
    }

    public void setOnSelectChangeListener(Runnable listener) {
        mSelectChangeListener = listener;
    }

    public void attach(RecyclerView recyclerView, int spanCount) {
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers span the whole row and photos take one cell, e.g. four photos per row
                // with a span count of 4.
                return mRows.get(position) instanceof ImageHolder ? 1 : spanCount;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    public int getGroupCount() {
        return mSections.size();
    }

    public List<ImageHolder> getSelectedImages() {
        List<ImageHolder> selected = new ArrayList<>();
        for (DuplicatePhotoFindTask.SectionItem section : mSections) {
            for (ImageHolder holder : section.getImages()) {
                if (holder.isSelected()) {
                    selected.add(holder);
                }
            }
        }
        return selected;
    }

    /**
     * 删除勾选的照片文件，返回删除的张数；剩下不足两张的组从列表中移除
     */
    public int deleteSelected() {
        int count = 0;
        // Iterators let groups and photos be removed while looping without a
        // ConcurrentModificationException.
        for (Iterator<DuplicatePhotoFindTask.SectionItem> it = mSections.iterator(); it.hasNext(); ) {
            List<ImageHolder> images = it.next().getImages();
            for (Iterator<ImageHolder> imageIt = images.iterator(); imageIt.hasNext(); ) {
                ImageHolder holder = imageIt.next();
                // A photo leaves its group only when its file was actually deleted; a failed
                // delete stays listed and selected.
                if (holder.isSelected() && FileUtil.deleteFileOrDirectory(holder.getImagePath())) {
                    imageIt.remove();
                    count++;
                }
            }
            // A group left with one photo or none has nothing duplicate, so it is dropped; every
            // shown group keeps two or more photos.
            if (images.size() < 2) {
                it.remove();
            }
        }
        rebuildRows();
        return count;
    }

    private void rebuildRows() {
        mRows.clear();
        for (DuplicatePhotoFindTask.SectionItem section : mSections) {
            mRows.add(section);
            mRows.addAll(section.getImages());
        }
        // The listener runs after every rebuild so the delete button and tip match the new
        // selection and group count.
        mAdapter.notifyDataSetChanged();
        if (mSelectChangeListener != null) {
            mSelectChangeListener.run();
        }
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return mRows.get(position) instanceof ImageHolder ? TYPE_PHOTO : TYPE_HEADER;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layout = viewType == TYPE_PHOTO ? R.layout.duplicate_photo_item : R.layout.duplicate_photo_header;
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            View view = viewHolder.itemView;
            Object row = mRows.get(position);
            if (row instanceof ImageHolder) {
                ImageHolder holder = (ImageHolder) row;
                Glide.with(view).load(holder.getImagePath()).apply(new RequestOptions().centerCrop())
                        .into((ImageView) view.findViewById(R.id.iv_photo));
                CheckBox checkBox = view.findViewById(R.id.cb_select);
                checkBox.setChecked(holder.isSelected());
                view.setOnClickListener(v -> {
                    holder.setSelected(!holder.isSelected());
                    // The position is read at click time, since the bound position may have
                    // shifted after a rebuild.
                    notifyItemChanged(viewHolder.getAdapterPosition());
                    if (mSelectChangeListener != null) {
                        mSelectChangeListener.run();
                    }
                });
            } else {
                // Groups always hold at least two photos of one size, so the first photo's size
                // stands for each.
                List<ImageHolder> images = ((DuplicatePhotoFindTask.SectionItem) row).getImages();
                ((TextView) view.findViewById(R.id.tv_group_title)).setText(
                        "第" + (mSections.indexOf(row) + 1) + "组  " + images.size() + "张相同照片，每张"
                                + FileUtil.computeFileSize(images.get(0).getSize()));
            }
        }

        @Override
        public int getItemCount() {
            return mRows.size();
        }
    }
}
