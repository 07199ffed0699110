/*
 * Drives the login screens end to end under Robolectric against a local StandInServer, where
 * ShopStandIn records shop calls and AccountStandIn holds accounts, sessions and the SMS codes it
 * sent. Each test opens activities with Screens.open, taps their views, and waits with
 * Screens.settle until a server-side or on-screen condition holds. It then checks both the shop's
 * recorded calls and the account sessions. Started activities are taken from Robolectric's shadows
 * and opened by hand, and results are handed back with receiveResult, so the chain of screens runs
 * in the order the app starts them. The server is started once per class, setUp prepares fresh
 * account state before each test, and closeScreens closes every opened screen after it.
 */
package cn.dradaria.nubiashop.ui.account.authlogin;

import static cn.dradaria.nubiashop.Screens.lastCall;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.third.login.BindNewAccountActivity;
import cn.dradaria.nubiashop.third.login.BindNubiaAccountActivity;
import cn.dradaria.nubiashop.ui.account.AccountFragment;
import cn.dradaria.nubiashop.ui.account.SettingActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.wxapi.WXEntryActivity;

import com.redmagic.shop.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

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
import cn.dradaria.accounts.nbaccountservice.NBAccountService;
import cn.dradaria.accountsdk.aidl.SystemAccountInfo;
import account.facade.AccountManager;
import shop.init.ShopInitializer;
import standin.AccountStandIn;
import standin.AccountsAppStandIn;
import standin.ShopStandIn;
import standin.StandInServer;
import standin.WeChatAppStandIn;
import standin.WeixinTokenStandIn;

/**
 * The account tab's login: its button leads through InitActivity (no accounts app on the device)
 * to the login screen, where an SMS code from the account server signs the member in to the shop.
 */
@RunWith(RobolectricTestRunner.class)
public class NubiaLoginActivityTest {

    /**
     * The member seeded in setUp for the SMS login; the wrong-password test also registers this
     * number with a password.
     */
    private static final String PHONE = "13800138000";

    /**
     * Static and started once in startServer, so all tests of the class share one server, while
     * setUp puts new shop and account handlers on it for each test.
     */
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
        // The seeded member gets only a mobile number, which is what the SMS-code login and the
        // shop session check compare against.
        AccountStandIn.Account member = new AccountStandIn.Account();
        member.mobile = PHONE;
        accounts.accounts.put(PHONE, member);
        // A fresh app process: the account SDK reads the device (no accounts app) again.
        for (Class<?> type : new Class<?>[] {AccountSdk.class, AccountManager.class}) {
            // getDeclaredField throws NoSuchFieldException when a class has no field named
            // instance, which would fail setUp and so every test.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Written before any test opens MainActivity, the same preference MessageActivityTest
        // writes before opening the main screen.
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check1", 1);
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void smsCodeLoginFromTheAccountTabShowsTheMember() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        // The condition is never true, so settle simply runs until its 1500 limit is reached,
        // giving the main screen time to build and load its account tab.
        settle(() -> false, 1500);
        AccountFragment tab = Screens.fragment(main, AccountFragment.class);
        assertNotNull(tab);
        View loginButton = tab.getView().findViewById(R.id.btn_login);
        assertEquals(View.VISIBLE, loginButton.getVisibility());
        loginButton.performClick();

        // getNextStartedActivityForResult takes the intent off the shadow's queue; it is kept so
        // that InitActivity's result can later be delivered against it.
        ShadowActivity.IntentForResult toInit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InitActivity.class.getName(), toInit.intent.getComponent().getClassName());
        // With no accounts app on the device, InitActivity goes on to start NubiaLoginActivity for
        // a result rather than signing in itself.
        InitActivity init = open(InitActivity.class, toInit.intent);
        ShadowActivity.IntentForResult toLogin = shadowOf(init).getNextStartedActivityForResult();
        assertEquals(NubiaLoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        NubiaLoginActivity login = open(NubiaLoginActivity.class, toLogin.intent);

        // sms_login switches the screen to code entry, so send_sms_code and sms_code are the views
        // used next.
        login.findViewById(R.id.sms_login).performClick();
        ((EditText) login.findViewById(R.id.user_name)).setText(PHONE);
        login.findViewById(R.id.send_sms_code).performClick();
        // The code is read from what the account server recorded as sent to PHONE, not from the
        // device.
        settle(() -> accounts.codeSentTo(PHONE) != null);
        String code = accounts.codeSentTo(PHONE);
        assertNotNull(code);
        ((EditText) login.findViewById(R.id.sms_code)).setText(code);
        login.findViewById(R.id.login).performClick();
        // The login screen finishes itself once the shop sign-in has completed, which is the
        // signal that all network steps are done.
        settle(login::isFinishing);

        assertTrue(login.isFinishing());
        // Checks that the SMS code typed on screen reached the shop's signIn call as its
        // activeCode parameter.
        assertEquals(code, lastCall(shop, "signIn").get("activeCode"));
        // The token the app stored must name a live session on the account server that belongs to
        // PHONE.
        assertEquals(PHONE, accounts.session(Account.INSTANCE.getTokenId()).mobile);
        assertTrue(Account.INSTANCE.getLoginStatus());

        // Results are handed back innermost first, login's to init and then init's to main,
        // matching the order in which the screens were started; init finishes as soon as it gets
        // login's result.
        shadowOf(init).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
        assertTrue(init.isFinishing());
        shadowOf(main).receiveResult(toInit.intent, shadowOf(init).getResultCode(), null);
        settle(() -> false, 1500);
        assertEquals(View.GONE, loginButton.getVisibility());
        // The tab's account name comes from the shop after sign-in, so it confirms the tab
        // reloaded for the new member.
        assertEquals("魔友小红", ((TextView) tab.getView().findViewById(R.id.tv_account)).getText().toString());
    }

