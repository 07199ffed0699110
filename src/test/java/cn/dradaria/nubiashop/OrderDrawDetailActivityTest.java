/*
 * Follows a draw order from the group-buy list into its detail screen and on through confirming
 * receipt. The shop is built once for the class, the test logs in first, and its screens are
 * closed afterwards. The detail screen is opened with the very intent the list started, so it
 * loads from the extras the list put on that intent. Each check waits on the detail's text through
 * Screens.settle, because the shop's answers arrive after the screen opens.
 */
package cn.dradaria.nubiashop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.dradaria.nubiashop.ui.account.collageshop.CollageShopListActivity;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import com.redmagic.shop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopStandIn;
import standin.StandInServer;

/** Draw orders: the group-buy list's draw row opens the draw order's detail from the shop. */
@RunWith(RobolectricTestRunner.class)
public class OrderDrawDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Only the server side is needed here: this class reads no recorded calls from the shop.
        new ShopStandIn(StandInServer.start(0));
    }

    @Before
    public void logIn() throws Exception {
        Screens.logIn();
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void theDrawRowOfTheGroupBuyListOpensTheDrawOrdersDetail() throws Exception {
        CollageShopListActivity list = Screens.open(CollageShopListActivity.class, null);
        ListView view = ((PullToRefreshListView) list.findViewById(R.id.order_list)).getRefreshableView();
        // A count above 1 means position 1 exists; that row is taken to be the draw order's row.
        Screens.settle(() -> view.getAdapter() != null && view.getAdapter().getCount() > 1);
        // getView builds the row apart from the list, and clicking its product_list starts the
        // detail, which the shadow then reports.
        view.getAdapter().getView(1, null, view).findViewById(R.id.product_list).performClick();
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderDrawDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        View detail = Screens.open(OrderDrawDetailActivity.class, toDetail).getWindow().getDecorView();
        // The detail is judged loaded once a name from the shop's order appears among its texts.
        Screens.settle(() -> Screens.texts(detail).contains("张小红"));
        assertTrue(Screens.texts(detail).contains(list.getString(R.string.order_sn, "CJ202405180001")));
        assertTrue(Screens.texts(detail).contains("已中奖，待收货"));
        assertTrue(Screens.texts(detail).contains("红魔游戏手柄"));

        // the prize is waiting to be received: confirming it asks the shop and shows it finished
        detail.findViewById(R.id.btn_order_2).performClick();
        // Polls until the state text turns to finished, because confirming goes to the shop before
        // the screen changes.
        Screens.settle(() -> Screens.text(detail, R.id.order_state).equals(list.getString(R.string.finished)));
        assertEquals(list.getString(R.string.finished), Screens.text(detail, R.id.order_state));
    }
}
