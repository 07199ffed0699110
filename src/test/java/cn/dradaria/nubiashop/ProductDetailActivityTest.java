/*
 * Drives ProductDetailActivity under Robolectric against one local StandInServer and its
 * ShopStandIn, which logs every call the app makes in shop.calls. Each test opens the page with a
 * load_url built on base, lets the main looper run through Screens.settle, and then checks the
 * logged calls, toasts, dialogs and started screens. The server and shop are made once for the
 * class, so closeScreens must undo the getPhoneSpec failure and empty the log after each test. The
 * share tests install an app package on the shadow package manager and replay the answering app
 * through answer.
 */
package cn.dradaria.nubiashop;

import static cn.dradaria.nubiashop.Screens.lastCall;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static cn.dradaria.nubiashop.Screens.texts;
import static cn.dradaria.nubiashop.Screens.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.wxapi.WXEntryActivity;

import com.redmagic.shop.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.ShopStandIn;
import standin.StandInServer;
import standin.WeChatAppStandIn;

/**
 * The product page: the page's add-to-cart button (its shopClient.addToCart call) puts the spec
 * in the member's cart on the server, the page says so, and the cart opened from the page holds it;
 * the native buttons take the spec of the product page shown (after going back too), and wait while it has not come.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    /**
     * Shared by every test; lastCall reads its calls list, so the list has to be cleared between
     * tests.
     */
    private static ShopStandIn shop;
    private static String base;

    /**
     * Port 0 lets the server take a free port; base is the address that every load_url and link
     * here is built on.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer server = StandInServer.start(0);
        base = server.base();
        shop = new ShopStandIn(server);
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
        // Undoes shop.fail from failedSpecIsToldAndLeavesTheBuyButtonsIdle, so that later tests
        // get a spec again.
        shop.recover("getPhoneSpec");
        // Without this, lastCall could return an earlier test's getPhoneSpec or addToCart, and a
        // settle condition would hold at once.
        shop.calls.clear();
    }

    /**
     * Opens the page, waits until the spec request has been sent, and then runs the looper for 300
     * ms more; a condition that never holds makes settle use the full time, so the spec's answer
     * is applied before the caller clicks.
     */
    private static ProductDetailActivity page(String link) throws Exception {
        ProductDetailActivity page = open(ProductDetailActivity.class, new Intent().putExtra("load_url", base + link));
        settle(() -> lastCall(shop, "getPhoneSpec") != null);
        settle(() -> false, 300); // the spec's answer arrives
        return page;
    }

    @Test
    public void productLinksOfEachFormAskForTheirProductsSpecAndTheCartButtonAddsIt() throws Exception {
        Screens.logIn();
        // The query form (id=202) and the path form (/p/203.html) must each yield the product id
        // that the spec request carries.
        page("/m.shop.example/index.php?a=show.product.show&id=202");
        assertEquals("202", lastCall(shop, "getPhoneSpec").get("productId"));
        // the form the cart's links have
        ProductDetailActivity page = page("/m.shop.example/p/203.html?isinapk=1&a=show.product.show");
        assertEquals("203", lastCall(shop, "getPhoneSpec").get("productId"));
        // iv_cart opens the spec dialog in the window's decor view, not in the page layout; its
        // confirm button sends addToCart.
        page.findViewById(R.id.iv_cart).performClick();
        page.getWindow().getDecorView().findViewById(R.id.btn_confirm_attribute).performClick();
        settle(() -> lastCall(shop, "addToCart") != null);
        // The cart call carries the spec's item id 2003, not the product id 203 from the link.
        assertEquals("2003", lastCall(shop, "addToCart").get("productId"));
    }

    /** Clicks 加入购物车 until its spec dialog shows (the spec has come), and gives the dialog's price and colour. */
    private static String cartDialog(ProductDetailActivity page) throws Exception {
        View root = page.getWindow().getDecorView();
        // While no confirm button is found, the condition clicks iv_cart again; if performClick
        // returns false because no listener ran, the negation ends the wait instead of clicking
        // for the full 10 s.
        settle(() -> root.findViewById(R.id.btn_confirm_attribute) != null || !page.findViewById(R.id.iv_cart).performClick());
        // Price and attribute joined by one space, for example "¥159.00 透明黑" for 203.
        return Screens.text(root, R.id.tv_product_price) + " " + Screens.text(root, R.id.tv_product_attribute);
    }

    @Test
    public void aProductLinkFollowedInThePageTakesItsSpecForTheCartButton() throws Exception {
        Screens.logIn();
        ProductDetailActivity page = page("/m.shop.example/shop/product/203?isinapk=1&a=show.product.show");
        assertEquals("¥159.00 透明黑", cartDialog(page));
        View root = page.getWindow().getDecorView();
        root.findViewById(R.id.iv_close_dialog).performClick();
        // Waits for the dialog to close, so that the next cartDialog does not find the old button
        // and read 203's values again.
        settle(() -> root.findViewById(R.id.btn_confirm_attribute) == null);
        // The WebView is the first child of the webview container.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webview)).getChildAt(0);
        String link = base + "/m.shop.example/shop/product/204?isinapk=1&a=show.product.show";
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link)); // loaded in place
        shadowOf(web).pushEntryToHistory(web.getUrl()); // the page's history, as the WebView keeps it
        shadowOf(web).pushEntryToHistory(link);
        // With 204 on top of the history, the cart button now takes 204's spec: ¥399.00 黑色.
        assertEquals("¥399.00 黑色", cartDialog(page));
        root.findViewById(R.id.btn_confirm_attribute).performClick();
        settle(() -> lastCall(shop, "addToCart") != null);
        // 204's spec item is 2004, which shows that the cart used the newer spec.
        assertEquals("2004", lastCall(shop, "addToCart").get("productId"));
        settle(() -> root.findViewById(R.id.btn_confirm_attribute) == null);

        page.onBackPressed(); // back to 203's page: its spec again
        // lastCall gives the newest getPhoneSpec, which was 204's, so this waits for a fresh
        // request made after going back.
        settle(() -> "203".equals(lastCall(shop, "getPhoneSpec").get("productId")));
        assertEquals("¥159.00 透明黑", cartDialog(page));
    }

    @Test
    public void failedSpecIsToldAndLeavesTheBuyButtonsIdle() throws Exception {
        // The server fails getPhoneSpec for this test; closeScreens recovers it afterwards.
        shop.fail("getPhoneSpec");
        ProductDetailActivity page = page("/m.shop.example/shop/product/101?isinapk=1&a=show.product.show");
        settle(() -> toastText().contains("服务器繁忙"));
        assertTrue(toastText(), toastText().contains("服务器繁忙"));
        page.findViewById(R.id.btn_immediately_buy).performClick();
        page.findViewById(R.id.iv_cart).performClick();
        // Without a spec, buy-now starts no screen and the cart button opens no spec dialog.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNull(page.getWindow().getDecorView().findViewById(R.id.btn_confirm_attribute));
    }

    @Test
    public void pageAddToCartPutsTheSpecInTheMembersCart() throws Exception {
        Screens.logIn();
        Intent toPage = new Intent().putExtra("title", "商品详情")
                .putExtra("load_url", base + "/m.shop.example/shop/product/203?isinapk=1");
        ProductDetailActivity page = open(ProductDetailActivity.class, toPage);
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webview)).getChildAt(0);
        // shopClient is the name under which the page's bridge object was added to the WebView.
        Object shopClient = shadowOf(web).getJavascriptInterface("shopClient");
        assertNotNull(shopClient);
        Method addToCart = shopClient.getClass().getMethod("addToCart", String.class, String.class);
        // setAccessible lets invoke reach the method even when the bridge class is not public; the
        // call passes item 2003 and an empty second argument, as the page's script would.
        addToCart.setAccessible(true);
        addToCart.invoke(shopClient, "2003", "");

        // The expected toast is read from resources, so the check follows the string resource
        // rather than fixed wording.
        String added = page.getString(R.string.add_to_cart_succ);
        settle(() -> toastText().contains(added));
        assertTrue(toastText(), toastText().contains(added));
        assertEquals("2003", lastCall(shop, "addToCart").get("productId"));

        // web_cart starts NewCartActivity; the test then opens it itself with the same intent.
        page.findViewById(R.id.web_cart).performClick();
        Intent toCart = shadowOf(page).getNextStartedActivity();
        assertEquals(NewCartActivity.class.getName(), toCart.getComponent().getClassName());
        NewCartActivity cart = open(NewCartActivity.class, toCart);
        List<String> shown = new ArrayList<>();
        settle(() -> {
            // Cleared on each round, so the failure message shows only the last round's texts.
            shown.clear();
            View rows = cart.findViewById(R.id.orderRv);
            // The list gets an exact 1080 by 4000 size and a layout on each round, so that its
            // rows exist as child views when texts walks them.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 4000);
            shown.addAll(texts(rows));
            return shown.toString().contains("红魔 80W 氘锋充电器");
        });
        assertTrue(shown.toString(), shown.toString().contains("红魔 80W 氘锋充电器"));
    }

    /** The signed-in member's product page, with this app on the device. */
    private static ProductDetailActivity pageWith(String app) throws Exception {
        Screens.logIn();
        Intent open = new Intent().putExtra("title", "商品详情")
                .putExtra("load_url", base + "/m.shop.example/shop/product/101?isinapk=1");
        ProductDetailActivity page = open(ProductDetailActivity.class, open);
        PackageInfo info = new PackageInfo();
        info.packageName = app;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = app;
        shadowOf(page.getPackageManager()).installPackage(info);
        return page;
    }

    /** The page's reward share (its shopClient.ShareProduct call, type 1) opens the share sheet. */
    private static View shareSheet(ProductDetailActivity page) throws Exception {
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webview)).getChildAt(0);
        Object shopClient = shadowOf(web).getJavascriptInterface("shopClient");
        // The arguments in order: type 1, product id 1001, image link, title, text and page link;
        // 1001 is the product id that shareSuccess later reports.
        Method share = shopClient.getClass().getMethod("ShareProduct", String.class, String.class, String.class,
                String.class, String.class, String.class);
        share.setAccessible(true);
        share.invoke(shopClient, "1", "1001", base + "/img.shop.example/rm9pro.png", "红魔 9 Pro", "分享得魔豆",
                base + "/m.shop.example/shop/product/101?isinapk=1");
        View root = page.getWindow().getDecorView();
        // share_friends exists only once the sheet is up.
        settle(() -> root.findViewById(R.id.share_friends) != null);
        return root;
    }

    /** The app the screen started for a result (its stand-in) answers, and the system hands the answer back. */
    private static void answer(Activity screen) throws Exception {
        // peek leaves the intent queued, so the get below takes that same request.
        settle(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The class named in the started intent is opened with that intent, so whichever app
        // screen the share started produces the answer.
        Activity answering = open(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent);
        // Its result code and data go back to the screen as an activity result.
        shadowOf(screen).receiveResult(started.intent, shadowOf(answering).getResultCode(),
                shadowOf(answering).getResultIntent());
    }

    @Test
    public void qqShareFailsUntilQqAnswersThenAsksForTheRewardOfItsEntrance() throws Exception {
        ProductDetailActivity page = pageWith("com.tencent.mobileqq");
        // Round 0 has no response set and must toast share_fail; round 1 sets an empty JSONObject
        // as the response first and must toast share_success.
        for (int time = 0; time < 2; time++) {
            View root = shareSheet(page);
            assertEquals("QQ好友", ((TextView) root.findViewById(R.id.share_friends)).getText().toString());
            if (time == 1) {
                Tencent.setNextResponse(new JSONObject());
            }
            root.findViewById(R.id.share_friends).performClick();
            answer(page); // the QQ app answers through the page's activity result
            String result = page.getString(time == 0 ? R.string.share_fail : R.string.share_success);
            settle(() -> toastText().contains(result));
            assertTrue(toastText(), toastText().contains(result));
            if (time == 0) {
                Thread.sleep(1000); // the page opens its sheet at most once a second
            }
        }
        settle(() -> shop.calls.toString().contains("shareSuccess"));
        Map<String, String> sent = lastCall(shop, "shareSuccess");
        // The reward request must carry product 1001, entrance shareQFriengs, member 10001 and the
        // session token; they are joined into one string, so a failure shows all four.
        assertEquals("1001|shareQFriengs|10001|" + Account.INSTANCE.getTokenId(), sent.get("productId") + "|"
                + sent.get("extra") + "|" + sent.get("memberId") + "|" + sent.get("token"));
    }

    @Test
    public void aWeiboShareSentAsksForTheRewardOfItsEntrance() throws Exception {
        ProductDetailActivity page = pageWith("com.sina.weibo");
        View root = shareSheet(page);
        // The token expires one hour (3600000 ms) from now, so the share is not refused for an
        // expired login.
        SsoHandler.setNextToken(new Oauth2AccessToken("weibo-7", "wb-token", System.currentTimeMillis() + 3600000));
        WbShareHandler.setNextShareSent();
        root.findViewById(R.id.share_sina).performClick();
        // Screens.started drops the page's other started screens until it reaches
        // SinaShareActivity's intent.
        SinaShareActivity weibo = open(SinaShareActivity.class, Screens.started(page, SinaShareActivity.class));
        answer(weibo); // the Weibo client answers the share screen
        settle(() -> shop.calls.toString().contains("shareSuccess"));
        // The entrance reported for Weibo is shareSina; the toast must say 微博分享成功.
        assertEquals("shareSina", lastCall(shop, "shareSuccess").get("extra"));
        assertTrue(toastText(), toastText().contains("微博分享成功"));
    }

    @Test
    public void aWeChatShareSentAsksForTheRewardOfItsEntrance() throws Exception {
        ProductDetailActivity page = pageWith(WeChatAppStandIn.PACKAGE);
        WeChatAppStandIn.install(page.getApplication());
        View root = shareSheet(page);
        // In the WeChat SDK, errCode 0 is the success code, so the answer counts as sent.
        WeChatAppStandIn.setNextErrCode(0);
        root.findViewById(R.id.share_weixin).performClick();
        settle(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent toWeChat = shadowOf(page).getNextStartedActivity();
        assertEquals(WeChatAppStandIn.PACKAGE, toWeChat.getComponent().getPackageName());
        // WeChatAppStandIn, opened with the page's intent, starts its answer; opening
        // WXEntryActivity with that answer delivers it to the app.
        Intent answer = shadowOf(open(WeChatAppStandIn.class, toWeChat)).getNextStartedActivity();
        open(WXEntryActivity.class, answer);
        settle(() -> shop.calls.toString().contains("shareSuccess"));
        // The entrance reported for WeChat is share_weixin.
        assertEquals("share_weixin", lastCall(shop, "shareSuccess").get("extra"));
    }

    /** Signed out, the menu's 消息 leads to the login screen; once it has signed the member in, the messages open. */
    @Test
    public void theMessagesMenuOfASignedOutMemberOpensTheMessagesAfterLogin() throws Exception {
        ProductDetailActivity page = page("/m.shop.example/shop/product/101?isinapk=1&a=show.product.show");
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webview)).getChildAt(0);
        Object shopClient = shadowOf(web).getJavascriptInterface("shopClient");
        Method shareContent = shopClient.getClass().getMethod("getShareContent", String.class, String.class, String.class);
        shareContent.setAccessible(true); // the page hands its share content, which enables the menu
        shareContent.invoke(shopClient, base + "/m.shop.example/shop/product/101?isinapk=1",
                base + "/img.shop.example/rm9pro.png", "红魔 9 Pro");
        page.findViewById(R.id.web_share).performClick();
        // The menu is a PopupWindow, taken as the latest one the application shadow recorded.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.menu_message).performClick();

        // Signed out, menu_message starts InitActivity for a result instead of the messages.
        ShadowActivity.IntentForResult toLogin = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(InitActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        Screens.logIn(); // the login screen signs the member in and answers so
        // The login result comes back with RESULT_FIRST_USER and no data; after it, the page must
        // start MessageActivity.
        shadowOf(page).receiveResult(toLogin.intent, Activity.RESULT_FIRST_USER, null);
        assertEquals(MessageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
