/*
 * Drives MyShareActivity under Robolectric against one ShopStandIn on a StandInServer that both
 * tests of the class share, and logs in before each test starts the screen. The first test follows
 * the draw button into NewRookieBagActivity and calls the page's JavaScript bridge itself, reading
 * each answer from the URL the WebView last loaded. The second installs a QQ package and shares a
 * row of the send list. It routes QQ's answer back as an activity result, then checks the gift
 * page's URL and the recorded getJumpShareGift call. Screens.closeAll runs after each test.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import cn.dradaria.nubiashop.NewRookieBagActivity;
import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.utils.WebJsBridge;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import com.redmagic.shop.R;
import com.tencent.tauth.QqStandInActivity;
import com.tencent.tauth.Tencent;

import java.util.Map;

import org.json.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * The share page: its draw button opens the guess page, whose each draw uses one of the member's chances;
 * a product shared from its row opens the member's gift page for it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyShareActivityTest {

    /**
     * Created once for the whole class, so both tests talk to the same server; base is its root
     * address and prefixes every URL the gift assertions expect.
     */
    private static ShopStandIn shop;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer server = StandInServer.start(0);
        // Expected URLs are built from base rather than written out, so they follow whatever
        // address this server reports.
        base = server.base();
        shop = new ShopStandIn(server);
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void eachGuessDrawUsesAChanceUntilNoneIsLeft() throws Exception {
        Screens.logIn();
        ActivityController<MyShareActivity> controller = Screens.start(MyShareActivity.class, null);
        MyShareActivity share = controller.get();
        Button draw = share.findViewById(R.id.luck_draw);
        // The label is the lottery_number string formatted with the chance count; the member
        // starts with 3, so the loop below expects 2, 1 and then 0 left.
        Screens.settle(() -> share.getString(R.string.lottery_number, 3).equals(draw.getText().toString()));
        draw.performClick();
        NewRookieBagActivity guess = Screens.open(NewRookieBagActivity.class, Screens.started(share, NewRookieBagActivity.class));
        WebView page = (WebView) ((ViewGroup) guess.findViewById(R.id.webview)).getChildAt(0);
        // The guess page registers its bridge on the WebView under the name shopClient; calling
        // doLuckdraw on it directly bypasses any page script.
        WebJsBridge bridge = (WebJsBridge) shadowOf(page).getJavascriptInterface("shopClient");

        // Three draws: each answer comes back as a javascript:guessResult( load whose JSON carries
        // the remaining chancetime, counting 2, 1, 0 in turn.
        for (int left = 2; left >= 0; left--) {
            String answer = "\"chancetime\":" + left;
            bridge.doLuckdraw("{}");
            Screens.settle(() -> shadowOf(page).getLastLoadedUrl().contains(answer));
            assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("javascript:guessResult(")
                    && shadowOf(page).getLastLoadedUrl().contains(answer));
        }
        // A fourth draw with no chance left must load the used-up message instead of a guess
        // result.
        bridge.doLuckdraw("{}");
        Screens.settle(() -> shadowOf(page).getLastLoadedUrl().contains("抽奖机会已用完"));
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("抽奖机会已用完"));

        // Stands for returning from the guess page; the label is then expected to show 0 and the
        // button to be disabled.
        controller.pause().resume(); // back on the share page
        Screens.settle(() -> share.getString(R.string.lottery_number, 0).equals(draw.getText().toString()));
        assertEquals(share.getString(R.string.lottery_number, 0), draw.getText().toString());
        assertFalse(draw.isEnabled());
    }

    @Test
    public void aRowSharedToQqOpensTheMembersGiftForItsProduct() throws Exception {
        Screens.logIn();
        ActivityController<MyShareActivity> controller = Screens.start(MyShareActivity.class, null);
        MyShareActivity share = controller.get();
        // Registering a package named com.tencent.mobileqq with the shadow package manager makes
        // QQ appear installed for the share sheet.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(share.getPackageManager()).installPackage(qq);
        // The send list lives in the pager's first fragment and fills from the server; sendList
        // stays null until that fragment has a view.
        Screens.settle(() -> sendList(share) != null && sendList(share).getAdapter().getCount() > 0);
        ListView sent = sendList(share);
        // Position getHeaderViewsCount() skips the list's headers, so this builds the first data
        // row straight from the adapter and taps its share button.
        sent.getAdapter().getView(sent.getHeaderViewsCount(), null, sent).findViewById(R.id.share_item).performClick();
        View sheet = share.getWindow().getDecorView();
        Screens.settle(() -> sheet.findViewById(R.id.share_friends) != null);
        // Queues an empty JSON object as the reply Tencent gives to the share that the next click
        // starts.
        Tencent.setNextResponse(new JSONObject());
        sheet.findViewById(R.id.share_friends).performClick();
        // the QQ app answers through the screen's activity result
        ShadowActivity.IntentForResult toQq = shadowOf(share).getNextStartedActivityForResult();
        QqStandInActivity answered = Screens.open(QqStandInActivity.class, toQq.intent);
        shadowOf(share).receiveResult(toQq.intent, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());

        // A one-element array lets the lambda hand out the gift intent it finds.
        Intent[] gift = new Intent[1];
        Screens.settle(() -> (gift[0] = Screens.started(share, NewRookieBagActivity.class)) != null);
        assertEquals(base + "/m.shop.example/shop/active/share/gift?isinapk=1&id=101&member=10001",
                gift[0].getStringExtra("load_url"));
        // flag, extra, targetUrl and imageUrl are joined with | so one assertion shows all four on
        // a mismatch.
        Map<String, String> asked = Screens.lastCall(shop, "getJumpShareGift");
        assertEquals("101|shareQFriengs|" + base + "/m.shop.example/shop/product/101?isinapk=1&a=show.product.show|"
                + base + "/img.shop.example/rm9pro.png", asked.get("flag") + "|" + asked.get("extra") + "|"
                + asked.get("targetUrl") + "|" + asked.get("imageUrl"));

        // the page left, its lists no longer wait for a WeChat share
        controller.pause().stop().destroy();
        // After destroy, no receiver left on the application may still filter the
        // weixin_share_success action.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(receiver -> receiver.intentFilter.hasAction("weixin_share_success")));
    }

    /** The list of the send page (the first), once it is shown. */
    private static ListView sendList(MyShareActivity share) {
        // Pager fragments are tagged android:switcher:<pager id>:<position>, so position 0 finds
        // the send page without holding a reference.
        Fragment page = share.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.share_pager + ":0");
        // Null while the fragment or its view is missing, which lets callers poll this inside
        // settle.
        return page == null || page.getView() == null ? null
                : ((PullToRefreshListView) page.getView().findViewById(R.id.reservation_list)).getRefreshableView();
    }
}
