/*
 * Downloads an image with HTTP GET and decodes it into a Bitmap, with optional retries. The retry
 * overload calls the single-try overload, which uses getImage and then readStream; any failure
 * becomes a null Bitmap instead of an exception.
 */
package cn.dradaria.neopush.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PicUtils {

    public static Bitmap getBitmapWithUrl(String url, int max) {
        if (TextUtils.isEmpty(url)) return null;

        Bitmap bitmap = getBitmapWithUrl(url);
        // max is the number of extra attempts. For example, max 2 tries with 2, 1 and 0, giving
        // three downloads at most; a zero or negative max gives one try.
        if (bitmap == null && (max >= 1)) {
            bitmap = getBitmapWithUrl(url, max -1);
        }

        return bitmap;
    }

    public static Bitmap getBitmapWithUrl(String imgUrl) {
        Bitmap bitmap = null;

        try {
            //从网络上拿图片
            byte[] data = getImage(imgUrl);
            // A non-200 response makes data null, so data.length throws and the catch returns
            // null. Bytes that cannot be decoded also give null.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static byte[] getImage(String path) throws IOException {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Connect and read each time out after 3 seconds.
        conn.setConnectTimeout(3 * 1000);
        conn.setReadTimeout(3 * 1000);
        conn.setRequestMethod("GET");
        InputStream inStream = conn.getInputStream();
        try {
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return readStream(inStream);
            } else {
                return null;
            }
        } finally {
            inStream.close();
            conn.disconnect();
        }
    }

    public static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        // readStream also closes the stream it was given; getImage closes it again in finally.
        inStream.close();
        return outSteam.toByteArray();
    }
}
