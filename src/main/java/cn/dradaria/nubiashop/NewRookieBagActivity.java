/*
 * Shows a full-screen WebView for the URL passed in the "load_url" extra. When "is_need_para" is
 * true, it first adds a version query parameter and version headers. The WebViewClient sends
 * account-host links to the login screen, product-show links to ProductDetailActivity, and links
 * on other hosts to outside apps; only same-host links stay in the page. Page script calls the app
 * through the "shopClient" bridge, and each reported share success makes the page run is_share().
 * A receiver registered in onCreate and unregistered in onDestroy reloads the page on login
 * changes, while lifecycle callbacks send timing analytics.
 */
package cn.dradaria.nubiashop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.FeatureFlags;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.ShareDialog;
import cn.dradaria.nubiashop.utils.WebJsBridge;

import com.dradaria.reyun.sdk.ReYunSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import share.BaseShare;
import share.ShareInfo;
import share.SinaShare;
import app.ui2.ToastUtil;

public class NewRookieBagActivity extends Activity {
    private RelativeLayout giftPackLayout;
    private WebView webView;
    private PurchaseJsInterface jsInterface;
    private String url;
    /**
     * pageStartTime is set in onPageStarted and resumeTime in onResume; onDestroy and onPause
     * subtract them from the current time, so if no page ever started, the retention sent in
     * onDestroy is the full epoch-millisecond value.
     */
    private long pageStartTime = 0L, pauseTime, resumeTime, destroyTime = 0L;
    /**
     * The true default never reaches initWebView, because onCreate overwrites this from the
     * "is_need_para" extra, which defaults to false.
     */
    private boolean needExtraPara = true;
    /**
     * The three JavaScript dialog overrides keep the default WebView behaviour; only
     * onReceivedTitle adds work, logging the title with the current URL.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogUtils.error("title:" + title + ",url:" + view.getUrl());
        }

        ;
    };

    private void openLoginPage() {
        Intent intent = new Intent(this, InitActivity.class);
        startActivity(intent);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageStartTime = System.currentTimeMillis();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The checks run in a fixed order: login hosts, then product links, then the host
            // comparison. A plain substring match is used, so a URL that mentions either account
            // host anywhere, even in its query, opens the login screen.
            if (url.contains("account.shop.example") || url.contains("account-test.shop.example")) {
                openLoginPage();
                return true;
            }
            if (isProductUrl(url)) {
                openProductDetail(url);
                return true;
            }
            LogUtils.errorWithTag("Share", "4......shouldOverrideUrlLoading:" + url);
            String host = Uri.parse(url).getHost();
            // The host is compared with the host of the activity's url, which may already carry
            // the appended version parameter. For example, a page on shop.example linking to
            // pay.other.example is handed to ACTION_VIEW. A URL with no host also goes outside,
            // and true is returned even when no app can handle it, so the WebView never loads it.
            if (host == null || !host.equalsIgnoreCase(Uri.parse(NewRookieBagActivity.this.url).getHost())) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Returning false lets the WebView load same-host links itself.
            return false;
        }

        ;
    };

    /**
     * This expects webView to be created and url to be read already. url must be non-null when
     * needExtraPara is true, because contains is called on it.
     */
    private void initWebView() {
        jsInterface = new PurchaseJsInterface(webView, NewRookieBagActivity.this);
        giftPackLayout = (RelativeLayout) findViewById(R.id.new_gift_pack);
        giftPackLayout.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultFontSize(15);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSavePassword(false);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Remote debugging of the page is turned on only on KitKat or newer and only when
        // FeatureFlags allows it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && FeatureFlags.isEnabled()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Page script reaches the bridge under this name, for example
        // shopClient.shareProduct(...).
        webView.addJavascriptInterface(jsInterface, "shopClient");
        String params;
        Map<String, String> headers = new HashMap<String, String>();
        {
            // Append the app version to the page URL unless it is already there
            if (needExtraPara) {
                if (!url.contains("version=") && url.contains("?")) {
                    params = "&";
                    url = url + params + "version=" + CommonUtils.getVersionName(AppContext.getContext());
                } else if (!url.contains("version=") && !url.contains("?")) {
                    params = "?";
                    url = url + params + "version=" + CommonUtils.getVersionName(AppContext.getContext());
                }
                // These headers go only with this first load; the reload after a login change
                // calls loadUrl(url) without them.
                headers.put("version", CommonUtils.getVersionName(AppContext.getContext()));
                headers.put("isinapk", "1");
            }
        }
        new StringBuilder().append("getInformationList().get(pos).getDetailLink()  mDialogLink is:").append(url);
        webView.loadUrl(url, headers);
    }

