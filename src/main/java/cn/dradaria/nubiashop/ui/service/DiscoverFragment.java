/*
 * Shows one web page in a WebView that the fragment builds itself, and gives the page a JavaScript
 * bridge that opens native order, address, reservation, login and home screens. setUrl normalizes
 * the address and adds a version parameter. It must run before the view is created if initWebView
 * is to load the page, and every load except reload() sends the same extra headers. The
 * WebViewClient sends login and product links to native screens and hands links on other hosts to
 * the system. A login-state broadcast goes through the main-thread Handler to reload the page,
 * lifecycle callbacks report visit times to analytics, and onDestroy tears down the bridge,
 * WebView and receiver.
 */
package cn.dradaria.nubiashop.ui.service;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.OrderDetailActivity;
import cn.dradaria.nubiashop.OrderListActivity;
import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.EditAddressActivity;
import cn.dradaria.nubiashop.ui.account.reservation.MyReservationActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.FeatureFlags;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.WebJsBridge;
import cn.dradaria.nubiashop.view.LoadingView;

import com.dradaria.reyun.sdk.ReYunSDK;

import java.util.HashMap;
import java.util.Map;

public class DiscoverFragment extends LazyFragment {
    private final static String logTag = DiscoverFragment.class.getSimpleName();
    private WebView webView;
    /**
     * Set true in onCreateView and cleared by lazyLoad only when the inherited dataLoaded flag is
     * also true; no other code here reads it.
     */
    private boolean needsLoad = false;
    private LoadingView loadingView;
    private Activity activity;
    /**
     * Stays empty until setUrl runs, and while empty the initial load, the retry button, reload()
     * and the login handler all skip loading. Its host is also the reference that decides which
     * links stay inside the WebView.
     */
    private String url = "";
    /**
     * Set in onResume and subtracted from visibleEndTime in onPause to give the visit's retention
     * time.
     */
    private long visibleStartTime;
    private long visibleEndTime;
    private RelativeLayout webContainer;
    private PurchaseJsInterface jsInterface;
    private boolean receiverRegistered = false;
    /**
     * Filled in onCreateView with the app version and isinapk "1", then sent with the loads from
     * initWebView, the retry button and the login handler.
     */
    private Map extraHeaders = new HashMap();
    /**
     * Set each time a page starts loading; onDestroy reports the time since then as the active
     * view's retention time, and until a page starts it stays 0.
     */
    private long pageStartTime = 0;
    private long destroyTime = 0;

