/*
 * Exercises the group-buy order list, detail and payment screens against ShopStandIn's seeded
 * group buys on one local StandInServer, signing in with Screens.logIn before any screen opens.
 * Lists are read through the inner ListView of PullToRefreshListView, and rows are built with
 * getAdapter().getView at getHeaderViewsCount() plus an index so header rows do not shift the
 * positions. Started screens are found with Screens.started or the shadow's queue and opened by
 * hand. Waits use Screens.settle on list counts or screen texts, since loading is asynchronous.
 */
package cn.dradaria.nubiashop.ui.account.collageshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.dradaria.nubiashop.OrderDetailActivity;
import cn.dradaria.nubiashop.PayActivity;
import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.SelectPayActivity;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import com.alipay.sdk.app.PayTask;
import com.redmagic.shop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * The group-buy orders: the all tab lists every order, the to-pay tab only the unpaid one; each row
 * opens its own group buy and order; a group buy paid waits for its group.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageShopListActivityTest {

    /**
     * Started once per class; fromTheSeed creates a new ShopStandIn on it before each test.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @Before
    public void fromTheSeed() throws Exception {
        new ShopStandIn(server);
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void theToPayTabListsOnlyTheUnpaidOrder() throws Exception {
        Screens.logIn();
        CollageShopListActivity activity = Screens.open(CollageShopListActivity.class, null);
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.order_list)).getRefreshableView();
        // The all tab must show the four seeded group-buy orders once loaded.
        Screens.settle(() -> list.getAdapter().getCount() == 4);
        assertEquals(4, list.getAdapter().getCount());

        // pending_payment makes the list load again with only the unpaid order.
        activity.findViewById(R.id.pending_payment).performClick();
        Screens.settle(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        // The first data row sits right after the list's header views.
        assertTrue(Screens.texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains("红魔游戏手柄 拼团"));
    }

    @Test
    public void aRowOpensItsOwnGroupBuyAndOrder() throws Exception {
        Screens.logIn();
        CollageShopListActivity activity = Screens.open(CollageShopListActivity.class, null);
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.order_list)).getRefreshableView();
        Screens.settle(() -> list.getAdapter().getCount() == 4);

        // the grouped draw CJ6001: its detail, not another group buy's
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.btn_order_1).performClick();
        // The detail is opened from the intent Screens.started found for
        // MyCollageShopDetailActivity, which carries that row's extras.
        MyCollageShopDetailActivity detail = Screens.open(MyCollageShopDetailActivity.class,
                Screens.started(activity, MyCollageShopDetailActivity.class));
        // The title is filled only after the detail request returns.
        Screens.settle(() -> !Screens.text(detail, R.id.product_title).isEmpty());
        assertEquals("红魔游戏手柄 拼团抽奖", Screens.text(detail, R.id.product_title));
        assertEquals("0", Screens.text(detail, R.id.recommend_price));
        assertEquals("恭喜您，已拼团成功", Screens.text(detail, R.id.title_tip));

        // the unpaid group buy PT7002 (group_type 1): its order
        list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list).findViewById(R.id.product_list).performClick();
        View order = Screens.open(OrderDetailActivity.class, Screens.started(activity, OrderDetailActivity.class))
                .getWindow().getDecorView();
        // Waits for the order number, which arrives with the order request.
        Screens.settle(() -> !Screens.text(order, R.id.order_sn).isEmpty());
        assertEquals("PT202406020002", Screens.text(order, R.id.order_sn));
        // The message lists every text of price_show, so a failure shows what the order did show.
        assertTrue(Screens.texts(order.findViewById(R.id.price_show)).toString(),
                Screens.texts(order.findViewById(R.id.price_show)).contains("拼团优惠"));
    }

    /** The title of the detail page of the waiting group buy PT7002, opened as its row opens it. */
    private static String waitingGroupTitle() throws Exception {
        // The extras unique_code PT7002 and item_id 602 are what the list row passes for that
        // group buy.
        MyCollageShopDetailActivity detail = Screens.open(MyCollageShopDetailActivity.class, new Intent()
                .putExtra("unique_code", "PT7002").putExtra("item_id", "602"));
        // Waits until the countdown text is shown, since the title starts without it.
        Screens.settle(() -> Screens.text(detail, R.id.title_tip).contains("后结束"));
        return Screens.text(detail, R.id.title_tip);
    }

    @Test
    public void aWaitingGroupsTimeRunsOnBetweenItsOpenings() throws Exception {
        Screens.logIn();
        String first = waitingGroupTitle();
        // Two seconds between openings let the remaining time shown drop between the two titles.
        Thread.sleep(2000);
        String second = waitingGroupTitle();
        // compareTo compares the titles character by character, so the later title sorts first
        // only when both keep the same layout and the remaining time shrank; the message shows
        // both titles on failure.
        assertTrue(first + " then " + second, second.compareTo(first) < 0);
    }

    @Test
    public void aGroupBuyPaidWaitsForItsGroup() throws Exception {
        Screens.logIn();
        // Screens.start keeps the ActivityController so the list's lifecycle can be driven later
        // in the test.
        ActivityController<CollageShopListActivity> shown = Screens.start(CollageShopListActivity.class, null);
        CollageShopListActivity activity = shown.get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.order_list)).getRefreshableView();
        Screens.settle(() -> list.getAdapter().getCount() == 4);
        // btn_order_2 on the third row is the unpaid group buy's pay button.
        list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list).findViewById(R.id.btn_order_2).performClick();
        // The pay screen is started after a request returns, so the test waits for it before
        // taking it.
        Screens.settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        SelectPayActivity select = Screens.open(SelectPayActivity.class, shadowOf(activity).getNextStartedActivity());
        ListView methods = select.findViewById(R.id.select_pay_list);
        Screens.settle(() -> methods.getAdapter().getCount() > 0);
        methods.performItemClick(methods.getAdapter().getView(0, null, methods), 0, 0); // 支付宝
        // Set before PayActivity opens so its Alipay PayTask reports status 9000.
        PayTask.setNextResultStatus("9000");
        // SelectPayActivity starts PayActivity for a result; its intent is taken from that queue.
        PayActivity pay = Screens.open(PayActivity.class, shadowOf(select).getNextStartedActivityForResult().intent);
        Screens.settle(pay::isFinishing);

        shown.pause().stop().start().resume(); // back on the list, which loads the group buys again
        // The reloaded row must still be one of four and show the waiting-for-group label once the
        // paid state is loaded.
        Screens.settle(() -> list.getAdapter().getCount() == 4 && Screens.texts(
                list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list)).contains("待成团"));
        assertTrue(Screens.texts(list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list))
                .contains(activity.getString(R.string.invite_friends)));
    }
}
