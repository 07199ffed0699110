/*
 * Keeps a row of three tab labels and a ViewPager in step: tapping a label moves to its page, and
 * swiping recolours the labels so the selected one is red and the rest gray. The tabs array sets
 * both the page count and the index each label maps to, so labels and pages must stay in the same
 * order.
 */
package cn.dradaria.nubiashop.ui.account.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.ResourceUtil;

import app.message.adapter.MessageFragmentFactory;

/**
 * The message centre: three tabs (activities, logistics, coupons and notices) over a pager whose
 * pages MessageFragmentFactory builds from positions 1 to 3.
 */
public class MessageActivity extends BaseFragmentActivity {
    private ViewPager viewPager;
    private TextView[] tabs;

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Compares by identity to find which label was tapped; its array index is the page
            // index.
            for (int i = 0; i < tabs.length; i++) {
                if (tabs[i] == view) {
                    viewPager.setCurrentItem(i, true);
                    updateTabColor(i);
                }
            }
        }
    };

    /**
     * Covers swipes, which never go through the tab click listener.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateTabColor(position);
        }
    };

    private void updateTabColor(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(ResourceUtil.getColor(this,
                    (i == position ? R.color.ark_color_red_light : R.color.ark_color_gray_light)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_layout);
        setTitle(R.string.my_message);
        // Must be filled before setAdapter, because getCount reads tabs.length.
        tabs = new TextView[] {
                (TextView) findViewById(R.id.message_tab_active),
                (TextView) findViewById(R.id.message_tab_logistics),
                (TextView) findViewById(R.id.message_tab_notice)
        };
        for (TextView tab : tabs) {
            tab.setOnClickListener(tabClickListener);
        }
        viewPager = (ViewPager) findViewById(R.id.message_pager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(new MessagePagerAdapter(getSupportFragmentManager()));
        // The listener is not called for the page shown first, so the first tab is coloured here.
        updateTabColor(0);
    }

    private class MessagePagerAdapter extends FragmentPagerAdapter {

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Pager positions start at 0, but the factory is given 1 to 3.
            return MessageFragmentFactory.createFragment(position + 1);
        }
    }
}
