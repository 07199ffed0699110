/*
 * Drives MyNetflowActivity against a server shared by the class: one test uses a listed card for a
 * phone number, and the other retries a first load that failed. unused and unusedLoading both find
 * the first pager page by its fragment tag and return null until it has a view, so waits can poll
 * them. The screen-wide loading view found from the activity is a different view from the one
 * inside the unused page. The retry test checks both: the screen-wide one must hide and the page's
 * one must stop loading.
 */
package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.view.LoadingView;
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
 * The netflow cards: the unused page lists the server's card, a card is used for a phone number,
 * and a first load that failed can be retried.
 */
@RunWith(RobolectricTestRunner.class)
public class MyNetflowActivityTest {

    private static ShopStandIn shop;

    @BeforeClass
    public static void startServer() throws Exception {
        shop = new ShopStandIn(StandInServer.start(0));
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    /**
     * Returns the unused page's list, or null while the page fragment or its view is missing.
     */
    private static ListView unused(MyNetflowActivity activity) {
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.content + ":0");
        return page == null || page.getView() == null ? null
                : ((PullToRefreshListView) page.getView().findViewById(R.id.netflowlist)).getRefreshableView();
    }

    /** The unused page's loading view. */
    private static LoadingView unusedLoading(MyNetflowActivity activity) {
        // Unlike the loading view found from the activity, this is the one inside the unused page.
        // It is null until the page has a view.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.content + ":0");
        return page == null || page.getView() == null ? null : (LoadingView) page.getView().findViewById(R.id.loading);
    }

    @Test
    public void aListedCardIsUsedForAPhone() throws Exception {
        // Each test logs in by itself; the class has no per-test setup.
        Screens.logIn();
        MyNetflowActivity activity = Screens.open(MyNetflowActivity.class, null);
        Screens.settle(() -> unused(activity) != null && unused(activity).getAdapter().getCount() > 0);
        ListView list = unused(activity);
        // The first data row follows any header views.
        int first = list.getHeaderViewsCount();
        android.view.View row = list.getAdapter().getView(first, null, list);
        assertEquals("1GB 全国流量卡（编号：NF1G-0001）", ((TextView) row.findViewById(R.id.number_txt)).getText().toString());
        assertEquals("有效期至：2030-12-31 23:59", ((TextView) row.findViewById(R.id.date_txt)).getText().toString());

        // Position and id are both the row's adapter index, and the click starts the use screen,
        // whose intent is read next.
        list.performItemClick(row, first, first);
        Intent use = shadowOf(activity).getNextStartedActivity();
        UseNetflowActivity useScreen = Screens.open(UseNetflowActivity.class, use);
        assertEquals("流量券：1GB 全国流量卡", ((TextView) useScreen.findViewById(R.id.netflow_name)).getText().toString());
        EditText phone = useScreen.findViewById(R.id.bind_phone);
        shadowOf(useScreen).setCurrentFocus(phone);
        phone.setText("13800138000");
        // Using the card takes two clicks, btn_confirm and then confirm, after which the use
        // screen finishes.
        useScreen.findViewById(R.id.btn_confirm).performClick();
        useScreen.findViewById(R.id.confirm).performClick();
        Screens.settle(useScreen::isFinishing);
        assertEquals("使用成功", Screens.toastText());
        // The use request must name the clicked card by its netflowSn.
        assertEquals("NF1G-0001", Screens.lastCall(shop, "useNetflowCard").get("netflowSn"));
    }

    @Test
    public void aFailedFirstLoadCanBeRetried() throws Exception {
        Screens.logIn();
        // getNetflow fails until it is recovered, and the recovery sits in finally so the other
        // test keeps a working server.
        shop.fail("getNetflow");
        MyNetflowActivity activity;
        LoadingView loading;
        try {
            activity = Screens.open(MyNetflowActivity.class, null);
            loading = activity.findViewById(R.id.loading);
            Screens.settle(() -> !loading.isLoading());
        } finally {
            shop.recover("getNetflow");
        }
        View refresh = loading.findViewById(R.id.refresh);
        assertTrue("no retry button after the failed load", refresh.isShown());

        refresh.performClick();
        // Waits for the unused page's own loading view, which exists only once the retry has built
        // the page.
        Screens.settle(() -> unusedLoading(activity) != null && !unusedLoading(activity).isLoading());
        // After the retry the content is shown and the screen-wide loading view is hidden.
        assertTrue(activity.findViewById(R.id.coupon_content).isShown());
        assertFalse(loading.isShown());
        assertFalse(unusedLoading(activity).isLoading());
    }
}