    @Override
    public void lazyLoad() {
        // Only clears the flag, and no content is fetched here, because initWebView already loads
        // the page when the view is built.
        if (!needsLoad || !dataLoaded) {
            return;
        } else {
            needsLoad = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for building the WebView, registering and unregistering the receiver, and starting
        // activities from the bridge.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web, container, false);
        needsLoad = true;
        // Runs on every view creation, but put overwrites the same two keys, so the map never
        // grows past two entries.
        extraHeaders.put("version", CommonUtils.getVersionName(AppContext.getContext()));
        extraHeaders.put("isinapk", "1");
        webContainer = (RelativeLayout) view.findViewById(R.id.webview);
        // When the view is rebuilt, for example after the pager drops and recreates it, the old
        // WebView still exists and may still be attached, so it is detached and destroyed before a
        // fresh one replaces it.
        if (webView != null) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
        webView = new WebView(activity);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webContainer.addView(webView);
        // Non-back keys and an empty history return false, so the activity gets the key. A back
        // press with history consumes the DOWN event and calls goBack only on UP, which gives one
        // step back per press.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (!webView.canGoBack()) {
                    return false;
                }
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.goBack();
                    }
                });
                return true;
            }
        });

        // The flag stops a rebuilt view from registering the same receiver a second time;
        // onDestroy clears it when it unregisters.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.dradaria.loginstate.change");
            activity.registerReceiver(loginReceiver, filter);
        }

        // Needs the new WebView to exist already; it also creates jsInterface, which onDestroy
        // later uses.
        initWebView();

        loadingView = (LoadingView) view.findViewById(R.id.loading);
        // Retry reloads the url with the headers and shows the web container again at once; if the
        // load fails again, the onReceivedError callbacks bring back the failure view.
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url, extraHeaders);
                    loadingView.hide();
                    webContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Sends the closing active-view event with the bridge's last report map plus the time
        // since the last page start; any exception is only printed, so teardown below still runs.
        try {
            destroyTime = System.currentTimeMillis();
            jsInterface.getLastReportMap().put("attr_retention_time", destroyTime - pageStartTime
                    + "");
            AnalyticsHelper.trackEvent(activity, "evt_end_view_active",
                    jsInterface.getLastReportMap());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Teardown order matters: the bridge is released first, then queued handler messages are
        // dropped so a pending reload cannot reach the WebView after it is destroyed.
        if (jsInterface != null) {
            jsInterface.onDestroy();
            jsInterface = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (webView != null) {
            webView.removeJavascriptInterface("shopClient");
            // Loads an empty document so the current page stops before the WebView is detached and
            // destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        // The flag is reset before unregistering. An IllegalArgumentException saying the receiver
        // is not registered is swallowed, and any other one is rethrown.
        if (receiverRegistered && loginReceiver != null) {
            try {
                receiverRegistered = false;
                activity.unregisterReceiver(loginReceiver);
            } catch (IllegalArgumentException e) {
                if (!e.getMessage().contains("Receiver not registered")) {
                    throw e;
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Closes the visit that onResume opened: if it resumed at 10000 ms and pauses at 25000 ms,
     * attr_retention_time is "15000". Analytics failures are only printed.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            visibleEndTime = System.currentTimeMillis();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("attr_link", getUrl());
            map.put("attr_retention_time", String.valueOf(visibleEndTime - visibleStartTime));
            map.put("attr_view", getViewType());
            AnalyticsHelper.trackEvent(activity, "evt_end_view_page_visit",
                    map);
            LogUtils.infoWithTag(logTag, map.toString());
            if (isReYunEnabled()) {
                ReYunSDK.getInstance().trackSessionEnd(getClass().getSimpleName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the visit timer and sends the page-visit event; the session start recorded here pairs
     * with the session end in onPause when isReYunEnabled returns true.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            visibleStartTime = System.currentTimeMillis();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("attr_link", getUrl());
            map.put("attr_view", getViewType());
            AnalyticsHelper.trackEvent(activity, "evt_view_page_visit", map);
            LogUtils.infoWithTag(logTag, map.toString());
            if (isReYunEnabled()) {
                ReYunSDK.getInstance().trackSessionStart(getClass().getSimpleName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reported as attr_view in both visit events; it is public and not final, so a subclass can
     * override it.
     */
    public String getViewType() {
        return "active";
    }

    /**
     * The url is rewritten in place by appendVersionParam, so getUrl returns the normalized form
     * with the version parameter.
     */
    public void setUrl(String url) {
        this.url = url;
        appendVersionParam();
    }

    /**
     * Pauses or resumes the WebView as the pager hides or shows this page, separately from the
     * fragment's own onPause and onResume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (webView != null) {
                webView.onResume();
            }
        } else {
            if (webView != null) {
                webView.onPause();
            }
        }
    }

    /**
     * Hook that gates session tracking in onPause and onResume; it returns true here.
     */
    protected boolean isReYunEnabled() {
        return true;
    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.infoWithTag("Share", "onPageFinished:" + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.verboseWithTag("Share", "onPageStarted:" + url);
            pageStartTime = System.currentTimeMillis();
            if (isProductShowUrl(url)) {
                openProductDetail(url);
                getActivity().finish();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From API 23 on, the request-based overload below does this work, so this legacy
            // callback only acts on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            loadingView.showFailedView();
            webContainer.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failed main page hides the WebView; failed images, scripts or other
            // sub-resources leave the page on screen.
            if (request.isForMainFrame()) {
                loadingView.showFailedView();
                webContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Account hosts never load inside the WebView; the native login screen opens instead
            // and the load is cancelled.
            if (url.contains("account.dradaria.com") || url.contains("account-test.server.dradaria.cn")) {
                openLoginActivity();
                return true;
            } else if (isProductShowUrl(url)) {
                openProductDetail(url);
                return true;
            } else {
                LogUtils.verboseWithTag("Share", "6.....shouldOverrideUrlLoading:" + url);
                // A link on the same host as the fragment's url, compared case-insensitively,
                // returns false and loads in place. A link on another host, or one with no host at
                // all, goes to an ACTION_VIEW intent, and if no app can handle it the exception is
                // only printed.
                String host = Uri.parse(url).getHost();
                if (host == null || !host.equalsIgnoreCase(Uri.parse(DiscoverFragment.this.url).getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The bridge is created first and registered under "shopClient" near the end, so page
        // scripts can call its methods from the first load.
        jsInterface = new PurchaseJsInterface(webView, activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().supportZoom();
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultFontSize(15);
        webView.getSettings().setTextZoom(100);
        // Picks the zoom density from the screen density; see getZoomDensity for the mapping.
        WebSettings.ZoomDensity zoomDensity = getZoomDensity();
        webView.getSettings().setDefaultZoom(zoomDensity);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // remote WebView debugging only while the flag is on
            if (FeatureFlags.isEnabled()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(new FileDownloadListener());
        webView.addJavascriptInterface(jsInterface, "shopClient");
        // Loads only if setUrl ran before the view was created; otherwise the page waits for the
        // retry button, reload() or a login change.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url, extraHeaders);
        }
    }

    private void appendVersionParam() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            url = "http://" + url;
        }
        if (!url.contains("version=") && url.contains("?")) {
            url += "&";
        } else if (!url.contains("version=") && !url.contains("?")) {
            url += "?";
        } else {
            return;
        }
        url += "version=" + CommonUtils.getVersionName(AppContext.getContext());
    }

    /**
     * Hands each download URL to another app through a browsable VIEW intent; if no app can handle
     * it the exception is only printed and nothing else happens.
     */
    private class FileDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Intent in = new Intent(Intent.ACTION_VIEW);
            in.addCategory(Intent.CATEGORY_BROWSABLE);
            in.setData(Uri.parse(url));
            try {
                startActivity(in);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only exact buckets change the result: 120 gives CLOSE, 160 gives MEDIUM and 240 gives FAR.
     * Any other value, such as 320 or 480, stays at the MEDIUM default.
     */
    private WebSettings.ZoomDensity getZoomDensity() {
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (densityDpi) {
            case 120: // LDPI
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case 160: // MDPI
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case 240: // HDPI
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            default:
                break;
        }
        return zoomDensity;
    }

    /**
     * The match ignores case and spaces, so "A=Show.Product. Show" matches once it is lowered and
     * its spaces are removed.
     */
    private boolean isProductShowUrl(String url) {
        String urlDeWhitespace = url.toLowerCase().replace(" ", "");
        if (urlDeWhitespace.contains("a=show.product.show")) {
            return true;
        }
        return false;
    }

    /**
     * Passes the whole link as load_url, so the product screen loads that exact page.
     */
    private void openProductDetail(String url) {
        Intent intent = new Intent(activity, ProductDetailActivity.class);
        intent.putExtra("load_url", url);
        startActivity(intent);
    }

    /**
     * Unlike the other loads, this one sends no extra headers.
     */
    public void reload() {
        if (!TextUtils.isEmpty(url) && webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Page scripts call these methods through "shopClient"; each one starts a native screen
     * through the stored activity.
     */
    private class PurchaseJsInterface extends WebJsBridge {
        public PurchaseJsInterface(WebView webView, Activity activity) {
            super(webView, activity);
        }

        @Override
        @JavascriptInterface
        public void lookAllOrder() {
            Intent intent = new Intent();
            intent.setClass(AppContext.getContext(), OrderListActivity.class);
            activity.startActivity(intent);
        }

        @Override
        @JavascriptInterface
        public void suningWebPayCallback(String payResult) {
            // Needs a logged-in account, otherwise the login screen opens instead. On success the
            // payment result goes into the host activity's own intent, which is set as its result
            // with RESULT_CANCELED, and the activity is not finished here.
            if (!Account.INSTANCE.getLoginStatus()) {
                openLoginActivity();
                return;
            }
            Intent intent = activity.getIntent();
            intent.putExtra("pay_result", payResult);
            activity.setResult(Activity.RESULT_CANCELED, intent);
        }

        @Override
        @JavascriptInterface
        public void toShopAdress(String type) {
            Intent in;
            in = new Intent();
            in.setClass(AppContext.getContext(), EditAddressActivity.class);
            in.putExtra("toShopAddressActivity", type);
            activity.startActivity(in);
        }

        @Override
        @JavascriptInterface
        public void continueShopping() {
            Intent intent = new Intent();
            intent.setClass(AppContext.getContext(), MainActivity.class);
            // MainActivity receives the action "continue_buy" to tell this entry apart from other
            // launches.
            intent.setAction("continue_buy");
            activity.startActivity(intent);
        }

        @Override
        @JavascriptInterface
        public void panicBuying(String orderId) {
            // Opening order details needs a logged-in account; otherwise the login screen opens
            // and no order screen starts.
            if (!Account.INSTANCE.getLoginStatus()) {
                openLoginActivity();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("order_id", orderId);
            intent.setClass(AppContext.getContext(), OrderDetailActivity.class);
            activity.startActivity(intent);
        }

        @Override
        @JavascriptInterface
        public void toMyreservation(int type) {
            Intent in = new Intent();
            in.putExtra("type", type);
            in.setClass(AppContext.getContext(), MyReservationActivity.class);
            activity.startActivity(in);
        }
    }

    /**
     * Does not reload directly; it posts message 3 to the handler so the reload runs on the
     * handler's thread, and onDestroy can cancel it.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.dradaria.loginstate.change".equals(action)) {
                handler.sendEmptyMessage(3);
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the thread that builds the fragment.
     * Message 3 reloads the url with the extra headers, and every other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    if (!TextUtils.isEmpty(url)) {
                        webView.loadUrl(url, extraHeaders);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by the account-host link check and the bridge's login checks.
     */
    private void openLoginActivity() {
        Intent intent = new Intent(activity, InitActivity.class);
        activity.startActivity(intent);
    }
}
