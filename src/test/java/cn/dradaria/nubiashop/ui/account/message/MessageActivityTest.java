/*
 * Tests the message centre against ShopStandIn on a new StandInServer per test, signed in with
 * Screens.logIn before each. Each tab is a pager fragment found by its tag, and its titles are
 * read from the MessageItem entries of the list adapter. mainBadge opens a new main screen and
 * reads its unread badge, so the count before and after reading the lists can be compared. A
 * shipping message's row must start LookLogisticsActivity with its order number, and that page
 * must load the carrier.
 */
package cn.dradaria.nubiashop.ui.account.message;

import static cn.dradaria.nubiashop.Screens.lastCall;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.gson.MessageItem;
import cn.dradaria.nubiashop.ui.account.LookLogisticsActivity;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import com.redmagic.shop.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * The message centre: each tab lists the server's messages of its type, a shipping message opens
 * the logistics of its order, and once the lists were read the main screen shows no unread badge.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /**
     * Kept so mainBadge can clear and read the shop's recorded calls.
     */
    private ShopStandIn shop;

    @Before
    public void startServer() throws Exception {
        shop = new ShopStandIn(StandInServer.start(0));
        Screens.logIn();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private static ListView tabList(MessageActivity activity, int position) {
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.message_pager + ":" + position);
        if (page == null || page.getView() == null) {
            return null;
        }
        return ((PullToRefreshListView) page.getView().findViewById(R.id.message_list)).getRefreshableView();
    }

    private static List<String> titles(MessageActivity activity, int position) {
        // Returns an empty list while a page or its adapter is missing, so settle can poll it
        // until the messages have loaded.
        List<String> titles = new ArrayList<>();
        ListView list = tabList(activity, position);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((MessageItem) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    /** The unread badge of a main screen opened now, once its count has come ("" while hidden). */
    private String mainBadge() throws Exception {
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check1", 1); // agreement accepted
        // Clearing the calls makes lastCall see only the cart count request of this opening, not
        // one from an earlier main screen.
        shop.calls.clear();
        MainActivity main = open(MainActivity.class, null);
        settle(() -> lastCall(shop, "getCartCountResult") != null);
        settle(() -> false, 300); // its answer arrives
        TextView badge = main.findViewById(R.id.message_symbol);
        // A hidden badge is reported as an empty string, so the after-reading check expects "".
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void tabsListTheirMessagesAndAShipmentOpensItsLogistics() throws Exception {
        // Two unread messages are counted before the centre is opened.
        assertEquals("2", mainBadge());
        MessageActivity activity = open(MessageActivity.class, null);
        settle(() -> titles(activity, 0).size() == 2);
        assertEquals(2, titles(activity, 0).size());
        assertTrue(titles(activity, 0).contains("618 电竞狂欢节"));

        activity.findViewById(R.id.message_tab_logistics).performClick();
        // The logistics tab switches the pager to position 1, whose page then loads its own list.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.message_pager)).getCurrentItem());
        settle(() -> titles(activity, 1).size() == 1);
        assertEquals("您的订单已发货", titles(activity, 1).get(0));

        ListView logistics = tabList(activity, 1);
        View row = logistics.getAdapter().getView(0, null, logistics);
        // The tap goes to message_logistics_item inside the row built by the adapter, not to the
        // list item itself.
        row.findViewById(R.id.message_logistics_item).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LookLogisticsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("RM202405200002", started.getStringExtra("order_sn"));
        LookLogisticsActivity logisticsPage = open(LookLogisticsActivity.class, started);
        // The carrier is filled only after the logistics request returns.
        settle(() -> ((TextView) logisticsPage.findViewById(R.id.logistics_company)).length() > 0);
        assertEquals("顺丰速运", ((TextView) logisticsPage.findViewById(R.id.logistics_company)).getText().toString());
        // After both lists were read, a newly opened main screen shows no badge.
        assertEquals("", mainBadge());
    }
}
