package cn.dradaria.nubiashop.utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dradaria.nubiashop.AppContext;

public class AggregateWebView extends WebView {
    /**
     * Optional receiver for over-scroll reports. It stays null until setOnOverScrollListener is
     * called, and onOverScrolled skips the callback while it is null.
     */
    private OnOverScrollListener mOverScrollListener;

    public interface OnOverScrollListener {
        void onOverScrolled(AggregateWebView webView, boolean isOverScrolled);
    }

    public AggregateWebView(Context context) {
        this(context, null);
    }

    public AggregateWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain to this one, so every instance runs initSettings and is
     * focusable, including in touch mode, which lets the view take focus when touched.
     */
    public AggregateWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initSettings(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        //设置支持缩放
        settings.supportZoom();
        settings.setBuiltInZoomControls(true);
        settings.setDefaultFontSize(15);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setTextZoom(100);

        // getZoomDensity maps the device's screen dpi to one of the WebSettings zoom levels.
        settings.setDefaultZoom(getZoomDensity());

        // 缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setUseWideViewPort(true);// 关键点

        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        // 支持混合模式在Lollipop（5.0）及以上。
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 开启WebView远程调试
        if (version >= Build.VERSION_CODES.KITKAT && FeatureFlags.isEnabled()) {
            // Remote debugging of web contents is switched on only when the SDK is KitKat or newer
            // and FeatureFlags.isEnabled() returns true. The setting is static, so once on it
            // applies to every WebView in the process.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        settings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBlockNetworkImage(false);//支持网络图片
        settings.setBlockNetworkLoads(false);//支持网络数据加载
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // pageClient is already assigned at this point: instance field initializers run after
        // super(...) returns and before the constructor body calls initSettings.
        setWebViewClient(pageClient);
        setDownloadListener(new ExternalDownloadListener());
    }

    private WebSettings.ZoomDensity getZoomDensity() {
        // 获得手机的dpi
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity density = WebSettings.ZoomDensity.MEDIUM;
        // Only low dpi (CLOSE) and high dpi (FAR) change the result; medium and every other
        // density, including those above high, keep MEDIUM.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                density = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = WebSettings.ZoomDensity.FAR;
                break;
            default:
                break;
        }
        return density;
    }

    @Override
    public void loadUrl(String url) {
        // A null or empty URL is ignored and nothing is loaded.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            url = "http://" + url;
        }

        if (!url.contains("version=") && url.contains("?")) {
            url += "&version=" + CommonUtils.getVersionName(AppContext.getContext());
        } else if (!url.contains("version=") && !url.contains("?")) {
            url += "?version=" + CommonUtils.getVersionName(AppContext.getContext());
        }

        super.loadUrl(url);
    }

    /**
     * Every override defers to the default WebViewClient. With a client set and false returned
     * from shouldOverrideUrlLoading, link navigation stays inside this view instead of opening
     * another app.
     */
    private WebViewClient pageClient = new WebViewClient() {

        /**
         * 网页加载完成
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * 网页开始加载
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            request.isForMainFrame();
        }
    };

    private class ExternalDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The download URL is handed to whichever app handles ACTION_VIEW for it; this view
            // downloads nothing itself.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is required because the intent is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                AppContext.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If no app can handle the URI, the failure is only logged and the download is
                // dropped.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // 处理WebView竖直滚动
        if (mOverScrollListener != null) {
            // Reports true only when vertical scrolling is clamped at a non-zero offset, which
            // leaves out the top edge where scrollY is 0. Horizontal clamping is ignored.
            mOverScrollListener.onOverScrolled(this, scrollY != 0 && clampedY);
        }
    }

    public void setOnOverScrollListener(OnOverScrollListener listener) {
        mOverScrollListener = listener;
    }
}
