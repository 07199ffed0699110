/*
 * Tests registration and the forgotten-password reset under Robolectric against a shared
 * StandInServer, reading the SMS codes from AccountStandIn rather than from the device. After each
 * flow it checks what the account server stored, a password equal to Md5Util.md5 of the typed one.
 * Registration goes on to check the signed-in session and the new member's account tab on the main
 * screen. setUp puts fresh shop and account handlers on the server and clears the account SDK
 * singletons before each test.
 */
package cn.dradaria.nubiashop.ui.account.authlogin;

import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.AccountFragment;
import cn.dradaria.nubiashop.utils.PrefEditor;

import com.redmagic.shop.R;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.AccountSdk;
import account.facade.AccountManager;
import account2.Md5Util;
import shop.init.ShopInitializer;
import standin.AccountStandIn;
import standin.ShopStandIn;
import standin.StandInServer;

/**
 * Registration: phone and password, then the SMS code the account server sent; the account exists there
 * and signs in, a new member with none of another member's data. A forgotten password: a code sent to
 * the phone sets a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Not seeded in setUp: the registration test creates this account, and the reset test
     * registers it first.
     */
    private static final String PHONE = "13900000002";

    private static StandInServer server;
    private AccountStandIn accounts;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        // The ShopStandIn is created only so the shop answers on the server; no test reads its
        // recorded calls, so no reference is kept.
        new ShopStandIn(server);
        accounts = new AccountStandIn(server, ShopInitializer.CLIENT_ID, ShopInitializer.CLIENT_SECRET);
        // Clears the static instance fields of AccountSdk and AccountManager so each test starts
        // without an account singleton from an earlier test.
        for (Class<?> type : new Class<?>[] {AccountSdk.class, AccountManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void phoneThenSmsCodeRegistersTheAccount() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        ((EditText) register.findViewById(R.id.phone_email)).setText(PHONE);
        ((EditText) register.findViewById(R.id.psw1)).setText("secret-123");
        ((CheckBox) register.findViewById(R.id.read_protocol)).setChecked(true);
        // With read_protocol checked, reg_btn moves the screen on to its code step.
        register.findViewById(R.id.reg_btn).performClick();

        // verify_code_et exists only once the code step is shown, and count_down must be enabled
        // before its tap sends a code.
        settle(() -> register.findViewById(R.id.verify_code_et) != null
                && register.findViewById(R.id.count_down).isEnabled());
        register.findViewById(R.id.count_down).performClick();
        settle(() -> accounts.codeSentTo(PHONE) != null);
        String code = accounts.codeSentTo(PHONE);
        assertNotNull(code);
        ((EditText) register.findViewById(R.id.verify_code_et)).setText(code);
        register.findViewById(R.id.confirm_btn).performClick();
        settle(register::isFinishing);

        assertTrue(register.isFinishing());
        AccountStandIn.Account account = accounts.accounts.get(PHONE);
        assertNotNull(account);
        // The account server holds the value Md5Util.md5 gives for the typed password, not the
        // password itself.
        assertEquals(Md5Util.md5("secret-123"), account.password);
        assertEquals(PHONE, Account.INSTANCE.getLastAccount(register).getAccount());
        // Login status is set after the screen finishes, so it is awaited rather than checked at
        // once.
        settle(Account.INSTANCE::getLoginStatus);
        assertEquals(PHONE, accounts.session(Account.INSTANCE.getTokenId()).mobile);

        // Written before MainActivity opens, as the login tests also do.
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check1", 1);
        MainActivity main = open(MainActivity.class, null);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabView)).getChildAt(0)).getChildAt(3).performClick();
        View tab = Screens.fragment(main, AccountFragment.class).getView();
        settle(() -> Screens.text(tab, R.id.tv_level).startsWith("普通会员"));
        // A new member's level text ends in two spaces, and every count shows 0 with the balance
        // 0.00.
        assertEquals(Arrays.asList("普通会员  ", "0", "0", "0", "0.00"), Arrays.asList(Screens.text(tab, R.id.tv_level),
                Screens.text(tab, R.id.tv_collect_number), Screens.text(tab, R.id.tv_coupon_number),
                Screens.text(tab, R.id.tv_cowbean_number), Screens.text(tab, R.id.tv_vouchers_number)));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeSentToThePhone() throws Exception {
        // Registered with an old password first, so the reset has an existing account to change.
        accounts.register(PHONE, "old-pass-1");
        ForgetPswActivity forget = open(ForgetPswActivity.class, null);
        ((EditText) forget.findViewById(R.id.phone_email2)).setText(PHONE);
        forget.findViewById(R.id.send_code_btn).performClick();
        // Both the recorded code and the code field are needed, as verify_code_et appears only
        // after send_code_btn.
        settle(() -> accounts.codeSentTo(PHONE) != null && forget.findViewById(R.id.verify_code_et) != null);
        ((EditText) forget.findViewById(R.id.verify_code_et)).setText(accounts.codeSentTo(PHONE));
        ((EditText) forget.findViewById(R.id.new_password)).setText("new-pass-2");
        forget.findViewById(R.id.confirm_btn).performClick();
        settle(forget::isFinishing);

        assertTrue(forget.isFinishing());
        // The reset replaced the stored hash with the one for the new password.
        assertEquals(Md5Util.md5("new-pass-2"), accounts.accounts.get(PHONE).password);
    }
}
