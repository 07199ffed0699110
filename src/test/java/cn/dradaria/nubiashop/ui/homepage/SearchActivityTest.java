package cn.dradaria.nubiashop.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import com.redmagic.shop.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    private static void settle(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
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
                collect(adapter.getView(i, null, list), out);
            }
        }
        return out;
    }

    @Test
    public void submittedKeywordListsTheMatchingProducts() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_name)).setText("红魔 9");
        activity.findViewById(R.id.searchbutton).performClick();
        settle(() -> String.join("|", results(activity)).contains("红魔 9 Pro"));

        String shown = String.join("|", results(activity));
        assertTrue(shown, shown.contains("红魔 9 Pro"));
        assertTrue(shown, !shown.contains("红魔游戏手柄"));
        Map<String, String> sent = null;
        for (Map.Entry<String, Map<String, String>> call : shop.calls) {
            if (call.getKey().equals("searchNormalProducts")) {
                sent = call.getValue();
            }
        }
        assertEquals("红魔 9", sent.get("keyword"));
    }

    /** Whether both results are listed, the first before the second. */
    private static boolean before(SearchActivity activity, String first, String second) {
        String shown = String.join("|", results(activity));
        return shown.indexOf(first) >= 0 && shown.indexOf(first) < shown.indexOf(second);
    }

    @Test
    public void priceTapsOrderTheResultsRisingThenFalling() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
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
