/*
 * Static entry points, one per target, that log the request and its ShareInfo and then start the
 * matching channel. They use WeChatShare with type 1 or 2, QqShare with 1 for friends or 2 for
 * Qzone, and the SinaShare singleton. shareInfo must not be null, because its toString runs before
 * any channel sees it.
 */
package share;

import android.app.Activity;

import cn.dradaria.nubiashop.utils.LogUtils;

public class ShareDispatcher {

    private static final String TAG = BaseShare.SHARE_TAG;

    public static void shareWeixin(Activity activity, ShareInfo shareInfo, BaseShare.ShareListener listener) {
        LogUtils.debugWithTag(TAG, "shareWeixin");
        LogUtils.debugWithTag(TAG, "ShareInfo:" + shareInfo.toString());
        new WeChatShare(activity, shareInfo, listener, 1).share();
    }

    public static void shareWeixinFriend(Activity activity, ShareInfo shareInfo,
                                         BaseShare.ShareListener listener) {
        LogUtils.debugWithTag(TAG, "shareWexinFriend");
        LogUtils.debugWithTag(TAG, "ShareInfo:" + shareInfo.toString());
        new WeChatShare(activity, shareInfo, listener, 2).share();
    }

    public static void shareQFriends(Activity activity, ShareInfo shareInfo,
                                     BaseShare.ShareListener listener) {
        LogUtils.debugWithTag(TAG, "shareQFriends");
        LogUtils.debugWithTag(TAG, "ShareInfo:" + shareInfo.toString());
        new QqShare(activity, shareInfo, listener, 1).share();
    }

    public static void shareQZone(Activity activity, ShareInfo shareInfo,
                                  BaseShare.ShareListener listener) {
        LogUtils.debugWithTag(TAG, "shareQZone");
        LogUtils.debugWithTag(TAG, "ShareInfo:" + shareInfo.toString());
        new QqShare(activity, shareInfo, listener, 2).share();
    }

    /**
     * Returns the singleton so the caller can reach its handlers after authorization. The Weibo
     * flow goes on in callbacks rather than finishing inside share.
     */
    public static SinaShare shareSina(Activity activity, ShareInfo shareInfo,
                                      BaseShare.ShareListener listener) {
        LogUtils.debugWithTag(TAG, "shareSina");
        LogUtils.debugWithTag(TAG, "ShareInfo:" + shareInfo.toString());
        SinaShare sinaShare = SinaShare.getInstance();
        sinaShare.share(activity, shareInfo, listener);
        return sinaShare;
    }
}
