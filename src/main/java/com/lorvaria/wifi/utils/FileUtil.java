package com.lorvaria.wifi.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * 文件大小格式化、删除与读取
 */
public class FileUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * 例如 1536 -> "1.5KB"
     */
    public static String computeFileSize(long size) {
        String[] arr = computeFileSizeAndUnit(size, 1);
        return arr[0] + arr[1];
    }

    public static String[] computeFileSizeAndUnit(long size) {
        return computeFileSizeAndUnit(size, 2);
    }

    /**
     * 返回 {数值, 单位}，数值保留 decimals 位小数（字节不带小数）
     */
    public static String[] computeFileSizeAndUnit(long size, int decimals) {
        // Negative sizes are shown as 0 B.
        double value = Math.max(size, 0);
        int unit = 0;
        // Stops at TB, so larger sizes show as thousands of TB. For example, 1536 divides once,
        // giving 1.5 KB.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Bytes print as a whole number. Locale.US keeps the decimal separator a dot.
        String number = unit == 0 ? String.valueOf((long) value)
                : String.format(Locale.US, "%." + decimals + "f", value);
        return new String[]{number, UNITS[unit]};
    }

    /**
     * 以MB为单位的大小，保留两位小数
     */
    public static String computeFileSizeForMB(long size) {
        // For example, 1572864 gives "1.50".
        return String.format(Locale.US, "%.2f", size / 1024f / 1024f);
    }

    /**
     * 删除文件或整个目录（不跟随符号链接）
     */
    public static boolean deleteFileOrDirectory(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // A symlinked directory is not descended into, so deletion never reaches the files it
        // points to; file.delete() removes only the link. If listFiles fails it returns null, and
        // only the delete itself is tried.
        File[] children = file.isDirectory() && !isSymlink(file) ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                // Child results are ignored. A child left behind makes the parent's delete fail,
                // so the return value still reports it.
                delete(child);
            }
        }
        return file.delete();
    }

    static boolean isSymlink(File file) {
        try {
            // Any failure is treated as not a link.
            return java.nio.file.Files.isSymbolicLink(file.toPath());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 读取 assets 下的文本文件，读取失败时返回空字符串
     */
    public static String readTextFromAssert(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        // try-with-resources closes the stream even when reading fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with '\n' and no trailing newline is added.
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(line);
            }
        } catch (Exception e) {
            // After a failure, whatever had been read so far is returned, which may be empty.
            e.printStackTrace();
        }
        return builder.toString();
    }
}
