package cn.dradaria.nubiashop.ui.homepage;

import static cn.dradaria.nubiashop.Screens.lastCall;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static cn.dradaria.nubiashop.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import com.redmagic.shop.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * Search: a typed keyword, submitted with the search button, lists the server's matching
 * products on the result page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private static ShopStandIn shop;

    @BeforeClass
    public static void startServer() throws Exception {
        shop = new ShopStandIn(StandInServer.start(0));
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /** The texts of the result page's rows. */
    private static List<String> results(SearchActivity activity) {
        List<String> out = new ArrayList<>();
        View page = activity.findViewById(R.id.search_result_detail);
        if (page == null) {
            return out;
        }
        ListView list = ((PullToRefreshListView) page).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) >= 0) {
                out.addAll(texts(adapter.getView(i, null, list)));
            }
        }
        return out;
    }

    @Test
    public void submittedKeywordListsTheMatchingProducts() throws Exception {
        SearchActivity activity = open(SearchActivity.class, null);
        ((EditText) activity.findViewById(R.id.search_name)).setText("红魔 9");
        activity.findViewById(R.id.searchbutton).performClick();
        settle(() -> String.join("|", results(activity)).contains("红魔 9 Pro"));

        String shown = String.join("|", results(activity));
        assertTrue(shown, shown.contains("红魔 9 Pro"));
        assertTrue(shown, !shown.contains("红魔游戏手柄"));
        assertEquals("红魔 9", lastCall(shop, "searchNormalProducts").get("keyword"));
    }

    /** Whether both results are listed, the first before the second. */
    private static boolean before(SearchActivity activity, String first, String second) {
        String shown = String.join("|", results(activity));
        return shown.indexOf(first) >= 0 && shown.indexOf(first) < shown.indexOf(second);
    }

    @Test
    public void priceTapsOrderTheResultsRisingThenFalling() throws Exception {
        SearchActivity activity = open(SearchActivity.class, null);
        ((EditText) activity.findViewById(R.id.search_name)).setText("红魔");
        activity.findViewById(R.id.searchbutton).performClick();
        settle(() -> before(activity, "红魔 9 Pro 16GB", "红魔 80W"));
        activity.findViewById(R.id.search_result_price).performClick();
        settle(() -> before(activity, "红魔 80W", "红魔 9 Pro 16GB"));
        assertTrue(String.join("|", results(activity)), before(activity, "红魔 80W", "红魔 9 Pro 16GB"));
        activity.findViewById(R.id.search_result_price).performClick();
        settle(() -> before(activity, "红魔 9 Pro 16GB", "红魔 80W"));
        assertTrue(String.join("|", results(activity)), before(activity, "红魔 9 Pro 16GB", "红魔 80W"));
        assertEquals("4", shop.calls.get(shop.calls.size() - 1).getValue().get("sortType"));
    }
}
