/*
 * Hosts a ViewPager for the explore screen. onCreateView inflates the layout, keeps it in
 * rootView, and attaches a WebPagerAdapter built on the child fragment manager, so the pages are
 * nested inside this fragment.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.ui.homepage.adapter.WebPagerAdapter;

public class ExploreFragment extends Fragment {
    View rootView;

    @Nullable
    public <T extends View> T findView(@IdRes int id) {
        return (T) rootView.findViewById(id);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebPagerAdapter pagerAdapter = new WebPagerAdapter(getChildFragmentManager());
        rootView = inflater.inflate(R.layout.fragment_explore,container,false);
        // Must follow the inflate above, because findView reads rootView.
        ViewPager vp = findView(R.id.vp);
        vp.setAdapter(pagerAdapter);
        return rootView;
    }
}
