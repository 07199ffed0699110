/*
 * Opens the recycle vouchers screen and then the gift vouchers screen against a server shared by
 * the class. For each it checks the first data row, and for the recycle screen also the total,
 * along with the paging values of the recorded list requests. list casts the view found by id to
 * PullToRefreshListView and returns its inner list.
 */
package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import com.redmagic.shop.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopStandIn;
import standin.StandInServer;

/** The recycle vouchers and the gift vouchers: each lists the server's first page. */
@RunWith(RobolectricTestRunner.class)
public class MyVochersActivityTest {

    private static ShopStandIn shop;

    @BeforeClass
    public static void startServer() throws Exception {
        shop = new ShopStandIn(StandInServer.start(0));
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    private static ListView list(android.app.Activity screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    @Test
    public void vouchersAndGiftVouchersListTheFirstPage() throws Exception {
        Screens.logIn();
        MyVochersActivity vouchers = Screens.open(MyVochersActivity.class, null);
        ListView rows = list(vouchers, R.id.vochers_list);
        // The adapter stays empty until the first page arrives, and the wait polls its count.
        Screens.settle(() -> rows.getAdapter().getCount() > 0);
        // The first data row after the headers, read as its three texts: what the voucher came
        // from, the amount and the arrival time.
        assertEquals(Arrays.asList("回收红魔 7 Pro 获得", "+80.00", "到账时间：2024-04-02"),
                Screens.texts(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)));
        assertEquals("80.00", ((TextView) vouchers.findViewById(R.id.number)).getText().toString());
        // The first request asks for page 1.
        assertEquals("1", Screens.lastCall(shop, "getRecycleCoupons").get("page"));

        GiftVoucherActivity gifts = Screens.open(GiftVoucherActivity.class, null);
        ListView giftRows = list(gifts, R.id.lv_gift_voucher);
        Screens.settle(() -> giftRows.getAdapter().getCount() > 0);
        assertEquals("编号：  G100-0001", ((TextView) giftRows.getAdapter()
                .getView(giftRows.getHeaderViewsCount(), null, giftRows).findViewById(R.id.gift_number)).getText().toString());
        // The gift list asks for pages of 10.
        assertEquals("10", Screens.lastCall(shop, "getGiftCoupons").get("page_size"));
    }
}
