package cn.dradaria.nubiashop.ui.account;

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

import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.AccountInfo;

import com.redmagic.shop.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

import standin.ShopStandIn;
import standin.StandInServer;

/** The settings screen: feedback opens its screen; logout, confirmed, ends the member's login. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static StandInServer server;
    private ShopStandIn shop;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        shop = new ShopStandIn(server);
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
    public void feedbackOpensTheFeedbackScreen() {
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
        shadowOf(Looper.getMainLooper()).idle();
        settings.getWindow().getDecorView().findViewById(R.id.footer_confirm_button).performClick();
        settle(settings::isFinishing);

        assertTrue(settings.isFinishing());
        assertEquals(1, shadowOf(settings).getResultCode());
        assertFalse(Account.INSTANCE.getLoginStatus());
        assertTrue(TextUtils.isEmpty(Account.INSTANCE.getTokenId()));
        String sentToken = null;
        for (Map.Entry<String, Map<String, String>> call : shop.calls) {
            if ("logout".equals(call.getKey())) {
                sentToken = call.getValue().get("test_token");
            }
        }
        assertEquals(token, sentToken);
        assertNull(server.accounts().session(token));
    }
}
