/*
 * Checks MyCowBeansActivity's bean total and its two pager pages of records. A fresh server and
 * login are set up before each test, and every screen is closed after it. The list helper finds a
 * page's fragment by the pager tag for its position and returns null until that page has a view,
 * so each wait can poll it. incomeList is position 0 and the expense page is position 1.
 */
package cn.dradaria.nubiashop.ui.account;

import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import com.redmagic.shop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * The beans screen: the total, then the income page listing the server's bean records.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCowBeansActivityTest {

    /**
     * Each test gets its own server. No ShopStandIn is kept, because these tests check no recorded
     * request.
     */
    @Before
    public void startServer() throws Exception {
        new ShopStandIn(StandInServer.start(0));
        Screens.logIn();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private static ListView incomeList(MyCowBeansActivity activity) {
        return list(activity, 0);
    }

    private static ListView list(MyCowBeansActivity activity, int tab) {
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.beans_in_and_out + ":" + tab);
        if (page == null || page.getView() == null) {
            return null;
        }
        return ((PullToRefreshListView) page.getView().findViewById(R.id.beans_list)).getRefreshableView();
    }

    @Test
    public void totalAndIncomeRecordsAreShown() throws Exception {
        MyCowBeansActivity activity = open(MyCowBeansActivity.class, null);
        // The null check runs first so the wait can poll before the income page exists. The count
        // of 2 is the number of income records.
        settle(() -> incomeList(activity) != null && incomeList(activity).getAdapter().getCount() == 2);
        assertEquals("1200", ((TextView) activity.findViewById(R.id.number)).getText().toString());
        ListView list = incomeList(activity);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second income record.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("每日签到", ((TextView) row.findViewById(R.id.cow_bean_note)).getText().toString());
        assertEquals("200", ((TextView) row.findViewById(R.id.cow_bean_value)).getText().toString());
    }

    @Test
    public void expensePageListsTheExpenses() throws Exception {
        MyCowBeansActivity activity = open(MyCowBeansActivity.class, null);
        settle(() -> incomeList(activity) != null);
        // The expense page may not exist until its tab is clicked, so after the click the list is
        // looked up again and null-checked.
        activity.findViewById(R.id.beans_out).performClick();
        settle(() -> list(activity, 1) != null && list(activity, 1).getAdapter().getCount() > 0);
        ListView list = list(activity, 1);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("兑换散热器优惠券", ((TextView) row.findViewById(R.id.cow_bean_note)).getText().toString());
    }
}
