/*
 * Drives MainActivity under Robolectric with different start intents and checks which screen it
 * starts next, reading those starts through the Screens helpers and the activity shadows. The shop
 * is set up once for the class. The agreement flag is set to accepted before every test, and every
 * opened screen is closed after it, so each test starts accepted unless it overwrites the flag
 * itself. openMain lets the main looper run for a second after opening, so work that startup posts
 * has run before any assertion.
 */
package cn.dradaria.nubiashop;

import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.PrefEditor;

import com.redmagic.shop.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * What the main screen is started with: a deep link, a named screen, and the way back to the
 * agreement for a user who has not accepted it; the pages that the account tab's rows open.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The page the deep link carries: it is URL-encoded into the linkUrl parameter and must come
     * back unchanged as the load_url extra of the WebActivity start.
     */
    private static final String PUSHED_PAGE = "https://m.shop.example/shop/active/spring?isinapk=1";

    @BeforeClass
    public static void startServers() throws Exception {
        new ShopStandIn(StandInServer.start(0));
    }

    @Before
    public void agreementAccepted() {
        // A value of 1 under this public preference key counts as accepted here; the last test
        // writes 0 over it to take the other path.
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check1", 1);
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private static MainActivity openMain(Intent intent) {
        MainActivity main = open(MainActivity.class, intent);
        // idleFor moves the main looper's clock forward one second and runs whatever is due by
        // then, including delayed posts that a plain idle would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    @Test
    public void deepLinkOpensItsPageAfterTheSilentLogin() {
        Context context = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("com.redmagic.shop://open?linkType=0&linkUrl=" + Uri.encode(PUSHED_PAGE)));
        link.setClass(context, MainActivity.class);

        MainActivity main = openMain(link);

        // The silent login is started for a result first, and the page is expected only after that
        // result comes back.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InitActivity.class.getName(), login.intent.getComponent().getClassName());
        assertTrue(login.intent.getBooleanExtra("sync_login", false));
        // RESULT_CANCELED with no data shows that the page still opens when the login does not
        // succeed; idle then runs what the result handler posted.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent page = started(main, WebActivity.class);
        assertNotNull(page);
        assertEquals(PUSHED_PAGE, page.getStringExtra("load_url"));
    }

    @Test
    public void theAccountTabsPointsAndBenefitsRowsOpenTheirPages() throws Exception {
        MainActivity main = openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabView)).getChildAt(0)).getChildAt(3).performClick();
        Screens.settle(() -> main.findViewById(R.id.rl_jifen) != null);
        for (int row : new int[] {R.id.rl_jifen, R.id.rl_quanyi}) {
            main.findViewById(row).performClick();
            String page = started(main, WebActivity.class).getStringExtra("load_url");
            // Each row's page is fetched over HTTP and must answer 200, so its URL has to be one
            // the server serves; the URL is the failure message.
            assertEquals(page, 200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
        }
    }

    @Test
    public void aStartNamingAScreenOpensItOnlyWhenOtherAppsMayOpenIt() {
        // type 2 together with an activity_name extra asks MainActivity to start the named screen.
        Intent named = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 2);
        // new Intent(named) copies the base intent, so the two starts do not share the
        // activity_name extra.
        MainActivity main = openMain(new Intent(named).putExtra("activity_name", PayActivity.class.getName()));
        // PayActivity is expected not to be started from such a start, while ShopMainActivity
        // below is.
        assertNull(started(main, PayActivity.class));

        main = openMain(new Intent(named).putExtra("activity_name", ShopMainActivity.class.getName()));
        assertNotNull(started(main, ShopMainActivity.class));
    }

    @Test
    public void withoutTheAcceptedAgreementMainGoesBackToTheStartScreen() {
        // Overwrites the 1 that agreementAccepted wrote before this test ran.
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check1", 0);

        MainActivity main = openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        assertNotNull(started(main, ShopStartActivity.class));
        // MainActivity must both start the start screen and finish itself.
        assertTrue(main.isFinishing());
    }
}
