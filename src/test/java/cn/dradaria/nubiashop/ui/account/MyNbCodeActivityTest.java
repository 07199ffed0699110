package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.NBCode;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import com.redmagic.shop.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * The member's NB codes: the unused page lists the server's codes, and a code typed in and bound
 * reaches the server and joins the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MyNbCodeActivityTest {

    private static ShopStandIn shop;

    @BeforeClass
    public static void startServer() throws Exception {
        shop = new ShopStandIn(StandInServer.start(0));
    }

    @Before
    public void loggedIn() throws Exception {
        Screens.logIn();
    }

    private static void settle(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
    }

    private static ListView unusedList(MyNbCodeActivity activity) {
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.content + ":0");
        if (page == null || page.getView() == null) {
            return null;
        }
        return ((PullToRefreshListView) page.getView().findViewById(R.id.nbcodelist)).getRefreshableView();
    }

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

    @Test
    public void codesAreListedAndABoundCodeJoinsThem() throws Exception {
        MyNbCodeActivity activity = Robolectric.buildActivity(MyNbCodeActivity.class).setup().get();
        settle(() -> unused(activity).size() == 1);
        assertEquals("NB8S0001", unused(activity).get(0));
        ListView list = unusedList(activity);
        TextView name = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.pname_txt);
        assertEquals("红魔 8S Pro 优先购买码", name.getText().toString());

        ((EditText) activity.findViewById(R.id.input_nb_code)).setText("NB9P0001");
        activity.findViewById(R.id.bind_nb_code).performClick();
        settle(() -> unused(activity).contains("NB9P0001"));
        String sent = null;
        for (Map.Entry<String, Map<String, String>> call : shop.calls) {
            if (call.getKey().equals("bindNbCode")) {
                sent = call.getValue().get("nbCode");
            }
        }
        assertEquals("NB9P0001", sent);
        assertEquals(2, unused(activity).size());
        assertTrue(ShadowToast.getLatestToast() != null);
        assertEquals("绑定成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message))
                .getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.input_nb_code)).getText().toString());
    }
}
