/*
 * Shows four fixed exhibit items in a looping ViewPager with a page indicator, using
 * RmLoopViewPagerAdapter. onCreate sets the test_loop layout and then builds the pager through
 * initPager and setupPager. The adapter is also the pager's page-change listener, and item clicks
 * are passed to logPosition with the clicked position.
 */
package cn.dradaria.nubiashop.ui.account;

import adapter.HomeAdapter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.main.ExhibitInfo;
import cn.dradaria.nubiashop.view.RmLoopViewPagerAdapter;

import java.util.Arrays;

public class TestLoopActivity extends BaseFragmentActivity {
    /**
     * Groups the pager and its indicator layout in the holder type HomeAdapter also uses; it stays
     * null until setupPager runs.
     */
    HomeAdapter.PagerViewHolder pagerHolder = null;

    private void setupPager() {
        ExhibitInfo.ExhibitItem item1 = new ExhibitInfo.ExhibitItem();
        item1.setBigImage("https://cdn.shop.example/active/632ac00437d5980.jpg");
        item1.setLink("https://m.shop.example/active/promo.html?isinapk=1");

        ExhibitInfo.ExhibitItem item2 = new ExhibitInfo.ExhibitItem();
        item2.setBigImage("https://cdn.shop.example/active/632ac00437d5980.jpg");
        item2.setLink("https://m.shop.example/active/promo.html?isinapk=1");
        ExhibitInfo.ExhibitItem item3 = new ExhibitInfo.ExhibitItem();
        item3.setBigImage("https://cdn.shop.example/active/632ac00437d5980.jpg");
        item3.setLink("https://m.shop.example/active/promo.html?isinapk=1");
        ExhibitInfo.ExhibitItem item4 = new ExhibitInfo.ExhibitItem();
        item4.setBigImage("https://cdn.shop.example/active/632ac00437d5980.jpg");
        item4.setLink("https://m.shop.example/active/promo.html?isinapk=1");
        this.pagerHolder = new HomeAdapter.PagerViewHolder();
        // These lookups need the layout set in onCreate before initPager is called.
        this.pagerHolder.viewPager = (ViewPager) findViewById(R.id.vp);
        this.pagerHolder.indicatorLayout = (LinearLayout) findViewById(R.id.page_indicator);
        // The adapter gets the pager and indicator so it can drive both.
        RmLoopViewPagerAdapter exhibitAdapter = new RmLoopViewPagerAdapter(this, this.pagerHolder.viewPager, this.pagerHolder.indicatorLayout);
        exhibitAdapter.setUseImageLoader(false);
        exhibitAdapter.setOnItemClickListener(pos -> logPosition(pos));
        this.pagerHolder.viewPager.setAdapter(exhibitAdapter);
        // Registering the same object as adapter and page-change listener lets it follow page
        // moves, for example to update the indicator.
        this.pagerHolder.viewPager.setOnPageChangeListener(exhibitAdapter);
        // Exhibits are supplied after the adapter is attached to the pager; all four items share
        // the same image and link.
        exhibitAdapter.setExhibits(Arrays.asList(item1, item2, item3, item4));
    }

    private void initPager() {
        setupPager();
    }

    private static void logPosition(int pos) {
        String msg = "pos is " + pos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede initPager, since setupPager finds its views in this layout.
        setContentView(R.layout.test_loop);
        initPager();
    }
}
