package cn.dradaria.nubiashop.ui.account.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import cn.dradaria.nubiashop.Screens;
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

/** The reservations: each page lists the server's reservations, and a normal one opens its purchase page. */
@RunWith(RobolectricTestRunner.class)
public class MyReservationActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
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
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void bothPagesListAndANormalOneOpensItsPurchase() throws Exception {
        Screens.logIn();
        MyReservationActivity activity = Screens.open(MyReservationActivity.class, null);
        Screens.settle(() -> page(activity, 0) != null && page(activity, 0).getAdapter().getCount() > 0);
        ListView normal = page(activity, 0);
        assertTrue(Screens.texts(row(normal)).contains("红魔 9 Pro 预约"));
        row(normal).findViewById(R.id.btn_snapped_up).performClick();
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), purchase.getComponent().getClassName());

        activity.findViewById(R.id.deposite_reservation).performClick();
        Screens.settle(() -> page(activity, 1) != null && page(activity, 1).getAdapter().getCount() > 0);
        assertTrue(Screens.texts(row(page(activity, 1))).contains("红魔 9 Pro 16GB+512GB 定金预售"));
    }
}
