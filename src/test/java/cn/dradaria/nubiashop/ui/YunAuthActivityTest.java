/*
 * Drives the real-name verification screen against the server from StandInServer.start(0) while
 * logged in. The test fills name, phone and ID number, asks for an SMS code, and reads back the
 * code the server recorded for that phone. It then submits a different code and expects a refusal,
 * and submits the recorded code and expects a save. The server wrapper is created once for the
 * class, and every screen is closed after each test.
 */
package cn.dradaria.nubiashop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import cn.dradaria.nubiashop.Screens;

import com.redmagic.shop.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopStandIn;
import standin.StandInServer;

/** Real-name verification: the form is refused with a wrong SMS code and saved with the one sent. */
@RunWith(RobolectricTestRunner.class)
public class YunAuthActivityTest {

    private static ShopStandIn shop;

    @BeforeClass
    public static void startServer() throws Exception {
        shop = new ShopStandIn(StandInServer.start(0));
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    private static void type(YunAuthActivity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void aWrongCodeIsRefusedAndTheSentOneSaves() throws Exception {
        Screens.logIn();
        YunAuthActivity screen = Screens.open(YunAuthActivity.class, null);
        // Typing waits until the screen has put text into the name field itself, so the values
        // typed come after whatever the screen loads there.
        Screens.settle(() -> ((EditText) screen.findViewById(R.id.et_name)).length() > 0);
        type(screen, R.id.et_name, "张小红");
        type(screen, R.id.et_phone, "13800138000");
        type(screen, R.id.et_card, "440305199505201234");
        screen.findViewById(R.id.tx_send).performClick();
        // The code exists only once the server has handled the send request, so the test waits for
        // it before reading.
        Screens.settle(() -> shop.smsCodeSentTo("13800138000") != null);
        String code = shop.smsCodeSentTo("13800138000");
        assertNotNull(code);

        // The wrong code is whichever of 111111 and 222222 differs from the sent one; for example,
        // a sent 111111 gives 222222.
        type(screen, R.id.et_code, code.equals("111111") ? "222222" : "111111");
        screen.findViewById(R.id.tx_commit).performClick();
        Screens.settle(() -> Screens.toastText().equals("提交失败"));
        assertEquals("提交失败", Screens.toastText());
        // A refused submit must leave the screen open so that a second attempt is possible.
        assertFalse(screen.isFinishing());

        type(screen, R.id.et_code, code);
        screen.findViewById(R.id.tx_commit).performClick();
        Screens.settle(screen::isFinishing);
        assertEquals("提交成功", Screens.toastText());
        // The saveYunAuth request's card parameter must be the ID number typed earlier.
        assertEquals("440305199505201234", Screens.lastCall(shop, "saveYunAuth").get("card"));
    }
}
