/*
 * Drives MyNbCodeActivity against a server started once for the class, logging in before each test
 * and closing every screen after it. unusedList finds the first pager page by its fragment tag and
 * returns null until that page has a view. unused turns that list into code numbers in adapter
 * order, giving an empty list while the page is absent. pullUp lays the list out and replays a
 * finger dragging up from its end to ask for the next page. The retry test makes getNbCode fail on
 * the shared server and recovers it in a finally block, so the other test still gets a working
 * server.
 */
package cn.dradaria.nubiashop.ui.account;

import static cn.dradaria.nubiashop.Screens.lastCall;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static cn.dradaria.nubiashop.Screens.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.NBCode;
import cn.dradaria.nubiashop.view.LoadingView;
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

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * The member's NB codes: the unused page lists the server's codes, a code typed in and bound
 * reaches the server and joins the list, and pulling up for the next page adds no row twice;
 * a first load that failed can be retried.
 */
@RunWith(RobolectricTestRunner.class)
public class MyNbCodeActivityTest {

    /**
     * Shared by both tests. Its fail and recover switch one request's failure on and off for every
     * later request.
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

    private static ListView unusedList(MyNbCodeActivity activity) {
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.content + ":0");
        if (page == null || page.getView() == null) {
            return null;
        }
        return ((PullToRefreshListView) page.getView().findViewById(R.id.nbcodelist)).getRefreshableView();
    }

    /**
     * Collects each NBCode's number in adapter order and skips rows that hold none.
     */
    private static List<String> unused(MyNbCodeActivity activity) {
        List<String> sns = new ArrayList<>();
        ListView list = unusedList(activity);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof NBCode) {
                sns.add(((NBCode) adapter.getItem(i)).getPrioritySn());
            }
        }
        return sns;
    }

    /** Drags the list up from its end, as a finger pulls up for the next page. */
    private static void pullUp(View pull) {
        // Gives the view a 1080 by 1920 layout so the drag has room. The finger then moves from y
        // 1500 up to 1000 at x 540, with events 10 ms apart.
        pull.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 1080, 1920);
        long t = SystemClock.uptimeMillis();
        float[] ys = {1500, 1450, 1400, 1000, 1000};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], 540, ys[i], 0);
            pull.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void codesAreListedAndABoundCodeJoinsThem() throws Exception {
        MyNbCodeActivity activity = open(MyNbCodeActivity.class, null);
        // The member starts with exactly one code, NB8S0001.
        settle(() -> unused(activity).size() == 1);
        assertEquals("NB8S0001", unused(activity).get(0));
        ListView list = unusedList(activity);
        // The first data row sits right after the header views.
        TextView name = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.pname_txt);
        assertEquals("红魔 8S Pro 优先购买码", name.getText().toString());

        ((EditText) activity.findViewById(R.id.input_nb_code)).setText("NB9P0001");
        activity.findViewById(R.id.bind_nb_code).performClick();
        settle(() -> unused(activity).contains("NB9P0001"));
        // The bind request must carry the typed code as nbCode.
        assertEquals("NB9P0001", lastCall(shop, "bindNbCode").get("nbCode"));
        assertEquals(2, unused(activity).size());
        assertEquals("绑定成功", toastText());
        assertEquals("", ((EditText) activity.findViewById(R.id.input_nb_code)).getText().toString());

        // The list is found by id on the whole screen. The no-more toast marks the end of the
        // next-page load.
        pullUp(activity.findViewById(R.id.nbcodelist));
        String noMore = activity.getString(R.string.no_more_data);
        settle(() -> noMore.equals(toastText()));
        // The next-page request starts at offset 10, past the first page. The list still has 2
        // rows, so nothing was added twice.
        assertEquals("10", lastCall(shop, "getNbCode").get("offset"));
        assertEquals(2, unused(activity).size());

        // a code bound after that reloads the list from its start
        ((EditText) activity.findViewById(R.id.input_nb_code)).setText("NB9P0002");
        activity.findViewById(R.id.bind_nb_code).performClick();
        settle(() -> unused(activity).contains("NB9P0002"));
        // Newest first, with each code listed once.
        assertEquals(Arrays.asList("NB9P0002", "NB9P0001", "NB8S0001"), unused(activity));
    }

    @Test
    public void aFailedFirstLoadCanBeRetried() throws Exception {
        // From here getNbCode fails on the server until it is recovered.
        shop.fail("getNbCode");
        MyNbCodeActivity activity;
        LoadingView loading;
        try {
            activity = open(MyNbCodeActivity.class, null);
            // This is the screen's own loading view. Once the failure has been handled it stops
            // loading and shows its retry button.
            loading = activity.findViewById(R.id.loading);
            settle(() -> !loading.isLoading());
        } finally {
            shop.recover("getNbCode");
        }
        View refresh = loading.findViewById(R.id.refresh);
        assertTrue("no retry button after the failed load", refresh.isShown());

        // The retry loads again against the recovered server.
        refresh.performClick();
        settle(() -> unused(activity).contains("NB8S0001"));
        assertTrue(unused(activity).contains("NB8S0001"));
    }
}
