/*
 * Shares a ShareInfo to QQ, either to a friend chat or to Qzone, through the Tencent SDK. The
 * constructor fills a default title and content. share() then checks that the QQ app is installed
 * and dispatches on shareType. Each path builds a request bundle and hands it to a Tencent
 * instance created with the QQ app id. Completion and errors from the SDK reach the listener when
 * one is set.
 */
package share;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.utils.AppInstallChecker;
import cn.dradaria.nubiashop.utils.LogUtils;

import com.redmagic.shop.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QqShare extends BaseShare {
    private Tencent tencent;
    /**
     * 1 sends to a QQ friend and 2 to Qzone; any other value makes share() do nothing.
     */
    private int shareType;

    public QqShare(Activity activity, ShareInfo shareInfo, ShareListener listener, int shareType) {
        super(activity, shareInfo, listener);
        this.shareType = shareType;
        initDefaults();
    }

    /**
     * Mutates the caller's ShareInfo: an empty title becomes the app name, and an empty or null
     * content becomes an empty string, so later code never passes null content.
     */
    private void initDefaults() {
        if (TextUtils.isEmpty(shareInfo.title)) {
            shareInfo.title = activity.getResources().getString(R.string.app_name);
        }
        if (TextUtils.isEmpty(shareInfo.content)) {
            shareInfo.content = "";
        }
    }


    /**
     * The image list holds at most one entry and is sent empty when no image URL is set.
     */
    private void shareToQzone() {

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareInfo.title);
        params.putString("summary", shareInfo.content);
        params.putString("targetUrl", shareInfo.targetUrl);
        final ArrayList<String> imageUrls = new ArrayList<String>();
        String imgUrl = shareInfo.imageUrl;
        if (!TextUtils.isEmpty(imgUrl)) {
            Uri uri = Uri.parse(imgUrl);
            // Qzone expects a plain path for local files
            if ("file".equals(uri.getScheme())) {
                imgUrl = uri.getPath();
            }

            imageUrls.add(imgUrl);
        }
        params.putStringArrayList("imageUrl", imageUrls);
        tencent = Tencent.createInstance(QqConfig.getAppId(), activity);
        // Only error and complete reach the listener; a cancel from the SDK is not passed on.
        tencent.shareToQzone(activity, params, new IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(UiError error) {
                LogUtils.debugWithTag("StoreShareToQzone", "UiError ->" + error.toString() +
                        "ShareInfo->" + shareInfo.toString());
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onComplete(Object response) {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onWarning(int code) {
            }
        });
    }

    public void share() {
        boolean isInstalled = AppInstallChecker.isInstalled(activity, "com.tencent.mobileqq");
        if (isInstalled) {
            if (shareType == 2) {
                shareToQzone();
            } else if (shareType == 1) {
                shareToQQ();
            }
        }else {
            // Without the QQ app the user only sees a toast, and the listener is not called.
            Toast.makeText(activity, "没有安装QQ，请下载后再操作", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareToQQ() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareInfo.title);
        // initDefaults turned null content into an empty string, so null content also lands here
        // on the share_content resource text.
        String summary = !TextUtils.isEmpty(shareInfo.content) ?
                shareInfo.content : AppContext.getContext().getResources().getString
                (R.string.share_content);
        params.putString("summary", summary);
        params.putString("targetUrl", shareInfo.targetUrl);
        params.putString("imageUrl", shareInfo.imageUrl);

        // Unlike the Qzone path, this instance is local and is created with a FileProvider
        // authority. A null result ends the share silently, with no listener call.
        Tencent tencent = Tencent.createInstance(QqConfig.getAppId(), activity, "com.redmagic.shop.FileProvider");
        if (tencent == null) {
            return;
        }
        tencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onError(UiError error) {
                new StringBuilder().append("UiError ->").append(error.toString()).append("ShareInfo->").append(shareInfo.toString());
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWarning(int code) {
            }
        });
    }

}
