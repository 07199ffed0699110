/*
 * Supplies a ViewPager with a fixed list of fragments and matching titles from the caller. Count,
 * page and title all use the same positions, so the titles array must be at least as long as the
 * list, and both are kept by reference rather than copied.
 */
package cn.dradaria.nubiashop.ui.service;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class DiscoverViewPageAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private String[] titles;


    public DiscoverViewPageAdapter(FragmentManager fm,
                                   List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
