package com.lorvaria.wifi.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用图标与 APK 图标的图片地址。Universal Image Loader 通过 IconImageDownloader（在
 * WifiApplication 里配置）把 app:// 与 apk:// 地址读成图标；不带 scheme 的本地路径按文件读取，
 * 视频文件取第一帧。
 */
public class CleanerImageUtils {

    private static final String SCHEME_APP = "app://";
    private static final String SCHEME_APK = "apk://";

    private CleanerImageUtils() {
    }

    /** 已安装应用的图标地址 */
    public static String getAppImageUri(String packageName) {
        return SCHEME_APP + packageName;
    }

    /** APK 文件的图标地址 */
    public static String getAPKImageUri(String apkPath) {
        return SCHEME_APK + apkPath;
    }

    public static class IconImageDownloader extends BaseImageDownloader {

        public IconImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
            // Scheme prefixes are checked before the plain-file case; the text after the prefix is
            // passed on unchanged.
            if (imageUri.startsWith(SCHEME_APP)) {
                return toStream(BitmapUtils.createBitmapFromDrawable(
                        AppUtils.getAppIcon(context, imageUri.substring(SCHEME_APP.length()))));
            }
            if (imageUri.startsWith(SCHEME_APK)) {
                return toStream(BitmapUtils.createBitmapFromDrawable(
                        AppUtils.getAppIcon(context, imageUri.substring(SCHEME_APK.length()))));
            }
            File file = new File(imageUri);
            if (file.isFile()) {
                // Any file first tries a video frame; when none can be read, the raw file bytes
                // are returned.
                Bitmap frame = getVideoFrame(file);
                return frame != null ? toStream(frame) : new FileInputStream(file);
            }
            // Other addresses go to Universal Image Loader's default handling.
            return super.getStreamFromOtherSource(imageUri, extra);
        }

        private static Bitmap getVideoFrame(File file) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getPath());
                return retriever.getFrameAtTime();
            } catch (Exception e) {
                return null;
            } finally {
                // Released on both paths; errors from release are swallowed so the result above
                // still stands.
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }

        private static InputStream toStream(Bitmap bitmap) throws IOException {
            // A missing bitmap becomes an IOException so the loader treats it as a failed load.
            if (bitmap == null) {
                throw new IOException("no image");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return new ByteArrayInputStream(out.toByteArray());
        }
    }
}
