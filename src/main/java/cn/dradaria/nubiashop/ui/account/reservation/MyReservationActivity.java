/*
 * Two-tab reservation screen: a ViewPager whose pages come from ReservationFragmentFactory and are
 * cached by position in fragments. Tab clicks and page swipes both end in updateTabColor, which
 * highlights the current tab. The "type" intent extra chooses the first page. onNewIntent and
 * onActivityResult refresh a cached page through refreshOnVisible, which waits until that page is
 * visible.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.ResourceUtil;
import cn.dradaria.nubiashop.view.LoadingView;

import java.util.HashMap;
import java.util.Map;

import reservation.adapter.ReservationFragmentFactory;

public class MyReservationActivity extends BaseFragmentActivity {
    private ViewPager viewPager;
    private ReservationPagerAdapter pagerAdapter;
    private LoadingView loadingView;
    private String[] tabTitles;
    private TextView normalButton;
    private TextView depositeButton;
    /**
     * Filled lazily by getItem; refreshFragment can reach only pages the pager has already
     * created, with keys 0 and 1 in tab order.
     */
    private Map<Integer, BaseReservationFragment<?>> fragments = new HashMap<Integer, BaseReservationFragment<?>>();
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Each tab moves the pager with a smooth scroll and recolors the tabs directly.
            switch (view.getId()) {
                case R.id.normal_reservation:
                    viewPager.setCurrentItem(0, true);
                    updateTabColor(0);
                    break;
                case R.id.deposite_reservation:
                    viewPager.setCurrentItem(1, true);
                    updateTabColor(1);
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // do nothing
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // do nothing
        }

        @Override
        public void onPageSelected(int position) {
            updateTabColor(position);
        }
    };

    /**
     * Position 0 makes the normal tab red and the other gray; position 1 the reverse; any other
     * value leaves both gray.
     */
    private void updateTabColor(int position) {
        normalButton.setTextColor(ResourceUtil
                .getColor(this, (position == 0 ? R.color.ark_color_red_light : R.color.ark_color_gray_light)));
        depositeButton.setTextColor(ResourceUtil
                .getColor(this, (position == 1 ? R.color.ark_color_red_light : R.color.ark_color_gray_light)));
    }

    @SuppressWarnings("deprecation")
    private void initPager() {
        // The listener is set before the adapter so later page changes recolor the tabs.
        viewPager.setOnPageChangeListener(pageChangeListener);
        pagerAdapter = new ReservationPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void initViews() {
        loadingView = (LoadingView)findViewById(R.id.loading);
        normalButton = (TextView)findViewById(R.id.normal_reservation);
        normalButton.setOnClickListener(tabClickListener);
        depositeButton = (TextView)findViewById(R.id.deposite_reservation);
        depositeButton.setOnClickListener(tabClickListener);
        // Its length sets the page count to 2; the strings are only page titles.
        tabTitles = new String[] { "normal", "deposite" };
        // Tabs are colored before the pager exists; position 0 is used when the extra is absent.
        int position = getIntent().getIntExtra("type", 0);
        updateTabColor(position);
        viewPager = (ViewPager)findViewById(R.id.reservation_pager);
        initPager();
        viewPager.setCurrentItem(position, true);
    }

    
    public void showLoading(){
    	loadingView.showLoading();
    }
    
    /**
     * Does nothing for a page not yet created; otherwise it reloads now or on the page's next
     * onResume.
     */
    public void refreshFragment(int type) {
        if (fragments.get(type) != null) {
            fragments.get(type).refreshOnVisible();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.infoWithTag("MyReservationActivity",
                "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        // Mapping is crossed: request 0 refreshes page 1 and request 1 refreshes page 0, each only
        // when resultCode is 1.
        switch (requestCode) {
        case 0:
            if (resultCode == 1) {
                refreshFragment(1);
            }
            break;
        case 1:
            if (resultCode == 1) {
                refreshFragment(0);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myreservation_layout);
        setTitle(R.string.myreservation);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Here "type" selects the page to refresh, not the page to show.
        refreshFragment(intent.getIntExtra("type", 0));
    }

    public void hideLoading() {
        if (loadingView.isLoading()) {
            loadingView.hide();
        }
    }

    private class ReservationPagerAdapter extends FragmentPagerAdapter {

        public ReservationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // A page is created once per position and then reused from the map.
            if (!fragments.containsKey(position)) {
                fragments.put(position, ReservationFragmentFactory.createFragment(position));
            }
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed when the adapter is
            // notified.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any non-negative position inside the two titles.
            return tabTitles[position % tabTitles.length];
        }
    }
}
