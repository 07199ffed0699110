/*
 * Checks the medal record page against the server from StandInServer.start(0). The first row's
 * texts must match the server's record. The page's take-medal button starts a bind screen, and
 * once the bind screen's result is passed back the page must list a second record. The server
 * wrapper is created once for the class, and screens are closed after each test.
 */
package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.dradaria.nubiashop.Screens;

import com.redmagic.shop.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopStandIn;
import standin.StandInServer;

/** The medals: the record page lists the server's records, and a phone's medal is taken and joins them. */
@RunWith(RobolectricTestRunner.class)
public class ExclusiveMedalActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        new ShopStandIn(StandInServer.start(0));
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void recordsAreListedAndATakenMedalJoinsThem() throws Exception {
        Screens.logIn();
        ExclusiveMedalActivity medals = Screens.open(ExclusiveMedalActivity.class, null);
        // The record list view itself is waited for, because it can be looked up only once it
        // exists.
        Screens.settle(() -> medals.findViewById(R.id.model_record) != null);
        ListView records = medals.findViewById(R.id.model_record);
        // The texts are compared in the order Screens.texts gives them, and the IMEI and MEID are
        // expected masked in the middle.
        assertEquals(Arrays.asList("首发勋章", "8612345****0123", "A00000****5678", "2024-03-20 12:00"),
                Screens.texts(records.getAdapter().getView(0, null, records)));

        medals.findViewById(R.id.get_exclusive_medal).performClick();
        Intent take = shadowOf(medals).getNextStartedActivity();
        BindMedalActivity bind = Screens.open(BindMedalActivity.class, take);
        ((EditText) bind.findViewById(R.id.user_imei)).setText("862345678901234");
        ((EditText) bind.findViewById(R.id.user_meid)).setText("A0000087654321");
        ((EditText) bind.findViewById(R.id.user_mac)).setText("00:11:22:33:44:55");
        bind.findViewById(R.id.get_medal).performClick();
        Screens.settle(bind::isFinishing);
        assertEquals(2, shadowOf(bind).getResultCode());

        // The bind screen's own result code and intent are forwarded, so the page gets the same
        // answer a real return would bring.
        shadowOf(medals).receiveResult(take, 2, shadowOf(bind).getResultIntent());
        // The new medal must join as the second row, after the existing record.
        Screens.settle(() -> records.getAdapter().getCount() == 2);
        assertEquals("电竞勋章", Screens.texts(records.getAdapter().getView(1, null, records)).get(0));
    }
}
