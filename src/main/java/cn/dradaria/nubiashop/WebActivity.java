/*
 * Shows a shop web page in a WebView and connects it to native screens through a JavaScript object
 * that page script reaches as shopClient. The start URL comes from the load_url extra and is
 * normalized by parseIntentUrl. Product and intelligence URLs are sent to native screens instead;
 * any other URL loads with version and isinapk headers. Checkout, cart and login requests from the
 * page store their arguments in fields, then go to login with request code 3 when the user is
 * logged out; onActivityResult replays the stored request afterwards. A broadcast receiver and a
 * main-thread Handler return login, share and cart results to the page as JavaScript calls or
 * reloads, and onDestroy unregisters and releases all of this.
 */
package cn.dradaria.nubiashop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.controler.SaleService;
import cn.dradaria.nubiashop.gson.PushMessage;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.KeziSubmitParam;
import cn.dradaria.nubiashop.model.SycContextInfo;
import cn.dradaria.nubiashop.ui.YunAuthActivity;
import cn.dradaria.nubiashop.ui.account.EditAddressActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.homepage.IntelligentEcologyActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.AppInstallChecker;
import cn.dradaria.nubiashop.utils.AppUtils;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.FeatureFlags;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.PressKeyboardUtils;
import cn.dradaria.nubiashop.utils.ShareDialog;
import cn.dradaria.nubiashop.utils.WebJsBridge;
import cn.dradaria.nubiashop.view.LoadingView;

import app.ui2.ToastUtil;
import share.BaseShare;
import share.ShareInfo;
import share.SinaShare;

