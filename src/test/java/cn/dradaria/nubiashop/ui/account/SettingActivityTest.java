/*
 * Covers SettingActivity and what logging out does on both the app and the server. The server
 * starts once for the class, but each test wraps it in a new ShopStandIn, so lastCall reads
 * through that test's own wrapper. One test logs out through the screen and its confirm dialog.
 * Another ends the session on the server directly, then checks that member data is refused and
 * that starting MainActivity checks the token and clears the login.
 */
package cn.dradaria.nubiashop.ui.account;

import static cn.dradaria.nubiashop.Screens.lastCall;
import static cn.dradaria.nubiashop.Screens.logIn;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.PrefEditor;

import com.redmagic.shop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * The settings screen: feedback opens its screen; logout, confirmed, ends the member's login; a
 * session ended elsewhere reaches no member's data and ends the login at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Started once and kept for every test, so server.accounts() can show whether a session still
     * exists.
     */
    private static StandInServer server;
    private ShopStandIn shop;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        // A new wrapper over the same server for each test.
        shop = new ShopStandIn(server);
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void feedbackOpensTheFeedbackScreen() {
        // No login is needed to reach feedback.
        SettingActivity settings = open(SettingActivity.class, null);
        settings.findViewById(R.id.feedback).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void confirmedLogoutEndsTheLogin() throws Exception {
        Screens.logIn();
        String token = Account.INSTANCE.getTokenId();
        SettingActivity settings = open(SettingActivity.class, null);
        View logout = settings.findViewById(R.id.btn_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // Idling the main looper lets the confirm dialog show, and its button is then found in the
        // window's decor view.
        shadowOf(Looper.getMainLooper()).idle();
        settings.getWindow().getDecorView().findViewById(R.id.footer_confirm_button).performClick();
        settle(settings::isFinishing);

        assertTrue(settings.isFinishing());
        // The screen finishes with result code 1 for its caller.
        assertEquals(1, shadowOf(settings).getResultCode());
        assertFalse(Account.INSTANCE.getLoginStatus());
        assertTrue(TextUtils.isEmpty(Account.INSTANCE.getTokenId()));
        assertEquals(token, lastCall(shop, "logout").get("token"));
        // The server no longer knows the logged-out token.
        assertNull(server.accounts().session(token));
    }

    @Test
    public void aSessionEndedElsewhereSignsTheAppOutAtItsNextStart() throws Exception {
        logIn();
        String token = Account.INSTANCE.getTokenId();
        // Logs out through DataSourceProxy directly. The server ends the session while the app
        // keeps the token and its login status.
        DataSourceProxy.getInstance().logout(new ResponseCallback() {
            @Override
            public void onComplete(Object result, String requestType) {
            }

            @Override
            public void onError(AppException e, String requestType) {
            }
        }, token);
        settle(() -> server.accounts().session(token) == null);
        // the ended session reaches none of the member's data
        AddressListActivity addresses = open(AddressListActivity.class, null);
        // The address request with the ended session fails and leaves the list empty.
        settle(() -> Screens.toastText().equals(addresses.getString(R.string.get_address_fail)));
        assertEquals(addresses.getString(R.string.get_address_fail), Screens.toastText());
        assertEquals(0, ((ListView) addresses.findViewById(R.id.address_list)).getAdapter().getCount());
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check1", 1); // the agreement taken before
        // Starting the main screen sends the kept token to checkToken, and that ends the login.
        open(MainActivity.class, null);
        settle(() -> !Account.INSTANCE.getLoginStatus());
        assertFalse(Account.INSTANCE.getLoginStatus());
        assertEquals(token, lastCall(shop, "checkToken").get("token"));
    }
}
