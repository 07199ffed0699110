package cn.dradaria.oauthsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.dradaria.nubiashop.Screens;
import cn.dradaria.oauthsdk.OAuthCallback;
import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.OAuthInfo;
import cn.dradaria.oauthsdk.OAuthToken;
import cn.dradaria.oauthsdk.response.OAuthResponse;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shop.init.ShopInitializer;

import standin.AccountStandIn;
import standin.StandInServer;

/** A caller app starts the OAuth screen with its request and callback, as the README shows. */
@RunWith(RobolectricTestRunner.class)
public class WebOAuthActivityTest {

    private static final String CLIENT = "caller-client";
    private static final String REDIRECT = "https://caller.example/oauth/back";

    private AccountStandIn accounts;
    /**
     * Filled by the callback from startAsCaller; every test expects at most one entry across both
     * lists.
     */
    private final List<OAuthToken> tokens = new ArrayList<>();
    private final List<OAuthError> errors = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        accounts = new AccountStandIn(StandInServer.start(0), ShopInitializer.CLIENT_ID, ShopInitializer.CLIENT_SECRET);
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    /** What the caller app does: its request, its callback in an OAuthResponse, the screen started. */
    private WebOAuthActivity startAsCaller(String responseType) {
        // The state "s-42" must come back unchanged on the token in
        // grantedCodeReachesTheCallersCallback.
        OAuthInfo info = new OAuthInfo.Builder().setClientId(CLIENT).setRedirectUri(REDIRECT)
                .setResponseType(responseType).setState("s-42").build();
        OAuthCallback callback = new OAuthCallback.Stub() {
            @Override
            public void onError(OAuthError err) {
                errors.add(err);
            }

            @Override
            public void onToken(OAuthToken token) {
                tokens.add(token);
            }
        };
        // The binder is written and read back so that OAuthResponse.CREATOR builds the response
        // around it, as it would after crossing processes. Without setDataPosition(0),
        // createFromParcel would read from past the written binder.
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(callback.asBinder());
        parcel.setDataPosition(0);
        OAuthResponse response = OAuthResponse.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The activity reads the keys "oauth_response" and "oauthinfo";
        // startedWithoutExtrasFinishesWithoutLoading shows it finishes when they are absent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebOAuthActivity.class)
                .putExtra("oauth_response", response).putExtra("oauthinfo", info);
        return Screens.open(WebOAuthActivity.class, intent);
    }

    private static WebView webView(WebOAuthActivity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // Relies on the activity's layout: the content view's first child is a ViewGroup whose
        // first child is the WebView. Any other layout makes this cast fail.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void grantedCodeReachesTheCallersCallback() throws Exception {
        accounts.grantNextOAuthCode(CLIENT, "code-7");
        WebOAuthActivity screen = startAsCaller("code");
        WebView web = webView(screen);

        // The page the web view loads answers with a redirect, which the web view hands to its client.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects stay off so the test can read the 302 and its Location instead of following
        // it.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String location = page.getHeaderField("Location");
        // A true result means the client took over the redirect to REDIRECT, and that handling is
        // what invokes the callback.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location));

        assertEquals(1, tokens.size());
        assertEquals("code-7", tokens.get(0).get("code"));
        assertEquals("s-42", tokens.get(0).get("state"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deniedTokenRequestReachesTheCallersOnError() throws Exception {
        WebOAuthActivity screen = startAsCaller("token");
        WebView web = webView(screen);

        // The page refuses; for response_type token it answers in the redirect's fragment.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        // getHeaderField sends the request itself, so getResponseCode is not needed here.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location")));

        assertEquals(1, errors.size());
        assertEquals("access_denied", errors.get(0).getError());
        assertTrue(tokens.isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backOnTheAuthorizePageSendsCancel() {
        WebOAuthActivity screen = startAsCaller("code");
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, errors.size());
        // A back press on the authorize page arrives as onError with error "3010", never as a
        // token.
        assertEquals("3010", errors.get(0).getError());
        assertTrue(tokens.isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void startedWithoutExtrasFinishesWithoutLoading() {
        // A null intent carries no request or callback, so nothing is loaded and the screen
        // finishes.
        WebOAuthActivity screen = Screens.open(WebOAuthActivity.class, null);
        assertTrue(screen.isFinishing());
    }
}
