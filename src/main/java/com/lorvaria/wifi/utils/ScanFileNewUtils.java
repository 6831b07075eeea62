package com.lorvaria.wifi.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按扩展名扫描目录树中的文件。扫描是同步的：scanFile返回前已回调onResult，
 * 结果以扩展名为键，值为 路径 -> 文件大小。
 */
public class ScanFileNewUtils {

    public interface OnScanResultListener {
        void onScan(File file);

        void onResult(ConcurrentHashMap<String, HashMap<String, Long>> resultMap);
    }

    public void scanFile(String rootPath, String extension, OnScanResultListener listener) {
        String ext = extension.toLowerCase(Locale.US);
        HashMap<String, Long> files = new HashMap<>();
        scanDir(rootPath == null ? null : new File(rootPath), "." + ext, files, listener);
        ConcurrentHashMap<String, HashMap<String, Long>> result = new ConcurrentHashMap<>();
        result.put(ext, files);
        if (listener != null) {
            listener.onResult(result);
        }
    }

    private void scanDir(File dir, String suffix, HashMap<String, Long> files, OnScanResultListener listener) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                scanDir(child, suffix, files, listener);
            } else if (child.getName().toLowerCase(Locale.US).endsWith(suffix)) {
                files.put(child.getAbsolutePath(), child.length());
                if (listener != null) {
                    listener.onScan(child);
                }
            }
        }
    }
}
