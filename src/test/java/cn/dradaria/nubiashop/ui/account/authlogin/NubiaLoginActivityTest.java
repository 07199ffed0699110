package cn.dradaria.nubiashop.ui.account.authlogin;

import static cn.dradaria.nubiashop.Screens.lastCall;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.AccountFragment;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.PrefEditor;

import com.redmagic.shop.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import account.AccountSdk;
import account.facade.AccountManager;
import shop.init.ShopInitializer;
import standin.AccountStandIn;
import standin.ShopStandIn;
import standin.StandInServer;

/**
 * The account tab's login: its button leads through InitActivity (no accounts app on the device)
 * to the login screen, where an SMS code from the account server signs the member in to the shop.
 */
@RunWith(RobolectricTestRunner.class)
public class NubiaLoginActivityTest {

    private static final String PHONE = "13800138000";

    private static StandInServer server;
    private ShopStandIn shop;
    private AccountStandIn accounts;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        shop = new ShopStandIn(server);
        accounts = new AccountStandIn(server, ShopInitializer.CLIENT_ID, ShopInitializer.CLIENT_SECRET);
        AccountStandIn.Account member = new AccountStandIn.Account();
        member.mobile = PHONE;
        accounts.accounts.put(PHONE, member);
        // A fresh app process: the account SDK reads the device (no accounts app) again.
        for (Class<?> type : new Class<?>[] {AccountSdk.class, AccountManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check1", 1);
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void smsCodeLoginFromTheAccountTabShowsTheMember() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        settle(() -> false, 1500);
        AccountFragment tab = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AccountFragment) {
                tab = (AccountFragment) fragment;
            }
        }
        assertNotNull(tab);
        View loginButton = tab.getView().findViewById(R.id.btn_login);
        assertEquals(View.VISIBLE, loginButton.getVisibility());
        loginButton.performClick();

        ShadowActivity.IntentForResult toInit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InitActivity.class.getName(), toInit.intent.getComponent().getClassName());
        InitActivity init = open(InitActivity.class, toInit.intent);
        ShadowActivity.IntentForResult toLogin = shadowOf(init).getNextStartedActivityForResult();
        assertEquals(NubiaLoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        NubiaLoginActivity login = open(NubiaLoginActivity.class, toLogin.intent);

        login.findViewById(R.id.sms_login).performClick();
        ((EditText) login.findViewById(R.id.user_name)).setText(PHONE);
        login.findViewById(R.id.send_sms_code).performClick();
        settle(() -> accounts.codeSentTo(PHONE) != null);
        String code = accounts.codeSentTo(PHONE);
        assertNotNull(code);
        ((EditText) login.findViewById(R.id.sms_code)).setText(code);
        login.findViewById(R.id.login).performClick();
        settle(login::isFinishing);

        assertTrue(login.isFinishing());
        assertEquals(code, lastCall(shop, "signIn").get("token"));
        assertEquals("test-token-10001", Account.INSTANCE.getTokenId());
        assertTrue(Account.INSTANCE.getLoginStatus());

        shadowOf(init).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
        assertTrue(init.isFinishing());
        shadowOf(main).receiveResult(toInit.intent, shadowOf(init).getResultCode(), null);
        settle(() -> false, 1500);
        assertEquals(View.GONE, loginButton.getVisibility());
        assertEquals("魔友小红", ((TextView) tab.getView().findViewById(R.id.tv_account)).getText().toString());
    }
}
