package cn.dradaria.nubiashop.ui.account.authlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.AccountInfo;

import com.redmagic.shop.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import account.AccountSdk;
import account.facade.AccountManager;
import account2.Md5Util;
import shop.init.ShopInitializer;
import standin.AccountStandIn;
import standin.ShopStandIn;
import standin.StandInServer;

/**
 * Registration: phone and password, then the SMS code the account server sent; the account exists there
 * and signs in. A forgotten password: a code sent to the phone sets a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static final String PHONE = "13900000002";

    private static StandInServer server;
    private AccountStandIn accounts;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        new ShopStandIn(server);
        accounts = new AccountStandIn(server, ShopInitializer.CLIENT_ID, ShopInitializer.CLIENT_SECRET);
        for (Class<?> type : new Class<?>[] {AccountSdk.class, AccountManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The screens a test opened, destroyed after it, so that no timer or receiver of theirs outlives it. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void signOut() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        AccountInfo.clearAccountInfo(RuntimeEnvironment.getApplication());
        Account.INSTANCE.emptyAccount();
    }

    private static void settle(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
    }

    @Test
    public void phoneThenSmsCodeRegistersTheAccount() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        ((EditText) register.findViewById(R.id.phone_email)).setText(PHONE);
        ((EditText) register.findViewById(R.id.psw1)).setText("secret-123");
        ((CheckBox) register.findViewById(R.id.read_protocol)).setChecked(true);
        register.findViewById(R.id.reg_btn).performClick();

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
        assertEquals(Md5Util.md5("secret-123"), account.password);
        assertEquals(PHONE, Account.INSTANCE.getLastAccount(register).getAccount());
        settle(Account.INSTANCE::getLoginStatus);
        assertEquals(PHONE, accounts.session(Account.INSTANCE.getTokenId()).mobile);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeSentToThePhone() throws Exception {
        accounts.register(PHONE, "old-pass-1");
        ForgetPswActivity forget = open(ForgetPswActivity.class, null);
        ((EditText) forget.findViewById(R.id.phone_email2)).setText(PHONE);
        forget.findViewById(R.id.send_code_btn).performClick();
        settle(() -> accounts.codeSentTo(PHONE) != null && forget.findViewById(R.id.verify_code_et) != null);
        ((EditText) forget.findViewById(R.id.verify_code_et)).setText(accounts.codeSentTo(PHONE));
        ((EditText) forget.findViewById(R.id.new_password)).setText("new-pass-2");
        forget.findViewById(R.id.confirm_btn).performClick();
        settle(forget::isFinishing);

        assertTrue(forget.isFinishing());
        assertEquals(Md5Util.md5("new-pass-2"), accounts.accounts.get(PHONE).password);
    }
}
