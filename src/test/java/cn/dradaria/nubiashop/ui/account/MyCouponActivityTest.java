/*
 * Drives MyCouponActivity under Robolectric against a server started once for the whole class,
 * with the member logged in before each test and every screen closed after it. The helpers reach
 * the unused tab's fragment through its pager tag and read coupon numbers from that list's
 * adapter. They return null or an empty list while the page has no view yet, so tests can pass
 * them to settle and poll them. Tests check requests the server recorded through lastCall. Because
 * every test talks to the same server, a code bound in one test goes to the same member that later
 * tests read.
 */
package cn.dradaria.nubiashop.ui.account;

import static cn.dradaria.nubiashop.Screens.lastCall;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static cn.dradaria.nubiashop.Screens.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.gson.CanUseCouponInfo;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Coupon;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import com.redmagic.shop.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * The member's coupons: the unused tab lists the server's usable coupons, and a code typed in
 * and bound shows up there, also after pulling up for more; a code the server does not know
 * shows the server's error.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCouponActivityTest {

    /**
     * Shared by every test in the class. The bind and list requests of all tests reach this one
     * server, and lastCall reads the requests it recorded.
     */
    private static ShopStandIn shop;

    @BeforeClass
    public static void startServer() throws Exception {
        shop = new ShopStandIn(StandInServer.start(0));
    }

    @Before
    public void loggedIn() throws Exception {
        Screens.logIn();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /**
     * Finds the first tab by the tag FragmentPagerAdapter gives its pages: "android:switcher:",
     * then the pager id, then the position. It returns null until that fragment exists and has
     * built its view.
     */
    private static PullToRefreshListView unusedPull(MyCouponActivity activity) {
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.content + ":0");
        if (page == null || page.getView() == null) {
            return null;
        }
        return (PullToRefreshListView) page.getView().findViewById(R.id.couponlist);
    }

    private static ListView unusedList(MyCouponActivity activity) {
        PullToRefreshListView pull = unusedPull(activity);
        return pull == null ? null : pull.getRefreshableView();
    }

    /**
     * Collects the coupon numbers in adapter order and skips rows that hold no Coupon, such as
     * header or footer rows. When no list exists yet it returns an empty list, so a size check
     * just stays false while the page loads.
     */
    private static List<String> unused(MyCouponActivity activity) {
        List<String> sns = new ArrayList<>();
        ListView list = unusedList(activity);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Coupon) {
                sns.add(((Coupon) adapter.getItem(i)).getCouponSn());
            }
        }
        return sns;
    }

    @Test
    public void unusedCouponsAreListedAndABoundCodeJoinsThem() throws Exception {
        MyCouponActivity activity = open(MyCouponActivity.class, null);
        settle(() -> unused(activity).size() == 2);
        assertEquals(2, unused(activity).size());
        assertTrue(unused(activity).contains("C100-0001"));
        // The tab title carries the count of unused coupons, which here matches the two listed
        // rows.
        assertEquals("未使用(2)", ((TextView) activity.findViewById(R.id.unused)).getText().toString());
        ListView list = unusedList(activity);
        // Adapter positions count header views first, so with one header the coupon at index 1 is
        // row 2. Calling getView with a null convert view builds a fresh row whose text can be
        // read.
        int row = unused(activity).indexOf("C020-0002") + list.getHeaderViewsCount();
        TextView explain = list.getAdapter().getView(row, null, list).findViewById(R.id.coupon_explain);
        assertEquals("配件满 99 减 20", explain.getText().toString());

        EditText input = activity.findViewById(R.id.input_coupon);
        input.setText("RM2024");
        activity.findViewById(R.id.bind_coupon).performClick();
        settle(() -> unused(activity).contains("RM2024"));
        // The bind request must carry the typed code as couponNumber.
        assertEquals("RM2024", lastCall(shop, "bindCoupon").get("couponNumber"));
        assertEquals(3, unused(activity).size());
        assertEquals(activity.getString(R.string.bind_suc), toastText());
        // A successful bind empties the input.
        assertEquals("", input.getText().toString());
        // The title's count is waited on separately instead of being assumed to change together
        // with the list.
        settle(() -> "未使用(3)".equals(((TextView) activity.findViewById(R.id.unused)).getText().toString()));
        assertEquals("未使用(3)", ((TextView) activity.findViewById(R.id.unused)).getText().toString());
    }

    /** The product names that 立即使用 of the coupon with this number lists. */
    private static List<String> productsOf(MyCouponActivity activity, String sn) throws Exception {
        ListView list = unusedList(activity);
        int row = unused(activity).indexOf(sn) + list.getHeaderViewsCount();
        // Clicks the button on a freshly built row, then opens the intent that click started as
        // CanUseCouponActivity.
        list.getAdapter().getView(row, null, list).findViewById(R.id.coupon_to_use).performClick();
        CanUseCouponActivity page = open(CanUseCouponActivity.class, shadowOf(activity).getNextStartedActivity());
        ListView products = ((PullToRefreshListView) page.findViewById(R.id.can_use_coupon_list)).getRefreshableView();
        List<String> names = new ArrayList<>();
        // Waits until the adapter holds more than its header and footer rows, meaning at least one
        // product has arrived.
        settle(() -> products.getAdapter().getCount() > products.getHeaderViewsCount() + products.getFooterViewsCount());
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            // Duplicates stay in list order, so a product listed twice appears twice in the
            // result.
            if (products.getAdapter().getItem(i) instanceof CanUseCouponInfo) {
                names.add(((CanUseCouponInfo) products.getAdapter().getItem(i)).getProductName());
            }
        }
        return names;
    }

    @Test
    public void useNowListsTheProductsOfThatCoupon() throws Exception {
        MyCouponActivity activity = open(MyCouponActivity.class, null);
        // Waiting for C020-0002 makes sure the rows that productsOf looks up by number are
        // present.
        settle(() -> unused(activity).contains("C020-0002"));
        assertEquals(Arrays.asList("红魔 9 Pro", "红魔 9 Pro", "红魔 8S Pro"), productsOf(activity, "C100-0001"));
        assertEquals(Arrays.asList("红魔游戏手柄", "红魔氘锋散热器 5 Pro", "红魔 80W 氘锋充电器", "红魔电竞耳机"),
                productsOf(activity, "C020-0002"));
    }

    /** Drags the list up from its end, as a finger pulls up for the next page. */
    private static void pullUp(View pull) {
        // Measures and lays out the view at 1080 by 1920 so the list has a size and the drag has
        // room to move.
        pull.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 1080, 1920);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 1500, moves up through 1450 and 1400 to 1000, and lifts there:
        // a 500-pixel drag toward the top. Events are 10 ms apart, at x 540, the middle of the
        // width.
        float[] ys = {1500, 1450, 1400, 1000, 1000};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], 540, ys[i], 0);
            pull.dispatchTouchEvent(e);
            // Each obtained event goes back to the pool once it has been dispatched.
            e.recycle();
        }
    }

    private static void bind(MyCouponActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.input_coupon)).setText(code);
        activity.findViewById(R.id.bind_coupon).performClick();
    }

    @Test
    public void aCodeBoundAfterPullingUpForMoreJoinsTheWholeList() throws Exception {
        Screens.logIn("13900139000"); // a member without coupons, so the seed member's list stays as it is
        MyCouponActivity activity = open(MyCouponActivity.class, null);
        bind(activity, "RM2024");
        settle(() -> unused(activity).contains("RM2024"));
        // Pulls up after the first bind, so the next-page load runs on a list that already holds
        // that code. The no-more toast marks the end of that load.
        pullUp(unusedPull(activity));
        String noMore = activity.getString(R.string.no_more_data);
        settle(() -> noMore.equals(toastText()));
        assertEquals(noMore, toastText());

        bind(activity, "GAMER50");
        settle(() -> unused(activity).contains("GAMER50"));
        // The exact list, newest first, shows that the second bind leaves no row repeated or left
        // over from the paged load.
        assertEquals(Arrays.asList("GAMER50", "RM2024"), unused(activity));
    }

    @Test
    public void anUnknownCodeShowsTheServersError() throws Exception {
        MyCouponActivity activity = open(MyCouponActivity.class, null);
        // Using a lower bound, then comparing against the count taken before, allows for codes
        // that other tests bound to the same member on the shared server.
        settle(() -> unused(activity).size() >= 2);
        int before = unused(activity).size();
        ((EditText) activity.findViewById(R.id.input_coupon)).setText("NOSUCH1");
        activity.findViewById(R.id.bind_coupon).performClick();
        // Any toast ends the wait, and its text is checked against the server's message
        // afterwards.
        settle(() -> ShadowToast.getLatestToast() != null);
        assertEquals("优惠券不存在", toastText());
        assertEquals("NOSUCH1", lastCall(shop, "bindCoupon").get("couponNumber"));
        // A refused bind leaves the list unchanged and keeps the typed code in the input.
        assertEquals(before, unused(activity).size());
        assertFalse(unused(activity).contains("NOSUCH1"));
        assertEquals("NOSUCH1", ((EditText) activity.findViewById(R.id.input_coupon)).getText().toString());
    }
}
