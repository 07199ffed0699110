/*
 * Shares a web link to WeChat with a small thumbnail, a title and a description. The constructor
 * guarantees a non-empty title. share loads the image, builds the message and sends it on a new
 * thread, which keeps the synchronous image load off the caller's thread. The scene is picked from
 * the share type.
 */
package share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.LogUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.redmagic.shop.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class WeChatShare extends BaseShare {

    private int thumbSize = 100;
    private int shareType = 0;

    public WeChatShare(Activity activity, ShareInfo shareInfo, ShareListener shareListener, int type) {
        super(activity, shareInfo, shareListener);
        ensureTitle();

        shareType = type;
    }

    private byte[] toJpegBytes(Bitmap bmp) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps full JPEG quality; the bitmap is recycled right after, so callers must
        // not use it again.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        bmp.recycle();
        byte[] bmpByte = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmpByte;
    }

    /**
     * Prefixes the current millisecond count with the type, e.g. "img" followed by the clock
     * value; a null type yields the bare number.
     */
    private String createTransaction(String type) {
        if (type == null)
            return String.valueOf(System.currentTimeMillis());
        else
            return type + System.currentTimeMillis();
    }

    private DisplayImageOptions buildDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(50)
                .build();
    }

    // share type 2 goes to the timeline scene (1), anything else to the chat session scene (0)
    private int getScene() {
        int result = 0;
        if (shareType == 2) {
            result = 1;
        }
        return result;
    }

    private void ensureTitle() {
        // Falls back to the app name so share can call title.length() without a null check.
        if (TextUtils.isEmpty(shareInfo.title)) {
            shareInfo.title = activity.getString(R.string.app_name);
        }
    }

    public void share() {
        new Thread() {
            public void run() {

                Bitmap bmp = ImageCacheManager.getInstance().loadImageSync(shareInfo.imageUrl,
                        buildDisplayOptions());

                // A failed or recycled download is replaced by a bundled icon, so there is always
                // a bitmap to scale for the thumbnail.
                if (bmp == null || bmp.isRecycled()) {
                    bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ns_icon);
                }

                LogUtils.infoWithTag(SHARE_TAG, "bmp != null");

                WXWebpageObject webpage = new WXWebpageObject(shareInfo.targetUrl);
                WXMediaMessage msg = new WXMediaMessage(webpage);

                // Scaled to 100×100 whatever the source aspect ratio, then compressed to JPEG
                // bytes for thumbData.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize,
                        true);
                msg.thumbData = toJpegBytes(thumbBmp);
                String title = shareInfo.title;
                msg.title = title;
                // Titles over 50 characters are cut to the first 49: a 60-character title becomes
                // 49 characters, while one of exactly 50 is kept whole.
                if (title.length() > 50)
                    msg.title = title.substring(0, 49);
                // Uses the title again when no content text is given.
                msg.description = TextUtils.isEmpty(shareInfo.content) ? shareInfo.title
                        : shareInfo.content;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = createTransaction("img");
                req.message = msg;
                req.scene = getScene();

                ((AppContext) activity.getApplicationContext()).getWxApi().sendReq(req);
            }

        }.start();
    }
}
