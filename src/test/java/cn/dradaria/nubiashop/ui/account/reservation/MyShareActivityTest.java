package cn.dradaria.nubiashop.ui.account.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import cn.dradaria.nubiashop.NewRookieBagActivity;
import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.utils.WebJsBridge;

import com.redmagic.shop.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ShopStandIn;
import standin.StandInServer;

/** The share page: its draw button opens the guess page, whose each draw uses one of the member's chances. */
@RunWith(RobolectricTestRunner.class)
public class MyShareActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        new ShopStandIn(StandInServer.start(0));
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
        Screens.settle(() -> share.getString(R.string.lottery_number, 3).equals(draw.getText().toString()));
        draw.performClick();
        NewRookieBagActivity guess = Screens.open(NewRookieBagActivity.class, Screens.started(share, NewRookieBagActivity.class));
        WebView page = (WebView) ((ViewGroup) guess.findViewById(R.id.webview)).getChildAt(0);
        WebJsBridge bridge = (WebJsBridge) shadowOf(page).getJavascriptInterface("shopClient");

        for (int left = 2; left >= 0; left--) {
            String answer = "\"chancetime\":" + left;
            bridge.doLuckdraw("{}");
            Screens.settle(() -> shadowOf(page).getLastLoadedUrl().contains(answer));
            assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("javascript:guessResult(")
                    && shadowOf(page).getLastLoadedUrl().contains(answer));
        }
        bridge.doLuckdraw("{}");
        Screens.settle(() -> shadowOf(page).getLastLoadedUrl().contains("抽奖机会已用完"));
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("抽奖机会已用完"));

        controller.pause().resume(); // back on the share page
        Screens.settle(() -> share.getString(R.string.lottery_number, 0).equals(draw.getText().toString()));
        assertEquals(share.getString(R.string.lottery_number, 0), draw.getText().toString());
        assertFalse(draw.isEnabled());
    }
}
