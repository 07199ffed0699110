/*
 * Shares content to Weibo through the Weibo SDK, then closes itself. onCreate registers a
 * WbShareHandler and reads the pending ShareInfo from the SinaShare singleton. If that info
 * carries an image URL, ImageLoadTask downloads the image off the main thread and posts text plus
 * image. Otherwise only text is posted. The SDK's result comes back through onActivityResult into
 * the WbShareCallback methods, and each of them finishes the activity. onResume also closes the
 * activity on its second resume, when the user returns from the share screen.
 */
package cn.dradaria.nubiashop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import share.ShareInfo;
import share.SinaShare;
import app.ui2.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SinaShareActivity extends Activity implements WbShareCallback {
    private ShareInfo shareInfo;
    private WbShareHandler shareHandler;
    private Bitmap shareBitmap;

    /**
     * Runs downloadBitmap on a background thread and leaves the result in the shareBitmap field,
     * which is null if it failed. onPostExecute runs on the UI thread and always shares text and
     * image. When the download failed, buildImageObject falls back to the bundled picture.
     */
    class ImageLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                shareBitmap = downloadBitmap(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            shareContent(true, true);
        }
    }

    /**
     * Returns the decoded bitmap only when the server answers HTTP 200. A malformed URL, an I/O
     * error, a different status code or an undecodable body all yield null. The stream is closed
     * and the connection disconnected on every path.
     */
    private Bitmap downloadBitmap(String path) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);

            conn = (HttpURLConnection) url.openConnection();
            // 1000 * 60 = 60,000 ms, so connecting and each read may take up to one minute.
            conn.setConnectTimeout(1000 * 60);
            conn.setReadTimeout(1000 * 60);

            int responseCode = conn.getResponseCode();
            if (200 == responseCode) {
                InputStream in = conn.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * The image slot is never left empty. The downloaded bitmap is preferred, and the ns_start_pic
     * drawable is decoded as a fallback.
     */
    private ImageObject buildImageObject() {
        ImageObject imageObject = new ImageObject();
        if (shareBitmap != null) {
            imageObject.setImageObject(shareBitmap);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.ns_start_pic);
            imageObject.setImageObject(bitmap);
        }

        return imageObject;
    }

    /**
     * Appends the target URL after a space when there is one. For example, title "Sale" with
     * targetUrl "u" gives "Sale u", and an empty or null targetUrl gives just "Sale".
     */
    private String buildShareText() {
        if (TextUtils.isEmpty(shareInfo.targetUrl)) {
            return shareInfo.title;
        } else {
            return shareInfo.title + " " + shareInfo.targetUrl;
        }
    }

    private TextObject buildTextObject() {
        TextObject textObject = new TextObject();
        textObject.text = buildShareText();
        // The title gets the same combined string as the body text.
        textObject.title = buildShareText();
        textObject.actionUrl = shareInfo.targetUrl;

        return textObject;
    }

    private void shareContent(boolean needText, boolean needImage) {
        doShare(needText, needImage);
    }

    private void doShare(boolean needText, boolean needImage) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (needText) {
            TextObject textObject = buildTextObject();
            weiboMessage.textObject = textObject;
        }
        if (needImage) {
            ImageObject imageObject = buildImageObject();
            weiboMessage.imageObject = imageObject;
        }
        shareHandler.shareMessage(weiboMessage, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the returned intent to the SDK, which reports the outcome by calling one of this
        // activity's onWbShare* methods.
        shareHandler.doResultIntent(data, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_sina);

        getIntent().getIntExtra("key_share_type", 1);

        // registerApp must run before shareMessage is called in doShare.
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        // The share data must already be stored in the SinaShare singleton before this activity is
        // started.
        shareInfo = SinaShare.getInstance().getShareInfo();
        try {
            // With an image URL, sharing is deferred until the download task finishes. Without
            // one, a text-only share starts at once.
            if (!TextUtils.isEmpty(shareInfo.getImageUrl())) {
                new ImageLoadTask().execute(shareInfo.getImageUrl());
            } else {
                shareContent(true, false);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the downloaded bitmap is held in the field and recycled. The fallback resource
        // bitmap is not stored here.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Flips on every resume, starting from true. The first resume sets it to false, and the second
     * one, when the user comes back from the share screen, calls finish.
     */
    boolean resumed = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumed) {
            finish();
        }
        resumed = !resumed;
    }

    @Override
    public void onWbShareCancel() {
        finish();
    }

    @Override
    public void onWbShareFail() {
        ToastUtil.showXToast("微博分享失败", Toast.LENGTH_SHORT);
        finish();
    }

    @Override
    public void onWbShareSuccess() {
        // Announces a successful share to the rest of the app with a broadcast under this action
        // string.
        Intent intent = new Intent("sina_share_successe");
        AppContext.getContext().sendBroadcast(intent);
        finish();
    }

}
