package cn.dradaria.nubiashop.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.redmagic.shop.R;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * The factory-record query: an IMEI brings back the phone's record; a malformed one is refused
 * before any request.
 */
@RunWith(RobolectricTestRunner.class)
public class FactQueryActivityTest {

    private ShopStandIn shop;

    @Before
    public void startServer() throws Exception {
        shop = new ShopStandIn(StandInServer.start(0));
    }

    private static void settle(BooleanSupplier done, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
    }

    @Test
    public void imeiQueryShowsThePhonesRecord() throws Exception {
        FactQueryActivity activity = Robolectric.buildActivity(FactQueryActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.imei)).setText("861234567890123");
        activity.findViewById(R.id.query).performClick();
        View result = activity.findViewById(R.id.result_view);
        settle(() -> result.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.query_view).getVisibility());
        assertEquals("红魔 9 Pro", ((TextView) activity.findViewById(R.id.model)).getText().toString());
        assertEquals("2025-03-15", ((TextView) activity.findViewById(R.id.bx_time)).getText().toString());
    }

    @Test
    public void shortImeiIsRefusedWithoutARequest() throws Exception {
        FactQueryActivity activity = Robolectric.buildActivity(FactQueryActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.imei)).setText("86123456789");
        activity.findViewById(R.id.query).performClick();
        settle(() -> ShadowToast.getLatestToast() != null, 2000);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals(activity.getString(R.string.imei_error), toast.getText().toString());
        for (Map.Entry<String, Map<String, String>> call : shop.calls) {
            assertFalse(call.getKey().equals("queryFactInfo"));
        }
    }
}
