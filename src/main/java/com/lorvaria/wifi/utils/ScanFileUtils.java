package com.lorvaria.wifi.utils;

import com.lorvaria.wifi.global.IGlobalPathConsts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SD卡文件扫描：大文件、目录大小、目录结构
 */
public class ScanFileUtils {

    public interface onScanFileListener {
        void getFile(String filePath, long fileSize);
    }

    /**
     * 遍历SD卡，回调所有不小于 minSize 字节的文件
     */
    public static void scanFileListBySize(long minSize, onScanFileListener listener) {
        scanBySize(new File(IGlobalPathConsts.PATH_SDCARD), minSize, listener);
    }

    private static void scanBySize(File dir, long minSize, onScanFileListener listener) {
        File[] files = dir.listFiles();
        if (files == null || Thread.currentThread().isInterrupted()) {
            return;
        }
        for (File file : files) {
            if (FileUtil.isSymlink(file)) {
                continue;
            }
            if (file.isDirectory()) {
                scanBySize(file, minSize, listener);
            } else if (file.length() >= minSize && listener != null) {
                listener.getFile(file.getAbsolutePath(), file.length());
            }
        }
    }

    /**
     * 文件或目录（含子目录）的总大小，不存在时为 0
     */
    public static long getPathFileSize(String path) {
        return path == null || path.isEmpty() ? 0 : getSize(new File(path));
    }

    private static long getSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = FileUtil.isSymlink(file) ? null : file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * SD卡上的一级、二级目录，路径相对SD卡根目录，例如 "tencent"、"tencent/MicroMsg"
     */
    public static List<String> getSdCardPathList() {
        List<String> pathList = new ArrayList<>();
        File[] firstDirs = new File(IGlobalPathConsts.PATH_SDCARD).listFiles(File::isDirectory);
        if (firstDirs != null) {
            for (File first : firstDirs) {
                pathList.add(first.getName());
                File[] secondDirs = first.listFiles(File::isDirectory);
                if (secondDirs != null) {
                    for (File second : secondDirs) {
                        pathList.add(first.getName() + "/" + second.getName());
                    }
                }
            }
        }
        return pathList;
    }

    /**
     * 一个应用目录的结构：{"path": 相对SD卡根目录的路径, "size": 总大小,
     * "folders": [{"name": 子目录名, "size": 大小}]}；目录不存在时返回空对象
     */
    public static JSONObject getFolderPath(String path) {
        JSONObject json = new JSONObject();
        File dir = path == null || path.isEmpty() ? null : new File(path);
        if (dir == null || !dir.isDirectory()) {
            return json;
        }
        try {
            String root = new File(IGlobalPathConsts.PATH_SDCARD).getAbsolutePath();
            String relative = dir.getAbsolutePath().startsWith(root + "/")
                    ? dir.getAbsolutePath().substring(root.length() + 1) : dir.getAbsolutePath();
            JSONArray folders = new JSONArray();
            File[] children = dir.listFiles(File::isDirectory);
            if (children != null) {
                for (File child : children) {
                    folders.put(new JSONObject().put("name", child.getName()).put("size", getSize(child)));
                }
            }
            json.put("path", relative);
            json.put("size", getSize(dir));
            json.put("folders", folders);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
