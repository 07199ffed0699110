package cn.dradaria.nubiashop;

import static cn.dradaria.nubiashop.Screens.lastCall;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static cn.dradaria.nubiashop.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.view.CartLoadingView;

import com.redmagic.shop.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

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
 * The cart: the member's cart lines from the server show; a quantity raised with the plus button
 * and a line removed with the delete button reach the server, and the screen follows; the cart
 * screen recommends the accessories that fit the phone in the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class NewCartActivityTest {

    private static StandInServer server;
    private static ShopStandIn shop;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @Before
    public void freshShop() throws Exception {
        shop = new ShopStandIn(server); // each test starts from the seed
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private static RecyclerView rows(NewCartActivity cart) {
        return (RecyclerView) cart.findViewById(R.id.orderRv);
    }

    /** The first row, laid out as the screen shows it; null while the cart has none. */
    private static View firstRow(NewCartActivity cart) {
        RecyclerView list = rows(cart);
        if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0 || list.getVisibility() != View.VISIBLE) {
            return null;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    @Test
    public void cartLinesShowAndFollowQuantityAndRemoval() throws Exception {
        Screens.logIn();

        ActivityController<NewCartActivity> screen = Screens.start(NewCartActivity.class, null);
        NewCartActivity cart = screen.get();
        settle(() -> firstRow(cart) != null);
        View row = firstRow(cart);
        assertEquals("红魔氘锋散热器 5 Pro", text(row, R.id.phone_name));
        String one = text(row, R.id.tv_all_num);

        row.findViewById(R.id.tv_add).performClick();
        settle(() -> firstRow(cart) != null && !text(firstRow(cart), R.id.tv_all_num).equals(one));
        assertEquals("2", lastCall(shop, "updateCart").get("quantity"));
        assertEquals(cart.getString(R.string.product_numner1, "2"), text(firstRow(cart), R.id.tv_all_num));

        firstRow(cart).findViewById(R.id.iv_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确定删除所选商品吗？", text(cart.getWindow().getDecorView(), R.id.message));
        cart.getWindow().getDecorView().findViewById(R.id.confirm).performClick();
        settle(() -> cart.findViewById(R.id.content_view).getVisibility() == View.GONE);
        assertTrue(lastCall(shop, "removeFromCart") != null);
        assertEquals(View.GONE, cart.findViewById(R.id.content_view).getVisibility());

        // once the screen is closed, its loading view no longer listens for cart events
        CartLoadingView loading = (CartLoadingView) cart.findViewById(R.id.loading);
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(loading));
    }

    /** The names that the cart screen's recommendation rows show. */
    private static List<String> recommended(CartActivity cart) {
        List<String> names = new ArrayList<>();
        ListView list = (ListView) cart.findViewById(R.id.cart_recommend);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(text(row, R.id.left_recommend_name));
            if (row.findViewById(R.id.right_recommend_name).getVisibility() == View.VISIBLE) {
                names.add(text(row, R.id.right_recommend_name));
            }
        }
        return names;
    }

    @Test
    public void aPhoneInTheCartBringsTheAccessoriesThatFitIt() throws Exception {
        Screens.logIn();
        ProductDetailActivity page = open(ProductDetailActivity.class, new Intent()
                .putExtra("load_url", server.base() + "/m.shop.example/shop/product/102?isinapk=1&a=show.product.show"));
        settle(() -> lastCall(shop, "getPhoneSpec") != null);
        settle(() -> false, 300); // the spec's answer arrives
        page.findViewById(R.id.iv_cart).performClick();
        page.getWindow().getDecorView().findViewById(R.id.btn_confirm_attribute).performClick();
        settle(() -> lastCall(shop, "addToCart") != null);

        // the cart screen that sends its products with the request (NewCartActivity's sends none)
        CartActivity cart = open(CartActivity.class, null);
        settle(() -> recommended(cart).size() > 0);
        assertEquals("[红魔游戏手柄, 红魔电竞耳机]", recommended(cart).toString());
    }
}
