package com.lorvaria.wifi.duplicate;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.utils.VBoostUtils;

import java.util.List;

/**
 * 相册瘦身：扫描 DCIM 中内容完全相同的照片，按组显示，删除勾选的副本
 */
public class DuplicatePhotoActivity extends AppCompatActivity implements DuplicatePhotoFindTask.DuplicateFindCallback {
    private final DuplicateAdapterManager mAdapterManager = new DuplicateAdapterManager();
    private DuplicatePhotoFindTask mFindTask;
    private TextView mTipView;
    private Button mDeleteBtn;
    /**
     * Set only by onDuplicateFindFinished; until then the tip reads as scanning even while groups
     * already appear.
     */
    private boolean mIsScanFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_photo);
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        mTipView = findViewById(R.id.tv_tip);
        mDeleteBtn = findViewById(R.id.btn_delete);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        mAdapterManager.attach(recyclerView, 4);
        mAdapterManager.setOnSelectChangeListener(this::updateViews);
        mDeleteBtn.setOnClickListener(v -> deleteSelected());
        mFindTask = new DuplicatePhotoFindTask(this, this);
        // THREAD_POOL_EXECUTOR lets the scan run alongside other AsyncTasks instead of waiting in
        // the serial queue.
        mFindTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
        updateViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After cancel, AsyncTask drops further publishProgress calls and skips onPostExecute, so
        // no callbacks reach the finished activity.
        mFindTask.cancel(true);
    }

    private void deleteSelected() {
        // Sizes are summed before the delete, because deleteSelected drops deleted photos from
        // their groups.
        long size = 0;
        for (ImageHolder holder : mAdapterManager.getSelectedImages()) {
            size += holder.getSize();
        }
        int count = mAdapterManager.deleteSelected();
        // No toast when nothing was deleted, including when every file delete failed.
        if (count > 0) {
            VBoostUtils.setPhotoNum(VBoostUtils.getPhotoNum() + count);
            Toast.makeText(this, "已删除" + count + "张重复照片，释放" + FileUtil.computeFileSize(size), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateViews() {
        List<ImageHolder> selected = mAdapterManager.getSelectedImages();
        mDeleteBtn.setEnabled(!selected.isEmpty());
        mDeleteBtn.setText(selected.isEmpty() ? "删除" : "删除(" + selected.size() + ")");
        if (!mIsScanFinish) {
            mTipView.setText("正在查找重复照片…");
        } else if (mAdapterManager.getGroupCount() == 0) {
            mTipView.setText("没有发现重复照片");
        } else {
            mTipView.setText("发现" + mAdapterManager.getGroupCount() + "组重复照片");
        }
    }

    /**
     * Scan progress is not shown; only found sections and the finish change the screen.
     */
    @Override
    public void onDuplicateFindStart(String scanPath, int batchId) {
    }

    @Override
    public void onDuplicateFindProgressUpdate(double percent) {
    }

    @Override
    public void onDuplicateFindExecute(String parentGroup, long imgCompareLoad) {
    }

    @Override
    public void onDuplicateFindFinished(int totalGroup, long time) {
        mIsScanFinish = true;
        updateViews();
    }

    @Override
    public void onDuplicateSectionFind(DuplicatePhotoFindTask.SectionItem sectionItem) {
        mAdapterManager.addSection(sectionItem);
    }
}