import com.orhanobut.dialogplus.DialogPlus;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final static String LOG_TAG = WebActivity.class.getSimpleName();

    private TextView titleView;
    /**
     * Title-bar buttons handled in onClick. The share button's visibility follows the current URL;
     * the spike and cart buttons show only for same-host navigations to URLs containing
     * limitsaleactive.
     */
    private View shareButton, spikeButton, cartButton;

    private WebView webView;
    /**
     * Product id from the page's addToCart call, kept so the add can be retried when login returns
     * with request code 3; that result branch clears it.
     */
    private String pendingCartParam;
    /**
     * Checkout arguments stored by the checkoutJava* bridge methods so that a checkout interrupted
     * by login can be replayed in onActivityResult. A non-empty subsidy selects the subsidy
     * checkout there.
     */
    private String cartParam, buyFrom, subsidy;
    private String subsidyExtra;
    /**
     * Public subsidy category and recycle fields, set by checkoutJavaGuoBu and checkoutJavaRecycle
     * and read again when a checkout is replayed after login.
     */
    public String subsidyCateCode;
    public String recycleId;
    public String recycleTime;
    public String recyclePhone;
    public String recycleUserName;
    /**
     * Extra order item for the kezi checkout. It is used only while keziPending is also true, and
     * is then passed to SubmitOrderActivity as kezi_item.
     */
    public KeziSubmitParam keziParam;
    /**
     * Bridge object exposed to page script. onDestroy also reads its last report map to send the
     * retention event before releasing it.
     */
    private PurchaseJsInterface jsInterface;
    public LinearLayout titleLayout;
    /**
     * Share payload set by the page through getShareContent. While it is null, the title-bar share
     * button does nothing.
     */
    private ShareInfo shareContent;
    /**
     * File chooser callbacks. Each is answered once, with the chosen Uri or with null, in
     * onActivityResult request 1 or in onDestroy. It is then set to null so it is not answered
     * twice.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;

    private DialogPlus dialog;
    /**
     * Current start URL. parseIntentUrl sets it, and toOtherApplication can replace it with
     * failUrl. shouldOverrideUrlLoading compares each link's host against it, and handler message
     * 3 and the retry button reload it.
     */
    private String loadUrl = "";
    /**
     * Set by the page through getMyRemindUrl and loaded when the spike button is tapped; while it
     * is empty the tap does nothing.
     */
    private String remindUrl = "";
    private String pageTitle;

    /**
     * When true, onCreate loads loadUrl once without headers before the main load with loadParams.
     */
    boolean loadPending;

    /**
     * Selects the kezi checkout path in the checkout bridge methods and in the login replay; it is
     * reset to false once that checkout starts.
     */
    boolean keziPending = false;

    /**
     * Set by checkoutJavaRecycle before a possible login detour so that onActivityResult picks
     * checkoutRecycle. It is cleared after the replay, after a direct checkout, and in onDestroy.
     */
    boolean recyclePending = false;

    /**
     * Holds the WebView built in onCreate. It is hidden while loadingView shows the failure view,
     * and the retry button shows it again.
     */
    private RelativeLayout webContainer;
    private LoadingView loadingView;

    /**
     * Recomputed on every finished page by updateShareVisibility.
     */
    private boolean shareEnabled = true;
    /**
     * While this is -1 the back key walks WebView history. toOtherApplication sets it to 1, after
     * which the back key always finishes the activity.
     */
    private int navigationMode = -1;

    private int backFinishCode;

    /**
     * Platform list given to ShareDialog by the title-bar share button; the page's shareProduct
     * calls pass their own list instead.
     */
    private String sharePlatforms = "1,2,3,4,5,6";

    /**
     * Extra HTTP headers for loadUrl(url, headers). onCreate fills it with version and isinapk
     * just before the main load, so the retry and remind loads that come later also carry them.
     */
    private Map loadParams = new HashMap<>();

    private LinearLayout titleBar;

    /**
     * Page titles keyed by the exact URL string. onReceivedTitle records them and onPageFinished
     * restores them, so going back shows each page's own title.
     */
    private HashMap<String, String> urlTitles;

    /**
     * Reset on every onPageStarted, so the retention time sent from onDestroy counts from the last
     * page load, not from activity start.
     */
    private long pageStartTime = 0;
    private long pageEndTime = 0;

    /**
     * Lower-cases the URL and removes spaces before matching. For example, "A=Show.Product.Show"
     * or "needShare=1" both enable sharing, and any other URL hides the share button. The button
     * still acts only once shareContent is set.
     */
    private void updateShareVisibility(String url) {
        shareEnabled = url.toLowerCase().replace(" ", "").contains("a=show.product.show")
                || url.toLowerCase().replace(" ", "").contains("needshare=1");
        LogUtils.infoWithTag("Share", "checkShare->"
                + url.toLowerCase().replace(" ", "") + ":"
                + shareEnabled);

        if (shareEnabled) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Requires all three arguments and otherwise returns silently. Unlike checkout, it finishes
     * this page after starting SubmitOrderActivity with is_cart 0 and the param as kezi_item.
     */
    void checkoutKezi(String value, String buy, KeziSubmitParam param) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(buy) || param == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("cartParam", value);
        intent.putExtra("buyFrom", buy);
        intent.putExtra("is_cart", 0);
        intent.putExtra("kezi_item", param);
        intent.setClass(WebActivity.this, SubmitOrderActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Only the cart and buy-from values are checked; the recycle values may be null or empty and
     * are passed on as they are. This page finishes after order submission is launched.
     */
    void checkoutRecycle(String value, String buy, String recycleId,
            String recycleTime, String recyclePhone, String recycleUserName) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(buy)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("cartParam", value);
        intent.putExtra("buyFrom", buy);
        intent.putExtra("recycleId", recycleId);
        intent.putExtra("recycleTime", recycleTime);
        intent.putExtra("recyclePhone", recyclePhone);
        intent.putExtra("recycleUserName", recycleUserName);
        intent.setClass(WebActivity.this, SubmitOrderActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void finish() {

        super.finish();
    }

    /**
     * The result returns to onActivityResult with request code 1, which answers whichever upload
     * callback is pending.
     */
    private void openImageChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "请选择图片："), 1);
    }

    /**
     * Detaches the WebView from its container before destroying it and sets the field to null.
     * Later code that checks webView for null then skips it, and a second call does nothing.
     */
    private void destroyWebView() {
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.destroy();
            webView = null;
        }

    }

    /**
     * Sends the add request with the current account token. cartListener turns the result into
     * handler message 1 (failure toast) or 2 (success: toast and finish). The analytics "cart"
     * event is recorded as soon as the request is sent, whatever the outcome.
     */
    private void addToCart3(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        LogUtils.infoWithTag(LOG_TAG, "addToCart->" + id);
        SaleService.addMerchandiseToCart(cartListener, id, Account.INSTANCE.getTokenId());
        HashMap<String, String> attr = new HashMap<String, String>();
        attr.put("product_id", id);
        AnalyticsHelper.trackEvent(this, "cart", attr);
    }

    /**
     * Plain checkout. It launches SubmitOrderActivity with is_cart 0 and keeps this page open,
     * unlike the kezi and recycle variants.
     */
    private void checkout(String cartParam, String buyFrom) {
        if (TextUtils.isEmpty(cartParam) || TextUtils.isEmpty(buyFrom)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("cartParam", cartParam);
        intent.putExtra("buyFrom", buyFrom);
        intent.putExtra("is_cart", 0);
        intent.setClass(this, SubmitOrderActivity.class);
        startActivity(intent);

    }

    /**
     * Request code 3 is what ties the login result back to the pending cart or checkout replay in
     * onActivityResult.
     */
    private void gotoLogin2() {
        Intent intent = new Intent();
        intent.setClass(this, InitActivity.class);
        startActivityForResult(intent, 3);
    }

    /**
     * Adds the isSubsidy and subsidy_cate_code extras. Only the cart and buy-from values are
     * required; the subsidy values may be null.
     */
    private void checkoutWithSubsidy(String cartParam, String buyFrom, String subsidy,
                                     String subsidyCateCode) {
        if (TextUtils.isEmpty(cartParam) || TextUtils.isEmpty(buyFrom)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("cartParam", cartParam);
        intent.putExtra("buyFrom", buyFrom);
        intent.putExtra("is_cart", 0);
        intent.putExtra("isSubsidy", subsidy);
        intent.putExtra("subsidy_cate_code", subsidyCateCode);
        intent.setClass(this, SubmitOrderActivity.class);
        startActivity(intent);
    }

    /**
     * Maps screen density to the WebView default zoom: 160 dpi gives MEDIUM, 240 dpi gives FAR,
     * and 120 dpi gives CLOSE. Any other density, such as 320 or 480, stays MEDIUM.
     */
    private WebSettings.ZoomDensity getZoomDensity() {
        int density = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (density) {
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            default:
                break;
        }
        return zoomDensity;
    }

    /**
     * When the isLoad extra is true, the URL is kept exactly as given and the title extra is not
     * read. Otherwise a scheme and a version query parameter are added as needed.
     */
    private void parseIntentUrl() {
        loadUrl = getIntent().getStringExtra("load_url");
        // 此处代码暂时无意义
        getIntent().getIntExtra("title_click_finish", -1);
        boolean isLoad = getIntent().getBooleanExtra("isLoad", false);
        LogUtils.verboseWithTag(LOG_TAG, "isLoad is:" + isLoad);
        if (isLoad) {
            return;
        }
        if (!(loadUrl.startsWith("http://") || loadUrl
                .startsWith("https://"))) {
            loadUrl = "http://" + loadUrl;
        }

        // With a '?' and no '#', "&version=V" is appended. With no '?', "?version=V" is appended.
        // With both, the parameter is inserted before the fragment, so "p?a=1#top" becomes
        // "p?a=1&version=V#top". A URL that already contains version= is left alone.
        if (!loadUrl.contains("version=")
                && loadUrl.contains("?") && !loadUrl.contains("#")) {
            loadUrl += "&version="
                    + CommonUtils.getVersionName(AppContext.getContext());
        } else if (!loadUrl.contains("version=")
                && !loadUrl.contains("?")) {
            loadUrl += "?version=" + CommonUtils.getVersionName(AppContext.getContext());
        } else if (!loadUrl.contains("version=")
                && loadUrl.contains("?") && loadUrl.contains("#")) {
            // If the URL ends with '#', split drops the empty trailing part and ss[1] throws. The
            // catch then leaves loadUrl without a version.
            try {
                String[] ss = loadUrl.split("#");
                loadUrl = ss[0] + "&version=" + CommonUtils.getVersionName(AppContext.getContext()) + "#"
                        + ss[1];
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        LogUtils.verboseWithTag(LOG_TAG, "mTitle is:" + pageTitle);
        pageTitle = getIntent().getStringExtra("title");
    }

    /**
     * Must run after webView is created and loadUrl is parsed, because it reads loadUrl for the
     * initial share-button state and reads the intent extras for title visibility.
     */
    @SuppressLint("AddJavascriptInterface")
    private void setupWebView() {
        urlTitles = new HashMap<>();
        jsInterface = new PurchaseJsInterface(webView, this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().supportZoom();
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultFontSize(15);
        webView.getSettings().setTextZoom(100);
        WebSettings.ZoomDensity density = getZoomDensity();
        webView.getSettings().setDefaultZoom(density);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setSavePassword(false);
        // Compatibility mixed-content mode lets an https page load some http resources; the
        // setting exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is turned on only when FeatureFlags reports
            // enabled, and only on API 19 and later, where the call exists.
            if (FeatureFlags.isEnabled()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setBlockNetworkImage(false);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(viewClient);

        // Page script reaches the @JavascriptInterface methods of PurchaseJsInterface as
        // shopClient. Those calls arrive on a WebView background thread, which is why the view
        // updates inside them go through runOnUiThread.
        webView.addJavascriptInterface(jsInterface, "shopClient");
        webView.setDownloadListener(new DownloadStartListener());

        shareButton = findViewById(R.id.web_share);
        shareButton.setOnClickListener(this);
        // The initial state tests only needshare=1; onPageFinished later also accepts product-show
        // URLs.
        if (loadUrl.contains("needshare=1")) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }

        cartButton = findViewById(R.id.web_cart);
        cartButton.setOnClickListener(this);

        spikeButton = findViewById(R.id.web_spike);
        spikeButton.setOnClickListener(this);

        titleBar = (LinearLayout) this.findViewById(R.id.title);
        // Only the presence of hide_title matters; its value is ignored.
        if (getIntent().hasExtra("hide_title")) {
            titleBar.setVisibility(View.GONE);
            findViewById(R.id.v_line).setVisibility(View.GONE);
        }

        titleView = (TextView) findViewById(R.id.web_title);
        titleView.setOnClickListener(this);
        // A title from the intent takes precedence, because onReceivedTitle leaves the view alone
        // when the title extra is set.
        if (!TextUtils.isEmpty(pageTitle)) {
            titleView.setText(pageTitle);
        }
        titleLayout = (LinearLayout) findViewById(R.id.ll_web_title);
        // NO_TITLE hides the inner title layout, separately from titleBar, which hide_title and
        // hasTitle control.
        if (getIntent().getBooleanExtra("NO_TITLE", false)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On success it calls the page's global is_share() function and shows a toast; a cancelled
     * share is ignored.
     */
    private class ShareListener implements BaseShare.ShareListener {
        @Override
        public void onComplete() {
            // The try keeps a late callback from crashing when webView has already been destroyed
            // and set to null.
            try {
                webView.loadUrl("javascript:is_share()");
            } catch (Exception e) {
                e.printStackTrace();
            }

            ToastUtil.showXToast(R.string.share_success,Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError() {
            ToastUtil.showXToast(R.string.share_fail,Toast.LENGTH_SHORT);
        }
    }

    {
        // Re-login result listener; it is created but never handed to any service
        new ResponseCallback() {
            @Override
            public void onComplete(Object data, String action) {
                try {
                    SycContextInfo info = (SycContextInfo) data;
                    webView.loadUrl("javascript:loginAgainComplete()");
                    webView.loadUrl("javascript:acceptLoginUrl(" + new JSONArray(info.getmSyncContext())
                            + ")");
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(AppException aex, String action) {
            }
        };
    }

    /**
     * Page lifecycle drives the loading view, the share button and the cached title, while
     * shouldOverrideUrlLoading decides which navigations leave the WebView.
     */
    private WebViewClient viewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.infoWithTag("Share", "1.........onPageFinished:" + url);
            super.onPageFinished(view, url);
            if (loadingView.isLoading()) {
                loadingView.hide();
            }

            updateShareVisibility(url);
            // The cache key is the full URL string, so URLs that differ only in query or fragment
            // get separate entries.
            if (!TextUtils.isEmpty(urlTitles.get(url))) {
                titleView.setText(urlTitles.get(url));
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.errorWithTag("Share", "1.........onPageStarted:" + url);
            pageStartTime = System.currentTimeMillis();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From API 23 on, errors are handled by the WebResourceRequest overload
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                return;

            // The failure view's refresh button, set in onCreate, reloads loadUrl and shows the
            // container again.
            loadingView.showFailedView();
            webContainer.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a main-frame failure replaces the page; a failed image or script request leaves
            // the page visible.
            if (request.isForMainFrame()) {
                loadingView.showFailedView();
                webContainer.setVisibility(View.GONE);
            }
        }

        // Returns true for the URLs it handles itself. Account hosts go to native login, except
        // the agreement page. Product-show URLs open the native detail screen, and a URL on
        // another host goes to an external app. Same-host URLs return false and load in place. The
        // host comparison ignores case, so "H" matches "h".
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (!TextUtils.isEmpty(url)
                    && (url.contains("account.brand-a.example") || url.contains("account.brand-b.example") || url
                            .contains("account-test.server.brand-b.example") || url.contains("account-test.brand-b.example"))
                    && !url.contains("res/html/agreement")) {

                gotoLogin2();
                return true;
            }

            if (isProductUrl(url)) {
                openProductDetail(url);
                return true;
            }
            String host = Uri.parse(url).getHost();
            // A URL with no host, such as a tel: link, also counts as foreign and goes to
            // ACTION_VIEW. If no app handles it, the exception is logged and the navigation is
            // still consumed.
            if (host == null || !host.equalsIgnoreCase(Uri.parse(loadUrl).getHost())) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            spikeButton.setVisibility(url.contains("limitsaleactive") ? View.VISIBLE : View.GONE);
            cartButton.setVisibility(url.contains("limitsaleactive") ? View.VISIBLE : View.GONE);
            // The loading view shown here is hidden again in onPageFinished.
            if (url.contains("live800")) {
                loadingView.showLoading();
            }
            LogUtils.errorWithTag("Share", "3.........shouldOverrideUrlLoading:" + url);
            return false;
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {

            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                JsResult result) {

            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                String defaultValue, JsPromptResult result) {

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        // Every permission request from page content, such as camera or microphone, is denied.
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                request.deny();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogUtils.error("title:" + title + ",url:" + view.getUrl());
            // Titles are shown and cached only when the intent supplied no title; with a fixed
            // title the page title is ignored and urlTitles stays empty.
            if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
                titleView.setText(title);
                urlTitles.put(view.getUrl(), title);
            }
        }

        // For Lollipop 5.0+ Devices
        @Override
        public boolean onShowFileChooser(WebView webView,
                ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // The callback is kept so that onActivityResult request 1 can answer it. Returning
            // true tells WebView that the chooser is handled and the callback will be called.
            uploadMessageArray = filePathCallback;
            openImageChooser();

            return true;
        }
    };
    /**
     * Created during construction on the main thread, so its messages run there, letting callbacks
     * from any thread reach the UI. Code 1 shows the add-to-cart failure toast, 2 handles success
     * (cart-refresh broadcast, toast, finish), and 3 reloads loadUrl.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (msg.obj == null) {
                    ToastUtil.showXToast(R.string.add_to_cart_fail,Toast.LENGTH_SHORT);
                } else {
                    String mSelectAttribute = (String) msg.obj;
                    ToastUtil.showXToast(mSelectAttribute,Toast.LENGTH_SHORT);
                }
                break;
            case 2:
                sendBroadcast(new Intent("action_refresh_cart_list"));

                ToastUtil.showXToast(R.string.add_to_cart_succ,Toast.LENGTH_SHORT);
                finish();
                break;
            case 3:
                // This reload passes no extra headers, unlike the onCreate and retry loads, which
                // pass loadParams.
                if (!TextUtils.isEmpty(loadUrl)) {
                    webView.loadUrl(loadUrl);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Only the add_to_cart action is handled. A non-empty exception description becomes msg.obj so
     * the toast shows that text; otherwise msg.obj stays null and the default failure text is
     * shown.
     */
    private ResponseCallback cartListener = new ResponseCallback() {
        @Override
        public void onError(AppException aex, String action) {
            if ("add_to_cart".equals(action)) {
                Message msg = handler.obtainMessage(1);
                if (!TextUtils.isEmpty(aex.getDescription())) {
                    msg.obj = aex.getDescription();
                }
                msg.sendToTarget();
            }
        }

        @Override
        public void onComplete(Object data, String action) {
            if ("add_to_cart".equals(action)) {
                handler.sendEmptyMessage(2);
            }
        }
    };

    private class DownloadStartListener implements DownloadListener {
        // Hands the download URL to an external viewer
        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // If no app can open the URL, the download is dropped after the exception is logged.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The match ignores case and spaces, so a URL containing "COM/Shop/Intelligence" matches.
     * onCreate uses it to send the user to the ecology screen.
     */
    public static boolean isIntelligenceUrl(String url) {
        if (url.toLowerCase().replace(" ", "")
                .contains("com/shop/intelligence")) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same normalization. Both onCreate and shouldOverrideUrlLoading use it, so
     * product-show pages open in the native detail screen instead of this WebView.
     */
    private boolean isProductUrl(String url) {
        if (url.toLowerCase().replace(" ", "")
                .contains("a=show.product.show")) {
            return true;
        }
        return false;
    }

    /**
     * A null or empty URL starts nothing. Only load_url is set, so parseIntentUrl applies its
     * defaults: isLoad is false and there is no fixed title.
     */
    public static void start(Context context, String url) {
        if (TextUtils.isEmpty(url))
            return;

        Intent intent = new Intent();
        intent.setClass(context, WebActivity.class);
        intent.putExtra("load_url", url);
        context.startActivity(intent);
    }

    /**
     * Turns app broadcasts into page actions. A login change posts handler message 3 to reload
     * loadUrl on the main thread. The two share-success actions call the page's is_share() and
     * show a toast. Address and name results call add_address_success() and auth_name_success() in
     * the page.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.verboseWithTag(LOG_TAG, "mReceivert..........................................................");
            if ("cn.dradaria.loginstate.change".equals(action)) {
                handler.sendEmptyMessage(3);
            } else if ("weixin_share_success".equals(action)) {
                try {
                    webView.loadUrl("javascript:is_share()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtil.showXToast("微信分享成功", Toast.LENGTH_SHORT);
            } else if ("sina_share_successe".equals(action)) {
                try {
                    webView.loadUrl("javascript:is_share()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtil.showXToast("微博分享成功", Toast.LENGTH_SHORT);
            } else if ("add_address_success".equals(action)) {
                try {
                    LogUtils.verboseWithTag(LOG_TAG, "add_address_success start...");
                    webView.loadUrl("javascript:add_address_success()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("add_name_success".equals(action)) {
                try {
                    LogUtils.verboseWithTag(LOG_TAG, "auth_name_success start.............................");
                    webView.loadUrl("javascript:auth_name_success()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Order matters. parseIntentUrl runs first because the redirects read loadUrl. The product and
     * intelligence redirects return before any view setup, so loadingView, webView and jsInterface
     * stay null then, and onDestroy null-checks or catches each of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);
        parseIntentUrl();

        IntentFilter inf = new IntentFilter();
        inf.addAction("action_refresh_cart_count");
        inf.addAction("cn.dradaria.loginstate.change");
        inf.addAction("weixin_share_success");
        inf.addAction("sina_share_successe");
        inf.addAction("add_address_success");
        inf.addAction("add_name_success");
        // Registered before the early redirects, so the unregister call in onDestroy always has a
        // matching registration, even when the page finishes at once.
        registerReceiver(stateReceiver, inf);
        handlePushMessage();
        LogUtils.warnWithTag(LOG_TAG, " loadUrl:" + loadUrl);
        if (isProductUrl(loadUrl)) {
            openProductDetail(loadUrl);
            finish();
            return;
        }
        if (isIntelligenceUrl(loadUrl)) {
            openIntelligentEcology();
            finish();
            return;
        }

        isRecycle = getIntent().getBooleanExtra("isRecycle", false);

        loadingView = (LoadingView) findViewById(R.id.web_loading);
        // Retry reloads loadUrl with the same headers and brings the WebView container back after
        // a failure.
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(loadUrl)) {
                    webView.loadUrl(loadUrl, loadParams);
                    loadingView.hide();
                    webContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        webContainer = (RelativeLayout) findViewById(R.id.webview);
        // The WebView is built in code and added to the container, which destroyWebView later
        // detaches it from.
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        webContainer.addView(webView);

        // Runs after addView and before any load, so the settings, clients and bridge are in place
        // for the first request.
        setupWebView();

        if (loadPending)
            webView.loadUrl(loadUrl);

        loadParams.put("version", CommonUtils.getVersionName(AppContext.getContext()));
        loadParams.put("isinapk", "1");
        LogUtils.verboseWithTag(LOG_TAG, "WebActivity is:" + loadUrl);
        LogUtils.warnWithTag(LOG_TAG, " isRecycleUrl:" + isRecycle);

        LogUtils.verboseWithTag(LOG_TAG, "WebActivity1 is:" + loadUrl);

        // Main load. The version and isinapk headers are sent alongside any version query
        // parameter that parseIntentUrl added.
        webView.loadUrl(loadUrl, loadParams);
    }

    boolean isRecycle = false;

    /**
     * Sends the view-end analytics event first, while jsInterface still exists; the try absorbs
     * the case where it was never created. It then releases the bridge, dialog, queued messages,
     * WebView and receiver, and answers any pending file chooser with null.
     */
    @Override
    protected void onDestroy() {
        try {
            pageEndTime = System.currentTimeMillis();

            jsInterface.getLastReportMap().put(
                    "attr_retention_time",
                    "" + (pageEndTime - pageStartTime));

            AnalyticsHelper.trackEvent(
                    getApplicationContext(), "evt_end_view_active", jsInterface.getLastReportMap());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (jsInterface != null) {
            jsInterface.onDestroy();
            jsInterface = null;
        }

        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // Clearing the queue stops a pending reload (3) or success finish (2) from running after
        // the WebView is gone.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        // The bridge is removed before the WebView is destroyed, so no page script can reach it
        // during teardown.
        if (null != webView)
            webView.removeJavascriptInterface("shopClient");
        destroyWebView();

        if (stateReceiver != null)
            unregisterReceiver(stateReceiver);

        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }

        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }
        if (loadingView != null) {
            loadingView.hide();
        }
        recyclePending = false;
        super.onDestroy();
    }

    /**
     * Handles request 1 (file chooser), 3 (login replay), 2 (finish or reload) and 32973
     * (SinaShare SSO). After that, every result is also passed to Tencent.onActivityResultData,
     * whose listener ignores all outcomes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
        case 1:
            // A stray result with no pending chooser callback is ignored.
            if (uploadMessage == null && uploadMessageArray == null) {
                return;
            }
            if (resultCode != RESULT_OK) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(null);
                    uploadMessageArray = null;
                }
            }
            if (resultCode == RESULT_OK) {
                // Only the single data Uri is used, so at most one file is returned to the page.
                Uri result = (requestCode != 1 || intent == null) ? null
                        : intent.getData();

                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }

                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(new Uri[] { result });
                    uploadMessageArray = null;
                }
            }
            break;
        // Replays the request that triggered login. A pending addToCart wins over a checkout. For
        // a checkout, a subsidy value selects checkoutWithSubsidy, then keziPending, then
        // recyclePending, and otherwise the plain checkout. Any result other than RESULT_CANCELED
        // counts as logged in.
        case 3:
            if (!TextUtils.isEmpty(pendingCartParam)) {
                if (resultCode != RESULT_CANCELED)
                    addToCart3(pendingCartParam);
            } else if (!TextUtils.isEmpty(cartParam) && resultCode != RESULT_CANCELED) {
                if (!TextUtils.isEmpty(subsidy)) {
                    checkoutWithSubsidy(cartParam, buyFrom, subsidy,
                            subsidyCateCode);
                } else if (keziPending && keziParam != null) {
                    checkoutKezi(cartParam, buyFrom, keziParam);
                    keziPending = false;
                } else {
                    if (recyclePending) {
                        checkoutRecycle(cartParam, buyFrom, recycleId, recycleTime,
                                recyclePhone, recycleUserName);
                    } else {
                        checkout(cartParam, buyFrom);
                    }
                }
            }
            // The stored request is cleared either way, so cancelling login drops it.
            pendingCartParam = null;
            cartParam = null;
            subsidy = null;
            recyclePending = false;
            break;

        // RESULT_CANCELED closes this page and result code 1 reloads it; other codes do nothing.
        case 2:
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else if (resultCode == 1) {
                webView.reload();
            }
            break;
        case 32973://微博分享回调
            LogUtils.infoWithTag("Share", "onActivityResult weibo");
            if (SinaShare.getInstance() != null && SinaShare.getInstance().getSsoHandler() != null) {
                SinaShare.getInstance().getSsoHandler().authorizeCallBack(requestCode, resultCode, intent);
            }
            break;
        default:
            break;
        }
        Tencent.onActivityResultData(requestCode, resultCode, intent, new IUiListener() {
            @Override
            public void onComplete(Object object) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onWarning(int code) {

            }
        });


    }

    /**
     * Back walks WebView history only while navigationMode is -1; after toOtherApplication it
     * always finishes the page.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack() && navigationMode == -1) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Reads a stored push message. When its action equals this launch's load_url, it starts
     * ShopStartActivity through PressKeyboardUtils and clears the stored string so the message is
     * used once. An empty stored string parses to null with Gson, so nothing happens.
     */
    private void handlePushMessage() {
        String pushString = PrefEditor.readPublicString(
                AppContext.getContext(), "push_message", "");

        PushMessage pushMessage = AppContext.getGson().fromJson(pushString,
                PushMessage.class);

        if (pushMessage != null && pushMessage.getAction().equals(getIntent().getStringExtra("load_url"))) {
            PressKeyboardUtils.hideWidget(this);
            PressKeyboardUtils.makeIconNewActivity(this, ShopStartActivity.class, true,
                    pushMessage.getActiveType());
            PrefEditor.writePublicString(AppContext.getContext(), "push_message", "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Page script calls these methods as shopClient.<name>(...) on a background thread. Those that
     * touch views post to the UI thread; the checkout methods only store fields and start
     * activities.
     */
    private class PurchaseJsInterface extends WebJsBridge {

        public PurchaseJsInterface(WebView mWebView, Activity activity) {
            super(mWebView, activity);
        }

        /**
         * Clears subsidy state left from an earlier subsidy call, so a login replay picks the
         * plain or kezi path. It stores the cart and buy-from values for that replay and checks
         * out at once when logged in.
         */
        @JavascriptInterface
        public void checkoutJava(String cart, String buyFrom2) {
            subsidy = null;
            subsidyExtra = null;
            subsidyCateCode = null;
            LogUtils.infoWithTag(LOG_TAG, "checkout:" + cart);
            cartParam = cart;
            buyFrom = buyFrom2;
            if (!Account.INSTANCE.getLoginStatus()) {
                gotoLogin2();
            } else {
                if (keziPending && keziParam != null) {
                    checkoutKezi(cart, buyFrom, keziParam);
                    keziPending = false;
                } else {
                    checkout(cart, buyFrom);
                }
            }
        }

        /**
         * Stores the subsidy values before the login check so request 3 can replay through
         * checkoutWithSubsidy. When already logged in, it checks out now and then clears them. A
         * kezi checkout still takes priority while keziPending is set.
         */
        @JavascriptInterface
        public void checkoutJavaGuoBu(String cart, String buyFrom2, String subsidy0,
                                      String subsidyCateCode0) {

            LogUtils.infoWithTag(LOG_TAG, "checkout:" + cart);

            subsidy = subsidy0;
            subsidyCateCode = subsidyCateCode0;

            cartParam = cart;
            buyFrom = buyFrom2;
            if (!Account.INSTANCE.getLoginStatus()) {
                gotoLogin2();
                return;
            }
            if (keziPending && keziParam != null) {
                checkoutKezi(cart, buyFrom, keziParam);
                keziPending = false;
            } else {
                checkoutWithSubsidy(cart, buyFrom, subsidy, subsidyCateCode0);
            }
            subsidy = null;
            subsidyCateCode = null;
        }

        @JavascriptInterface
        public void checkoutJavaRecycle(String cart, String buyFrom2, String recycleId0,
                                        String recycleTime0, String recyclePhone0, String recycleUserName0) {
            LogUtils.infoWithTag(LOG_TAG, "checkoutJavaRecycle start......");
            recycleId = recycleId0;
            recycleTime = recycleTime0;
            recyclePhone = recyclePhone0;
            recycleUserName = recycleUserName0;
            LogUtils.infoWithTag(LOG_TAG, "recycleId is:" + recycleId);
            LogUtils.infoWithTag(LOG_TAG, "recycleTime is" + recycleTime);
            LogUtils.infoWithTag(LOG_TAG, "recyclePhone is"
                    + recyclePhone);
            LogUtils.infoWithTag(LOG_TAG, "recycleUserName is:" + recycleUserName);
            LogUtils.infoWithTag(LOG_TAG, "checkout1:" + cart);
            // Unescapes the cart argument: each \" becomes a plain quote and one pair of
            // surrounding quotes is removed. For example, "{\"a\":1}" becomes {"a":1}. A null or
            // empty cart leaves json empty, and the line below falls back to cart.
            String json = "";
            if (!TextUtils.isEmpty(cart)) {
                String newstr = cart.replace("\\\"", "\"");
                if (newstr.startsWith("\"") && newstr.endsWith("\"")) {
                    json = newstr.substring(1, newstr.length() - 1);
                } else {
                    json = newstr;
                }
                LogUtils.infoWithTag(LOG_TAG, "checkout2:" + json);
            }
            json = TextUtils.isEmpty(json) ? cart : json;
            cartParam = json;
            buyFrom = buyFrom2;
            // Set before the login check so that onActivityResult picks checkoutRecycle when login
            // returns.
            recyclePending = true;
            if (!Account.INSTANCE.getLoginStatus()) {
                gotoLogin2();
                return;
            }
            checkoutRecycle(json, buyFrom2, recycleId0, recycleTime0,
                    recyclePhone0, recycleUserName0);
            // Resets the recycle and subsidy state after a direct checkout, which has already
            // finished this page.
            recyclePending = false;
            subsidy = null;
            subsidyCateCode = null;
            recycleId = "";
            recycleTime = "";
            recyclePhone = "";
            recycleUserName = "";
        }

        @JavascriptInterface
        public void changeTitle(final String title) {
            WebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(title);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void close() {
            WebActivity.this.finish();
        }

        @JavascriptInterface
        public void onBackFinishActivity(int code) {
            backFinishCode = code;
        }

        /**
         * Unlike the activity's back key, this ignores navigationMode. It checks webView for null
         * because it runs later on the UI thread, possibly after destroyWebView.
         */
        @JavascriptInterface
        public void onBackPressed() {
            WebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        WebActivity.this.finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void getMyRemindUrl(String url) {
            // Used later by the spike button in onClick.
            remindUrl = url;
        }

        @JavascriptInterface
        public void hasTitle(final int hasTitle) {
            WebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 1 shows the title bar; any other value hides it.
                    titleBar.setVisibility(hasTitle == 1 ? View.VISIBLE : View.GONE);
                }
            });
        }

        /**
         * Requires platforms and a link; the title goes to ShareInfo as an empty string. The share
         * result returns through shareListener.
         */
        @JavascriptInterface
        public void shareProduct(final String platforms, final String LinkUrl, final String imgUrl, final String content) {
            WebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(platforms) || TextUtils.isEmpty(LinkUrl))
                        return;
                    ShareInfo shareInfo = new ShareInfo(content, imgUrl, "", LinkUrl);
                    try {
                        new ShareDialog(WebActivity.this, platforms, shareInfo, shareListener);
                    } catch (Exception e) {
                        LogUtils.debugWithTag(LOG_TAG, Log.getStackTraceString(e));
                        ToastUtil.showXToast(R.string.share_fail,Toast.LENGTH_SHORT);
                    }
                }
            });
        }

        /**
         * Same as the four-argument form, but it also requires a non-empty title and passes it on.
         */
        @JavascriptInterface
        public void shareProduct(final String platforms, final String LinkUrl, final String imgUrl, final String content, final String title) {
            WebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(platforms) || TextUtils.isEmpty(LinkUrl) || TextUtils.isEmpty(title))
                        return;
                    ShareInfo shareInfo = new ShareInfo(content, imgUrl, title, LinkUrl);
                    try {
                        new ShareDialog(WebActivity.this, platforms, shareInfo, shareListener);
                    } catch (Exception e) {
                        LogUtils.debugWithTag(LOG_TAG, Log.getStackTraceString(e));
                        ToastUtil.showXToast(R.string.share_fail,Toast.LENGTH_SHORT);
                    }
                }
            });
        }

        /**
         * Remembers the id before the login check so request 3 can retry it; when already logged
         * in it adds at once.
         */
        @JavascriptInterface
        public void addToCart(String producId, String eleParam) {
            pendingCartParam = producId;
            if (!Account.INSTANCE.getLoginStatus()) {
                gotoLogin2();
                return;
            }
            addToCart3(producId);
        }


        /**
         * navigationMode is set to 1 before anything else, so even an early return for empty
         * arguments changes the back key. A missing package makes failUrl the new loadUrl, loaded
         * through handler message 3. Otherwise targetUrl opens externally and this page finishes.
         * Any exception shows a toast and finishes.
         */
        @JavascriptInterface
        public void toOtherApplication(String packageName, String failUrl, String targetUrl) {
            navigationMode = 1;
            try {
                if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(failUrl) || TextUtils.isEmpty(targetUrl)) {
                    return;
                }
                boolean installed = AppInstallChecker.isInstalled(AppContext.getContext(), packageName);
                if (!installed) {
                    loadUrl = failUrl;
                    handler.sendEmptyMessage(3);
                } else {
                    Uri uri = Uri.parse(targetUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    WebActivity.this.startActivity(intent);
                    WebActivity.this.finish();
                }
            } catch (Exception e) {
                ToastUtil.showXToast("活动未开始", Toast.LENGTH_SHORT);
                WebActivity.this.finish();
            }
        }

        /**
         * When logged out it goes to login, but request 3 replays only cart and checkout state, so
         * the address screen does not open afterwards. stateReceiver forwards an
         * add_address_success broadcast to the page.
         */
        @JavascriptInterface
        public void toShopEditAdress(String toShopAddressActivity) {
            if (!Account.INSTANCE.getLoginStatus()) {
                gotoLogin2();
            } else {
                Intent intent = new Intent();
                intent.setClass(AppContext.getContext(), EditAddressActivity.class);
                intent.putExtra("toShopAddressActivity", toShopAddressActivity);
                WebActivity.this.startActivity(intent);
            }
        }

        /**
         * Returns the current login state synchronously to the calling script.
         */
        @JavascriptInterface
        public boolean getNewLoginStatus() {
            return Account.INSTANCE.getLoginStatus();
        }

        /**
         * Sets the payload for the title-bar share button and requires cover and title. In
         * ShareInfo, title takes the first (content) position, the third position is null and
         * cover is the link, following the order shareProduct uses.
         */
        @JavascriptInterface
        public void getShareContent(String cover, String image, String title) {
            LogUtils.infoWithTag("Share", "url:" + cover + "image:" + image +  "content:" + title);
            if (TextUtils.isEmpty(cover) || TextUtils.isEmpty(title))
                return;
            shareContent = new ShareInfo(title, image, null, cover);
        }

        @JavascriptInterface
        public void goAuthPage() {
            YunAuthActivity.start(WebActivity.this);
        }

        @JavascriptInterface
        public void toAccessory() {
           // The ecology screen replaces this page, as the intelligence-URL redirect in onCreate
           // does.
           openIntelligentEcology();
           WebActivity.this.finish();
        }
        /**
         * Opens the URL with ACTION_VIEW. Any failure, such as no app for the scheme, shows a
         * toast posted to the UI thread, since this runs on the bridge thread.
         */
        @JavascriptInterface
        public void goWeixinMiniProgram(String url) {
            LogUtils.infoWithTag(LOG_TAG, "goWeixinMiniProgram url:" + url);
            if (TextUtils.isEmpty(url))
                return;
            try {
                Intent intent = new  Intent(Intent.ACTION_VIEW,Uri.parse(url));
                WebActivity.this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppContext.getContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
        @JavascriptInterface
        public void toIndex(){
            WebActivity.this.finish();
        }
        @JavascriptInterface
        public void openDrawOrder(String content) {
        }

        /**
         * Login with request code 3; with nothing pending, the replay branch only clears the
         * stored fields.
         */
        @JavascriptInterface
        public void gotoLogin() {
            gotoLogin2();
        }

    }

    /**
     * Cart opens NewCartActivity when AppUtils.isEnabled() is true, otherwise CartActivity.
     * Tapping the title closes the page. Spike loads remindUrl with loadParams, and share opens
     * ShareDialog with sharePlatforms only after the page has set shareContent.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.web_cart:
            if (AppUtils.isEnabled()) {
                NewCartActivity.start(WebActivity.this);
            } else {
                Intent intent = new Intent(WebActivity.this, CartActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.web_title:
            WebActivity.this.finish();
            break;
        case R.id.web_spike:// 提醒购买
            if (!TextUtils.isEmpty(remindUrl)) {
                webView.loadUrl(remindUrl, loadParams);
            }
            break;
        case R.id.web_share:
            if (shareContent == null)
                return;

            try {
                new ShareDialog(WebActivity.this, sharePlatforms,
                        shareContent, shareListener);
            } catch (Exception e) {
                LogUtils.debugWithTag(LOG_TAG, Log.getStackTraceString(e));
                ToastUtil.showXToast(R.string.share_fail,Toast.LENGTH_SHORT);
            }
            break;

        default:
            break;
        }
    }

    /**
     * May return failUrl instead of the intent URL after toOtherApplication has replaced loadUrl.
     */
    @Override
    public String getAttrLink() {
        return loadUrl;
    }

    /**
     * Field initializers run before onCreate, so this exists before any share dialog or broadcast
     * can use it.
     */
    private ShareListener shareListener = new ShareListener();

    @Override
    public String getPageName() {
        return "active";
    }
    private void openIntelligentEcology(){
        Intent intent = new Intent(this, IntelligentEcologyActivity.class);
        startActivity(intent);
    }
    /**
     * The detail screen receives the URL unchanged in load_url; callers then finish this page or
     * consume the navigation.
     */
    private void openProductDetail(String url){
        Intent intent = new Intent(this,ProductDetailActivity.class);
        intent.putExtra("load_url", url);
        startActivity(intent);
    }
}
