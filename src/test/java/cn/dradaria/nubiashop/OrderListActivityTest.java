package cn.dradaria.nubiashop;

import static cn.dradaria.nubiashop.Screens.lastCall;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static cn.dradaria.nubiashop.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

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
import org.robolectric.android.controller.ActivityController;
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
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static View row(OrderListActivity list, int position) {
        ListView view = ((PullToRefreshListView) list.findViewById(R.id.order_list)).getRefreshableView();
        return rows(list).getView(position, null, view);
    }

    private static OrderListActivity openList() throws Exception {
        OrderListActivity list = open(OrderListActivity.class, null);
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

        unpaid.findViewById(R.id.btn_order_1).performClick();
        list.getWindow().getDecorView().findViewById(R.id.confirm).performClick();
        String cancelled = list.getString(R.string.tx_transaction_canceled);
        settle(() -> rows(list).getCount() == 3 && cancelled.equals(text(row(list, 0), R.id.order_state)));
        Map<String, String> sent = lastCall(shop, "cancelOrder");
        assertNotNull(sent);
        assertEquals("RM202406010001", sent.get("orderSn"));
        assertEquals(cancelled, text(row(list, 0), R.id.order_state));
    }

    @Test
    public void anOrderPaidWithAlipayFromTheListAwaitsReceipt() throws Exception {
        ActivityController<OrderListActivity> shown = Screens.start(OrderListActivity.class, null);
        OrderListActivity list = shown.get();
        settle(() -> rows(list).getCount() == 3);
        row(list, 0).findViewById(R.id.btn_order_2).performClick(); // 立即支付
        settle(() -> shadowOf(list).peekNextStartedActivity() != null);
        SelectPayActivity select = open(SelectPayActivity.class, shadowOf(list).getNextStartedActivity());
        ListView methods = select.findViewById(R.id.select_pay_list);
        settle(() -> methods.getAdapter().getCount() > 0);
        assertEquals("alipay", ((PaymentItem) methods.getAdapter().getItem(0)).getPaymentCode());
        methods.performItemClick(methods.getAdapter().getView(0, null, methods), 0, 0);

        PayTask.setNextResultStatus("9000");
        ShadowActivity.IntentForResult toPay = shadowOf(select).getNextStartedActivityForResult();
        PayActivity pay = open(PayActivity.class, toPay.intent);
        settle(pay::isFinishing);
        assertNotNull(Screens.started(pay, PaySuccessActivity.class));
        shadowOf(select).receiveResult(toPay.intent, shadowOf(pay).getResultCode(), null);
        assertTrue(select.isFinishing());

        shown.pause().stop().start().resume(); // back on the list, which loads the orders again
        String toReceive = list.getString(R.string.to_receive);
        settle(() -> rows(list).getCount() == 3 && toReceive.equals(text(row(list, 0), R.id.order_state)));
        assertEquals(list.getString(R.string.order_sn, "RM202406010001"), text(row(list, 0), R.id.order_sn));
        assertEquals(toReceive, text(row(list, 0), R.id.order_state));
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
        assertTrue(created, created.matches("2024-05-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void confirmingReceiptOfAShippedOrderFinishesIt() throws Exception {
        OrderListActivity list = openList();
        View shipped = row(list, 1);
        assertTrue(text(shipped, R.id.order_date).startsWith("2024-05-"));
        assertEquals(list.getString(R.string.confirm_accept), text(shipped, R.id.btn_order_2));
        shipped.findViewById(R.id.btn_order_2).performClick();
        View root = list.getWindow().getDecorView();
        Screens.settle(() -> root.findViewById(R.id.confirm) != null);
        root.findViewById(R.id.confirm).performClick();
        String finished = list.getString(R.string.finished);
        Screens.settle(() -> rows(list).getCount() == 3 && finished.equals(text(row(list, 1), R.id.order_state)));
        assertEquals("RM202405200002", Screens.lastCall(shop, "acceptOrder").get("orderSn"));
        assertEquals(finished, text(row(list, 1), R.id.order_state));
    }
}
