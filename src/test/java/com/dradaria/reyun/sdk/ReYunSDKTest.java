package com.dradaria.reyun.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.endpoint.ShopEndpoints;
import cn.dradaria.nubiashop.utils.FeatureFlags;

import com.dradaria.reyun.utils.ReYunDatabaseUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import standin.AnalyticsStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReYunSDKTest {
    private static final String UID = "10086";

    private AnalyticsStandIn analytics;
    private Context app;

    /** Before the application starts, so that it reaches the stand-ins from its first request. */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(0);
    }

    @Before
    public void startServerAndProcess() throws Exception {
        // An earlier test class's app may have left its SDK uploading (its main screens start it):
        // that process ends first, or its threads read and upload this test's records too.
        endProcess();
        analytics = new AnalyticsStandIn(StandInServer.start(0));
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The process ends: the SDK's threads stop and its singletons go, so nothing of one app
     * reaches the next, which starts with them empty.
     */
    @After
    public void endProcess() throws Exception {
        Field manager = ReYunSDKManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        ReYunSDKManager sdk = (ReYunSDKManager) manager.get(null);
        for (ExecutorService executor : sdk == null ? new ExecutorService[0]
                : new ExecutorService[]{sdk.getWorkHandler(), sdk.getHttpHandler()}) {
            if (executor != null) { // no worker: the SDK was never initialised
                executor.shutdownNow();
                executor.awaitTermination(10, TimeUnit.SECONDS);
            }
        }
        clearStatic(ReYunSDK.class, "sInstance");
        clearStatic(ReYunSDKManager.class, "sInstance");
        clearStatic(ReYunDatabaseUtil.class, "mInstance");
    }

    /** What AppContext.initReYun does, for a signed-in user. */
    private void initReYun() {
        ReYunSDK.setEnvironment(ShopEndpoints.getEnvironment());
        if (FeatureFlags.isEnabled()) {
            ReYunSDK.getInstance().setSdkIsEncrypt(false);
            ReYunSDK.getInstance().setSendBySelf(true);
        }
        ReYunSDK.getInstance().init(app, ShopEndpoints.getAppKey(), ShopEndpoints.getAppId(), "nubia", UID);
    }

    /**
     * The app starts and its first screen resumes: the SDK fetches time and policy (which carries
     * the server's key) and uploads its start-up records.
     */
    private void startAppOnFirstScreen() throws Exception {
        initReYun();
        ReYunSDK.getInstance().trackSessionStart("MainActivity");
        waitFor(() -> analytics.uploads.size() >= 1);
        assertEquals(1, analytics.timeRequests.size());
        assertEquals(1, analytics.policyRequests.size());
    }

    @Test
    public void sessionAndCustomEventReachTheServer() throws Exception {
        startAppOnFirstScreen();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        ReYunSDK.getInstance().trackSessionEnd("MainActivity");
        settle();
        // back after 40 s: the session that ended is reported as a new one starts
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        ReYunSDK.getInstance().trackSessionStart("MainActivity");
        Map<String, String> attributes = new HashMap<>();
        attributes.put("attr_view", "home");
        attributes.put("attr_link", "shop/index");
        ReYunSDK.getInstance().trackCustomEvent("evt_view_page_visit", "count", "1", (Map) attributes);

        JSONObject session = waitForEvent(analytics.events, "session");
        assertEquals(UID, session.getString("who"));
        assertEquals(ShopEndpoints.getAppKey(), session.getString("appkey"));
        JSONObject context = session.getJSONObject("context");
        long start = context.getLong("start_time");
        long end = context.getLong("end_time");
        assertTrue("session ends after it starts: " + context, end > start);
        assertEquals(String.valueOf(end - start), context.getString("duration"));

        JSONObject visit = waitForEvent(analytics.events, "evt_view_page_visit");
        assertEquals(UID, visit.getString("who"));
        context = visit.getJSONObject("context");
        assertEquals("home", context.getString("attr_view"));
        assertEquals("shop/index", context.getString("attr_link"));
        assertEquals("count", context.getString("type"));
        assertEquals("1", context.getString("value"));
        assertEquals("nubia", context.getString("channelid"));
    }

    @Test
    public void refusedUploadKeepsItsEventsForTheNextUpload() throws Exception {
        startAppOnFirstScreen();
        analytics.refuseUploads = true;
        ReYunSDK.getInstance().trackCustomEvent("evt_refused", "count", "1", null);
        waitForEvent(analytics.refusedEvents, "evt_refused");

        analytics.refuseUploads = false;
        ReYunSDK.getInstance().trackCustomEvent("evt_accepted", "count", "1", null);
        waitForEvent(analytics.events, "evt_accepted");
        assertEquals(1, count(analytics.events, "evt_refused"));
    }

    /** Lets the SDK's worker finish what the calls so far gave it. */
    private static void settle() throws Exception {
        ReYunSDKManager.getInstance().getWorkHandler().submit(() -> { }).get();
    }

    private static JSONObject waitForEvent(List<JSONObject> events, String what) throws Exception {
        waitFor(() -> count(events, what) > 0);
        for (JSONObject event : events) {
            if (what.equals(event.optString("what"))) {
                return event;
            }
        }
        throw new AssertionError();
    }

    private static int count(List<JSONObject> events, String what) {
        int n = 0;
        for (JSONObject event : events) {
            if (what.equals(event.optString("what"))) {
                n++;
            }
        }
        return n;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
