/*
 * Drives SearchActivity under Robolectric against one ShopStandIn for the whole class, typing into
 * search_name and pressing the search button before each check. Results are read as text from the
 * rows of the pull-to-refresh list behind search_result_detail. before compares positions in that
 * joined text to check price order. filter drives the panel through a category radio button, a
 * grid entry and the stock checkbox. Each test also reads the parameters of the latest server
 * call, so both what is shown and what was asked are checked.
 */
package cn.dradaria.nubiashop.ui.homepage;

import static cn.dradaria.nubiashop.Screens.lastCall;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static cn.dradaria.nubiashop.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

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
 * products on the result page; the filter panel narrows them to a phone's accessories, to what is
 * in stock, or to the phones of a spec.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Created once for all tests of the class; checks look only at the latest call of a name, or
     * at the last entry of calls.
     */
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
        // Before the first search the result view is absent; returning an empty list lets settle
        // keep polling.
        if (page == null) {
            return out;
        }
        ListView list = ((PullToRefreshListView) page).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        // The adapter may still be null before results arrive, so the condition guards every pass.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Header, footer and ignored views report a negative view type, so only product rows
            // are read.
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
        // Waits until the joined rows hold the phone, then checks that the gamepad is not among
        // them and that the keyword reached the server unchanged.
        settle(() -> String.join("|", results(activity)).contains("红魔 9 Pro"));

        String shown = String.join("|", results(activity));
        assertTrue(shown, shown.contains("红魔 9 Pro"));
        assertTrue(shown, !shown.contains("红魔游戏手柄"));
        assertEquals("红魔 9", lastCall(shop, "searchNormalProducts").get("keyword"));
    }

    /** Whether both results are listed, the first before the second. */
    private static boolean before(SearchActivity activity, String first, String second) {
        String shown = String.join("|", results(activity));
        // A missing second gives -1 and fails the comparison, and first must be present; for
        // "A|B", before("A","B") is 0 < 2, true, and before("B","A") is 2 < 0, false.
        return shown.indexOf(first) >= 0 && shown.indexOf(first) < shown.indexOf(second);
    }

    @Test
    public void priceTapsOrderTheResultsRisingThenFalling() throws Exception {
        SearchActivity activity = open(SearchActivity.class, null);
        ((EditText) activity.findViewById(R.id.search_name)).setText("红魔");
        activity.findViewById(R.id.searchbutton).performClick();
        // The first order lists the phone before the charger; the first tap on price puts the
        // charger first, and the second tap restores the phone first.
        settle(() -> before(activity, "红魔 9 Pro 16GB", "红魔 80W"));
        activity.findViewById(R.id.search_result_price).performClick();
        settle(() -> before(activity, "红魔 80W", "红魔 9 Pro 16GB"));
        assertTrue(String.join("|", results(activity)), before(activity, "红魔 80W", "红魔 9 Pro 16GB"));
        activity.findViewById(R.id.search_result_price).performClick();
        settle(() -> before(activity, "红魔 9 Pro 16GB", "红魔 80W"));
        assertTrue(String.join("|", results(activity)), before(activity, "红魔 9 Pro 16GB", "红魔 80W"));
        // The last recorded call is the one behind the second tap, and its sortType must be 4.
        assertEquals("4", shop.calls.get(shop.calls.size() - 1).getValue().get("sortType"));
    }

    /** Opens the filter panel from the result page, chooses a category and its grid's entry, and confirms. */
    private static void filter(SearchActivity activity, int category, String entry, boolean inStock) throws Exception {
        activity.findViewById(R.id.search_result_filter).performClick();
        // Waits for the spec request that fills the panel before anything in it is touched.
        settle(() -> lastCall(shop, "getSearchSpec") != null);
        // The condition is never true, so this always runs to its limit of 300, giving the panel
        // time to show the spec answer.
        settle(() -> false, 300); // the panel opens with the spec's answer
        ((RadioButton) activity.findViewById(category)).setChecked(true);
        GridView grid = activity.findViewById(R.id.phone_model);
        settle(() -> grid.getAdapter().getCount() > 0);
        // Grid items are compared with the entry by equals, so the text must match exactly; with
        // no match nothing in the grid is chosen.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (entry.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                grid.getAdapter().getView(i, null, grid); // the grid draws the chosen cell
            }
        }
        ((CheckBox) activity.findViewById(R.id.available)).setChecked(inStock);
        // The search this confirm causes is checked by the caller through lastCall.
        activity.findViewById(R.id.commit).performClick();
    }

    @Test
    public void filtersGiveAPhonesAccessoriesThoseInStockAndThePhonesOfASpec() throws Exception {
        SearchActivity activity = open(SearchActivity.class, null);
        ((EditText) activity.findViewById(R.id.search_name)).setText("红魔");
        activity.findViewById(R.id.searchbutton).performClick();
        settle(() -> results(activity).size() > 0);

        // Accessories of 红魔 8S Pro: the request must carry cateId 18, and the list holds the
        // gamepad and headset but no cooler.
        filter(activity, R.id.parts, "红魔 8S Pro", false);
        settle(() -> "18".equals(lastCall(shop, "searchNormalProducts").get("cateId")) && results(activity).size() > 0);
        String shown = String.join("|", results(activity));
        assertTrue(shown, shown.contains("红魔游戏手柄") && shown.contains("红魔电竞耳机") && !shown.contains("散热器"));

        // The same category for 红魔 9 Pro with in-stock on sends stock 1 and lists the charger
        // without the cooler.
        filter(activity, R.id.parts, "红魔 9 Pro", true);
        settle(() -> "1".equals(lastCall(shop, "searchNormalProducts").get("stock")) && results(activity).size() > 0);
        shown = String.join("|", results(activity));
        assertTrue(shown, shown.contains("红魔 80W 氘锋充电器") && !shown.contains("散热器"));

        // The phone category with a memory spec sends cateId 17 and keeps only the 16GB+512GB
        // model.
        filter(activity, R.id.phone, "16GB+512GB", false);
        settle(() -> "17".equals(lastCall(shop, "searchNormalProducts").get("cateId")) && results(activity).size() > 0);
        shown = String.join("|", results(activity));
        assertTrue(shown, shown.contains("红魔 9 Pro 16GB+512GB") && !shown.contains("12GB+256GB"));
    }
}
