/*
 * Exercises the order list screen against the shop's seeded orders: three of them, with the unpaid
 * RM202406010001 first and the shipped RM202405200002 second, as the assertions expect. A fresh
 * ShopStandIn before each test resets those orders, so a cancel, payment or confirmation in one
 * test does not carry into the next. lastCall then reads what the screen sent for a named call.
 * Rows are read in two ways: row builds a view from the unwrapped adapter, while shown searches
 * only the children the ListView has laid out. Stepping a controller through pause, stop, start
 * and resume brings the list back, and it loads again.
 */
package cn.dradaria.nubiashop;

import static cn.dradaria.nubiashop.Screens.lastCall;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static cn.dradaria.nubiashop.Screens.text;
import static cn.dradaria.nubiashop.Screens.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.PaymentItem;

import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;
import com.alipay.sdk.app.PayTask;
import com.redmagic.shop.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * Orders: the list shows the member's orders from the shop; cancelling an unpaid order reaches
 * the shop and the list follows; paying it moves it to those awaiting receipt; a row opens the
 * order's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    /**
     * The server lives for the whole class; the shop built on it is replaced before every test.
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
        Screens.logIn();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private static ListAdapter rows(OrderListActivity list) {
        ListAdapter adapter = ((PullToRefreshListView) list.findViewById(R.id.order_list)).getRefreshableView().getAdapter();
        // A ListView with header or footer views wraps its adapter in HeaderViewListAdapter, whose
        // count includes those views; unwrapping keeps positions and the count of 3 to the orders
        // alone.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static View row(OrderListActivity list, int position) {
        ListView view = ((PullToRefreshListView) list.findViewById(R.id.order_list)).getRefreshableView();
        // A row built on demand rather than the one on screen; the tests click its buttons and
        // read its texts directly.
        return rows(list).getView(position, null, view);
    }

    /** The row that the list on the screen shows for the order of this number (null: none). */
    private static View shown(OrderListActivity list, String sn) {
        ListView view = ((PullToRefreshListView) list.findViewById(R.id.order_list)).getRefreshableView();
        // Only laid-out children are searched, so null can mean the row is off screen, not that
        // the order is missing.
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            // The order_sn view shows the number through the order_sn format string, so the
            // expected text is formatted the same way; children without that view are skipped.
            if (child.findViewById(R.id.order_sn) != null && list.getString(R.string.order_sn, sn).equals(text(child, R.id.order_sn))) {
                return child;
            }
        }
        return null;
    }

    /** Drags the list up from its end, as a finger pulls up for the next page. */
    private static void pullUp(View pull) {
        // Measured and laid out at 1080 by 1920 first, so the touch events land on a view that has
        // a size.
        pull.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 1080, 1920);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 1500, moves up in steps to 1000 (500 pixels in all) and lifts
        // there; x stays at 540, the middle of the 1080 width.
        float[] ys = {1500, 1450, 1400, 1000, 1000};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Events share the down time t and are spaced 10 ms apart; each one is recycled once
            // dispatched.
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], 540, ys[i], 0);
            pull.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static OrderListActivity openList() throws Exception {
        OrderListActivity list = open(OrderListActivity.class, null);
        // settle waits for the seed's three orders, and the assertion after it reports the actual
        // count if they never arrive.
        settle(() -> rows(list).getCount() == 3);
        assertEquals(3, rows(list).getCount());
        return list;
    }

    @Test
    public void cancellingAnUnpaidOrderReachesTheShopAndTheListFollows() throws Exception {
        OrderListActivity list = openList();
        View unpaid = row(list, 0);
        assertEquals(list.getString(R.string.order_sn, "RM202406010001"), text(unpaid, R.id.order_sn));
        assertEquals(list.getString(R.string.to_pay), text(unpaid, R.id.order_state));
        assertEquals(list.getString(R.string.to_receive), text(row(list, 1), R.id.order_state));
        pullUp(list.findViewById(R.id.order_list)); // the first drag scrolls to the list's end,
        pullUp(list.findViewById(R.id.order_list)); // the second asks for more: there are none
        String noMore = list.getString(R.string.no_more_data);
        settle(() -> noMore.equals(toastText()));
        assertEquals(noMore, toastText());

        // The unpaid row's btn_order_1 cancels the order, after a confirm button on the window's
        // decor view.
        unpaid.findViewById(R.id.btn_order_1).performClick();
        list.getWindow().getDecorView().findViewById(R.id.confirm).performClick();
        String cancelled = list.getString(R.string.tx_transaction_canceled);
        // The count and the first row's state are checked together, because the list reloads and
        // its old rows are replaced.
        settle(() -> rows(list).getCount() == 3 && cancelled.equals(text(row(list, 0), R.id.order_state)));
        Map<String, String> sent = lastCall(shop, "cancelOrder");
        assertNotNull(sent);
        assertEquals("RM202406010001", sent.get("orderSn"));
        assertEquals(3, rows(list).getCount()); // the list loads again from its first page
        assertEquals(cancelled, text(row(list, 0), R.id.order_state));
    }

    @Test
    public void anOrderPaidWithAlipayFromTheListAwaitsReceipt() throws Exception {
        ActivityController<OrderListActivity> shown = Screens.start(OrderListActivity.class, null);
        OrderListActivity list = shown.get();
        settle(() -> rows(list).getCount() == 3);
        row(list, 0).findViewById(R.id.btn_order_2).performClick(); // 立即支付
        // Robolectric does not open started activities by itself, so the started intent is taken
        // from the list's shadow and opened by hand as SelectPayActivity.
        settle(() -> shadowOf(list).peekNextStartedActivity() != null);
        SelectPayActivity select = open(SelectPayActivity.class, shadowOf(list).getNextStartedActivity());
        ListView methods = select.findViewById(R.id.select_pay_list);
        settle(() -> methods.getAdapter().getCount() > 0);
        assertEquals("alipay", ((PaymentItem) methods.getAdapter().getItem(0)).getPaymentCode());
        // Picks the first method, asserted just above to be alipay, through the list's item-click
        // path.
        methods.performItemClick(methods.getAdapter().getView(0, null, methods), 0, 0);

        // The status set here for the next PayTask is the one under which the pay screen finishes
        // and starts PaySuccessActivity, as asserted below.
        PayTask.setNextResultStatus("9000");
        ShadowActivity.IntentForResult toPay = shadowOf(select).getNextStartedActivityForResult();
        PayActivity pay = open(PayActivity.class, toPay.intent);
        settle(pay::isFinishing);
        assertNotNull(Screens.started(pay, PaySuccessActivity.class));
        // The pay screen's result code is handed back to SelectPayActivity by hand, after which it
        // must be finishing.
        shadowOf(select).receiveResult(toPay.intent, shadowOf(pay).getResultCode(), null);
        assertTrue(select.isFinishing());

        shown.pause().stop().start().resume(); // back on the list, which loads the orders again
        String toReceive = list.getString(R.string.to_receive);
        settle(() -> rows(list).getCount() == 3 && toReceive.equals(text(row(list, 0), R.id.order_state)));
        assertEquals(list.getString(R.string.order_sn, "RM202406010001"), text(row(list, 0), R.id.order_sn));
        assertEquals(toReceive, text(row(list, 0), R.id.order_state));
        // Once paid, the order's second button reads confirm_accept, the same as the shipped
        // order's row.
        assertEquals(list.getString(R.string.confirm_accept), text(row(list, 0), R.id.btn_order_2));
    }

    @Test
    public void aRowOpensTheOrdersDetail() throws Exception {
        OrderListActivity list = openList();
        row(list, 1).findViewById(R.id.product_list).performClick();
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        OrderDetailActivity detail = open(OrderDetailActivity.class, toDetail);
        View root = detail.getWindow().getDecorView();
        settle(() -> "RM202405200002".equals(text(root, R.id.order_sn)));
        assertEquals("RM202405200002", text(root, R.id.order_sn));
        assertEquals("张小红", text(root, R.id.name));
        assertEquals(detail.getString(R.string.to_receive), text(root, R.id.order_state));
        String created = text(root, R.id.order_create_time);
        // Only the pattern of the creation time is checked, not its value; the failure message is
        // the text that was shown.
        assertTrue(created, created.matches("2024-05-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    @Config(qualifiers = "h2400dp") // a screen tall enough to show all the orders
    public void anOrderPlacedWhileTheListIsOpenLeavesTheShippedOrdersRowWhole() throws Exception {
        ActivityController<OrderListActivity> shown = Screens.start(OrderListActivity.class, null);
        OrderListActivity list = shown.get();
        // Waits until the third order is among the laid-out children, so in the tall configuration
        // all three rows are on screen.
        settle(() -> rows(list).getCount() == 3 && shown(list, "RM202403150003") != null);
        // the member orders two more gamepads; the shipped order RM202405200002 holds one too
        Intent fromCart = new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class);
        // cartParam is a JSON array of cart lines, here a single line of item 2001 with num 2.
        fromCart.putExtra("cartParam", "[{\"item_id\":2001,\"num\":2,\"type\":0,\"preferential_type\":0}]");
        fromCart.putExtra("buyFrom", 1);
        fromCart.putExtra("is_cart", 1);
        SubmitOrderActivity order = open(SubmitOrderActivity.class, fromCart);
        // Submitting waits until the order screen has filled its name field from the shop.
        settle(() -> "张小红".equals(text(order, R.id.name)));
        order.findViewById(R.id.submit_order).performClick();
        settle(order::isFinishing);

        shown.pause().stop().start().resume(); // back on the list, which loads the orders again: the new one first
        ListView onScreen = ((PullToRefreshListView) list.findViewById(R.id.order_list)).getRefreshableView();
        // With the new order first, the shipped order moves to child 2. Comparing that child with
        // the row shown finds confirms that the view at that position holds the shipped order.
        settle(() -> onScreen.getChildCount() > 2 && onScreen.getChildAt(2) == shown(list, "RM202405200002"));
        View shipped = onScreen.getChildAt(2);
        assertEquals(list.getString(R.string.order_sn, "RM202405200002"), text(shipped, R.id.order_sn));
        TextView confirm = shipped.findViewById(R.id.btn_order_2);
        assertEquals(list.getString(R.string.confirm_accept), confirm.getText().toString());
        assertEquals(View.VISIBLE, confirm.getVisibility());

        RecyclerView products = shipped.findViewById(R.id.product_content_rv);
        View gamepad = null;
        // Looks through the shipped row's product children for the gamepad; if more than one
        // matches, the last one is kept.
        for (int i = 0; i < products.getChildCount(); i++) {
            if ("红魔游戏手柄".equals(text(products.getChildAt(i), R.id.phone_name))) {
                gamepad = products.getChildAt(i);
            }
        }
        assertNotNull(gamepad);
        gamepad.findViewById(R.id.ll_item).performClick();
        Intent toDetail = Screens.started(list, OrderDetailActivity.class);
        assertNotNull(toDetail);
        // The product click must open the detail of the row's own order, id 5002, and not the new
        // order that also holds a gamepad.
        assertEquals("5002", toDetail.getStringExtra("order_id"));
    }

    @Test
    public void confirmingReceiptOfAShippedOrderFinishesIt() throws Exception {
        OrderListActivity list = openList();
        View shipped = row(list, 1);
        // Only the start of the date text is checked, not the full value.
        assertTrue(text(shipped, R.id.order_date).startsWith("2024-05-"));
        assertEquals(list.getString(R.string.confirm_accept), text(shipped, R.id.btn_order_2));
        shipped.findViewById(R.id.btn_order_2).performClick();
        View root = list.getWindow().getDecorView();
        // The confirm button is awaited before clicking, in case the dialog shows only after a
        // post.
        Screens.settle(() -> root.findViewById(R.id.confirm) != null);
        root.findViewById(R.id.confirm).performClick();
        String finished = list.getString(R.string.finished);
        Screens.settle(() -> rows(list).getCount() == 3 && finished.equals(text(row(list, 1), R.id.order_state)));
        // acceptOrder must have reached the shop with the shipped order's number.
        assertEquals("RM202405200002", Screens.lastCall(shop, "acceptOrder").get("orderSn"));
        assertEquals(finished, text(row(list, 1), R.id.order_state));
    }
}
