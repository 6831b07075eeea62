/*
 * Shows a list of image file records in a RecyclerView and lets the host screen select, measure
 * and delete them. newInstance puts a type code and the list into the arguments bundle, and
 * onCreate reads them back. onCreateView builds the adapter and picks either a plain list or a
 * three-column grid, and onViewCreated hands the data to the adapter and sets the empty view. The
 * adapter's select-all callback keeps mIsSelectAll in step, forwards it to a CleanDetailActivity
 * host and re-checks the empty view. The public select, size and delete methods all go through the
 * adapter, and before onCreateView they return empty or zero results or do nothing.
 */
package com.lorvaria.wifi.wechat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.wechat.activity.CleanDetailActivity;
import com.lorvaria.wifi.wechat.adapter.ImageFileAdapter;
import com.lorvaria.wifi.wechat.bean.ImageFileInfo;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class ImageFileFragment extends Fragment {
    private static final String ARG_TYPE = "type";
    private static final String ARG_DATA = "data";
    private int mType;
    private RecyclerView mRecyclerView;
    private ImageFileAdapter mImageFileAdapter;
    private ArrayList<ImageFileInfo> mData;
    private boolean mIsSelectAll;
    private View mEmptyView;
    /**
     * The arguments bundle is the fragment's only input, and the list goes in as a Serializable.
     * ImageFileInfo elements must therefore be serializable whenever the bundle is written out.
     */
    public static ImageFileFragment newInstance(int type, ArrayList<ImageFileInfo> data) {
        ImageFileFragment fragment = new ImageFileFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putSerializable(ARG_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_TYPE);
            // The cast is unchecked; it relies on newInstance having stored an ArrayList under
            // ARG_DATA. With no arguments, mType stays 0 (grid) and mData stays null, and
            // onViewCreated then calls mData.size(). So this fragment must be created through
            // newInstance.
            mData = (ArrayList<ImageFileInfo>) getArguments().getSerializable(ARG_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_file, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mEmptyView = view.findViewById(R.id.emptyView);
        mImageFileAdapter = new ImageFileAdapter(getActivity(), mType);
        // Each change the adapter reports arrives here, and this callback is the only place
        // mIsSelectAll is updated.
        mImageFileAdapter.setOnSelectAllListener(new ImageFileAdapter.OnSelectAllListener() {
            @Override
            public void onDataChanged(boolean isSelectAll) {
                mIsSelectAll = isSelectAll;
                // Only a CleanDetailActivity host is told of the change; under any other host the
                // flag is kept only in this fragment.
                if(getActivity() != null  && getActivity() instanceof CleanDetailActivity){
                    ((CleanDetailActivity) getActivity()).onSelectChange(isSelectAll);
                }
                // The empty view is re-checked here so it follows later changes, such as the
                // adapter's list shrinking to zero. onViewCreated checks only the initial list.
                if (mImageFileAdapter.getItemCount() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        });
        // types 3 and 5 are shown as a list, all others as a grid
        if (mType == 3 || mType == 5) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(linearLayoutManager);
        } else {
            // Three columns, vertical scrolling, not reversed.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),3, RecyclerView.VERTICAL,false);
            mRecyclerView.setLayoutManager(gridLayoutManager);
        }
        mRecyclerView.setAdapter(mImageFileAdapter);
        return view;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The data is set only after onCreateView has created the adapter. The empty check reads
        // mData directly, so an empty starting list shows the empty view before any adapter
        // callback.
        mImageFileAdapter.setData(mData);
        if (mData.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        // This analytics hook records the view-created event. The three overrides at the end do
        // the same for hidden, resume and visibility changes, each after calling super.
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public boolean isSelectAll(){
        return mIsSelectAll;
    }

    /**
     * Before the adapter exists this returns a new empty list rather than null, so callers can
     * iterate the result without checking it.
     */
    public List<ImageFileInfo> getSelectList(){
        if(mImageFileAdapter != null){
            return mImageFileAdapter.getSelectDatas();
        }
        return new ArrayList<>();
    }

    public void deleteSelectFiles(){
        if(mImageFileAdapter != null){
            // With nothing selected, a short toast is shown and the adapter is left untouched.
            if(mImageFileAdapter.getSelectDatas().size() == 0){
                Toast.makeText(getActivity(), "没有选择任何图片", Toast.LENGTH_SHORT).show();
                return;
            }
            mImageFileAdapter.deleteSelectFiles();
        }
    }

    /**
     * Sums File.length() over the selected files, and File.length() gives 0 for a missing file.
     * For example, selected files of 1200 and 800 bytes give 2000. getSelectDatas() is fetched
     * again on every loop step.
     */
    public long getSelectSize() {
        long totalSize = 0;
        if(mImageFileAdapter != null){
            for(int i = 0; i < mImageFileAdapter.getSelectDatas().size();i++){
                totalSize += mImageFileAdapter.getSelectDatas().get(i).getFile().length();
            }
        }
        return totalSize;
    }

    /**
     * true selects every item and false clears the selection; the call is ignored until
     * onCreateView has built the adapter.
     */
    public void selectAll(boolean isSelect) {
        if(mImageFileAdapter == null){
            return;
        }
        if(isSelect){
            mImageFileAdapter.selectAll();
        }else{
            mImageFileAdapter.unselectAll();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
