/*
 * Hosts the OAuth authorize flow in an in-app web view and reports the result through the
 * OAuthResponse passed in the launch intent. onCreate builds the views, reads the OAuthResponse
 * and OAuthInfo extras, then loads the URL built from OAuthInfo. AuthWebViewClient watches
 * navigation and intercepts any URL that starts with the redirect URI. It reads that URL from the
 * query string for the code flow or from the fragment for the token flow, then finishes after
 * sending a token or an error. A load error sets hasError, so the next page finish swaps in a
 * tap-to-retry error layout. Back walks the web history or cancels with an error.
 */
package cn.dradaria.oauthsdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.OAuthInfo;
import cn.dradaria.oauthsdk.OAuthToken;
import cn.dradaria.oauthsdk.api.NetConfig;
import cn.dradaria.oauthsdk.response.OAuthResponse;

import java.util.HashMap;
import java.util.Map;

import urls.DebugUtils;

import cn.dradaria.nubiashop.AppManager;
import net.NetUtils;
import stats.DebugLog;

public class WebOAuthActivity extends Activity {

	private WebView webView;
	/**
	 * Set by onReceivedError, then read and cleared by updateVisibility on the next page finish.
	 */
	private boolean hasError = false;
	/**
	 * True while the last finished page starts with the authorize URL; in that state Back cancels
	 * instead of going back in history.
	 */
	private boolean onAuthorizePage = false;
	/**
	 * Built on demand from NetConfig's base URL plus /oauth2/authorize; used only to recognise the
	 * authorize page, not to load it.
	 */
	private String authorizeUrl = null;
	private OAuthInfo oauthInfo;
	private static final String TAG = "WebOAuthActivity";
	private OAuthResponse oauthResponse;
	private RelativeLayout errorLayout;

