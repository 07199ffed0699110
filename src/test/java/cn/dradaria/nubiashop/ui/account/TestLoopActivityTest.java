/*
 * Opens TestLoopActivity and checks its looping ViewPager. The adapter wraps four items with a
 * copy of the last one before them and a copy of the first one after them, and the pager starts on
 * the first real item. Giving the adapter four new exhibits must replace every page view. pages
 * takes the pager's current children so the views shown before and after the swap can be compared.
 */
package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.view.RmLoopViewPagerAdapter;

import com.redmagic.shop.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The looping pager: its four items show as pages, and new items of the same number show anew. */
@RunWith(RobolectricTestRunner.class)
public class TestLoopActivityTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    /**
     * Collects the pager's child views as they are at the moment of the call.
     */
    private static List<View> pages(ViewPager pager) {
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        return pages;
    }

    @Test
    public void theFourItemsLoopAndNewItemsOfTheSameNumberAreDrawnAgain() {
        TestLoopActivity loop = Screens.open(TestLoopActivity.class, null);
        ViewPager pager = loop.findViewById(R.id.vp);
        shadowOf(Looper.getMainLooper()).idle();
        // the four items between a copy of the last and a copy of the first
        assertEquals(6, pager.getAdapter().getCount());
        // Position 1 is the first real item, just past the copy of the last.
        assertEquals(1, pager.getCurrentItem());
        List<View> shown = pages(pager);
        assertTrue(shown.size() > 0);

        // Four default exhibits, the same count as before, so only a rebuild of the pages can
        // change the views.
        List<PhonePage.Exhibit> others = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            others.add(new PhonePage.Exhibit());
        }
        ((RmLoopViewPagerAdapter) pager.getAdapter()).setExhibits(others);
        shadowOf(Looper.getMainLooper()).idle();
        // No old page view is reused: every child after the swap is new.
        assertTrue(Collections.disjoint(shown, pages(pager)));
    }
}
