/*
 * Supplies the welcome ViewPager with a single guide page inflated from local layouts, choosing
 * the tablet or phone layout through DisplayUtils.isTablet. WelcomeActivity uses it when there is
 * no network, or when the remote guide images fail or come back empty. Each page view is added to
 * the container on creation and removed on destruction.
 */
package cn.dradaria.nubiashop.welcome;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.DisplayUtils;

public class LocalGuidePagerAdapter extends PagerAdapter {
     Context context;

    @Override
    public int getCount() {
        // Fixed at one page, which is why WelcomeActivity shows its start button at once with this
        // adapter.
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        context = container.getContext();
        final boolean isTablet = DisplayUtils.isTablet(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = isTablet ? inflater.inflate(R.layout.layout_pad_welcome_1, container, false) : inflater.inflate(R.layout.layout_new_welcome_1, container, false);
        if (position == 0) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = isTablet ? layoutInflater.inflate(R.layout.layout_pad_welcome_1, container, false) : layoutInflater.inflate(R.layout.layout_new_welcome_1, container, false);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
