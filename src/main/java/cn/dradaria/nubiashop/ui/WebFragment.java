/*
 * Hosts a shop web page inside a fragment and connects it to native cart, checkout, login and
 * share screens. The URL comes in through setArguments or setLoadUrl, and onCreateView loads it
 * with extra headers. The WebViewClient sends account, product-detail and foreign-host links to
 * native or external screens. The page calls the "shopClient" JavaScript bridge to store share
 * data, add to cart, check out or change the title. A cart or checkout request made while logged
 * out is parked in the pending fields and finished in onActivityResult once login returns. Network
 * and broadcast results reach the UI through the Handler.
 */
package cn.dradaria.nubiashop.ui;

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
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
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

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.CartActivity;
import cn.dradaria.nubiashop.NewCartActivity;
import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SubmitOrderActivity;
import cn.dradaria.nubiashop.controler.SaleService;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.SycContextInfo;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.AppInstallChecker;
import cn.dradaria.nubiashop.utils.AppUtils;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.FeatureFlags;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.ShareDialog;
import cn.dradaria.nubiashop.utils.WebJsBridge;
import cn.dradaria.nubiashop.view.LoadingView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.ui2.ToastUtil;
import share.BaseShare;
import share.ShareInfo;
import share.SinaShare;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class WebFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = WebFragment.class.getSimpleName();

	private int backFinishType;
	private WebView webView;
	private RelativeLayout webContainer;
	private ShopJsInterface jsBridge;
	private HashMap<String, String> pageTitles;
	View rootView;

	private String currentUrl = "";
	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> uploadMessageArray;

	/*ActionBar*/
	private LinearLayout titleBar;
	private View shareButton;
	private View cartButton;
	private View spikeButton;
	private TextView titleView;
	private ShareInfo shareContent;
	private String remindUrl = "";

	private LoadingView loadingView;
	private String title;

	private String shareChannels = "1,2,3,4,5,6";
	private boolean shareEnabled = true;
	private Map extraHeaders = new HashMap();
	private long pageStartTime = 0;
	private long pageEndTime = 0;
	private int otherAppOpened;

	/**
	 * Shares only on product-detail pages or pages that opt in. The URL is lowercased and its
	 * spaces removed first, so "NeedShare = 1" still matches "needshare=1".
	 */
	private void checkShareVisibility(String url) {
		shareEnabled = url.toLowerCase().replace(" ", "").contains("a=show.product.show") || url.toLowerCase().replace(" ", "").contains("needshare=1");
		LogUtils.infoWithTag("Share","checkShare->" + url.toLowerCase().replace(" ", "") + ":" + shareEnabled);
		if (shareEnabled){
			shareButton.setVisibility(View.VISIBLE);
		} else{
			shareButton.setVisibility(View.GONE);
		}
	}

	class MyChromeViewClient extends WebChromeClient {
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

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			LogUtils.error("title:" + title + ",url:" + view.getUrl());
		}
		/**
		 * Keeps the WebView's callback so that onActivityResult (request 1) can answer it.
		 * Returning true tells the WebView that a chooser is being shown.
		 */
		@Override
		public boolean onShowFileChooser(WebView webView,
										 ValueCallback<Uri[]> filePathCallback,
										 FileChooserParams fileChooserParams) {
			uploadMessageArray = filePathCallback;
			openImageChooser();
			return true;
		}

	}

	/**
	 * Request code 1 ties the picked image back to the file-chooser branch of onActivityResult.
	 */
	private void openImageChooser() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "请选择图片："), 1);
	}

	private WebChromeClient chromeClient = new MyChromeViewClient();
	private WebViewClient viewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtils.infoWithTag("Share", "2.........onPageFinished:" + url);
			super.onPageFinished(view, url);
			// The spinner may have been shown by shouldOverrideUrlLoading for chat pages, so it is
			// hidden once loading ends.
			if (loadingView.isLoading()){
				loadingView.hide();
			}

			checkShareVisibility(url);

			if (!TextUtils.isEmpty(pageTitles.get(url))) {
				titleView.setText(pageTitles.get(url));
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogUtils.errorWithTag("Share", "2.........onPageStarted:" + url);
			pageStartTime = System.currentTimeMillis();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// 23版本以上会重写此方法
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				return;
			}
			loadingView.showFailedView();
			webContainer.setVisibility(View.GONE);
		}

		@RequiresApi(api = Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			// Failed sub-resources such as images are ignored. Only a failed main document
			// replaces the page with the retry view.
			if (request.isForMainFrame()) {
				loadingView.showFailedView();
				webContainer.setVisibility(View.GONE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("account.dradaria.com") || url.contains("account-test.server.dradaria.cn") ||
					url.contains("account-test.dradaria.com")) {
				// The agreement page is the one account page left to load in the WebView. Any
				// other account URL opens the native login with request 3.
				if (!url.contains("res/html/agreement")) {
					openLogin();
					return true;
				}
			}
			if (isProductDetailUrl(url)) {
				openProductDetail(url);
				return true;
			}
			String host = Uri.parse(url).getHost();
			// The host is compared with the current page URL's host, ignoring case. A link with no
			// host, or with a different one, goes to an outside app, and the call does nothing if
			// no app can handle it.
			if (host == null || !host.equalsIgnoreCase(Uri.parse(currentUrl).getHost())) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			// Only limited-sale pages show the remind and cart buttons. Every other same-host link
			// hides them.
			spikeButton.setVisibility(url.contains("limitsaleactive") ? View.VISIBLE : View.GONE);
			cartButton.setVisibility(url.contains("limitsaleactive") ? View.VISIBLE : View.GONE);
			if (url.contains("live800")) {
				loadingView.showLoading();
			}
			LogUtils.errorWithTag("Share", "2.........shouldOverrideUrlLoading:" + url);
			return false;
		}

	};

	private boolean isProductDetailUrl(String url) {
		//检测商品详情
		return url.toLowerCase().replace(" ", "").contains("a=show.product.show");
	}

	public static WebFragment newInstance() {
		return new WebFragment();
	}

	private void openProductDetail(String url) {
		// The native detail screen receives the full URL under the same "load_url" key this
		// fragment reads.
		Intent intent = new Intent(getContext(), ProductDetailActivity.class);
		intent.putExtra("load_url", url);
		startActivity(intent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		pageTitles = new HashMap<>();
		jsBridge = new ShopJsInterface(webView, getActivity());
		/* 设置支持JavaScript */
		webView.getSettings().setJavaScriptEnabled(true);
		/* 设置支持缩放 */
		webView.getSettings().supportZoom();
		/* 设置启用内置的缩放装置 */
		webView.getSettings().setBuiltInZoomControls(true);
		//设置用来显示webView中的HTML标签的字体的默认字号大小
		webView.getSettings().setDefaultFontSize(15);
		//设置webView中的文本字符的缩放百分比
		webView.getSettings().setTextZoom(100);
		// The default zoom follows the screen density; see getZoomDensity.
		WebSettings.ZoomDensity zoomDensity = getZoomDensity();
		//按屏幕密度设置webView默认页面的缩放
		webView.getSettings().setDefaultZoom(zoomDensity);
		/* 设置setUseWideViewPort方法设置webView推荐使用的窗口，使html界面自适应屏幕 */
		webView.getSettings().setUseWideViewPort(true);
		/* 设置setLoadWithOverviewMode方法加载页面自适应屏幕大小 */
		webView.getSettings().setLoadWithOverviewMode(true);
		//设置js能够开启新窗口
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		/*不保存用户密码*/
		webView.getSettings().setSavePassword(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Remote debugging of page contents is turned on only when the feature flag allows it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && FeatureFlags.isEnabled()) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		/* 启用DOM存储 */
		webView.getSettings().setDomStorageEnabled(true);
		//在wap页面显示图片
		webView.getSettings().setBlockNetworkImage(false);
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(viewClient);
		// Pages reach ShopJsInterface under the JavaScript name "shopClient". onDestroy removes it
		// under the same name.
		webView.addJavascriptInterface(jsBridge, "shopClient");
		//手动指定下载
		webView.setDownloadListener(new ExternalDownloadListener());

		shareButton = findView(R.id.web_share);
		shareButton.setOnClickListener(this);
		// This first check is case-sensitive and uses the starting URL. After each page load,
		// checkShareVisibility decides again.
		shareButton.setVisibility(currentUrl.contains("needshare=1") ? View.VISIBLE : View.GONE);

		cartButton = findView(R.id.web_cart);
		cartButton.setOnClickListener(this);

		spikeButton = findView(R.id.web_spike);
		spikeButton.setOnClickListener(this);

		titleBar = findView(R.id.title);
		titleView = findView(R.id.web_title);
		titleView.setOnClickListener(this);
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
	}


	@Override
	public void setArguments(@Nullable Bundle args) {
		super.setArguments(args);
		if (args == null) {
			return;
		}
		currentUrl = args.getString("load_url");
		args.getInt("title_click_finish", -1);
		if (!(currentUrl.startsWith("http://") || currentUrl.startsWith("https://"))) {
			currentUrl = "http://" + currentUrl;
		}
		// The version goes before any fragment. For example, "a?b=1" becomes "a?b=1&version=V",
		// "a" becomes "a?version=V", and "a?b=1#c" becomes "a?b=1&version=V#c". A URL that already
		// carries "version=" is left alone.
		if (!currentUrl.contains("version=") && currentUrl.contains("?") && !currentUrl.contains("#")){
			currentUrl = currentUrl+"&version="+CommonUtils.getVersionName(AppContext.getContext());
		}else if (!currentUrl.contains("version=") && !currentUrl.contains("?")){
			currentUrl = currentUrl+"?version="+CommonUtils.getVersionName(AppContext.getContext());
		}else if (!currentUrl.contains("version=") && currentUrl.contains("?") && currentUrl.contains("#")){
			try {
				String[] parts = currentUrl.split("#");
				currentUrl = parts[0]+"&version="+CommonUtils.getVersionName(AppContext.getContext())+"#"+parts[1];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LogUtils.warnWithTag(TAG, " loadUrl:" + currentUrl);
		title = args.getString("title");
	}

	private void readArguments() {
		Bundle args = getArguments();
		if (args == null) {
			return;
		}

	}

	@Nullable
	public <T extends View> T findView(@IdRes int id) {
		return rootView.findViewById(id);
	}

	public void onActionFinished() {
	}

	/**
	 * Does nothing once the fragment is detached, so bridge callbacks that arrive late don't fail
	 * on a null activity.
	 */
	public void postToUi(Runnable r) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(r);
	}

	public void sendBroadcastSafely(Intent intent) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.sendBroadcast(intent);
	}

	private class ExternalDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype,
									long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The result comes back through cartCallback under the "add_to_cart" tag. The analytics event
	 * is recorded when the request is sent, whatever its outcome.
	 */
	private void addToCart4(String productId) {
		if (TextUtils.isEmpty(productId)) {
			return;
		}
		LogUtils.infoWithTag(TAG, "addToCart->" + productId);
		SaleService.addMerchandiseToCart(cartCallback, productId, Account.INSTANCE.getTokenId());
		// 加入购物车統計
		HashMap map = new HashMap<>();
		map.put("product_id", productId);
		AnalyticsHelper.trackEvent(getContext(), "cart", map);
	}

	public WebFragment() {
		// 登录同步回调，创建后未被引用
		new ResponseCallback() {
			@Override
			public void onComplete(Object data, String tag) {
				try {
					SycContextInfo info = (SycContextInfo) data;
					webView.loadUrl("javascript:loginAgainComplete()");
					webView.loadUrl("javascript:acceptLoginUrl(" + new JSONArray(info.getmSyncContext()) + ")");
				} catch (Exception e) {
				}
			}

			@Override
			public void onError(AppException error, String tag) {
			}
		};
	}

	private String pendingCartProduct;
	private String pendingBuyFrom;

	/**
	 * Both values are needed. "is_cart" is 0 because this order starts from a web page rather than
	 * from the cart list.
	 */
	private void checkout(String cartParam, String buyFrom) {
		if (TextUtils.isEmpty(cartParam) || TextUtils.isEmpty(buyFrom)) {
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("cartParam", cartParam);
		intent.putExtra("buyFrom", buyFrom);
		intent.putExtra("is_cart", 0);
		intent.setClass(requireContext(), SubmitOrderActivity.class);
		startActivity(intent);
	}


	/**
	 * Goes through setArguments, so a URL set here gets the same scheme and version normalisation.
	 */
	public void setLoadUrl(String url) {
		Bundle args = new Bundle();
		args.putString("load_url", url);
		setArguments(args);
	}


	private String pendingCheckoutParam;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				if (uploadMessage == null && uploadMessageArray == null) {
					return;
				}
				// A cancelled pick still answers the WebView with null. Without an answer, the
				// page's file input could not open the chooser again.
				if (resultCode != Activity.RESULT_OK) {
					if (uploadMessage != null) {
						uploadMessage.onReceiveValue(null);
						uploadMessage = null;
					}
					if (uploadMessageArray != null) {
						uploadMessageArray.onReceiveValue(null);
						uploadMessageArray = null;
					}

				}

				if (resultCode == Activity.RESULT_OK) {
					Uri result = null;
					// When the picker returns no data, the array callback receives a one-element
					// array holding null.
					if (requestCode == 1 && data != null) {
						result = data.getData();
					}
					if (uploadMessage != null) {
						uploadMessage.onReceiveValue(result);
						uploadMessage = null;
					}
					if (uploadMessageArray != null) {
						uploadMessageArray.onReceiveValue(new Uri[]{result});
						uploadMessageArray = null;
					}
				}
				break;
			case 2:
				if (resultCode == 1) {
					webView.reload();
				}
				break;
			case 3:
				// A parked cart item takes priority over a parked checkout. For example,
				// addToCart("p1") while logged out parks "p1", and a successful login then adds
				// it. Both pending fields are cleared afterwards, even if login was cancelled.
				if (!TextUtils.isEmpty(pendingCartProduct)) {
					if (resultCode != Activity.RESULT_CANCELED) {
						addToCart4(pendingCartProduct);
					}
				} else if (!TextUtils.isEmpty(pendingCheckoutParam)) {
					if (resultCode != Activity.RESULT_CANCELED) {
						checkout(pendingCheckoutParam, pendingBuyFrom);
					}
				}
				pendingCartProduct = null;
				pendingCheckoutParam = null;
				break;
			case 32973:
				//新浪微博分享
				LogUtils.infoWithTag("Share", "onActivityResult weibo");
				if (SinaShare.getInstance() != null && SinaShare.getInstance().getSsoHandler() != null) {
					SinaShare.getInstance().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
				}
				break;

		}

		Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
			@Override
			public void onComplete(Object o) {

			}

			@Override
			public void onError(UiError uiError) {
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onWarning(int i) {

			}
		});
	}

	/**
	 * Request code 3 sends the login result to the pending-action branch of onActivityResult.
	 */
	private void openLogin() {
		startActivityForResult(new Intent(getContext(), InitActivity.class), 3);
	}


	private BaseShare.ShareListener shareCallback = new BaseShare.ShareListener() {
		@Override
		public void onComplete() {
			try {
				// Calls the page's is_share() function so the page can react to a completed share.
				// Any exception here is logged and the toast still shows.
				webView.loadUrl("javascript:is_share()");
			} catch (Exception e) {
				e.printStackTrace();
			}
			ToastUtil.showXToast(R.string.share_success,Toast.LENGTH_SHORT);
		}

		@Override
		public void onError() {
			ToastUtil.showXToast(R.string.share_fail,Toast.LENGTH_SHORT);
		}

		@Override
		public void onCancel() {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.web_cart:
				if (!AppUtils.isEnabled()) {
					startActivity(new Intent(getContext(), CartActivity.class));
				} else {
					// AppUtils.isEnabled() decides which of the two cart screens opens.
					NewCartActivity.start(getContext());
				}
				break;
			case R.id.web_share:
				// shareContent is set only by the page through getShareContent. Until the page
				// calls it, the share button does nothing.
				if (null == shareContent) {
					return;
				}
				try{
					new ShareDialog(getActivity(), shareChannels, shareContent, shareCallback);
				} catch (Exception e) {
					LogUtils.debugWithTag(TAG, Log.getStackTraceString(e));
					ToastUtil.showXToast(R.string.share_fail,Toast.LENGTH_SHORT);
				}
				break;
			case R.id.web_spike:
				// remindUrl comes from the page through getMyRemindUrl and is loaded with the same
				// extra headers as every other page.
				if (!TextUtils.isEmpty(remindUrl)) {
					webView.loadUrl(remindUrl, extraHeaders);
				}
				break;
		}
	}

	private BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A login change is routed through handler message 3, which reloads currentUrl so the
			// page picks up the new session.
			if ("cn.dradaria.loginstate.change".equals(action)) {
				handler.sendEmptyMessage(3);
			} else if ("weixin_share_success".equals(action)) {
				try {
					webView.loadUrl("javascript:is_share()");
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtil.showXToast("微信分享成功",Toast.LENGTH_SHORT);
			} else if ("sina_share_successe".equals(action)) {
				try {
					webView.loadUrl("javascript:is_share()");
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtil.showXToast("微博分享成功",Toast.LENGTH_SHORT);
			}
		}
	};

    private ResponseCallback cartCallback = new ResponseCallback() {
        @Override
        public void onComplete(Object data, String tag) {
            // This callback may run off the main thread, so it only posts to the handler. Message
            // 2 means success, and message 1 carries the error text when there is any.
            if ("add_to_cart".equals(tag)) {
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onError(AppException error, String tag) {
            if ("add_to_cart".equals(tag)) {
                Message msg = handler.obtainMessage(1);
                if (!TextUtils.isEmpty(error.getDescription())) {
                    msg.obj = error.getDescription();
                }
                msg.sendToTarget();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();

        // Listens for login changes and for the two share-success broadcasts. The receiver is
        // registered on the activity and must be unregistered in onDestroy.
        IntentFilter it = new IntentFilter();
        it.addAction("action_refresh_cart_count");
        it.addAction("cn.dradaria.loginstate.change");
        it.addAction("weixin_share_success");
        it.addAction("sina_share_successe");
        getActivity().registerReceiver(loginStateReceiver, it);
		// These headers go with every loadUrl in this class. They tell the server the app version
		// and that the page is shown inside the app.
		extraHeaders.put("version", CommonUtils.getVersionName(AppContext.getContext()));
		extraHeaders.put("isinapk","1");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_web_layout, container, false);

        loadingView = findView(R.id.web_loading);
        // Retry reloads currentUrl and shows the web container again, which the error handlers had
        // hidden.
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(currentUrl)) {
                    webView.loadUrl(currentUrl, extraHeaders);
                    loadingView.hide();
                    webContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        webContainer = findView(R.id.webview);
        // The WebView is created in code and added to the layout container. destroyWebView later
        // detaches it from that parent before destroying it.
        webView = new WebView(getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webContainer.addView(webView);

        initWebView();
        webView.loadUrl(currentUrl, extraHeaders);
        return rootView;
    }

	@Override
	public void onDestroy() {
		try{
			pageEndTime = System.currentTimeMillis();
			// Time on page is the gap between the last onPageStarted and destruction. For example,
			// 1000 ms and 6000 ms give "5000". A failure here is caught so the cleanup below still
			// runs.
			jsBridge.getLastReportMap().put("attr_retention_time",""+(pageEndTime - pageStartTime));
			AnalyticsHelper.trackEvent(getContext(), "evt_end_view_active", jsBridge.getLastReportMap());
		}catch (Exception e){
			e.printStackTrace();
		}
        if (jsBridge != null) {
            jsBridge.onDestroy();
            jsBridge = null;
        }
        if (handler != null) {
            // Clears queued messages, so a late cart result or reload cannot touch a destroyed
            // WebView.
            handler.removeCallbacksAndMessages(null);
        }
        if (webView != null) {
            webView.removeJavascriptInterface("shopClient");
        }
		destroyWebView();
        if (loginStateReceiver != null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.unregisterReceiver(loginStateReceiver);
            }
        }
        // Answers any chooser callback still waiting with null, so the WebView is not left waiting
        // on a fragment that is gone.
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
        super.onDestroy();
    }

	private void destroyWebView() {
		if (webView != null) {
			// The WebView must come out of its parent before destroy(). Setting the field to null
			// afterwards makes the later null checks skip it.
			webView.removeAllViews(); //webview 包含层级结构，需要先删除其内部的包含关系
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.setTag(null);
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private WebSettings.ZoomDensity getZoomDensity() {
		// 默认显示比例,默认为WebSettings.ZoomDensity.MEDIUM
		// WebView中preView的显示比例
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		// Only high, medium and low densities are mapped. Any other density, such as xhigh, keeps
		// MEDIUM.
		switch (densityDpi) {
			case DisplayMetrics.DENSITY_HIGH:
				zoomDensity = WebSettings.ZoomDensity.FAR;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				zoomDensity = WebSettings.ZoomDensity.MEDIUM;
				break;
			case DisplayMetrics.DENSITY_LOW:
				zoomDensity = WebSettings.ZoomDensity.CLOSE;
				break;
		}

		return zoomDensity;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread the handler was created on. Message 3 reloads the page, 1 shows a
			// cart error (with the server's text when given), and 2 refreshes the cart list and
			// shows a success message.
			switch (msg.what) {
				case 3:
					if (!TextUtils.isEmpty(currentUrl)) {
						webView.loadUrl(currentUrl, extraHeaders);
					}
					break;
				case 1:
					if (msg.obj == null) {
						ToastUtil.showXToast(R.string.add_to_cart_fail,Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showXToast((String) msg.obj,Toast.LENGTH_SHORT);
					}
					break;
				case 2:
					sendBroadcastSafely(new Intent("action_refresh_cart_list"));
					ToastUtil.showXToast(R.string.add_to_cart_succ,Toast.LENGTH_SHORT);
					onActionFinished();
					break;
			}
		}
	};

	private class ShopJsInterface extends WebJsBridge {

        public ShopJsInterface(WebView webView, Activity activity) {
            super(webView, activity);
        }


        @JavascriptInterface
        public void getShareContent(String cUrl, String imgUrl, String content) {
            LogUtils.infoWithTag("Share", "url:" + cUrl + "image:" + imgUrl + "content:" + content);
            // Share data needs both a link and a text. If either is missing, the earlier
            // shareContent is kept.
            if (TextUtils.isEmpty(cUrl) || TextUtils.isEmpty(content)) {
                return;
            }
            shareContent = new ShareInfo(content, imgUrl, null, cUrl);
        }

		@SuppressLint("JavaInterface")
		@JavascriptInterface
		public void openDrawOrder(String all_draw_id) {

		}

        @JavascriptInterface
        public void shareProduct(String shareChannels, String url, String picUrl, String title) {
            requireActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (TextUtils.isEmpty(shareChannels) || TextUtils.isEmpty(url)) {
                        return;
                    }
                    ShareInfo info = new ShareInfo(title, picUrl, "", url);
                    try{
                        new ShareDialog(getActivity(), shareChannels, info, shareCallback);
                    }catch (Exception e){
                        LogUtils.debugWithTag(TAG, Log.getStackTraceString(e));
                        ToastUtil.showXToast(R.string.share_fail,Toast.LENGTH_SHORT);
                    }

                }
            });
        }

        @JavascriptInterface
        public void shareProduct(String shareChannels, String url, String picUrl, String title, String des) {
            requireActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (TextUtils.isEmpty(shareChannels) || TextUtils.isEmpty(url) || TextUtils.isEmpty(des)) {
                        return;
                    }
                    ShareInfo info = new ShareInfo(title, picUrl, des, url);
                    try{
                        new ShareDialog(getActivity(), shareChannels, info, shareCallback);
                    } catch (Exception e){
                        LogUtils.debugWithTag(TAG, Log.getStackTraceString(e));
                        ToastUtil.showXToast(R.string.share_fail,Toast.LENGTH_SHORT);
                    }
                }
            });
        }

        @JavascriptInterface
        public void addToCart(String product, String buyType) {
            // The product is parked before the login check and any parked checkout is dropped.
            // When already logged in, the item is added at once and nothing stays parked.
            pendingCartProduct = product;
            pendingCheckoutParam = null;
            if (!Account.INSTANCE.getLoginStatus()) {
                openLogin();
            } else {
                pendingCartProduct = null;
                addToCart4(product);
            }
        }


        @JavascriptInterface
        public void checkoutJava(String param, String buyFrom) {
            LogUtils.infoWithTag(TAG, "checkout:" + param);
            // Parks the checkout and drops any parked cart item. When logged out, onActivityResult
            // resumes the checkout after login.
            pendingCheckoutParam = param;
            pendingBuyFrom = buyFrom;
            pendingCartProduct = null;
            if (!Account.INSTANCE.getLoginStatus()) {
                openLogin();
            } else {
                pendingCheckoutParam = null;
                checkout(param, buyFrom);
            }
        }

        @JavascriptInterface
        public void getMyRemindUrl(String url) {
            remindUrl = url;
        }

        @JavascriptInterface
        public void onBackFinishActivity(int flag) {
            backFinishType = flag;
        }

        @JavascriptInterface
		public void changeTitle(String txt){
			// The title view can only be changed on the UI thread.
			postToUi(new Runnable() {
				@Override
				public void run() {
					titleView.setText(txt);
				}
			});
		}
		@JavascriptInterface
		public void hasTitle(int is){
			postToUi(new Runnable() {
				@Override
				public void run() {
					// 1 shows the title bar. Any other value hides it.
					titleBar.setVisibility(is==1?View.VISIBLE:View.GONE);
				}
			});
		}


		@JavascriptInterface
		public void toOtherApplication(String packageName, String url,String scheme){
			otherAppOpened = 1;
			try {
				// Nothing happens unless all three values are given. If the package is not
				// installed, url becomes currentUrl and is loaded through handler message 3.
				// Otherwise the scheme opens the other app, and any failure shows a toast.
				if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(url) || TextUtils.isEmpty(scheme)) {
					return;
				} else if (!AppInstallChecker.isInstalled(AppContext.getContext(), packageName)) {
					currentUrl = url;
					handler.sendEmptyMessage(3);
				} else {
					Uri uri = Uri.parse(scheme);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					onActionFinished();
				}
			}catch (Exception e){
				ToastUtil.showXToast("活动未开始",Toast.LENGTH_SHORT);
				onActionFinished();
			}
		}

    }

}
