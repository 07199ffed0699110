package cn.dradaria.nubiashop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.dradaria.nubiashop.model.Account;

import com.redmagic.shop.R;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * The product page: the page's add-to-cart button (its shopClient.addToCart call) puts the spec
 * in the member's cart on the server, the page says so, and the cart opened from the page holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    private static ShopStandIn shop;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer server = StandInServer.start(0);
        base = server.base();
        shop = new ShopStandIn(server);
    }

    @After
    public void logOut() {
        Screens.closeAll();
    }

    private static void settle(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String toastText() {
        List<String> out = new ArrayList<>();
        if (ShadowToast.getLatestToast() != null) {
            collect(ShadowToast.getLatestToast().getView(), out);
        }
        return String.join("|", out);
    }

    private static void logIn() throws Exception {
        Screens.logIn();
    }

    @Test
    public void pageAddToCartPutsTheSpecInTheMembersCart() throws Exception {
        logIn();
        Intent open = new Intent().putExtra("title", "商品详情")
                .putExtra("load_url", base + "/m.shop.example/shop/product/203?isinapk=1");
        ProductDetailActivity page = Robolectric.buildActivity(ProductDetailActivity.class, open).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webview)).getChildAt(0);
        Object shopClient = shadowOf(web).getJavascriptInterface("shopClient");
        assertNotNull(shopClient);
        Method addToCart = shopClient.getClass().getMethod("addToCart", String.class, String.class);
        addToCart.setAccessible(true);
        addToCart.invoke(shopClient, "2003", "");

        String added = page.getString(R.string.add_to_cart_succ);
        settle(() -> toastText().contains(added));
        assertTrue(toastText(), toastText().contains(added));
        Map<String, String> sent = null;
        for (Map.Entry<String, Map<String, String>> call : shop.calls) {
            if (call.getKey().equals("addToCart")) {
                sent = call.getValue();
            }
        }
        assertEquals("2003", sent.get("product_specs_id"));

        page.findViewById(R.id.web_cart).performClick();
        Intent toCart = shadowOf(page).getNextStartedActivity();
        assertEquals(NewCartActivity.class.getName(), toCart.getComponent().getClassName());
        NewCartActivity cart = Robolectric.buildActivity(NewCartActivity.class, toCart).setup().get();
        List<String> shown = new ArrayList<>();
        settle(() -> {
            shown.clear();
            View rows = cart.findViewById(R.id.orderRv);
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 4000);
            collect(rows, shown);
            return shown.toString().contains("红魔 80W 氘锋充电器");
        });
        assertTrue(shown.toString(), shown.toString().contains("红魔 80W 氘锋充电器"));
    }
}
