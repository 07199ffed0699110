package cn.dradaria.nubiashop.ui.account.collageshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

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

/** The group-buy orders: the all tab lists every order, the to-pay tab only the unpaid one. */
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
}
