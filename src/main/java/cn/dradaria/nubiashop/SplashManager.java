/*
 * Decides whether a cached splash image may be shown, and refreshes it from the server.
 * requestSplash fetches the popup image list and looks only at the first entry. If that entry's
 * time window has not ended and differs from the stored one, downloadSplash streams the image into
 * the files directory as splash.jpg on a new thread. Only after the full copy does it store the
 * window in milliseconds, the url and the byte length in the "splash" preferences. isSplashValid
 * reads those preferences against the file, and the volatile downloading flag is shared between
 * the request callback and the download thread.
 */
package cn.dradaria.nubiashop;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.controler.ShopApi2;
import cn.dradaria.nubiashop.model.SplashImage;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.PrefEditor;

import com.sina.weibo.sdk.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class SplashManager {
    private static final String TAG = "d";
    /**
     * Set from the first server entry in requestSplash; it stays empty until a non-empty list has
     * arrived.
     */
    private static String splashLink = "";
    /**
     * Volatile because the download thread clears it in its finally block while the request
     * callback reads it on another thread.
     */
    private static volatile boolean downloading = false;

    public static String guideImageKey = "GUIDE_IMAGE";

    /**
     * Returns true only while now lies in [begintime, endtime] and splash.jpg exists, is non-empty
     * and has exactly imgeSize bytes. Example: begin 1000, end 2000, now 1500, file 5000 bytes,
     * imgeSize 5000 gives true. With now 2500 the file is deleted, the stored fields are reset and
     * the result is false. Before begin, neither branch runs and the file is kept for later.
     */
    public static boolean isSplashValid() {
        Context context = AppContext.getContext();
        long begin = PrefEditor.readPrivateLong(context, "splash", "begintime", 0);
        long endTime = PrefEditor.readPrivateLong(context, "splash", "endtime", 0);
        int imgSize = PrefEditor.readPrivateInt(context, "splash", "imgeSize", -1);

        LogUtils.warnWithTag(TAG, "chooseNewSplash begin:" + begin + " end:" + endTime);

        // Zero means nothing was stored yet or a past window was reset below, so the file is never
        // touched in that case.
        if (begin == 0 || endTime == 0) {
            return false;
        }

        long now = System.currentTimeMillis();

        boolean isInRange = now >= begin && now <= endTime;
        boolean isOverDate = now > endTime;

        try {
            File f = new File(AppContext.getContext().getFilesDir().getAbsoluteFile()
                    + File.separator + "splash.jpg");

            // Comparing against the stored Content-Length rejects a file whose byte count differs
            // from what the server announced, such as a truncated write. The default of -1 never
            // matches a non-empty file.
            if (isInRange && f.exists() && f.length() > 0L && f.length() == imgSize) {
                return true;
            }

            if (isOverDate && f.exists()) {
                f.delete();
                SharedPreferences sp = AppContext.getContext().getSharedPreferences("splash",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Writing zeros makes the next call return at the early zero check instead of
                // looking at the file again.
                editor.putLong("begintime", 0);
                editor.putLong("endtime", 0);
                editor.putString("url", "");
                editor.putInt("imgeSize", -1);
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The old file is deleted synchronously, then a new thread copies the response byte by byte
     * through 8 KB buffers. The window, url and size are written only after the copy finishes and
     * only when the content length is known. Start and end times from splashImage are seconds: a
     * start time of 100 is stored as 100000 ms.
     */
    private static void downloadSplash(final String url, final SplashImage splashImage) {
        LogUtils.warnWithTag(TAG, " url:" + url);
        // Set before the thread starts; requestSplash skips a second download while the in-memory
        // flag is set. The finally block clears both after success and IOException.
        PrefEditor.writePrivateBoolean(AppContext.getContext(), "splash", "isDownloading", true);
        downloading = true;
        final SharedPreferences sp = AppContext.getContext().getSharedPreferences("splash",
                Context.MODE_PRIVATE);

        // Must be the same path isSplashValid reads, otherwise a finished download would never be
        // judged valid.
        final File target = new File(AppContext.getContext().getFilesDir().getAbsolutePath()
                + File.separator + "splash.jpg");
        LogUtils.warnWithTag(TAG, "file path:" + target.getAbsolutePath());

        if (target.exists()) { // 先删除原来的再存
            target.delete();
        }

        Thread download = new Thread(new Runnable() {
            @Override public void run() {
                BufferedOutputStream os = null;
                InputStream is = null;
                HttpURLConnection connection = null;
                try {
                    URL urlObj = new URL(url);
                    connection = (HttpURLConnection) urlObj.openConnection();
                    // HttpURLConnection returns -1 when the length is unknown. In that case the
                    // copy still happens, but no new window or size is stored.
                    int length = connection.getContentLength();
                    is = new BufferedInputStream(connection.getInputStream(), 8 * 1024);
                    os = new BufferedOutputStream(new FileOutputStream(target), 8 * 1024);

                    int ch;
                    // read() yields one byte per call, or -1 at end of stream, which ends the
                    // loop.
                    while ((ch = is.read()) != -1) {
                        os.write(ch);
                    }

                    //连接并且写入成功后再写信息
                    if (length != -1) {
                        SharedPreferences.Editor editor = sp.edit();
                        // Multiplying by 1000L keeps the seconds-to-milliseconds product in long
                        // arithmetic.
                        editor.putLong("begintime", splashImage.getStartTime() * 1000L);
                        editor.putLong("endtime", splashImage.getEndTime() * 1000L);
                        editor.putString("url", splashImage.getImage());
                        editor.putInt("imgeSize", length);
                        editor.apply();
                    }
                } catch (IOException e) {
                    LogUtils.warnWithTag(TAG, "excetion:" + e.getMessage());
                } finally {
                    sp.edit().putBoolean("isDownloading", false).apply();
                    downloading = false;

                    // Each close swallows its own IOException, so a failure on one resource does
                    // not stop the others from being released.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }

                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });

        // start() returns at once. A call to isSplashValid right after may see no file or a
        // partial one, which the size check rejects.
        download.start();
    }

    /**
     * Records in splash_exist whether the server returned any entry, and keeps the first entry's
     * link. Example: stored window 100000..200000 ms and a server entry of start 100, end 300 s.
     * The end 300000 differs, so if now is not past 300000 and the image url is non-empty and no
     * download is running, a download starts.
     */
    public static void requestSplash() {
        ShopApi2.getInstance().getPopUpImage(new ResponseCallback() {
            @Override public void onComplete(Object data, String requestCode) {
                LogUtils.warnWithTag(TAG, " onComplete request code:" + requestCode);
                List<SplashImage> splashImageList = (List<SplashImage>) data;
                if (splashImageList != null && splashImageList.size() > 0) {
                    LogUtils.infoWithTag(TAG, "splash exist");
                    // 有开屏图片 准备下载
                    PrefEditor.writePrivateBoolean(AppContext.getContext(), "splash_exist",
                            "splash_exist", true);
                    long now = System.currentTimeMillis();
                    SharedPreferences sp = AppContext.getContext().getSharedPreferences("splash",
                            Context.MODE_PRIVATE);
                    long begintime = sp.getLong("begintime", 0);
                    long endtime = sp.getLong("endtime", 0);
                    boolean isNewSplash = false;
                    try {
                        // Stored before the time checks, so getSplashLink reflects the newest
                        // server entry even when nothing is downloaded.
                        splashLink = splashImageList.get(0).getLink();
                        LogUtils.warnWithTag(TAG,
                                " now:" + now + " info.endTime:" + splashImageList.get(0).getEndTime()
                                        + " begin:" + begintime + " endTime:" + endtime);
                        // An entry whose end has already passed is never downloaded, whatever the
                        // stored window holds.
                        if (now <= splashImageList.get(0).getEndTime() * 1000L) {

                            if (begintime != splashImageList.get(0).getStartTime() * 1000L
                                    || endtime != splashImageList.get(0).getEndTime() * 1000L) {
                                isNewSplash = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LogUtils.warnWithTag(TAG, " needDownload:" + String.valueOf(isNewSplash));

                    if (isNewSplash) {
                        // The volatile flag is read once here; a download already in flight makes
                        // this response skip its own.
                        boolean isDownloading = downloading;
                        // 是否已经在下载了
                        if (!TextUtils.isEmpty(splashImageList.get(0).getImage())
                                && !isDownloading) {
                            downloadSplash(splashImageList.get(0).getImage(), splashImageList.get(0));
                        } else {
                            // 图片为空 下载中 不下载
                            LogUtils.warnWithTag(TAG, "not to download SlashImage isDownloading:"
                                    + String.valueOf(isDownloading));
                        }
                    }
                } else {
                    // 无开屏图片
                    LogUtil.i(TAG, "splash_not exist");
                    // Only the flag changes here; the stored window and splash.jpg are left for
                    // isSplashValid to handle.
                    PrefEditor.writePrivateBoolean(AppContext.getContext(), "splash_exist",
                            "splash_exist", false);
                }
            }

            // Errors are only logged; the stored splash state and splashLink stay as they were.
            @Override public void onError(AppException e, String requestCode) {
                LogUtils.warnWithTag(TAG, " onError request code:" + requestCode);
            }
        });
    }

    public static String getSplashLink() {
        return splashLink;
    }

    /**
     * Starts a guide image request through ShopApi2 and delivers its result straight to the given
     * callback. This class stores nothing from it.
     */
    public static void registerCallback(ResponseCallback callback) {
        ShopApi2.getInstance().getGuideImages(callback);
    }
}
