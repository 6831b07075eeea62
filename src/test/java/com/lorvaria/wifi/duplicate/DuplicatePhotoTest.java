package com.lorvaria.wifi.duplicate;

import static com.lorvaria.wifi.junkclean.JunkTestEnv.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.junkclean.JunkTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Duplicate photos: the grouping rule and the screen that deletes the chosen copies. */
@RunWith(RobolectricTestRunner.class)
public class DuplicatePhotoTest {
    private File a1, a2, a3, b1, b2, c1;

    @Before
    public void setUp() throws Exception {
        JunkTestEnv.reset();
        // Equal content forms a group: a1, a2 and a3 share the same bytes, b1 and b2 share a
        // longer text, and c1 matches only the a size.
        a1 = JunkTestEnv.file("DCIM/Camera/a1.jpg", "picture-a");
        a2 = JunkTestEnv.file("DCIM/Camera/a2.jpg", "picture-a");
        a3 = JunkTestEnv.file("DCIM/Screenshots/a3.png", "picture-a");
        b1 = JunkTestEnv.file("DCIM/Camera/b1.jpg", "picture-b!");
        b2 = JunkTestEnv.file("DCIM/Camera/b2.jpg", "picture-b!");
        c1 = JunkTestEnv.file("DCIM/Camera/c1.jpg", "picture-c");   // same size as a*, other content
        JunkTestEnv.file("DCIM/.thumbnails/a4.jpg", "picture-a");   // hidden folder
        JunkTestEnv.file("DCIM/Camera/a5.txt", "picture-a");        // not a photo
    }

    @Test
    public void onlyIdenticalPhotosAreGrouped() throws Exception {
        List<DuplicatePhotoFindTask.SectionItem> groups = new ArrayList<>();
        // -1 means the scan has not finished, so a run that finds 0 groups still ends the wait.
        int[] total = {-1};
        // Scanning from DCIM reaches Camera, Screenshots and .thumbnails; a group of exactly 3
        // shows that a4 and a5.txt were left out.
        new DuplicatePhotoFindTask(new DuplicatePhotoFindTask.DuplicateFindCallback() {
            public void onDuplicateFindStart(String scanPath, int batchId) {}
            public void onDuplicateFindProgressUpdate(double percent) {}
            public void onDuplicateFindExecute(String parentGroup, long imgCompareLoad) {}
            public void onDuplicateFindFinished(int totalGroup, long time) { total[0] = totalGroup; }
            public void onDuplicateSectionFind(DuplicatePhotoFindTask.SectionItem s) { groups.add(s); }
        }, app()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, a1.getParentFile().getParent());
        JunkTestEnv.waitUntil(() -> total[0] >= 0, 10000);
        assertEquals(2, total[0]);
        // The groups may arrive in either order, so the a group is picked by its size.
        DuplicatePhotoFindTask.SectionItem as = groups.get(0).getImages().size() == 3 ? groups.get(0) : groups.get(1);
        assertEquals(3, as.getImages().size());
        for (ImageHolder h : as.getImages()) assertTrue(new File(h.getImagePath()).getName().startsWith("a"));
    }

    @Test
    public void theScreenShowsTheGroupsAndDeletesTheChosenCopies() throws Exception {
        DuplicatePhotoActivity a = Robolectric.buildActivity(DuplicatePhotoActivity.class).setup().get();
        TextView tip = a.findViewById(R.id.tv_tip);
        JunkTestEnv.waitUntil(() -> tip.getText().toString().startsWith("发现"), 10000);
        assertEquals("发现2组重复照片", tip.getText().toString());
        TextView delete = a.findViewById(R.id.btn_delete);
        // Five copies in two groups with one kept per group leaves 3 marked for deletion.
        assertEquals("删除(3)", delete.getText().toString());
        // the user keeps one more copy of the first group
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Without measure and layout the list binds no rows, and findViewHolderForAdapterPosition
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("删除(2)", delete.getText().toString());
        delete.performClick();
        int left = 0;
        for (File f : new File[]{a1, a2, a3, b1, b2}) left += f.exists() ? 1 : 0;
        // Five copies less the 2 deleted leaves 3.
        assertEquals(3, left);
        assertTrue(c1.exists());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已删除2张重复照片"));
        // One of the two groups is down to a single copy and no longer counts as a duplicate
        // group.
        assertEquals("发现1组重复照片", tip.getText().toString());
    }
}
