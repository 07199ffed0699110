/*
 * Checks the IMEI query screens FactQueryActivity and ReturnFactoryQueryActivity against a
 * ShopStandIn made for each test. query opens a fresh screen, submits an IMEI and waits until the
 * entry view is gone, which these tests take as the answer having arrived. The short-IMEI test
 * checks the toast and that no queryFactInfo request was recorded.
 */
package cn.dradaria.nubiashop.ui.service;

import static cn.dradaria.nubiashop.Screens.lastCall;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static cn.dradaria.nubiashop.Screens.text;
import static cn.dradaria.nubiashop.Screens.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dradaria.nubiashop.Screens;

import com.redmagic.shop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * The factory-record query: an IMEI brings back the phone's record; a malformed one is refused
 * before any request. The return-to-factory query finds the record of its IMEI only.
 */
@RunWith(RobolectricTestRunner.class)
public class FactQueryActivityTest {

    private ShopStandIn shop;

    @Before
    public void startServer() throws Exception {
        shop = new ShopStandIn(StandInServer.start(0));
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /** Opens the query screen, asks for this IMEI and waits for the answer. */
    private static <T extends Activity> T query(Class<T> screen, String imei) throws Exception {
        T activity = open(screen, null);
        ((EditText) activity.findViewById(R.id.imei)).setText(imei);
        activity.findViewById(R.id.query).performClick();
        // query_view going to GONE is the sign of an answer, for either screen class.
        settle(() -> activity.findViewById(R.id.query_view).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void imeiQueryShowsEachPhonesRecord() throws Exception {
        FactQueryActivity activity = open(FactQueryActivity.class, null);
        ((EditText) activity.findViewById(R.id.imei)).setText("861234567890123");
        activity.findViewById(R.id.query).performClick();
        View result = activity.findViewById(R.id.result_view);
        // The first query of the class gets a limit of 10000 before the result panel must be
        // visible.
        settle(() -> result.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.query_view).getVisibility());
        assertEquals("红魔 9 Pro", ((TextView) activity.findViewById(R.id.model)).getText().toString());
        assertEquals("2025-03-15", ((TextView) activity.findViewById(R.id.bx_time)).getText().toString());

        // A second IMEI, one digit apart, queried on a fresh screen gives a different model, so
        // the first answer was not fixed.
        assertEquals("红魔 8S Pro", text(query(FactQueryActivity.class, "861234567890124"), R.id.model));
    }

    @Test
    public void returnFactoryQueryFindsTheRecordOfItsImeiOnly() throws Exception {
        ReturnFactoryQueryActivity found = query(ReturnFactoryQueryActivity.class, "861234567890123");
        // repair_imei formatted with the IMEI is the line shown for a found record.
        assertEquals(found.getString(R.string.repair_imei, "861234567890123"), text(found, R.id.imei_1));

        ReturnFactoryQueryActivity none = query(ReturnFactoryQueryActivity.class, "861234567890124");
        // For ...124 the failed view is expected to show return_factory_empty, though the fact
        // query above finds that IMEI.
        assertEquals(none.getString(R.string.return_factory_empty), text(none, R.id.failed));
    }

    @Test
    public void shortImeiIsRefusedWithoutARequest() throws Exception {
        FactQueryActivity activity = open(FactQueryActivity.class, null);
        ((EditText) activity.findViewById(R.id.imei)).setText("86123456789");
        activity.findViewById(R.id.query).performClick();
        // The toast is the only reply to wait for, bounded by a limit of 2000.
        settle(() -> ShadowToast.getLatestToast() != null, 2000);
        assertEquals(activity.getString(R.string.imei_error), toastText());
        // Null from lastCall means no queryFactInfo request reached the server.
        assertNull(lastCall(shop, "queryFactInfo"));
    }
}
