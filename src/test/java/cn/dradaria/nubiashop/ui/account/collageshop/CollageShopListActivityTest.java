package cn.dradaria.nubiashop.ui.account.collageshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import cn.dradaria.nubiashop.OrderDetailActivity;
import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import com.redmagic.shop.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * The group-buy orders: the all tab lists every order, the to-pay tab only the unpaid one; each row
 * opens its own group buy and order.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageShopListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        new ShopStandIn(StandInServer.start(0));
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
        Screens.settle(() -> list.getAdapter().getCount() == 4);
        assertEquals(4, list.getAdapter().getCount());

        activity.findViewById(R.id.pending_payment).performClick();
        Screens.settle(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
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
        MyCollageShopDetailActivity detail = Screens.open(MyCollageShopDetailActivity.class,
                Screens.started(activity, MyCollageShopDetailActivity.class));
        Screens.settle(() -> !Screens.text(detail, R.id.product_title).isEmpty());
        assertEquals("红魔游戏手柄 拼团抽奖", Screens.text(detail, R.id.product_title));
        assertEquals("0", Screens.text(detail, R.id.recommend_price));
        assertEquals("恭喜您，已拼团成功", Screens.text(detail, R.id.title_tip));

        // the unpaid group buy PT7002 (group_type 1): its order
        list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list).findViewById(R.id.product_list).performClick();
        View order = Screens.open(OrderDetailActivity.class, Screens.started(activity, OrderDetailActivity.class))
                .getWindow().getDecorView();
        Screens.settle(() -> !Screens.text(order, R.id.order_sn).isEmpty());
        assertEquals("PT202406020002", Screens.text(order, R.id.order_sn));
        assertTrue(Screens.texts(order.findViewById(R.id.price_show)).toString(),
                Screens.texts(order.findViewById(R.id.price_show)).contains("拼团优惠"));
    }
}
