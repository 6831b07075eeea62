package com.veltatro.applocker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.view.UninstallListItem;
import com.lorvaria.wifi.view.recycler.BaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLockGroup;

/**
 * Adapter whose row count is the sum of the counts of all groups in items. Groups are not rows
 * themselves.
 */
public class AppLockAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final ImageLoader imageManager;
    private final DisplayImageOptions displayOptions;
    private final List<AppLockGroup> items;
    /**
     * Fourteen days in milliseconds (14 * 24 * 60 * 60 * 1000 = 1,209,600,000). The L suffix makes
     * the product a long.
     */
    private static final long TWO_WEEKS_MS = 14 * 24 * 60 * 60 * 1000L;

    public AppLockAdapter(Context ctx) {
        // Holds the application context rather than the caller's, so the adapter cannot keep an
        // activity alive.
        this.context = ctx.getApplicationContext();
        this.items = new ArrayList();
        this.inflater = LayoutInflater.from(this.context);
        this.imageManager = ImageLoader.getInstance();
        // Loading, empty-URI and failure all show the same placeholder. RGB_565 uses 2 bytes per
        // pixel instead of 4 and drops alpha, which halves the memory held by the in-memory cache.
        this.displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.icon_loading_image).showImageForEmptyUri(R.drawable.icon_loading_image).bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.icon_loading_image).build();
    }

    @Override
    public int getItemCount() {
        // Each group contributes its own count. Null groups are skipped and add nothing, so two
        // groups with counts 3 and 5 give 8 rows.
        int lockAppCount = 0;
        if (this.items != null) {
            int size = this.items.size();
            int i = 0;
            while (i < size) {
                AppLockGroup group = this.items.get(i);
                i++;
                lockAppCount = group != null ? group.getCount() + lockAppCount : lockAppCount;
            }
        }
        return lockAppCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    }


    /**
     * Copies the caller's elements into the adapter's own list rather than keeping the caller's
     * list. Passing null throws from addAll after the old items are already cleared.
     */
    public void setItems(List<AppLockGroup> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Returns the live backing list, so changes made by the caller are visible to the adapter
     * without any notify call.
     */
    public List<AppLockGroup> getItems() {
        return this.items;
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createItemViewHolder(viewGroup, type);
    }

    /**
     * Always returns null here, so onCreateViewHolder yields no holder.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports view type 0.
        return 0;
    }

    /**
     * Holder with three constructors, one per kind of item view. Each constructor fills only its
     * own field, so the other fields stay null.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup container;
        private TextView headerText;
        private UninstallListItem listItem;
        private View contentView;
        public ItemViewHolder(ViewGroup v) {
            super(v);
            this.container = v;
            this.headerText = this.container.findViewById(R.id.freq_list_header_text);
        }

        public  ItemViewHolder(View itemView) {
            super(itemView);
            contentView = itemView;
        }


        /**
         * Only this constructor wires a click listener, so only UninstallListItem rows report
         * clicks.
         */
        public ItemViewHolder(UninstallListItem view) {
            super(view);
            this.listItem = view;
            this.listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The listener may be unset. In that case the click is still passed to
                    // analytics tracking but is not forwarded.
                    if (mOnItemClickListener != null ) {
                        mOnItemClickListener.onItemClick(listItem, getAdapterPosition());
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
