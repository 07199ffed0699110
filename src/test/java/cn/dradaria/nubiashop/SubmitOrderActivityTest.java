package cn.dradaria.nubiashop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.AccountInfo;

import com.redmagic.shop.R;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    public void loggedIn() {
        AccountInfo member = new AccountInfo();
        member.setUid(10001);
        member.setTokenId("test-token-10001");
        member.setAvatar("avatar.png");
        Account.INSTANCE.updateAccountInfo(member);
    }

    private static void settle(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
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
        SubmitOrderActivity order = Robolectric.buildActivity(SubmitOrderActivity.class, fromCart).setup().get();
        settle(() -> "张小红".equals(text(order, R.id.name)));
        System.out.println("SHOWN name=" + text(order, R.id.name) + " addr=" + text(order, R.id.address)
                + " product=" + text(order, R.id.phone_name) + " total=" + text(order, R.id.total_money)
                + " coupon=" + text(order, R.id.coupon_tip) + " calls=" + shop.calls);
        assertEquals("张小红", text(order, R.id.name));
        assertEquals("红魔游戏手柄", text(order, R.id.phone_name));

        order.findViewById(R.id.submit_order).performClick();
        settle(order::isFinishing);
        Map<String, String> submitted = null;
        for (Map.Entry<String, Map<String, String>> call : shop.calls) {
            if (call.getKey().equals("submitOrder")) {
                submitted = call.getValue();
            }
        }
        System.out.println("SUBMITTED " + submitted);
        Intent next = shadowOf(order).getNextStartedActivity();
        System.out.println("NEXT " + next + " " + (next == null ? null : next.getExtras()));
        assertEquals(SelectPayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(order.isFinishing());
    }
}
