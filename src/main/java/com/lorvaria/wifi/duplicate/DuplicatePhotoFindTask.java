package com.lorvaria.wifi.duplicate;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 查找重复照片：先按文件大小分组，再按内容 MD5 确认完全相同的照片。
 * 每找到一组在主线程回调 onDuplicateSectionFind，结束时回调 onDuplicateFindFinished。
 */
public class DuplicatePhotoFindTask extends AsyncTask<String, Object, Integer> {

    public interface DuplicateFindCallback {
        void onDuplicateFindStart(String scanPath, int batchId);

        void onDuplicateFindProgressUpdate(double percent);

        /** 正在比对 parentGroup（大小相同的一组），imgCompareLoad 为该组照片数 */
        void onDuplicateFindExecute(String parentGroup, long imgCompareLoad);

        void onDuplicateFindFinished(int totalGroup, long time);

        void onDuplicateSectionFind(SectionItem sectionItem);
    }

    /**
     * 一组内容相同的照片
     */
    public static class SectionItem {
        private final List<ImageHolder> images;

        public SectionItem(List<ImageHolder> images) {
            this.images = images;
        }

        public List<ImageHolder> getImages() {
            return images;
        }
    }

    /**
     * Static, so batch ids keep counting across tasks; it is only incremented in onProgressUpdate
     * on the main thread.
     */
    private static int sBatchId;
    private final DuplicateFindCallback mCallback;
    private long mStartTime;

    public DuplicatePhotoFindTask(DuplicateFindCallback callback, Context context) {
        mCallback = callback;
    }

    @Override
    protected Integer doInBackground(String... paths) {
        mStartTime = System.currentTimeMillis();
        // Files are first grouped by byte length, and only lengths shared by two or more files are
        // hashed. LinkedHashMap keeps scan order.
        Map<Long, List<File>> sizeGroups = new LinkedHashMap<>();
        for (String path : paths) {
            publishProgress("start", path);
            collectImages(new File(path), sizeGroups);
        }
        int total = 0;
        int done = 0;
        for (Map.Entry<Long, List<File>> entry : sizeGroups.entrySet()) {
            // Cancellation is checked once per size group, so a group's hashing finishes before
            // the loop stops.
            if (isCancelled()) {
                break;
            }
            List<File> files = entry.getValue();
            if (files.size() > 1) {
                publishProgress("execute", files.get(0).getParent(), (long) files.size());
                Map<String, List<ImageHolder>> md5Groups = new LinkedHashMap<>();
                for (File file : files) {
                    String md5 = md5(file);
                    if (md5 != null) {
                        List<ImageHolder> group = md5Groups.get(md5);
                        if (group == null) {
                            md5Groups.put(md5, group = new ArrayList<>());
                        }
                        group.add(new ImageHolder(file.getAbsolutePath(), file.length()));
                    }
                }
                // One size group can split into several MD5 groups; only groups with two or more
                // identical files are published.
                for (List<ImageHolder> group : md5Groups.values()) {
                    if (group.size() > 1) {
                        total++;
                        publishProgress(new SectionItem(group));
                    }
                }
            }
            // Counts every size group, singletons too: the 3rd of 12 groups reports 25.0.
            publishProgress(++done * 100.0 / sizeGroups.size());
        }
        return total;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (mCallback == null) {
            return;
        }
        // Dispatch is by the first value: SectionItem, Double progress, the "start" tag, else the
        // "execute" tag with a Long count.
        if (values[0] instanceof SectionItem) {
            mCallback.onDuplicateSectionFind((SectionItem) values[0]);
        } else if (values[0] instanceof Double) {
            mCallback.onDuplicateFindProgressUpdate((Double) values[0]);
        } else if ("start".equals(values[0])) {
            mCallback.onDuplicateFindStart((String) values[1], ++sBatchId);
        } else {
            mCallback.onDuplicateFindExecute((String) values[1], (Long) values[2]);
        }
    }

    @Override
    protected void onPostExecute(Integer totalGroup) {
        if (mCallback != null) {
            mCallback.onDuplicateFindFinished(totalGroup, System.currentTimeMillis() - mStartTime);
        }
    }

    private void collectImages(File dir, Map<Long, List<File>> sizeGroups) {
        File[] files = dir.listFiles();
        // listFiles returns null for unreadable paths and non-directories; such a path contributes
        // nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Dot-named directories, and everything under them, are never scanned.
                if (!file.getName().startsWith(".")) {
                    collectImages(file, sizeGroups);
                }
            } else if (isImage(file.getName()) && file.length() > 0) {
                List<File> group = sizeGroups.get(file.length());
                if (group == null) {
                    sizeGroups.put(file.length(), group = new ArrayList<>());
                }
                group.add(file);
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".webp") || lower.endsWith(".bmp") || lower.endsWith(".gif");
    }

    /**
     * Returns 32 lowercase hex characters from the 16 digest bytes, or null on any read or digest
     * error, which leaves the file out of every group.
     */
    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : digest.digest()) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