	class AuthWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			DebugLog.debug(TAG, "onPageFinished url=" + url);
			// getAuthorizeUrl builds the URL if it is still empty, so this works even though
			// onCreate calls initAuthorizeUrl after the load has started.
			onAuthorizePage = url.startsWith(getAuthorizeUrl());
			updateVisibility();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			DebugLog.debug(TAG, "onPageStarted url=" + url);
			super.onPageStarted(view, url, favicon);
		}

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            DebugLog.debug(TAG, "onReceivedSslError");
            // Cancelling stops the load on any certificate error rather than proceeding.
            handler.cancel();
        }

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			DebugLog.debug(TAG, "onReceivedError failingUrl=" + failingUrl);
			hasError = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// the redirect url may carry the code or access token, so it is not logged
			DebugLog.debug(TAG, "shouldOverrideUrlLoading");

			// Returning true stops the web view from navigating to the redirect URI. Any response
			// type other than token is parsed as a code response from the query string.
			if (oauthInfo != null && url.startsWith(oauthInfo.getRedirectUri())) {
				if (oauthInfo.getResponseType().equals("token")) {
					handleTokenResponse(url);
				} else {
					handleCodeResponse(url);
				}
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
        }
    };

	private void handleCodeResponse(String resultUrl) {
		DebugLog.debug(TAG, "handleCodeResponse");
		Uri takeUri = Uri.parse(resultUrl);
		String code = takeUri.getQueryParameter("code");
		String state = takeUri.getQueryParameter("state");
		// Example: redirect?code=abc&state=xyz gives the token map {code=abc, state=xyz}. Without
		// a code, the error fields are read from the same query, and state is passed along either
		// way.
		if (!TextUtils.isEmpty(code)) {
			Map<String, String> result = new HashMap<String, String>();
			result.put("code", code);
			result.put("state", state);
			finishWithToken(new OAuthToken(result));
		} else {
			String error = takeUri.getQueryParameter("error");
			String error_description = takeUri.getQueryParameter("error_description");
			finishWithError(new OAuthError(error, error_description, state));
		}
	}

	private void handleTokenResponse(String resultUrl) {
		String state = null;

		String refResultUrl = null;
		if (!TextUtils.isEmpty(resultUrl)) {
			// With no '#', indexOf returns -1, so startIndex is 0 and the check fails. A '#' as
			// the last character makes startIndex equal to the length, which is also rejected.
			int startIndex = resultUrl.indexOf("#") + 1;
			if (startIndex > 0 && startIndex < resultUrl.length()) {
				refResultUrl = resultUrl.substring(startIndex);
			}
		}
		if (!TextUtils.isEmpty(refResultUrl)) {
			// Example: the fragment access_token=t&state=s is parsed into a map and sent as a
			// token. A fragment without access_token is parsed as an error response. A parse
			// failure in either case becomes a response_error.
			if (refResultUrl.contains("access_token")) {
				try {
					Map<String, String> result = DebugUtils.parseParams(refResultUrl);
					finishWithToken(new OAuthToken(result));
				} catch (Exception e) {
					e.printStackTrace();
					finishWithError(new OAuthError("response_error", e.getMessage()));
				}
			} else {
				try {
					Map<String, String> result = DebugUtils.parseParams(refResultUrl);
					finishWithError(new OAuthError(result.get("error"), result.get("error_description"), result.get("state")));
				} catch (Exception e) {
					e.printStackTrace();
					finishWithError(new OAuthError("response_error", e.getMessage()));
				}
			}
		} else {
			// With no usable fragment, the error fields are taken from the query string instead,
			// e.g. redirect?error=access_denied.
			Uri takeUri = Uri.parse(resultUrl);
			String error = takeUri.getQueryParameter("error");
			String descriptionError = takeUri.getQueryParameter("error_description");
			state = takeUri.getQueryParameter("state");
			finishWithError(new OAuthError(error, descriptionError, state));
		}
	}

	/**
	 * Both finish helpers report first and then close the activity; with no oauthResponse the
	 * activity still closes but no result is sent.
	 */
	private void finishWithError(OAuthError error) {
		DebugLog.debug(TAG, "error");
		if (oauthResponse != null) {
			oauthResponse.sendError(error);
		}
		finish();
	}

	private void finishWithToken(OAuthToken oauthToken) {
		DebugLog.debug(TAG, "token");
		if (oauthResponse != null) {
			oauthResponse.sendToken(oauthToken);
		}
		finish();
	}

	private void initAuthorizeUrl() {
		if (TextUtils.isEmpty(authorizeUrl)) {
			StringBuffer buffer = new StringBuffer();
			authorizeUrl = buffer.append(NetConfig.getBaseUrl()).append("/oauth2/authorize").toString();
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	private void initViews() {
		LayoutParams layoutParams = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		FrameLayout layout = new FrameLayout(WebOAuthActivity.this);
		layout.setLayoutParams(layoutParams);
		layout.setFitsSystemWindows(true);

		// 添加 WebView
		webView = new ProcessWebView(WebOAuthActivity.this);
		webView.setLayoutParams(layoutParams);

		layout.addView(webView);

		errorLayout = new RelativeLayout(WebOAuthActivity.this);
		errorLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView errorBodyTv = new TextView(WebOAuthActivity.this);
		errorBodyTv.setText("网络出错，点击页面刷新重试");
		errorBodyTv.setTextSize(20);
		errorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry only when the network looks available; otherwise show a toast and leave
				// the error layout in place.
				if (!NetUtils.isNetworkAvailable(WebOAuthActivity.this)) {
					Toast.makeText(WebOAuthActivity.this, "网络出错,请确认网络是否正常", Toast.LENGTH_SHORT).show();
				} else {
					retryLoad();
				}
			}
		});
		errorLayout.addView(errorBodyTv, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		errorLayout.setVerticalGravity(Gravity.CENTER);
		errorLayout.setHorizontalGravity(Gravity.CENTER);
		// The error layout is added after the web view, so it sits above it in the FrameLayout and
		// stays hidden until updateVisibility shows it.
		errorLayout.setVisibility(View.INVISIBLE);
		layout.addView(errorLayout);

		setContentView(layout);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        WebView.setWebContentsDebuggingEnabled(false);
        webView.setWebViewClient(new AuthWebViewClient());
    }

	private void retryLoad() {
		loadAuthorizePage();
	};

	private String getAuthorizeUrl() {
		if (TextUtils.isEmpty(authorizeUrl)) {
			StringBuffer buffer = new StringBuffer();
			authorizeUrl = buffer.append(NetConfig.getBaseUrl())
					.append("/oauth2/authorize").toString();
		}
		return authorizeUrl;
	}

	private void parseIntent() {
		Intent intent = getIntent();
		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
		}
		if (bundle == null) {
			finish();
			return;
		}
		oauthResponse = bundle.getParcelable("oauth_response");
		oauthInfo = (OAuthInfo) bundle.getSerializable("oauthinfo");
	}

	private void loadAuthorizePage() {
		String url = DebugUtils.buildAuthorizeUrl(oauthInfo);
		DebugLog.debug(TAG, "url=" + url);
		webView.loadUrl(url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		parseIntent();
		// parseIntent finishes the activity when the intent has no extras, so return here to avoid
		// loading a page with a null OAuthInfo.
		if (isFinishing()) {
			return;
		}

		retryLoad();
		initAuthorizeUrl();
	}

	@Override
	protected void onDestroy() {
		// The fields are cleared here, which is why updateVisibility null-checks the views before
		// touching them.
		AppManager.getInstance().removeActivity(this);
		webView = null;
		oauthInfo = null;
		oauthResponse = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Away from the authorize page, if history exists, Back returns to the previous page.
			// On the authorize page, or with no history, Back reports error 3010 login_cancel and
			// closes.
			if ((!onAuthorizePage) && webView.canGoBack()) {
				webView.goBack();
				return false;
			} else {
				finishWithError(new OAuthError("3010", "login_cancel"));
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void updateVisibility() {
		// The error view is shown once per failed load; clearing the flag lets the next successful
		// page finish restore the web view.
		if (hasError) {
			if (errorLayout != null) {
				errorLayout.setVisibility(View.VISIBLE);
			}
			if (webView != null) {
				webView.setVisibility(View.INVISIBLE);
			}
			// reset flag
			hasError = false;
		} else {
			if (webView != null) {
				webView.setVisibility(View.VISIBLE);
			}
			if (errorLayout != null) {
				errorLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

}
