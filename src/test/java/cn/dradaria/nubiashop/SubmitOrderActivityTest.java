/*
 * Drives the checkout screen under Robolectric, opening it with the same extras the cart sends,
 * against a shop server whose data is reseeded before each test. A test waits for the shop's
 * address, items and amount to appear, then changes a coupon, the beans, the payment method or the
 * invoice, and submits. It then checks the request the shop received, the activity started next
 * and, in some tests, how the order detail, the order list and the account tab show the placed
 * order. A member is logged in before each test, and every screen is closed after it.
 */
package cn.dradaria.nubiashop;

import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static cn.dradaria.nubiashop.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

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

    /**
     * The server is started once, but the shop over it is rebuilt before each test, so the orders
     * and coupons one test places do not reach the next.
     */
    private static StandInServer server;
    private static ShopStandIn shop;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @Before
    public void loggedIn() throws Exception {
        shop = new ShopStandIn(server); // each test starts from the seed
        // Checkout needs a logged-in member, so every test starts with a login.
        Screens.logIn();
    }

    /** Items from the cart, as the cart starts the order screen. */
    private static Intent fromCart(int item, int number) {
        // Rebuilt on every call, so each test gets its own intent.
        Intent fromCart = new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class);
        // A JSON array with one cart line; the two ints are concatenated in unescaped, which is
        // valid JSON for any int.
        fromCart.putExtra("cartParam", "[{\"item_id\":" + item + ",\"num\":" + number + ",\"type\":0,\"preferential_type\":0}]");
        // Together with is_cart, these mark the order as started from the cart.
        fromCart.putExtra("buyFrom", 1);
        fromCart.putExtra("is_cart", 1);
        return fromCart;
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void checkoutShowsTheOrderAndSubmittingPlacesItThenOpensPayment() throws Exception {
        // Item 2001 with a quantity of 2.
        SubmitOrderActivity order = open(SubmitOrderActivity.class, fromCart(2001, 2));
        // The name is the first thing checked after the checkout answer, so waiting for it means
        // the address and items are in place too.
        settle(() -> "张小红".equals(text(order, R.id.name)));
        assertEquals("张小红", text(order, R.id.name));
        assertEquals("广东省 深圳市 南山区 粤海街道科技南路 55 号 红魔大厦 8 楼", text(order, R.id.address));
        assertEquals("红魔游戏手柄", text(order, R.id.phone_name));
        // 2 × 299, less the best coupon (20) and the member's beans (1200 = 12), once the amount is checked.
        settle(() -> "¥566".equals(text(order, R.id.total_money)));
        assertEquals("¥566", text(order, R.id.total_money));

        order.findViewById(R.id.submit_order).performClick();
        settle(order::isFinishing);
        // Holds the parameters of the latest submitOrder request the shop received, or null if
        // there was none.
        Map<String, String> submitted = Screens.lastCall(shop, "submitOrder");
        assertNotNull(submitted);
        // The coupon picked without any user action is the one sent with the order.
        assertEquals("C020-0002", submitted.get("couponSn"));
        Intent next = shadowOf(order).getNextStartedActivity();
        assertEquals(SelectPayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("order_sn").startsWith("RM"));
        // The price passes as a float extra; 566 is the total after the coupon and the beans.
        assertEquals(566f, next.getFloatExtra("price", 0), 0.001f);
        assertTrue(order.isFinishing());
    }

    @Test
    public void aCheckoutRefusedWithCode30000ClosesAndSendsTheMemberBackToShopping() throws Exception {
        // Only checkout fails, and with a code of 30000.
        shop.fail("checkout", 30000);
        SubmitOrderActivity order = open(SubmitOrderActivity.class, fromCart(2001, 1));
        settle(order::isFinishing);
        // Screens.started finds the intent this screen started for MainActivity; the continue_buy
        // action on it is what sends the member back to shopping.
        Intent next = Screens.started(order, MainActivity.class);
        assertNotNull(next);
        assertEquals("continue_buy", next.getAction());
    }

    @Test
    public void anOrderWithoutACouponIsPlacedAfterTheReminder() throws Exception {
        // The best coupon (100 off the phone) is picked; the member takes it off.
        SubmitOrderActivity order = Screens.open(SubmitOrderActivity.class, fromCart(1011, 1));
        settle(() -> "张小红".equals(text(order, R.id.name)));
        order.findViewById(R.id.coupon_layout).performClick();
        UseCouponActivity coupons = Screens.open(UseCouponActivity.class,
                shadowOf(order).getNextStartedActivityForResult().intent);
        ListView list = coupons.findViewById(R.id.couponlist);
        // Tapping the first row, the coupon that was picked, takes it off before confirming.
        list.getAdapter().getView(0, null, list).performClick();
        coupons.findViewById(R.id.confirm_btn).performClick();
        settle(coupons::isFinishing);
        // Waits until the coupon tip no longer contains the saving character, which means no
        // coupon is applied any more.
        settle(() -> !text(order, R.id.coupon_tip).contains("省"));
        // the beans' and the vouchers' rows each hold their label and switch
        assertEquals("使用牛豆", Screens.texts(order.findViewById(R.id.cowbeans_layout)).get(1));
        assertEquals("使用代金券", Screens.texts(order.findViewById(R.id.vouchers_layout)).get(1));
        order.findViewById(R.id.cowbeans_layout).performClick(); // and keeps the beans
        // 3999 is the total with no coupon and no beans.
        settle(() -> "¥3999".equals(text(order, R.id.total_money)));

        order.findViewById(R.id.submit_order).performClick();
        View root = order.getWindow().getDecorView();
        // Submitting without a coupon first shows a reminder; the test waits for its cancle button
        // in the order window and taps it, and the order is still placed.
        settle(() -> root.findViewById(R.id.cancle) != null);
        root.findViewById(R.id.cancle).performClick();
        settle(order::isFinishing);
        // An empty couponSn shows the order went in with no coupon.
        assertEquals("", Screens.lastCall(shop, "submitOrder").get("couponSn"));
        Intent next = shadowOf(order).getNextStartedActivity();
        assertEquals(SelectPayActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aCashOnDeliveryOrderOpensItsNoticeAndAwaitsReceipt() throws Exception {
        SubmitOrderActivity order = Screens.open(SubmitOrderActivity.class, fromCart(2001, 1));
        settle(() -> "张小红".equals(text(order, R.id.name)));
        order.findViewById(R.id.pay_layout).performClick();
        // The pay-method screen is opened from the intent that the order screen started for a
        // result.
        Intent toMethod = shadowOf(order).getNextStartedActivityForResult().intent;
        SelectPayMethodActivity method = Screens.open(SelectPayMethodActivity.class, toMethod);
        method.findViewById(R.id.payondelivery).performClick();
        method.findViewById(R.id.confirm).performClick();
        // Robolectric does not pass the result back by itself, so the method screen's result code
        // is handed to the order screen, with no data intent.
        shadowOf(order).receiveResult(toMethod, shadowOf(method).getResultCode(), null);

        order.findViewById(R.id.submit_order).performClick();
        settle(order::isFinishing);
        Intent next = shadowOf(order).getNextStartedActivity();
        // A cash-on-delivery order goes on to OnlinePaymentActivity rather than to
        // SelectPayActivity.
        assertEquals(OnlinePaymentActivity.class.getName(), next.getComponent().getClassName());
        View root = Screens.open(OrderDetailActivity.class, new Intent().putExtra("order_id", next.getStringExtra("order_id")))
                .getWindow().getDecorView();
        settle(() -> Screens.texts(root).contains("货到付款"));
        assertEquals(order.getString(R.string.to_receive), ((TextView) root.findViewById(R.id.order_state)).getText().toString());

        // listed among the orders awaiting receipt, not among those awaiting payment
        String sn = order.getString(R.string.order_sn, next.getStringExtra("order_sn"));
        // List type 1 is the list that opens showing orders awaiting payment.
        OrderListActivity list = Screens.open(OrderListActivity.class, new Intent().putExtra("type", 1));
        // The seeded order appearing shows that the list has loaded, so its lack of the new order
        // means something.
        settle(() -> listed(list).contains("RM202406010001"));
        assertFalse(listed(list).contains(sn));
        // The pending_order tab switches the list to orders awaiting receipt, where the new order
        // must appear.
        list.findViewById(R.id.pending_order).performClick();
        settle(() -> listed(list).contains(sn));
        assertTrue(listed(list).contains(sn));

        // and counted so on the account tab: the seed's unpaid order to pay, it and the seed's shipped one to receive
        MainActivity main = open(MainActivity.class, null);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabView)).getChildAt(0)).getChildAt(3).performClick();
        // Waits until the badge view exists and reads 2, since it is created and filled only after
        // the account data loads.
        settle(() -> main.findViewById(R.id.order_to_accept_symbol) != null && "2".equals(text(main, R.id.order_to_accept_symbol)));
        assertEquals("1", text(main, R.id.order_to_pay_symbol));
        assertEquals("2", text(main, R.id.order_to_accept_symbol));
    }

    /** The texts of the order list's rows. */
    private static String listed(OrderListActivity list) {
        // Each row is built with getView and no recycled view, so rows the list has not laid out
        // are read too.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.order_list)).getRefreshableView();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // The '|' between rows keeps a text from one row from joining the next in the contains
            // checks.
            shown.append(Screens.texts(rows.getAdapter().getView(i, null, rows))).append('|');
        }
        return shown.toString();
    }

    @Test
    public void aCouponCodeBindsAndJoinsTheCouponsTheOrderCanUse() throws Exception {
        SubmitOrderActivity order = Screens.open(SubmitOrderActivity.class, fromCart(2001, 2));
        settle(() -> "张小红".equals(text(order, R.id.name)));
        order.findViewById(R.id.coupon_layout).performClick();
        UseCouponActivity coupons = Screens.open(UseCouponActivity.class,
                shadowOf(order).getNextStartedActivityForResult().intent);
        ((TextView) coupons.findViewById(R.id.coupon_input)).setText("gamer50");
        coupons.findViewById(R.id.btn_coupon).performClick();
        // Binding is asynchronous; the success toast marks when it is done.
        settle(() -> coupons.getString(R.string.bind_suc).equals(Screens.toastText()));
        assertEquals(coupons.getString(R.string.bind_suc), Screens.toastText());
        // 598 reaches the minimum of GAMER50 and C020-0002, not the phone coupon's 1000
        ListView list = coupons.findViewById(R.id.couponlist);
        // Of the member's coupons, only the two whose minimum 598 reaches are listed.
        assertEquals(2, list.getAdapter().getCount());
        View bound = list.getAdapter().getView(0, null, list);
        // The newly bound coupon is the first row.
        assertTrue(Screens.texts(bound).contains("电竞配件满 299 减 50:GAMER50"));

        bound.performClick();
        coupons.findViewById(R.id.confirm_btn).performClick();
        settle(coupons::isFinishing);
        assertTrue(coupons.isFinishing());
        settle(() -> "¥536".equals(text(order, R.id.total_money))); // 598 less 50 and the beans' 12
        assertEquals("¥536", text(order, R.id.total_money));
    }

    @Test
    public void aCompanyInvoiceAndTheDeliveryTimeReachTheOrdersDetail() throws Exception {
        SubmitOrderActivity order = Screens.open(SubmitOrderActivity.class, fromCart(1011, 1));
        settle(() -> "张小红".equals(text(order, R.id.name)));
        order.findViewById(R.id.bill_type).performClick();
        // The invoice screen is opened from the intent the order screen started for a result.
        BillInfoActivity bill = Screens.open(BillInfoActivity.class, shadowOf(order).getNextStartedActivityForResult().intent);
        bill.findViewById(R.id.company).performClick();
        ((TextView) bill.findViewById(R.id.company_info)).setText("深圳红魔科技有限公司");
        ((TextView) bill.findViewById(R.id.tax)).setText("91440300MA5F000001");
        bill.findViewById(R.id.confirm).performClick();
        // Confirming a company invoice sets the result code to 3.
        assertEquals(3, shadowOf(bill).getResultCode());

        order.findViewById(R.id.submit_order).performClick();
        settle(order::isFinishing);
        // The detail screen is opened with only the order_id taken from the intent the order
        // screen started next.
        Intent detail = new Intent().putExtra("order_id", shadowOf(order).getNextStartedActivity().getStringExtra("order_id"));
        View root = Screens.open(OrderDetailActivity.class, detail).getWindow().getDecorView();
        settle(() -> Screens.texts(root).contains("深圳红魔科技有限公司"));
        // The company name, the tax number and the default delivery time all appear in the detail,
        // showing they were sent with the order.
        assertTrue(Screens.texts(root).containsAll(java.util.Arrays.asList("深圳红魔科技有限公司", "91440300MA5F000001", "工作日送货")));
    }
}