    @Test
    public void weiboUserNotYetBoundBindsANewAccountAndThenSignsInWithWeibo() throws Exception {
        String newPhone = "13900139000";
        // setNextToken makes the next Weibo authorization return this token for uid weibo-7; its
        // expiry is set one hour after the current time.
        SsoHandler.setNextToken(new Oauth2AccessToken("weibo-7", "wb-token", System.currentTimeMillis() + 3600000));
        NubiaLoginActivity login = open(NubiaLoginActivity.class, null);
        login.findViewById(R.id.weibologin).performClick();
        settle(login::isFinishing);
        // The shop receives a third-party login of type 1 for Weibo, where the WeChat test below
        // expects type 2.
        assertEquals("1", Screens.lastCall(shop, "loginByThirdParty").get("type"));
        // Because weibo-7 is not yet bound to any account, the app goes on to
        // BindNubiaAccountActivity instead of signing in.
        Intent toChooser = shadowOf(login).getNextStartedActivity();
        assertEquals(BindNubiaAccountActivity.class.getName(), toChooser.getComponent().getClassName());

        BindNubiaAccountActivity chooser = open(BindNubiaAccountActivity.class, toChooser);
        chooser.findViewById(R.id.bind_new_account).performClick();
        BindNewAccountActivity bind = open(BindNewAccountActivity.class, shadowOf(chooser).getNextStartedActivity());
        ((EditText) bind.findViewById(R.id.new_account_user_name)).setText(newPhone);
        // new_account_next asks the account server to send a code to newPhone, which the next
        // lines wait for and type in.
        bind.findViewById(R.id.new_account_next).performClick();
        settle(() -> accounts.codeSentTo(newPhone) != null);
        ((EditText) bind.findViewById(R.id.new_account_user_password)).setText("bind-pass-1");
        ((EditText) bind.findViewById(R.id.new_account_identifying_code)).setText(accounts.codeSentTo(newPhone));
        ((CheckBox) bind.findViewById(R.id.authorize)).setChecked(true);
        // Registering needs the password, the code sent to newPhone and the authorize box checked;
        // it creates the account, binds it and signs it in.
        bind.findViewById(R.id.new_account_register).performClick();
        settle(bind::isFinishing);
        assertEquals(newPhone, accounts.session(Account.INSTANCE.getTokenId()).mobile);

        // emptyAccount clears the local sign-in, so the second Weibo login starts signed out with
        // the same uid weibo-7 but a new token.
        Account.INSTANCE.emptyAccount();
        SsoHandler.setNextToken(new Oauth2AccessToken("weibo-7", "wb-token-2", System.currentTimeMillis() + 3600000));
        NubiaLoginActivity again = open(NubiaLoginActivity.class, null);
        again.findViewById(R.id.weibologin).performClick();
        settle(again::isFinishing);
        // No screen was started this time: the uid is now bound to newPhone and signs that member
        // in directly.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(newPhone, accounts.session(Account.INSTANCE.getTokenId()).mobile);
    }

    /** Taps 微信登录; WeChat answers the request the app sent it through the app's WXEntryActivity. */
    private static void signInWithWeChat(NubiaLoginActivity login) {
        login.findViewById(R.id.weixinlogin).performClick();
        // The login screen starts WeChatAppStandIn, which answers by starting the app's
        // WXEntryActivity carrying the code set with grantNextCode.
        Activity weChat = open(WeChatAppStandIn.class, shadowOf(login).getNextStartedActivity());
        open(WXEntryActivity.class, shadowOf(weChat).getNextStartedActivity());
    }

