package cn.dradaria.nubiashop.ui.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;

public class PrivacyStatementActivity extends BaseFragmentActivity implements View.OnClickListener{
    private Button closeButton;
    private String url;
    private WebView webView;
    private TextView downloadTextView;
    private View webLayout;
    /**
     * Stays true until the first page finishes loading; the download listener reads it to choose
     * which view to show.
     */
    private boolean isLoading = true;

    private void initViews() {
        closeButton = (Button) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webview);
        downloadTextView = (TextView) findViewById(R.id.webview_download);
        webLayout = findViewById(R.id.webview_ll);

        // This method only writes a log line.
        updateBackImageStatus();
        webView.getSettings().setJavaScriptEnabled(true);// 设置浏览器支持JS脚本
        webView.getSettings().supportZoom();
        webView.getSettings().setAllowFileAccess(false);// 禁止文件访问
        webView.getSettings().setBuiltInZoomControls(true);

        webView.getSettings().setDefaultFontSize(15);// 设置默认字体大小

        // The zoom level is chosen from the screen density by getZoomDensity.
        WebSettings.ZoomDensity zoomdensity = getZoomDensity();
        webView.getSettings().setDefaultZoom(zoomdensity);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setSavePassword(false);

        LogUtils.verboseWithTag("zpy", "loadurl:" + url);
        webView.loadUrl(url);

        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(webChromeClient);
        webView.setDownloadListener(downloadListener);
    }

    private void updateBackImageStatus() {
        LogUtils.verboseWithTag("zpy", "setBackwordImageStatus");
    }

    /**
     * Maps density to zoom level. High density gives FAR, medium gives MEDIUM and low gives CLOSE,
     * and any other density, such as xhdpi, falls back to MEDIUM.
     */
    private WebSettings.ZoomDensity getZoomDensity() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int density = displayMetrics.densityDpi;

        WebSettings.ZoomDensity zoomdensity;
        switch (density) {
        case DisplayMetrics.DENSITY_HIGH:
            zoomdensity = WebSettings.ZoomDensity.FAR;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            zoomdensity = WebSettings.ZoomDensity.MEDIUM;
            break;
        case DisplayMetrics.DENSITY_LOW:
            zoomdensity = WebSettings.ZoomDensity.CLOSE;
            break;
        default:
            zoomdensity = WebSettings.ZoomDensity.MEDIUM;
        }
        return zoomdensity;
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * Every callback logs and then defers to the default behaviour, except onPageFinished and
     * shouldOverrideUrlLoading.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onLoadResource(WebView view, String url) {
            LogUtils.verboseWithTag("zpy", "webview:onLoadResource");
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.verboseWithTag("zpy", "webview:onPageFinished");
            // After this, a later download takes the else branch in downloadListener.
            isLoading = false;
            updateBackImageStatus();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.verboseWithTag("zpy", "webview:onPageStarted->" + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.verboseWithTag("zpy", "webview:onReceivedError");
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                String host, String realm) {
            LogUtils.verboseWithTag("zpy", "webview:onReceivedHttpAuthRequest");
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            LogUtils.verboseWithTag("zpy", "webview:onReceivedLoginRequest");
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.verboseWithTag("zpy", "webview:shouldOverrideUrlLoading");
            if (url != null && !url.startsWith("neoshare://")) {
                PrivacyStatementActivity.this.url = url;
                view.loadUrl(url);
            }
            return true;
        }
        
       
    };

    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition,
                String mimetype, long contentLength) {
            LogUtils.verboseWithTag("zpy", "arg0:" + downloadUrl);
            LogUtils.verboseWithTag("zpy", "download:"+url);

            // If a download starts before any page has finished, the download text is shown and
            // isLoading is cleared. Any later download hides that text and shows the web layout
            // instead.
            if(isLoading){
                downloadTextView.setVisibility(View.VISIBLE);
                downloadTextView.setText(R.string.webview_download);
                isLoading = false;
            }else{
                downloadTextView.setVisibility(View.GONE);
                webLayout.setVisibility(View.VISIBLE);
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The download URL is handed to whatever app handles ACTION_VIEW. If none does, it is
            // only logged.
            Uri uri = Uri.parse(downloadUrl);
            if (uri != null) {
                intent.setData(uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.verboseWithTag("zpy", "no activity for download:" + downloadUrl);
                }
            }

        }
    };

    

    @Override
    public void onBackPressed() {
        // Reached only when onKeyDown passes the back key on, that is, when the WebView has no
        // earlier page.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // The close button is the only view registered with this listener, so a click always ends
        // the screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_statement_view);
        // The "url" extra must be present; if it is missing, url is null and the startsWith call
        // below throws.
        url = getIntent().getStringExtra("url");
        if(!url.startsWith("http://")&&!url.startsWith("https://")){
            url = "http://"+url;
        }

        if(!url.contains("version=")&&url.contains("?")){// url中没有version=但有?时，在末尾补上&version=
            url = url+"&version="+CommonUtils.getVersionName(AppContext.getContext());
        }else if(!url.contains("version=")&&!url.contains("?")){// url中既没有version=也没有?时，在末尾补上?version=
            url = url+"?version="+CommonUtils.getVersionName(AppContext.getContext());
        }
        
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Loads an empty page, removes the WebView from its parent, destroys it and clears the
        // field. Afterwards webView is null, which onKeyDown does not check.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;

        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps through WebView history first. Only at the first page does it fall
        // through to the default handling, which leads to onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            LogUtils.verboseWithTag("zpy", "onKeyDown");
            webView.goBack(); // 返回前一个页面
            updateBackImageStatus();
            return true;
        } else {
            LogUtils.verboseWithTag("zpy", "onKeyDown 2");
            return super.onKeyDown(keyCode, event);
        }        
    }
}
