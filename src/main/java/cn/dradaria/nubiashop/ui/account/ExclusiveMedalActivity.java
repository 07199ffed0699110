/*
 * Shows the user's exclusive medals in a two-page ViewPager, with a medal page at index 0 and a
 * receive-record page at index 1, plus a button that opens BindMedalActivity. onCreate binds the
 * views first and then requests medal data from DataSourceProxy, because the result callback uses
 * viewPager. The first non-null result builds the pager and both fragments. Later results, from
 * onRestart or from a bind result that carries data, are pushed into the fragments that already
 * exist. Tapping a tab label moves the pager, and the page-change listener colours the selected
 * page's label red and the other black.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.MedalInfoList;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class ExclusiveMedalActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView myMedalView;
    private TextView receiveRecordView;
    private MedalPagerAdapter pagerAdapter;
    private Button exclusiveButton;
    private LinearLayout contentLayout;
    private MyMedalFragmet myMedalFragment;
    private MedalRecordFragmet recordFragment;
    private MedalInfoList medalInfo;

    /**
     * Requests the medal list. A null result is ignored, so whatever the pages already show stays
     * on screen. On success the result is cached in medalInfo before the pages are either
     * refreshed or built.
     */
    private void loadMedalInfo() {
        DataSourceProxy.getInstance().getExclusiveMedals(new ResponseCallback() {

            @Override
            public void onComplete(Object date, String netInfo) {
                if (date != null) {
                    medalInfo  = (MedalInfoList) date;
                    // pages already exist: refresh them instead of rebuilding the pager
                    if (recordFragment != null) {
                    	// myMedalFragment and recordFragment are only ever assigned together in
                    	// initPager, so the null check on recordFragment also covers this call.
                    	myMedalFragment.setMedalInfo(medalInfo);
                        recordFragment.updateData(medalInfo);
                    } else {
                        initPager(medalInfo);
                    }
                }
            }

            @Override
            public void onError(AppException e, String netInfo) {

            }
        });
    }

    /**
     * Both pages are built from the same MedalInfoList. List order decides pager index: the medal
     * fragment is 0 and the record fragment is 1, which matches the index mapping in onClick and
     * onPageSelected.
     */
    private void initPager(MedalInfoList medalInfoList) {
    	myMedalFragment = MyMedalFragmet.newInstance(medalInfoList);
        recordFragment = MedalRecordFragmet.newInstance(medalInfoList);
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(myMedalFragment);
        fragments.add(recordFragment);
        pagerAdapter = new MedalPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The listener is registered after setCurrentItem(0), so it is not told about this first
        // selection and the labels keep their layout colours until the page changes.
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    private void initViews() {
        setTitle(R.string.exclusive_medal);
        viewPager = (ViewPager) findViewById(R.id.content);
        myMedalView = (TextView) findViewById(R.id.my_medal);
        receiveRecordView = (TextView) findViewById(R.id.receive_record);
        exclusiveButton = (Button) findViewById(R.id.get_exclusive_medal);
        exclusiveButton.setOnClickListener(this);
        myMedalView.setOnClickListener(this);
        receiveRecordView.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.nbcode_content);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a medal was bound: show the record page and reload
        if (requestCode == 2 && data != null) {
            viewPager.setCurrentItem(1);
            loadMedalInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.my_medal:
            viewPager.setCurrentItem(0);
            break;
        case R.id.receive_record:
            viewPager.setCurrentItem(1);
            break;
        case R.id.get_exclusive_medal:
            // The result comes back through onActivityResult under request code 2.
            startActivityForResult(new Intent(this, BindMedalActivity.class), 2);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exclusive_medal_layout);

        initViews();

        loadMedalInfo();
    }

    /**
     * Serves a fixed, prebuilt list of fragments. getItem returns the stored instance for a
     * position, so the page count and order come from the list passed in.
     */
    private class MedalPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public MedalPagerAdapter(FragmentManager fm, List<Fragment> fs) {
            super(fm);
            fragments = fs;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            TextView showView;
            TextView closeView;

            // Position 0 is the medal page, and any other position counts as the record page,
            // which fits the two-page adapter.
            if (position == 0) {
                showView = myMedalView;
                closeView = receiveRecordView;
            } else {
                showView = receiveRecordView;
                closeView = myMedalView;
            }
            showView.setTextColor(ResourceUtil.getColor(ExclusiveMedalActivity.this, R.color.ark_color_red_light));
            closeView.setTextColor(ResourceUtil.getColor(ExclusiveMedalActivity.this, android.R.color.black));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads whenever the stopped activity becomes visible again. Once the pager exists, this
        // refreshes the fragments instead of rebuilding them.
        loadMedalInfo();
    }
}
