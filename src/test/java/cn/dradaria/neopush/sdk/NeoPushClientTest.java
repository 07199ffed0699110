/*
 * Robolectric tests of the push client against a PushStandIn server. Each test registers the app
 * through AppContext.registerPush, then drives the one NeoPushService controller and the main
 * looper in real time until the server or a shadow shows the expected result. The server records
 * each connection, the frames received on it, ticket requests and acks, and the assertions read
 * these. setUp gives each test a Wi-Fi network, a new server that knows the app, and a
 * LauncherStandIn; tearDown drops the socket and the stored ticket, so no test inherits a
 * connection.
 */
package cn.dradaria.neopush.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.endpoint.ShopEndpoints;
import cn.dradaria.neopush.commons.NeoPushSocketManager;
import cn.dradaria.neopush.service.NeoPushService;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.Settings;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowNotificationManager;

import standin.LauncherStandIn;
import standin.PushStandIn;
import standin.ShopStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NeoPushClientTest {

    private PushStandIn server;
    private LauncherStandIn launcher;
    private Application app;
    private String pkg;
    private ServiceController<NeoPushService> service;
    /**
     * The start id passed to the service, raised by one for each start intent, so every
     * onStartCommand call gets a new id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // The app (AppContext) starts nothing of push: it registers later, from its main screen.
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        // On Wi-Fi (Robolectric's default network is 2G, where the client does not connect).
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        server = PushStandIn.start(StandInServer.start(0));
        server.addApp(pkg, ShopEndpoints.reyunAppId, ShopEndpoints.reyunAppKey);
        // The device's launcher, which PushReceiver calls for each message.
        launcher = LauncherStandIn.install();
        // One service instance handles every start intent of the test. Robolectric only records
        // startService calls, so runUntil delivers them to this controller itself.
        service = Robolectric.buildService(NeoPushService.class).create();
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        // Disconnecting alone would leave the ticket for the next test's first connect; clearing
        // it makes every test fetch its own ticket.
        NeoPushSocketManager.INSTANCE.disConnect();
        NeoPushSocketManager.INSTANCE.clearTicket(app);
        server.stop();
    }

    /**
     * Runs the app's side (the services it starts, its main looper, at the pace of real time)
     * until done, for at most 20 s.
     */
    private void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        // The deadline uses the wall clock because the loop also sleeps in real time; fail throws,
        // which ends the loop.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // Every start the app issues must be for NeoPushService; a start of any other
                // service fails the test here.
                assertEquals(NeoPushService.class.getName(), started.getComponent().getClassName());
                service.withIntent(started).startCommand(0, ++startId);
            }
            // Each round moves the main looper's clock on by 50 ms and then sleeps 50 ms of real
            // time, so delayed messages and the server's replies both make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Runs until the app's first connection has sent its REGISTER and, after REGACK, ACTIVE. */
    private PushStandIn.Connection registered() throws InterruptedException {
        // The isEmpty check comes first so get(0) is never read before the first connection
        // exists.
        runUntil("REGISTER and ACTIVE", () -> !server.connections.isEmpty() && server.connections.get(0).got(24));
        return server.connections.get(0);
    }

    @Test
    public void registerThenPassThroughMessageReachesPushReceiver() throws Exception {
        // The user takes messages at every hour (start = end), so the test does not hang on the clock.
        Settings.INSTANCE.setStartTime(0);
        Settings.INSTANCE.setEndTime(0);
        AppContext.registerPush();
        PushStandIn.Connection connection = registered();
        // The regId sent in the first REGISTER frame must equal the one sent in the first ACTIVE
        // frame.
        assertEquals(connection.first(20).fields.get("regId"), connection.first(24).fields.get("regId"));

        String content = "{\"title\":\"Flash sale\",\"content\":\"Today only\",\"activeType\":\"1\"}";
        // publish returns the message id, which the PUBACK wait at the end looks for among the
        // server's acks.
        long id = server.publish(pkg, 1, "Flash sale", null, content);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification's title and text must come from the title and content fields of the
        // pushed JSON.
        runUntil("PushReceiver's notification", () -> notifications.size() > 0);
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Flash sale", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today only", posted.extras.getString(Notification.EXTRA_TEXT));
        // The ack is awaited after the notification, so the test ends only once the server has
        // recorded it.
        runUntil("PUBACK", () -> server.isAcked(id));
    }

    @Test
    public void pushedPageOpensFromItsNotificationAndClearsTheWidget() throws Exception {
        new ShopStandIn(StandInServer.start(0));
        String widget = "com.redmagic.shop/cn.dradaria.nubiashop.ShopStartActivity";
        // BrowseTest writes the same preference before it opens MainActivity, which this test
        // later opens from the notification.
        PrefEditor.writePublicInt(app, "permissions_check1", 1);
        Settings.INSTANCE.setStartTime(0);
        Settings.INSTANCE.setEndTime(0);
        AppContext.registerPush();
        registered();

        String page = "https://m.shop.example/shop/active/spring?isinapk=1";
        server.publish(pkg, 1, "春季上新", null, "{\"title\":\"春季上新\",\"content\":\"新品首发\","
                + "\"actionType\":2,\"action\":\"" + page + "\",\"activeType\":\"7\"}");
        // Waits on LauncherStandIn: a message with activeType 7 sets the widget's entry to TRUE
        // and its fancy icon to the string 7.
        runUntil("the widget shown", () -> Boolean.TRUE.equals(launcher.widgets.get(widget)));
        assertEquals("7", launcher.fancyIcons.get(widget));

        // The user taps the notification: the main screen opens the pushed page.
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Sending the notification's PendingIntent only records a started activity; Screens.open
        // then creates MainActivity from that recorded intent.
        notifications.getAllNotifications().get(0).contentIntent.send();
        MainActivity main = Screens.open(MainActivity.class, shadowOf(app).getNextStartedActivity());
        Intent toPage = Screens.started(main, WebActivity.class);
        assertEquals(page, toPage.getStringExtra("load_url"));

        Screens.open(WebActivity.class, toPage);
        // Opening the pushed page sets the widget back to FALSE and removes its fancy icon.
        assertEquals(Boolean.FALSE, launcher.widgets.get(widget));
        assertTrue(launcher.fancyIcons.isEmpty());
    }

    @Test
    public void setAliasAfterLoginReachesTheServer() throws Exception {
        AppContext.registerPush();
        PushStandIn.Connection connection = registered();

        NeoPushClient.setAlias(app, "20010");
        // SETALIAS must arrive on the registered connection with the alias and the regId from
        // REGISTER, and the connection must stay open afterwards.
        runUntil("SETALIAS", () -> connection.got(18));
        PushStandIn.Frame alias = connection.first(18);
        assertEquals("20010", alias.fields.get("alias"));
        assertEquals(connection.first(20).fields.get("regId"), alias.fields.get("regId"));
        assertFalse(connection.closed);
    }

    @Test
    public void connAckWithWrongSignClosesAndDropsTheTicket() throws Exception {
        // The first CONNACK is signed wrongly; the test then expects the client to connect again
        // and register on the second connection.
        server.signNextConnects(PushStandIn.Sign.WRONG);
        AppContext.registerPush();
        runUntil("REGISTER on the second connection",
                () -> server.connections.size() >= 2 && server.connections.get(1).got(20));

        // The unproven CONNACK closed its connection before anything was sent on it, and the
        // ticket it used was dropped: the next connect fetched a new one.
        assertEquals(2, server.connections.size());
        // Two ticket requests for two connections: the rejected ticket is not used again.
        assertEquals(2, server.ticketRequests.size());
        PushStandIn.Connection rejected = server.connections.get(0);
        runUntil("close of the first connection", () -> rejected.closed);
        assertEquals(1, rejected.frames.size());
        // The second connection presents a different ticket from the one the rejected connection
        // used.
        assertNotEquals(rejected.ticket, server.connections.get(1).ticket);
    }
}
