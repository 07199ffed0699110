/*
 * Checks the favourites screen against the server from StandInServer.start(0). The list loads one
 * product, and edit mode shows the delete bar. That product's checkbox is ticked and deleted, and
 * the test then waits until the server has received cancelFavorite and the reloaded list is empty.
 * list unwraps the pull-to-refresh view to its inner ListView, and names reads product names from
 * that ListView's adapter. The server wrapper is made once per class, while a login comes before
 * each test.
 */
package cn.dradaria.nubiashop.ui.account;

import static cn.dradaria.nubiashop.Screens.lastCall;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.gson.CollectInfo;
import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import com.redmagic.shop.R;

import java.util.ArrayList;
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
 * The member's favourites: the server's list is shown, and a favourite checked in edit mode and
 * cancelled is removed on the server and from the reloaded list.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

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

    private static ListView list(MyCollectionActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.lv_mycollects)).getRefreshableView();
    }

    private static List<String> names(MyCollectionActivity activity) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list(activity).getAdapter();
        // The adapter can be null before the first load, and items that are not CollectInfo are
        // skipped, so names returns product names only.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof CollectInfo) {
                names.add(((CollectInfo) adapter.getItem(i)).getProductName());
            }
        }
        return names;
    }

    @Test
    public void aCancelledFavouriteLeavesTheServerAndTheList() throws Exception {
        MyCollectionActivity activity = open(MyCollectionActivity.class, null);
        // One name means the server's single favourite has loaded.
        settle(() -> names(activity).size() == 1);
        assertEquals("红魔 8S Pro", names(activity).get(0));

        activity.findViewById(R.id.btn_edit).performClick();
        // The edit button must reveal the delete bar before a row can be checked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_delete).getVisibility());
        ListView rows = list(activity);
        // The pull-to-refresh list carries header views, so the first favourite sits at position
        // getHeaderViewsCount().
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("红魔 8S Pro", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // Ticking the checkbox in a freshly built row view must mark that favourite for deletion.
        row.findViewById(R.id.cb_check).performClick();
        activity.findViewById(R.id.btn_delete).performClick();

        // One wait covers all three effects: the request reaching the server, the emptied reload
        // and the hidden edit button.
        settle(() -> lastCall(shop, "cancelFavorite") != null && names(activity).isEmpty()
                && activity.findViewById(R.id.btn_edit).getVisibility() == View.GONE);
        assertNotNull(lastCall(shop, "cancelFavorite"));
        // The request names the cancelled favourites under ids, and the single favourite here
        // gives 1011.
        assertEquals("1011", lastCall(shop, "cancelFavorite").get("ids"));
        assertTrue(names(activity).isEmpty());
        // With no favourites left, the edit button is GONE rather than merely invisible.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_edit).getVisibility());
    }
}
