package cn.dradaria.nubiashop.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;

import app.log.PackageUtils;

/**
 * Installed-app checks, the app's storage folders and the keys of the app download, and the
 * bitmap and folder helpers that the upload and cache screens use.
 */
public class AppInstallChecker {

    /** Private-preference keys of the DownloadManager download of the app's new version. */
    public static final String DOWNLOAD_FLAG_KEY = "download_flag";
    public static final String DOWNLOAD_ID_KEY = "download_id";

    /** The app's external files folder, set by AppContext when storage is available. */
    public static String installDir;
    /** Folder of the photos taken for an upload, set on first use. */
    public static String imageDir;

    public static boolean isInstalled(Context context, String packageName) {
        return PackageUtils.isPackageInstalled(context, packageName);
    }

    /** JPEG bytes of the bitmap in Base64, or null for no bitmap. */
    public static String bitmapToString(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** Total size of the files under the folder, e.g. "0B", "12.50K", "3.20M". */
    public static String getDirSize(String path) {
        long size = path == null ? 0 : sizeOf(new File(path));
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024.0)) + "M";
        }
        return format.format(size / (1024.0 * 1024.0 * 1024.0)) + "G";
    }

    /** Deletes the folder with everything in it; a missing folder is left as it is. */
    public static void deleteDir(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static long sizeOf(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /** Scales the bitmap so that its longer side is the given size in pixels. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return bitmap;
        }
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return resize(bitmap, scale);
    }

    /**
     * Shrinks the bitmap until its JPEG size is at most maxSizeKb kilobytes: a bitmap of four
     * times that size is scaled to half its width and height. Smaller bitmaps come back as they are.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, double maxSizeKb) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        double sizeKb = out.size() / 1024.0;
        if (sizeKb <= maxSizeKb) {
            return bitmap;
        }
        return resize(bitmap, (float) Math.sqrt(maxSizeKb / sizeKb));
    }

    private static Bitmap resize(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
