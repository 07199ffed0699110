package cn.dradaria.nubiashop;

import static cn.dradaria.nubiashop.Screens.lastCall;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.dradaria.nubiashop.model.Account;

import com.redmagic.shop.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * Checkout: the order screen, started as the cart starts it, shows the shop's checkout (address,
 * items, amount), and submitting places the order and goes on to the payment choice.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmitOrderActivityTest {

    private static ShopStandIn shop;

    @BeforeClass
    public static void startServer() throws Exception {
        shop = new ShopStandIn(StandInServer.start(0));
    }

    @Before
    public void loggedIn() throws Exception {
        Screens.logIn();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private static String text(SubmitOrderActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void checkoutShowsTheOrderAndSubmittingPlacesItThenOpensPayment() throws Exception {
        Intent fromCart = new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class);
        fromCart.putExtra("cartParam", "[{\"item_id\":2001,\"num\":2,\"type\":0,\"preferential_type\":0}]");
        fromCart.putExtra("buyFrom", 1);
        fromCart.putExtra("is_cart", 1);
        SubmitOrderActivity order = open(SubmitOrderActivity.class, fromCart);
        settle(() -> "张小红".equals(text(order, R.id.name)));
        assertEquals("张小红", text(order, R.id.name));
        assertEquals("广东省 深圳市 南山区 粤海街道科技南路 55 号 红魔大厦 8 楼", text(order, R.id.address));
        assertEquals("红魔游戏手柄", text(order, R.id.phone_name));
        // 2 × 299, less the best coupon (20) and the member's beans (1200 = 12).
        assertEquals("¥566", text(order, R.id.total_money));

        order.findViewById(R.id.submit_order).performClick();
        settle(order::isFinishing);
        Map<String, String> submitted = lastCall(shop, "submitOrder");
        assertNotNull(submitted);
        assertEquals("C020-0002", submitted.get("leirong"));
        Intent next = shadowOf(order).getNextStartedActivity();
        assertEquals(SelectPayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("order_sn").startsWith("RM"));
        assertEquals(566f, next.getFloatExtra("price", 0), 0.001f);
        assertTrue(order.isFinishing());
    }
}