    private boolean isProductUrl(String url) {
        // The URL is lower-cased and its spaces removed before matching, so "A=Show.Product.Show"
        // also counts as a product link.
        if (url.toLowerCase().replace(" ", "").contains("a=show.product.show")) {
            return true;
        } else {
            return false;
        }
    }

    private void openProductDetail(String url) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("load_url", url);
        startActivity(intent);
    }

    /**
     * getLastReportMap and onDestroy, which onDestroy of the activity uses, come from WebJsBridge.
     */
    private class PurchaseJsInterface extends WebJsBridge {

        public PurchaseJsInterface(WebView webView, Activity activity) {
            super(webView, activity);
        }

        @JavascriptInterface
        public void shareProduct(String dialogTitle, String shareTitle, String shareContent,
                                 String imgUrl, String url) {

            // JavascriptInterface methods are called on a WebView background thread, so the dialog
            // is built on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // If dialogTitle, shareTitle or url is empty, nothing happens; shareContent
                    // and imgUrl may be empty.
                    if (TextUtils.isEmpty(dialogTitle) || TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(url)) {

                    } else {
                        ShareInfo shareInfo = new ShareInfo(shareTitle, imgUrl, shareContent, url);
                        try {
                            new ShareDialog(NewRookieBagActivity.this, dialogTitle, shareInfo, shareCallback);
                        } catch (Exception e) {
                            // Any exception while building the dialog is logged, and the user sees
                            // the share-failure toast.
                            LogUtils.debugWithTag(TAG3, Log.getStackTraceString(e));
                            ToastUtil.showXToast(R.string.share_fail,Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        }
    }

    /**
     * Share results from the dialog come back here: an error shows a failure toast and a cancel
     * does nothing. A completed share runs the page's is_share() on the UI thread and then shows
     * the success toast.
     */
    private BaseShare.ShareListener shareCallback = new BaseShare.ShareListener() {

        @Override
        public void onError() {
            ToastUtil.showXToast(R.string.share_fail, Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete() {
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        webView.loadUrl("javascript:is_share()");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            ToastUtil.showXToast(R.string.share_success, Toast.LENGTH_SHORT);
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 32973 is passed to the Sina SSO handler, and only when SinaShare has
        // both an instance and a handler.
        if (requestCode == 32973) {
            LogUtils.infoWithTag("Share", "onActivityResult weibo");
            if (SinaShare.getInstance() != null && SinaShare.getInstance().getSsoHandler() != null) {
                SinaShare.getInstance().getSsoHandler()
                        .authorizeCallBack(requestCode, resultCode, data);
            }
        }
        IUiListener shareListener = new IUiListener() {
            @Override
            public void onError(UiError e) {

            }

            @Override
            public void onComplete(Object response) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onWarning(int retCode) {

            }

        };
        // Every result is also handed to the Tencent SDK, with a listener that ignores all
        // outcomes.
        Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
    }

    /**
     * The no-argument Handler binds to the thread that builds the activity, so the reload runs on
     * the UI thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Login state changed: reload the page
                case 3:
                    if (!TextUtils.isEmpty(url)) {
                        webView.loadUrl(url);
                    }
                    break;
            }
        }
    };

    private final BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A login change is routed through messageHandler with what = 3 instead of reloading
            // inside onReceive.
            if ("cn.dradaria.loginstate.change".equals(action)) {
                messageHandler.sendEmptyMessage(3);
            } else if ("weixin_share_success".equals(action)) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            webView.loadUrl("javascript:is_share()");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtil.showXToast("微信分享成功", Toast.LENGTH_SHORT);
            } else if ("sina_share_successe".equals(action)) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            webView.loadUrl("javascript:is_share()");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtil.showXToast("微博分享成功", Toast.LENGTH_SHORT);
            }
        }
    };

    private static final String TAG3 = "NewRookieBagActivity";

    /**
     * onPause and onResume report this as the "attr_link" analytics attribute.
     */
    public String getLoadUrl() {
        return url;
    }

    public String getViewAttr() {
        return "active";
    }

    protected boolean isSessionTracked() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and leaves the activity only when there is
        // nowhere left to go back.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        needExtraPara = getIntent().getBooleanExtra("is_need_para", false);
        int layoutId = needExtraPara ? R.layout.new_gift_pack : R.layout.new_gift_pack_no_backgroudn;
        setContentView(layoutId);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_refresh_cart_count");
        filter.addAction("cn.dradaria.loginstate.change");
        filter.addAction("weixin_share_success");
        filter.addAction("sina_share_successe");
        registerReceiver(shareReceiver, filter);
        url = this.getIntent().getStringExtra("load_url");
        needExtraPara = this.getIntent().getBooleanExtra("is_need_para", false);
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.webview);
        // The WebView is built with the application context and added by code to the R.id.webview
        // container.
        webView = new WebView(getApplicationContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        rootLayout.addView(webView);
        initWebView();
    }

    @Override
    protected void onDestroy() {
        try {
            // Analytics is wrapped so that a failure here still lets the cleanup below run;
            // retention is measured from the last page start.
            destroyTime = System.currentTimeMillis();
            jsInterface.getLastReportMap().put("attr_retention_time", "" + (destroyTime - pageStartTime));
            AnalyticsHelper.trackEvent(getApplicationContext(), "evt_end_view_active", jsInterface.getLastReportMap());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        if (jsInterface != null) {
            jsInterface.onDestroy();
            jsInterface = null;
        }
        if (shareReceiver != null) {
            unregisterReceiver(shareReceiver);
        }
        if (webView != null) {
            // The page is blanked and the history cleared, and the view is detached from its
            // parent before destroy is called.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            pauseTime = System.currentTimeMillis();
            Map<String, String> attr_map = new HashMap<String, String>();
            attr_map.put("attr_link", getLoadUrl());
            // For example, resuming at 10000 ms and pausing at 25000 ms sends "15000".
            attr_map.put("attr_retention_time",
                    String.valueOf(pauseTime - resumeTime));
            attr_map.put("attr_view", getViewAttr());
            AnalyticsHelper.trackEvent(getApplicationContext(), "evt_end_view_page_visit", attr_map);
            LogUtils.infoWithTag(TAG3, attr_map.toString());
            if (isSessionTracked()) {
                ReYunSDK.getInstance().trackSessionEnd(getClass().getSimpleName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // This stores the time that onPause subtracts to get the visible duration.
            resumeTime = System.currentTimeMillis();
            Map<String, String> attr_map = new HashMap<String, String>();
            attr_map.put("attr_link", getLoadUrl());
            attr_map.put("attr_view", getViewAttr());
            AnalyticsHelper.trackEvent(getApplicationContext(), "evt_view_page_visit", attr_map);
            LogUtils.infoWithTag(TAG3, attr_map.toString());
            if (isSessionTracked()) {
                ReYunSDK.getInstance().trackSessionStart(getClass().getSimpleName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
