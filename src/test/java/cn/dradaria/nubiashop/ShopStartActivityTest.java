/*
 * Drives the app's start-up screens under Robolectric against a shared shop server and checks what
 * each screen shows. One test walks the first launch: agreement dialog, three-page guide, then the
 * main screen, which it can save as a PNG. Other tests cover a later launch with and without a
 * downloaded splash, the four main tabs, a flash-sale row and the home tab's failure view. Each
 * test installs the outside apps first; after each one, every screen is closed and the two shop
 * calls that one test sets failing are restored.
 */
package cn.dradaria.nubiashop;

import static cn.dradaria.nubiashop.Screens.fragment;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static cn.dradaria.nubiashop.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.nubiashop.ui.homepage.ChoicenessFragment;
import cn.dradaria.nubiashop.ui.homepage.RMagicHomeFragment1;
import cn.dradaria.nubiashop.ui.service.CateHomeFragment;
import cn.dradaria.nubiashop.ui.account.AccountFragment;
import cn.dradaria.nubiashop.ui.service.DiscoverActivity;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.view.HorizontalListView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshScrollView;
import cn.dradaria.nubiashop.welcome.WelcomeActivity;

import com.redmagic.shop.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.LauncherStandIn;
import standin.ShopStandIn;
import standin.StandInServer;
import standin.TrafficControlStandIn;
import standin.WeChatAppStandIn;

