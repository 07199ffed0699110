package shop.init;

import static cn.dradaria.nubiashop.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.AccountSdk;
import account.facade.AccountManager;
import app.result.ApiResponse;
import standin.AccountStandIn;
import standin.StandInServer;
import util.ResultCallback;

@RunWith(RobolectricTestRunner.class)
public class ShopInitializerTest {

    private static final String PHONE = "13800000001";

    private static StandInServer standIns;
    private AccountStandIn server;
    private Application app;

    /** Before the application starts, so that it reaches the stand-ins from its first request. */
    @BeforeClass
    public static void startServer() throws Exception {
        standIns = StandInServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server = new AccountStandIn(standIns, ShopInitializer.CLIENT_ID, ShopInitializer.CLIENT_SECRET);
        app = RuntimeEnvironment.getApplication();
        // Each test is a fresh app process: the SDK's process-wide singletons start over.
        for (Class<?> type : new Class<?>[] {AccountSdk.class, AccountManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Polls through settle until a result is set; if settle returns without one, assertNotNull
     * fails with "no answer".
     */
    private static <T> T await(AtomicReference<T> result) throws Exception {
        settle(() -> result.get() != null);
        assertNotNull("no answer", result.get());
        return result.get();
    }

    private static ApiResponse call(Consumer<ResultCallback<ApiResponse>> request) throws Exception {
        AtomicReference<ApiResponse> result = new AtomicReference<>();
        // result::set serves as the ResultCallback, so the first answer is stored for await.
        request.accept(result::set);
        return await(result);
    }

    @Test
    public void wrongCodeIsAnsweredWithTheServersCodeAndMessage() throws Exception {
        AccountSdk client = ShopInitializer.getClient(app);
        assertEquals(0, call(cb -> client.sendRegisterCode(PHONE, cb)).getCode());
        String wrong = "000000".equals(server.codeSentTo(PHONE)) ? "111111" : "000000";

        ApiResponse answer = call(cb -> client.registerAccount(PHONE, "first-pass", wrong, cb));
        // The server's error code 2024 and its message must reach the caller unchanged, and no
        // account is created.
        assertEquals(2024, answer.getErrorCode());
        assertEquals("验证码无效", answer.getErrorMessage());
        assertFalse(server.accounts.containsKey(PHONE));
    }
}
