/*
 * Abstract base that hands a FragmentManager straight to the support FragmentPagerAdapter and adds
 * nothing.
 */
package cn.dradaria.commonui.widget.tab;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class NubiaFragmentPagerAdapter extends FragmentPagerAdapter {

    protected NubiaFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
