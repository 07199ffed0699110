/*
 * Hands out one NavigationFragment per position, creating each on first request and caching it in
 * a SparseArray keyed by position. The page count comes from the count field, while removal and
 * position lookup defer to FragmentPagerAdapter.
 */
package cn.dradaria.nubiashop.welcome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private SparseArray<NavigationFragment> fragments = new SparseArray<NavigationFragment>();

	private int count;

    protected MyFragmentPagerAdapter() {
        super(null);
    }

    @Override
    public Fragment getItem(int position) {
        final SparseArray<NavigationFragment> fragmentList = fragments;
        // Creates the fragment lazily, so repeated calls for one position return the same
        // instance.
        if(fragmentList.get(position) == null) {
            fragmentList.put(position, NavigationFragment.newInstance(position));
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }
}
