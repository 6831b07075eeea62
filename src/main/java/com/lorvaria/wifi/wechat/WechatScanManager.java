package com.lorvaria.wifi.wechat;

import com.lorvaria.wifi.global.IGlobalPathConsts;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 微信专清扫描：按类别（图片、视频、文件、表情、语音）收集微信目录下的文件，路径 -> 大小
 */
public class WechatScanManager {
    public static final String KEY_PHOTO = "key_chat_photo";
    public static final String KEY_VIDEO = "key_chat_video";
    public static final String KEY_FILE = "key_chat_file";
    public static final String KEY_EMOJI = "key_chat_emoji";
    public static final String KEY_VOICE = "key_chat_voice";
    /** 5 分钟内的扫描结果直接复用 */
    private static final long RESULT_VALID_TIME = 5 * 60 * 1000L;
    private static final String[] WECHAT_DIRS = {"tencent/MicroMsg", "Android/data/com.tencent.mm/MicroMsg"};

    private static volatile WechatScanManager sInstance;
    private final Map<String, Map<String, Long>> mScanResult = new ConcurrentHashMap<>();
    private long mScanTime;

    /**
     * Double-checked locking; the volatile field keeps a partly built instance unseen.
     */
    public static WechatScanManager getInstance() {
        if (sInstance == null) {
            synchronized (WechatScanManager.class) {
                if (sInstance == null) {
                    sInstance = new WechatScanManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 某一类的扫描结果（路径 -> 大小）；没有有效结果时先在当前线程扫描
     */
    public synchronized Map<String, Long> getScanResultWithKey(String key) {
        if (System.currentTimeMillis() - mScanTime > RESULT_VALID_TIME) {
            scan();
        }
        Map<String, Long> result = mScanResult.get(key);
        // An unknown key gives an empty map.
        return result == null ? new HashMap<>() : new HashMap<>(result);
    }

    /**
     * 文件被删除后从扫描结果中移除
     */
    public void onFileDeleted(ArrayList<File> files, String key) {
        Map<String, Long> result = mScanResult.get(key);
        if (result != null && files != null) {
            for (File file : files) {
                result.remove(file.getAbsolutePath());
            }
        }
    }

    /**
     * All five maps are replaced before walking, so walk always finds a map for each key. Both
     * roots fill the same maps.
     */
    private void scan() {
        for (String key : new String[]{KEY_PHOTO, KEY_VIDEO, KEY_FILE, KEY_EMOJI, KEY_VOICE}) {
            mScanResult.put(key, new ConcurrentHashMap<>());
        }
        for (String dir : WECHAT_DIRS) {
            walk(new File(IGlobalPathConsts.PATH_SDCARD, dir), null);
        }
        // The timestamp is set after the walk, so the 5-minute window counts from the end of the
        // scan.
        mScanTime = System.currentTimeMillis();
    }

    /**
     * category 由所在目录决定：image/image2 为图片，video 为视频，voice/voice2 为语音，emoji 为表情，
     * Download 为文件；WeiXin（保存的图片和视频）按扩展名区分
     */
    private void walk(File dir, String category) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Names are lowercased, so "Download" and "WeiXin" match the lowercase cases in
            // categoryOfDir.
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isDirectory()) {
                // A directory keeps the first category found above it; nested folders inside
                // image, for example, stay photos.
                walk(file, category != null ? category : categoryOfDir(name));
            } else if (category != null && !name.startsWith(".")) {
                // Under weixin, video extensions are tested before image ones; anything else
                // counts as a file.
                String key = category.equals("weixin") ? (isVideo(name) ? KEY_VIDEO : isImage(name) ? KEY_PHOTO : KEY_FILE) : category;
                mScanResult.get(key).put(file.getAbsolutePath(), file.length());
            }
        }
    }

    private static String categoryOfDir(String name) {
        switch (name) {
            case "image":
            case "image2":
                return KEY_PHOTO;
            case "video":
                return KEY_VIDEO;
            case "voice":
            case "voice2":
                return KEY_VOICE;
            case "emoji":
                return KEY_EMOJI;
            case "download":
                return KEY_FILE;
            case "weixin":
                return "weixin";
            default:
                return null;
        }
    }

    private static boolean isImage(String name) {
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".webp");
    }

    private static boolean isVideo(String name) {
        return name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".mov");
    }
}
