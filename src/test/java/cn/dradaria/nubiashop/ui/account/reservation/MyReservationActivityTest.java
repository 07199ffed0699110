/*
 * Tests the reservation screen against ShopStandIn's seeded reservations on a StandInServer
 * started once for the class. Each page is a pager fragment found by its tag, and rows are built
 * from its adapter after the header views. The normal page's buy button must start WebActivity. On
 * the deposit page each pay button starts SelectPayActivity with the order number and balance
 * price of its deposit.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.SelectPayActivity;
import cn.dradaria.nubiashop.WebActivity;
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
 * The reservations: each page lists the server's reservations, a normal one opens its purchase page
 * and a deposit's pay button its balance order.
 */
@RunWith(RobolectricTestRunner.class)
public class MyReservationActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server and shop are created once for the class, as its one test needs no fresh
        // state.
        new ShopStandIn(StandInServer.start(0));
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    private static ListView page(MyReservationActivity activity, int position) {
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.reservation_pager + ":" + position);
        return page == null || page.getView() == null ? null
                : ((PullToRefreshListView) page.getView().findViewById(R.id.reservation_list)).getRefreshableView();
    }

    private static View row(ListView list) {
        return row(list, 0);
    }

    private static View row(ListView list, int position) {
        // Adding getHeaderViewsCount keeps position 0 on the first data row.
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    /** Taps the pay button of the deposit at this position and returns the pay screen it opens. */
    private static Intent payBalance(MyReservationActivity activity, int position) throws Exception {
        row(page(activity, 1), position).findViewById(R.id.pay_money).performClick();
        // A one-element array lets the lambda store the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] pay = new Intent[1];
        // Polls until an intent for SelectPayActivity has been started, as the button starts it
        // after a request returns.
        Screens.settle(() -> (pay[0] = Screens.started(activity, SelectPayActivity.class)) != null);
        return pay[0];
    }

    @Test
    public void bothPagesListANormalOneOpensItsPurchaseAndADepositItsBalance() throws Exception {
        Screens.logIn();
        MyReservationActivity activity = Screens.open(MyReservationActivity.class, null);
        // Waits for the normal page to exist and hold at least one reservation.
        Screens.settle(() -> page(activity, 0) != null && page(activity, 0).getAdapter().getCount() > 0);
        ListView normal = page(activity, 0);
        assertTrue(Screens.texts(row(normal)).contains("红魔 9 Pro 预约"));
        row(normal).findViewById(R.id.btn_snapped_up).performClick();
        // The normal reservation's buy button opens its purchase page in WebActivity.
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), purchase.getComponent().getClassName());

        activity.findViewById(R.id.deposite_reservation).performClick();
        // The deposit page is created and loaded only after its tab is tapped.
        Screens.settle(() -> page(activity, 1) != null && page(activity, 1).getAdapter().getCount() > 0);
        assertTrue(Screens.texts(row(page(activity, 1))).contains("红魔 9 Pro 16GB+512GB 定金预售"));

        // each deposit's balance: its spec's price less its discount
        Intent second = payBalance(activity, 1);
        assertEquals("DJ202405300002", second.getStringExtra("order_sn"));
        // The second deposit's balance is 3799, compared as a float with a tolerance of 0.001.
        assertEquals(3799f, second.getFloatExtra("price", 0), 0.001);
        Thread.sleep(1000); // the pay button ignores a tap within a second of the last
        assertEquals(5699f, payBalance(activity, 0).getFloatExtra("price", 0), 0.001);
    }
}
