package cn.dradaria.nubiashop.ui.service;

import android.support.v4.app.Fragment;

/**
 * A pager page that loads its content only once it is shown. dataLoaded follows the visibility
 * hint the pager gives, and lazyLoad runs each time the page becomes visible; the subclass decides
 * whether there is anything left to load.
 */
public abstract class LazyFragment extends Fragment {

    protected boolean dataLoaded = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        dataLoaded = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    public abstract void lazyLoad();
}
