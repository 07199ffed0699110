package cn.dradaria.neopush.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.dradaria.neopush.commons.Constant;
import cn.dradaria.neopush.commons.NeoPushSocketManager;
import cn.dradaria.neopush.service.NeoPushService;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.PushStandIn;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NeoPushClientTest {

    private static final String APP_ID = "shop-app";
    private static final String APP_KEY = "shop-key";

    /** The app's receiver, as PushReceiver would get the messages. */
    public static class AppReceiver extends PushMessageReceiver {
        final List<NeoPushMessage> messages = new CopyOnWriteArrayList<>();
        final List<NeoPushCommandMessage> registerResults = new CopyOnWriteArrayList<>();
        final List<NeoPushCommandMessage> commandResults = new CopyOnWriteArrayList<>();

        @Override
        public void onReceivePassThroughMessage(List<NeoPushMessage> list) {
            messages.addAll(list);
        }

        @Override
        public void onReceiveRegisterResult(NeoPushCommandMessage message) {
            registerResults.add(message);
        }

        @Override
        public void onCommandResult(NeoPushCommandMessage message) {
            commandResults.add(message);
        }
    }

    private PushStandIn server;
    private Application app;
    private String pkg;
    private ServiceController<NeoPushService> service;
    private int startId;
    private final AppReceiver receiver = new AppReceiver();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        // On Wi-Fi (Robolectric's default network is 2G, where the client does not connect).
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        server = PushStandIn.start();
        server.addApp(pkg, APP_ID, APP_KEY);
        app.registerReceiver(receiver, new IntentFilter(Constant.RECEIVE_MESSAGE_ACTION), Context.RECEIVER_NOT_EXPORTED);
        service = Robolectric.buildService(NeoPushService.class).create();
    }

    @After
    public void tearDown() {
        NeoPushSocketManager.INSTANCE.disConnect();
        NeoPushSocketManager.INSTANCE.clearTicket(app);
        server.stop();
    }

    /**
     * Runs the app's side (the services it starts, its main looper, at the pace of real time)
     * until done, for at most 20 s.
     */
    private void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                assertEquals(NeoPushService.class.getName(), started.getComponent().getClassName());
                service.withIntent(started).startCommand(0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void registerThenPassThroughMessageReachesTheApp() throws Exception {
        NeoPushClient.registerPush(app, APP_ID, APP_KEY, null, "10086");
        runUntil("register result", () -> !receiver.registerResults.isEmpty());
        assertTrue(receiver.registerResults.get(0).isResult());
        PushStandIn.Connection connection = server.connections.get(0);
        assertEquals("10086", connection.first(20).fields.get("alias"));
        runUntil("ACTIVE", () -> connection.got(24));
        assertEquals(connection.first(20).fields.get("regId"), connection.first(24).fields.get("regId"));

        String content = "{\"title\":\"Flash sale\",\"content\":\"Today only\",\"activeType\":1}";
        long id = server.publishPassThrough(pkg, "Flash sale", content);
        runUntil("pass-through message", () -> !receiver.messages.isEmpty());
        assertEquals(1, receiver.messages.size());
        assertEquals(content, receiver.messages.get(0).getContent());
        runUntil("PUBACK", () -> server.isAcked(id));
    }

    @Test
    public void setAliasAfterLoginReachesTheServer() throws Exception {
        NeoPushClient.registerPush(app, APP_ID, APP_KEY, null, null);
        runUntil("register result", () -> !receiver.registerResults.isEmpty());
        PushStandIn.Connection connection = server.connections.get(0);

        NeoPushClient.setAlias(app, "20010");
        runUntil("alias result", () -> receiver.commandResults.size() >= 2);
        PushStandIn.Frame alias = connection.first(18);
        assertEquals("20010", alias.fields.get("alias"));
        assertEquals(connection.first(20).fields.get("regId"), alias.fields.get("regId"));
        assertFalse(connection.closed);
    }

    @Test
    public void connAckWithWrongOrNoSignClosesAndDropsTheTicket() throws Exception {
        server.signNextConnects(PushStandIn.Sign.WRONG, PushStandIn.Sign.NONE);
        NeoPushClient.registerPush(app, APP_ID, APP_KEY, null, "10086");
        runUntil("register result", () -> !receiver.registerResults.isEmpty());

        // Each unproven CONNACK closed its connection before anything was sent on it, and the
        // ticket it used was dropped: the next connect fetched a new one.
        assertEquals(3, server.connections.size());
        assertEquals(3, server.ticketRequests.size());
        for (int i = 0; i < 2; i++) {
            PushStandIn.Connection rejected = server.connections.get(i);
            runUntil("close of connection " + i, () -> rejected.closed);
            assertEquals(1, rejected.frames.size());
            assertNotEquals(rejected.ticket, server.connections.get(i + 1).ticket);
        }
        assertTrue(server.connections.get(2).got(20));
    }
}
