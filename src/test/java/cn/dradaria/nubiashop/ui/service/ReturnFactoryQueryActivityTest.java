/*
 * Drives ReturnFactoryQueryActivity with a new ShopStandIn and a login for each test, checking
 * only what the screen shows. query opens a fresh screen for each IMEI with the member's phone and
 * waits for either result panel. The test checks a phone still in repair, rates a phone sent back,
 * then queries it again to see the stored text and star images.
 */
package cn.dradaria.nubiashop.ui.service;

import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static cn.dradaria.nubiashop.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.dradaria.nubiashop.Screens;

import com.redmagic.shop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * The return-to-factory query: a phone still in repair shows its receipt only; one sent back can
 * be rated, and then shows the member's rating.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnFactoryQueryActivityTest {

    @Before
    public void signIn() throws Exception {
        // The server object is not kept, since no server call is checked here.
        new ShopStandIn(StandInServer.start(0));
        Screens.logIn();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /** Opens the screen, queries this IMEI with the member's phone and waits for the result. */
    private static ReturnFactoryQueryActivity query(String imei) throws Exception {
        ReturnFactoryQueryActivity screen = open(ReturnFactoryQueryActivity.class, null);
        ((EditText) screen.findViewById(R.id.imei)).setText(imei);
        ((EditText) screen.findViewById(R.id.contact_phone)).setText(Screens.PHONE);
        screen.findViewById(R.id.query).performClick();
        // Either panel counts, since the in-repair and sent-back answers are shown in different
        // ones.
        settle(() -> screen.findViewById(R.id.query_result_1).isShown() || screen.findViewById(R.id.query_result_2).isShown());
        return screen;
    }

    @Test
    public void aPhoneSentBackIsRatedAndKeepsItsRating() throws Exception {
        ReturnFactoryQueryActivity inRepair = query("861234567890123");
        assertFalse(inRepair.findViewById(R.id.query_view).isShown());
        assertEquals(inRepair.getString(R.string.repair_imei, "861234567890123"), text(inRepair, R.id.imei_1));
        // A phone still in repair offers no rating button.
        assertFalse(inRepair.findViewById(R.id.submit_evaluate).isShown());

        ReturnFactoryQueryActivity sentBack = query("861234567890125");
        assertEquals(sentBack.getString(R.string.repair_ems, "SF3333333333"), text(sentBack, R.id.ems));
        assertFalse(sentBack.findViewById(R.id.evaluate_content).isShown());
        // Tapping star 4 gives four stars, checked after the re-query as star_4 enabled and star_5
        // normal.
        sentBack.findViewById(R.id.star_4).performClick();
        ((EditText) sentBack.findViewById(R.id.evaluate_edit)).setText("修得很快");
        assertTrue(sentBack.findViewById(R.id.submit_evaluate).isShown());
        sentBack.findViewById(R.id.submit_evaluate).performClick();
        // The screen is expected to finish after the rating is sent, leaving
        // repair_evaluate_success as the last toast.
        settle(sentBack::isFinishing);
        assertEquals(sentBack.getString(R.string.repair_evaluate_success), Screens.toastText());

        // A fresh screen for the same IMEI reads the rating back from the server.
        ReturnFactoryQueryActivity rated = query("861234567890125");
        assertEquals("修得很快", text(rated, R.id.evaluate_content));
        assertTrue(rated.findViewById(R.id.evaluate_content).isShown());
        assertFalse(rated.findViewById(R.id.submit_evaluate).isShown());
        assertEquals(R.drawable.ns_star_enabled, star(rated, R.id.star_4));
        assertEquals(R.drawable.ns_star_normal, star(rated, R.id.star_5));
    }

    private static int star(ReturnFactoryQueryActivity screen, int id) {
        // getCreatedFromResId gives the resource the drawable was made from, so stars are compared
        // by resource id.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