/**
 * The start: the launcher with its agreement and splash, the guide on first launch, and the main
 * screen's four tabs filled from the shop stand-in. With -Dscreenshot=FILE the first-launch test
 * also saves the main screen it reaches as a PNG (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopStartActivityTest {

    /**
     * Granted up front in the start tests, so the start flow runs with every one of these already
     * held.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA", "android.permission.CALL_PHONE"};

    /**
     * One shop for the whole class, so a failure set by one test would leak into the next;
     * recover() undoes the failures this class sets.
     */
    private static ShopStandIn shop;

    @BeforeClass
    public static void startServers() throws Exception {
        // Started once for all tests of the class, with 0 passed as the port argument.
        shop = new ShopStandIn(StandInServer.start(0));
    }

    /** The device's launcher and traffic-control app, which the app calls (the start hands its analytics records over). */
    @Before
    public void installOutsideApps() {
        // Installed before each test, ahead of the looper drain below, so calls made while the
        // screens start find these apps.
        LauncherStandIn.install();
        TrafficControlStandIn.install(RuntimeEnvironment.getApplication());
        WeChatAppStandIn.install(RuntimeEnvironment.getApplication());
        // The analytics thread of the test before may bind after that test's end, before the
        // install above: Robolectric answers that bind with no binder. Its answer is dropped here.
        try {
            // Drains the main looper; of all NullPointerExceptions, only one raised by a stale
            // analytics bind from the test before is swallowed.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (NullPointerException staleBind) {
            // The stack trace is matched as text, so any other null dereference still fails the
            // test.
            if (!Arrays.toString(staleBind.getStackTrace()).contains("RemoteServiceClient.onServiceConnected")) {
                throw staleBind;
            }
        }
    }

    @After
    public void recover() {
        // Screens are closed before the shop is restored, so no screen left open gets the restored
        // answers halfway through.
        Screens.closeAll();
        // Only these two calls are restored: homeShowsItsFailureViewWhenTheServerFails is the only
        // test here that sets shop calls failing.
        shop.recover("getPageShop");
        shop.recover("getFooterMenu");
    }

    /**
     * Opens the main screen and settles with a condition that never holds, so the wait ends only
     * at its 2000 limit and the tabs have had that long to load.
     */
    private static MainActivity openMain(Intent intent) throws Exception {
        MainActivity main = open(MainActivity.class, intent);
        settle(() -> false, 2000);
        return main;
    }

    private static void tapTab(MainActivity main, int index) throws Exception {
        // The tab buttons sit in the first child of tabView; in these tests 0 is home, 1
        // categories, 2 discover and 3 account.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabView)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        settle(() -> false, 2000);
    }

    @Test
    public void firstLaunchGoesThroughAgreementAndGuideToMain() throws Exception {
        // Without a stored permissions_check1 or firstapp value, the start screen treats this as
        // the first launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ShopStartActivity start = open(ShopStartActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The agreement is the latest dialog once the looper has run the start screen's first
        // tasks.
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.tx_accept).performClick();
        // After the accept tap, five seconds of looper time let the start screen finish its timed
        // steps and start the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent guide = shadowOf(start).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());
        WelcomeActivity welcome = open(WelcomeActivity.class, guide);
        settle(() -> false, 2000);
        ViewPager pages = welcome.findViewById(R.id.shop_welcome_viewpager);
        // The guide has three pages, and the start button is tapped on the last one.
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        settle(() -> false, 2000);
        welcome.findViewById(R.id.start).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = openMain(next);
        // The home tab shows a product name the shop seeds, which proves the data came from the
        // shop.
        assertTrue(texts(fragment(main, RMagicHomeFragment1.class).getView()).contains("红魔 9 Pro"));
        // the home tab opens at its top, the banner in sight
        PullToRefreshScrollView home = fragment(main, RMagicHomeFragment1.class).getView().findViewById(R.id.list);
        // A scroll position of 0 means the refreshable scroll view has not moved down from its
        // top.
        assertEquals(0, home.getRefreshableView().getScrollY());
        // Set only when the test runs with -Dscreenshot=FILE; otherwise the test ends here.
        String screenshot = System.getProperty("screenshot");
        if (screenshot != null) {
            View root = main.getWindow().getDecorView();
            // Math.max keeps each side at least 1, because Bitmap.createBitmap rejects a zero
            // width or height, which a window that has not been laid out would report.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(screenshot))) {
                // PNG is lossless, so the quality of 100 has no effect; try-with-resources closes
                // the file even if compress throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @Test
    public void laterLaunchGoesStraightToMain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Both values mark the permission check and the first launch as done, so neither the
        // agreement nor the guide should appear.
        PrefEditor.writePublicInt(context, "permissions_check1", 1);
        PrefEditor.writePublicBoolean(context, "firstapp", false);
        ShopStartActivity start = open(ShopStartActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Passes both when no dialog was ever shown and when the latest one is already gone.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterLaunchShowsTheDownloadedSplashAndOpensItsLink() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        PrefEditor.writePublicInt(context, "permissions_check1", 1);
        PrefEditor.writePublicBoolean(context, "firstapp", false);
        // The first open only fetches the splash; settling until SplashManager reports it valid
        // makes sure the image is stored before the second open.
        Screens.open(ShopStartActivity.class, null);
        Screens.settle(SplashManager::isSplashValid);
        ShopStartActivity start = Screens.open(ShopStartActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The ImageView holds the downloaded image, whose intrinsic width of 64 tells it apart
        // from any built-in drawable.
        assertEquals(64, ((android.widget.ImageView) start.findViewById(R.id.splash)).getDrawable().getIntrinsicWidth());
        start.findViewById(R.id.splash).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash link reaches the main screen as the splash_url extra rather than being opened
        // by the start screen.
        assertTrue(next.getStringExtra("splash_url").endsWith("/shop/active/618?isinapk=1"));
        Screens.closeAll();
    }

    @Test
    public void eachTabShowsTheShopsData() throws Exception {
        // Opened directly, skipping the start screen, with the shop's normal answers.
        MainActivity main = openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        List<String> home = texts(fragment(main, RMagicHomeFragment1.class).getView());
        // The list of texts is the failure message, so a miss shows what the tab did display.
        assertTrue(home.toString(), home.contains("红魔 9 Pro") && home.contains("红魔游戏手柄"));
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        tapTab(main, 1);
        assertEquals(1, pager.getCurrentItem());
        List<String> categories = texts(fragment(main, CateHomeFragment.class).getView());
        assertTrue(categories.toString(), categories.contains("手机") && categories.contains("配件"));
        // The discover tab opens its own screen.
        tapTab(main, 2);
        // Unlike the other tabs, the discover tab leaves the pager where it is and starts its own
        // activity, so the test opens that activity itself.
        Intent discoverIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(DiscoverActivity.class.getName(), discoverIntent.getComponent().getClassName());
        DiscoverActivity discover = open(DiscoverActivity.class, discoverIntent);
        settle(() -> false, 2000);
        List<String> links = texts(discover.getWindow().getDecorView());
        assertTrue(links.toString(), links.contains("社区") && links.contains("资讯"));
        tapTab(main, 3);
        assertEquals(3, pager.getCurrentItem());
        // No login is done in this class, so the account tab offers its login text.
        assertTrue(texts(fragment(main, AccountFragment.class).getView()).contains("登录"));
    }

    @Test
    public void shortcutHomesFlashSaleShowsTheSalePriceAndStrikesTheOriginal() throws Exception {
        // The launcher's shortcuts open ShopMainActivity, whose home tab is the Choiceness page.
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check1", 1);
        // Only permissions_check1 is written here, because ShopMainActivity is opened directly and
        // no start flow runs.
        ShopMainActivity main = open(ShopMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopMainActivity.class));
        // its onDestroy ends the process (System.exit) once the agreement is accepted: not the test's
        ReflectionHelpers.setField(main, "permissionsCheck", 0);
        // The flash-sale row lives in the Choiceness fragment that is this activity's home tab.
        HorizontalListView sale = fragment(main, ChoicenessFragment.class).getView().findViewById(R.id.spike_item);
        // Waits until the adapter exists and holds at least one item, since the sale arrives
        // asynchronously.
        settle(() -> sale.getAdapter() != null && sale.getAdapter().getCount() > 0);
        // the seed's one flash-sale item, no member price: 179 now, 229 before
        View item = sale.getAdapter().getView(0, null, sale);
        // The row is built by calling getView with no recycled view, so the test reads a freshly
        // bound row.
        TextView original = item.findViewById(R.id.one_original_price);
        assertEquals("¥179", ((TextView) item.findViewById(R.id.one_promotional_price)).getText().toString());
        assertEquals("¥229", original.getText().toString());
        // The strike-through is tested as one paint flag bit, whatever other flags the view sets.
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void homeShowsItsFailureViewWhenTheServerFails() throws Exception {
        // The home tab shows its failure view when its menu request fails; the page request
        // failing too keeps a late page from hiding it.
        shop.fail("getPageShop");
        // With both calls failing, a page answer arriving after the menu failure cannot replace
        // the failure view.
        shop.fail("getFooterMenu");
        MainActivity main = openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        View failed = fragment(main, RMagicHomeFragment1.class).getView().findViewById(R.id.failed);
        assertNotNull(failed);
        // isShown needs the view and every one of its parents to be visible, not just the view
        // itself.
        assertTrue(failed.isShown());
    }
}
