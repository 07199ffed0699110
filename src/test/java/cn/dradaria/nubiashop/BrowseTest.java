/*
 * Robolectric tests that open the shop's screens against a ShopStandIn server started once for the
 * class. They tap through the screens by visible text and check what the screens started, loaded
 * into their WebViews, or sent to the server. Screens opens, settles and closes activities and
 * returns the server's last call to an endpoint with its parameters. Tests wait with
 * Screens.settle, either on a condition or for a fixed time when no condition marks the reply. A
 * page's JavaScript bridge is taken from the WebView shadow by its name, shopClient, and called
 * directly, as the page's script would call it.
 */
package cn.dradaria.nubiashop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.authlogin.NubiaLoginActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.homepage.IntelligentEcologyActivity;
import cn.dradaria.nubiashop.ui.homepage.RMagicHomeFragment1;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.WebJsBridge;

import com.redmagic.shop.R;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.AccountStandIn;
import standin.ShopStandIn;
import standin.StandInServer;

/**
 * Browsing: home entries and the screens they open, the product page's cart button, a shop page's
 * checkout whose login is cancelled, member and favourite check (refused once the session ended),
 * the head menu's pages, links to other sites and the phone page of RedMagicMainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Static so one server serves every test; tests read its last calls, so each test checks only
     * the newest call to its own endpoint.
     */
    private static ShopStandIn shop;

    @BeforeClass
    public static void startServer() throws Exception {
        shop = new ShopStandIn(StandInServer.start(0));
    }

    @After
    public void close() {
        // Closing every screen after each test keeps activities, and the work they have queued,
        // out of the next test.
        Screens.closeAll();
    }

    /** Taps the view that listens for taps on the shown text (the text itself or a container). */
    private static void tap(View root, String text) {
        View view = find(root, text);
        // Climbs from the found text toward the root until a view has a click listener, so a tap
        // on a row's title reaches the listener of the row that holds it.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Searches depth-first and returns the first match; only shown TextViews whose whole text
        // equals the given text count, so hidden copies and longer texts that contain it are
        // skipped.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Null when nothing matches, so a settle condition built on find keeps waiting instead of
        // failing.
        return null;
    }

    /** The main screen, once its home page shows its floors. */
    private static MainActivity main() throws Exception {
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check1", 1);
        MainActivity main = Screens.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Waits until the home page shows the product title that the browsing tests tap.
        Screens.settle(() -> find(home(main), "红魔游戏手柄") != null);
        return main;
    }

    private static View home(MainActivity main) {
        RMagicHomeFragment1 home = Screens.fragment(main, RMagicHomeFragment1.class);
        // Null until the fragment is attached; find on a null view returns null, so the wait in
        // main() just keeps going.
        return home == null ? null : home.getView();
    }

    /** Opens the screen of this class that the activity started, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = Screens.started(from, screen);
        // Fails at once when the activity started no screen of that class, rather than opening one
        // from a null intent.
        assertNotNull(intent);
        return Screens.open(screen, intent);
    }

    @Test
    public void ecologyStripOpensTheEcologyPageOfItsType() throws Exception {
        MainActivity main = main();
        tap(home(main), "散热器");
        IntelligentEcologyActivity ecology = next(main, IntelligentEcologyActivity.class);
        // True only when the cooler product shows and the controller product is gone, meaning the
        // page lists just the tapped type; the supplier is checked again after settle so a timeout
        // fails with the shown texts as its message.
        BooleanSupplier onlyCoolers = () -> Screens.texts(ecology.getWindow().getDecorView()).contains("红魔氘锋散热器 5 Pro 透明银")
                && !Screens.texts(ecology.getWindow().getDecorView()).contains("红魔游戏手柄 黑色");
        Screens.settle(onlyCoolers);
        assertTrue(Screens.texts(ecology.getWindow().getDecorView()).toString(), onlyCoolers.getAsBoolean());
        // The tapped strip entry reaches the server as category id 22.
        assertEquals("22", Screens.lastCall(shop, "loadEcology").get("selectedCateId"));
    }

    @Test
    public void homeProductOpensItsPageWhoseCartButtonAddsIt() throws Exception {
        Screens.logIn();
        MainActivity main = main();
        tap(home(main), "红魔游戏手柄");
        WebActivity web = next(main, WebActivity.class);
        // The home product first opens a WebActivity, which in turn starts the product page.
        ProductDetailActivity product = next(web, ProductDetailActivity.class);
        Screens.settle(() -> Screens.lastCall(shop, "getPhoneSpec") != null);
        Screens.settle(() -> false, 300); // the spec's answer arrives
        product.findViewById(R.id.iv_cart).performClick();
        product.getWindow().getDecorView().findViewById(R.id.btn_confirm_attribute).performClick();
        Screens.settle(() -> Screens.lastCall(shop, "addToCart") != null);
        // 2001 is the id under which the server lists the product tapped on the home page.
        assertEquals("2001", Screens.lastCall(shop, "addToCart").get("productId"));
    }

    @Test
    public void productPageGetsTheSessionsMemberAndChecksAFavouriteByItsProductAndSku() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("load_url", "http://m.shop.example/shop/product/102?isinapk=1&a=show.product.show");
        ProductDetailActivity product = Screens.open(ProductDetailActivity.class, intent);
        // The WebView is the first child of the webview container, not the container itself.
        WebView page = (WebView) ((ViewGroup) product.findViewById(R.id.webview)).getChildAt(0);
        WebJsBridge bridge = (WebJsBridge) shadowOf(page).getJavascriptInterface("shopClient");
        bridge.getUserInfo(); // signed out: no member to tell the page
        Screens.settle(() -> false, 1000);
        // After a second signed out, the last loaded URL must not be a getUserInfoCallback call,
        // so no member was passed to the page.
        assertFalse(String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:getUserInfoCallback"));
        Screens.logIn();
        bridge.getUserInfo();
        Screens.settle(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:getUserInfoCallback"));
        // Once signed in, the callback carries the member's mobile number as the server returns
        // it.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("\"mobile\":\"13800138000\""));

        // Product 102 and SKU 1011, followed by three more ids; the callback's arguments start
        // with a 1 and then echo the product and the SKU.
        bridge.checkPackageProductFavorite("102", "1011", "c1", "p1", "cps1");
        Screens.settle(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:checkPackage"));
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl()
                .startsWith("javascript:checkPackageProductFavoriteCallBack(1, 102, 1011"));
    }

    @Test
    public void aFavouriteSetOnThePageAfterTheSessionEndedElsewhereIsRefusedAndNotKept() throws Exception {
        Screens.logIn();
        // Kept so the logout and the lookup of the server's session both refer to this session.
        String token = Account.INSTANCE.getTokenId();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("load_url", "http://m.shop.example/shop/product/102?isinapk=1&a=show.product.show");
        ProductDetailActivity product = Screens.open(ProductDetailActivity.class, intent);
        WebView page = (WebView) ((ViewGroup) product.findViewById(R.id.webview)).getChildAt(0);
        WebJsBridge bridge = (WebJsBridge) shadowOf(page).getJavascriptInterface("shopClient");
        // Logs out through the data layer with callbacks that do nothing, so no screen learns of
        // the logout.
        DataSourceProxy.getInstance().logout(new ResponseCallback() {
            @Override
            public void onComplete(Object result, String requestType) {
            }

            @Override
            public void onError(AppException e, String requestType) {
            }
        }, token);
        // The account server's session table shows when the logout has taken effect on the server.
        AccountStandIn accounts = StandInServer.start(0).accounts();
        Screens.settle(() -> accounts.session(token) == null);
        // the app still holds the session: the page's favourite reaches the server, which refuses it
        bridge.triggerProductFavorite("102", "1011", "p1");
        bridge.checkPackageProductFavorite("102", "1011", "c1", "p1", "cps1");
        // Waits up to 2 s for any javascript: load. The check with SKU 1011 must still reach the
        // server, but no callback may come back, because the server refused the ended session.
        Screens.settle(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:"), 2000);
        assertEquals("1011", Screens.lastCall(shop, "checkPackageProductFavorite").get("skuId"));
        assertFalse(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
    }

    @Test
    public void aPageCheckoutWhoseLoginIsCancelledOpensNoOrder() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("load_url", "http://m.shop.example/shop/active/esports?isinapk=1");
        WebActivity web = Screens.open(WebActivity.class, intent);
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.webview)).getChildAt(0);
        WebJsBridge bridge = (WebJsBridge) shadowOf(page).getJavascriptInterface("shopClient");
        // signed out, the page's buy button: shopClient.checkoutJava(cart, buyFrom)
        bridge.getClass().getMethod("checkoutJava", String.class, String.class).invoke(bridge,
                "[{\"item_id\":2001,\"num\":1,\"type\":0,\"preferential_type\":0}]", "1");
        // Signed out, checkout first starts InitActivity for a result, and InitActivity in turn
        // starts the login screen for a result.
        ShadowActivity.IntentForResult toInit = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(InitActivity.class.getName(), toInit.intent.getComponent().getClassName());
        InitActivity init = Screens.open(InitActivity.class, toInit.intent);
        ShadowActivity.IntentForResult toLogin = shadowOf(init).getNextStartedActivityForResult();
        NubiaLoginActivity login = Screens.open(NubiaLoginActivity.class, toLogin.intent);
        login.onBackPressed(); // the user backs out of the login
        // Results are passed back by hand, innermost first, because the test routes them itself:
        // the login's code goes to InitActivity, then InitActivity's code goes to the web screen.
        shadowOf(init).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
        shadowOf(web).receiveResult(toInit.intent, shadowOf(init).getResultCode(), null);
        Screens.settle(() -> false, 500);
        // Half a second after the cancelled result, no order screen may have been started.
        assertNull(Screens.started(web, SubmitOrderActivity.class));
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAwayFromTheShopsBridge() throws Exception {
        String outside = "https://www.outside.example/";
        // Both web screens must behave the same way; the assertion message names the screen that
        // failed.
        for (Class<? extends Activity> screen : Arrays.asList(WebActivity.class, AggregateWebActivity.class)) {
            Activity web = Screens.open(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("load_url", "http://m.shop.example/shop/active/esports?isinapk=1"));
            WebView page = webView(web.getWindow().getDecorView());
            WebViewClient client = shadowOf(page).getWebViewClient();
            // A link on the shop's host stays in the WebView (false); any other link is taken over
            // (true) and handed to the system as ACTION_VIEW with the same URL.
            assertFalse(client.shouldOverrideUrlLoading(page, "http://m.shop.example/shop/active/spring?isinapk=1"));
            assertTrue(screen.getName(), client.shouldOverrideUrlLoading(page, outside));
            Intent opened = shadowOf(web).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(outside, opened.getDataString());
        }
    }

    private static WebView webView(View view) {
        // Returns the first WebView found depth-first, or null when the tree has none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ListView headMenu(AccountActivity main) throws Exception {
        main.findViewById(R.id.main_head).findViewById(R.id.head_menu).performClick();
        // Runs the menu fragment's pending add, so findFragmentByTag finds it right after the tap.
        main.getFragmentManager().executePendingTransactions();
        DialogFragment menu = (DialogFragment) main.getFragmentManager().findFragmentByTag("FullDialogFragment");
        ListView rows = menu.getDialog().findViewById(R.id.head_menu_list);
        // Waits until all three rows are in the list; the tests click rows 0 and 2.
        Screens.settle(() -> rows.getCount() == 3);
        return rows;
    }

    @Test
    public void headMenuEntriesOpenThePhonePageAndTheActivityPage() throws Exception {
        AccountActivity main = Screens.open(AccountActivity.class, null);
        // Row 0 opens the phone page; performItemClick needs no view, only the position and id.
        headMenu(main).performItemClick(null, 0, 0);
        AggregateRedMagicActivity page = next(main, AggregateRedMagicActivity.class);
        Screens.settle(() -> Screens.texts(page.getWindow().getDecorView()).contains("红魔氘锋散热器 5 Pro 透明银"));
        List<String> shown = Screens.texts(page.getWindow().getDecorView());
        // the phone page's own accessory categories, with the products of its first
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("配件", "散热器", "充电器")) && !shown.contains("游戏手柄"));
        // the tabs come above the grid that they fill
        assertTrue(page.findViewById(R.id.flexbox_layout).getBottom() <= page.findViewById(R.id.cate_product_item).getTop());
        // The phone page asks the server for category 1.
        assertEquals("1", Screens.lastCall(shop, "getPagePhone").get("cateId"));
        // a category whose products cannot be had says so
        shop.fail("getSearchAcc");
        tap(page.getWindow().getDecorView(), "充电器");
        Screens.settle(() -> Screens.texts(page.getWindow().getDecorView()).contains("服务器繁忙"));
        // The server fails getSearchAcc only for the tap on the charger tab; it recovers before
        // the assertion, and the busy message must still be on screen after that.
        shop.recover("getSearchAcc");
        assertTrue(Screens.texts(page.getWindow().getDecorView()).contains("服务器繁忙"));

        // Row 2 opens the activity page in AggregateWebActivity.
        headMenu(main).performItemClick(null, 2, 2);
        assertTrue(next(main, AggregateWebActivity.class).getIntent().getStringExtra("load_url").contains("/shop/active/esports"));
    }

    @Test
    public void redMagicMainListsThePhonePageInformationWhichOpensItsLink() throws Exception {
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check1", 1);
        // Not closed: the screen ends the process when destroyed after the agreement.
        RedMagicMainActivity main = Robolectric.buildActivity(RedMagicMainActivity.class).setup().get();
        // Waits until the list shows the news entry before tapping it.
        Screens.settle(() -> find(main.findViewById(R.id.list), "红魔 9 Pro 上手体验") != null);
        tap(main.findViewById(R.id.list), "红魔 9 Pro 上手体验");
        // The tap starts a screen whose load_url ends with the entry's news path and isinapk=1.
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("load_url").endsWith("/shop/news/1?isinapk=1"));
    }
}