    @Test
    public void weChatTradesOnlyACodeItsServerKnowsAndAnUnboundUserGoesToBinding() throws Exception {
        // WeixinTokenStandIn answers the exchange of a WeChat code for a user id on the shared
        // server; only codes passed to accept are known to it.
        WeixinTokenStandIn weixin = new WeixinTokenStandIn(server);
        WeChatAppStandIn.install(RuntimeEnvironment.getApplication());
        NubiaLoginActivity login = open(NubiaLoginActivity.class, null);
        // wx-code-0 was never accepted, so the exchange fails, the app shows third_login_error and
        // never calls the shop's loginByThirdParty.
        WeChatAppStandIn.grantNextCode("wx-code-0");
        signInWithWeChat(login);
        settle(() -> !Screens.toastText().isEmpty());
        assertEquals(login.getString(R.string.third_login_error), Screens.toastText());
        assertNull(Screens.lastCall(shop, "loginByThirdParty"));

        // accept ties wx-code-1 to union-1, which the app must pass to the shop as openId with
        // type 2.
        weixin.accept("wx-code-1", "union-1");
        WeChatAppStandIn.grantNextCode("wx-code-1");
        signInWithWeChat(login);
        settle(login::isFinishing);
        assertEquals("union-1", Screens.lastCall(shop, "loginByThirdParty").get("openId"));
        assertEquals("2", Screens.lastCall(shop, "loginByThirdParty").get("type"));
        // The WeChat user is not bound to an account either, so the login screen goes on to the
        // binding chooser.
        assertEquals(BindNubiaAccountActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** The accounts app's chooser, answered, signs the system account in to the shop. */
    private static void signInSilently() throws Exception {
        Thread.sleep(250); // InitActivity ignores a start within 200 ms of the last one's end
        InitActivity init = open(InitActivity.class, null);
        // Waits until InitActivity has started the accounts app's chooser for a result, since that
        // start happens after the screen opens.
        settle(() -> shadowOf(init).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(init).getNextStartedActivityForResult();
        assertEquals(10000, chooser.requestCode);
        // Answering RESULT_OK stands for the user picking the system account, after which
        // InitActivity signs it in to the shop and finishes.
        shadowOf(init).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        settle(init::isFinishing);
    }

    @Test
    public void aSystemAccountSignsInAsItsOwnMemberAgainAfterALogout() throws Exception {
        String phone = "13700137000";
        // systemSignIn returns two values that become the two arguments of the SystemAccountInfo
        // given to NBAccountService.
        accounts.register(phone, "sys-pass-1");
        String[] session = accounts.systemSignIn(phone);
        AccountsAppStandIn.install(RuntimeEnvironment.getApplication(), 600);
        // The finally block signs the system account out again with null, so later tests find no
        // system account on the device even if this one fails.
        NBAccountService.signIn(new SystemAccountInfo(session[0], session[1]));
        try {
            signInSilently();
            String shopSession = Account.INSTANCE.getTokenId();
            // The shop session made from the system account must belong to the same phone on the
            // account server.
            assertEquals(phone, accounts.session(shopSession).mobile);
            assertNotEquals(10001, Account.INSTANCE.getUid());

            // the shop's logout ends its own session, not the system account's
            SettingActivity settings = open(SettingActivity.class, null);
            settings.findViewById(R.id.btn_logout).performClick();
            // Idling the main looper lets the logout confirmation appear, so its
            // footer_confirm_button can be found in the settings window's decor view.
            shadowOf(Looper.getMainLooper()).idle();
            settings.getWindow().getDecorView().findViewById(R.id.footer_confirm_button).performClick();
            // Waits until the account server no longer knows the old shop session, so the second
            // silent sign-in starts from a logged-out shop.
            settle(() -> accounts.session(shopSession) == null);
            signInSilently();
        } finally {
            NBAccountService.signIn(null);
        }
        // Checked after the finally block, the second sign-in again made a session for the same
        // phone.
        assertTrue(Account.INSTANCE.getLoginStatus());
        assertEquals(phone, accounts.session(Account.INSTANCE.getTokenId()).mobile);
    }

    @Test
    public void aWrongPasswordOrSmsCodeIsRefused() throws Exception {
        // The typed password differs from the registered one by its last character, so only the
        // password check can refuse it.
        accounts.register(PHONE, "secret-123");
        NubiaLoginActivity login = open(NubiaLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.user_name)).setText(PHONE);
        ((EditText) login.findViewById(R.id.user_password)).setText("secret-124");
        login.findViewById(R.id.login).performClick();
        settle(() -> Screens.toastText().contains("错误的密码"));
        assertEquals("错误的密码", Screens.toastText());

        login.findViewById(R.id.sms_login).performClick();
        login.findViewById(R.id.send_sms_code).performClick();
        settle(() -> accounts.codeSentTo(PHONE) != null);
        // Picks a six-digit code that surely differs from the one sent: 000000, unless that was
        // the code sent, then 111111.
        String wrong = "000000".equals(accounts.codeSentTo(PHONE)) ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.sms_code)).setText(wrong);
        login.findViewById(R.id.login).performClick();
        settle(() -> Screens.toastText().contains("验证码无效"));
        assertEquals("验证码无效", Screens.toastText());
        // After both refusals the screen stays open and no member is signed in.
        assertFalse(login.isFinishing());
        assertFalse(Account.INSTANCE.getLoginStatus());
    }
}
