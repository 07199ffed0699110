/*
 * Feeds four web fragments, all created up front, to a fragment pager. Each fragment is given its
 * page URL when the pager asks for its position.
 */
package cn.dradaria.nubiashop.ui.homepage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.dradaria.nubiashop.ui.WebFragment;

public class WebPagerAdapter extends FragmentPagerAdapter {
    /**
     * All four fragments are created when the adapter is built. getCount returns this array's
     * length, so the pager only asks for positions 0 to 3.
     */
    WebFragment[] fragments = {WebFragment.newInstance(), WebFragment.newInstance(), WebFragment.newInstance(), WebFragment.newInstance()};

    public WebPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for
        // that position. The URL is set on that fragment just before it is handed over. All four
        // cases set the same URL.
        switch (position) {
            case 0:
                fragments[position].setLoadUrl("https://m.shop.example/active/d968faff44af43d.html?isinapk=1");
                break;
            case 1:
                fragments[position].setLoadUrl("https://m.shop.example/active/d968faff44af43d.html?isinapk=1");
                break;
            case 2:
                fragments[position].setLoadUrl("https://m.shop.example/active/d968faff44af43d.html?isinapk=1");
                break;
            case 3:
                fragments[position].setLoadUrl("https://m.shop.example/active/d968faff44af43d.html?isinapk=1");
                break;
        }

        // A position outside 0 to 3 would throw ArrayIndexOutOfBoundsException here.
        return fragments[position];
    }
}
