/*
 * Checks the member centre reached from the account tab. accountTab opens the main screen on its
 * account tab, and tool finds a tile in the account fragment's tool grid by its text. The test
 * then opens the started MemberCenterActivity and checks the rank, the growth text and the benefit
 * rows. accountTab is also used by the profile test in this package. The server wrapper is created
 * once for the class.
 */
package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.Screens;

import com.redmagic.shop.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopStandIn;
import standin.StandInServer;

/** The member centre: its tool on the account tab opens it with the member's rank, the growth to the next and benefits. */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        new ShopStandIn(StandInServer.start(0));
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    /** Opens the main screen on its account tab. */
    static MainActivity accountTab() {
        MainActivity main = Screens.open(MainActivity.class, null);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabView)).getChildAt(0)).getChildAt(3).performClick();
        return main;
    }

    /** The account tab's tool tile with this title (null: not shown yet). */
    static View tool(MainActivity main, String title) {
        AccountFragment tab = Screens.fragment(main, AccountFragment.class);
        // The fragment, its view, the grid and the adapter may each be missing while loading, so
        // tool returns null rather than throwing, and callers settle on a tile that is not null.
        GridView grid = tab != null && tab.getView() != null ? tab.getView().findViewById(R.id.grid_tools) : null;
        for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // Tiles are built from the adapter with no convert view, and the search stops at the
            // first tile whose texts contain the title.
            View tile = grid.getAdapter().getView(i, null, grid);
            if (Screens.texts(tile).contains(title)) {
                return tile.findViewById(R.id.rl_member_center);
            }
        }
        return null;
    }

    @Test
    public void theToolOpensTheMembersRankAndBenefits() throws Exception {
        Screens.logIn();
        MainActivity main = accountTab();
        Screens.settle(() -> tool(main, "会员中心") != null);
        tool(main, "会员中心").performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MemberCenterActivity.class.getName(), started.getComponent().getClassName());

        MemberCenterActivity center = Screens.open(MemberCenterActivity.class, started);
        ListView benefits = center.findViewById(R.id.privilege);
        // Two benefit rows show that the member data has loaded before the rank and growth texts
        // are read.
        Screens.settle(() -> benefits.getAdapter().getCount() == 2);
        assertEquals("黄金会员", ((TextView) center.findViewById(R.id.member_rank)).getText().toString().trim());
        // The growth line is compared as one whole string built from the server's data.
        assertEquals("再获2400成长值升级为铂金会员", ((TextView) center.findViewById(R.id.cow_upgrade_number)).getText().toString());
        benefits.getAdapter().getView(0, null, benefits).findViewById(R.id.member_item).performClick();
        // Clicking a benefit row must start PrivilegeDetailActivity.
        assertEquals(PrivilegeDetailActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }
}
