/*
 * Builds a tab strip over a ViewPager with one DiscoverFragment per link that the data source
 * returns. onCreateView shows the loading view and starts loadLinks. On success the callback hides
 * the loading view and posts setupTabs to the UI thread, which creates each page and calls setUrl
 * before its view exists, then attaches the adapter and the tab strip. On failure the loading view
 * shows an error, and its retry click repeats the fetch.
 */
package cn.dradaria.nubiashop.ui.service;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.MyDiscoverLinkList;
import cn.dradaria.nubiashop.ui.BaseFragment;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.LoadingView;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class DiscoverHomeFragment extends BaseFragment {
    private ViewPager viewPager;
    private MyDiscoverLinkList linkList;
    private PagerSlidingTabStrip tabStrip;
    private LoadingView loadingView;
    private DiscoverViewPageAdapter pagerAdapter;
    private FragmentManager childManager;
    private List<Fragment> pages;
    private String[] tabTitles;
    /**
     * Reassigned for each link as pages are built, so afterwards it holds the last page.
     */
    private DiscoverFragment currentFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.discover, container, false);
        viewPager = (ViewPager) findView(R.id.view_pager);
        viewPager.setVisibility(View.GONE);
        loadingView = (LoadingView) findView(R.id.dis_loading);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        // The retry click shows the spinner again and repeats the whole link fetch.
        loadingView.setRefreshClick(view -> onRetryClick(view));
        loadLinks();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the page list that the adapter shares by reference, after the superclass
        // teardown.
        if (pages != null) {
            pages.clear();
        }
    }

    private void onRetryClick(View view) {
        loadingView.showLoading();
        loadLinks();
    }

    private void setupTabs() {
        tabStrip = (PagerSlidingTabStrip) findView(R.id.tabs);
        populatePages();
        tabStrip.setViewPager(viewPager);
    }

    private void populatePages() {
        viewPager.setVisibility(View.VISIBLE);
        // The limit equals the number of links, so every page keeps its view, and with it its
        // loaded WebView, when the user switches tabs.
        viewPager.setOffscreenPageLimit(linkList.getLinks().size());
        pages = new ArrayList<>();
        tabTitles = new String[linkList.getLinks().size()];

        for (int i = 0; i < linkList.getLinks().size(); i++) {
            currentFragment = new DiscoverFragment();
            tabTitles[i] = linkList.getLinks().get(i).getTitle();
            // setUrl runs before the fragment is attached, so its initWebView loads this link as
            // soon as its view is created.
            currentFragment.setUrl(linkList.getLinks().get(i).getLink());
            pages.add(currentFragment);
        }
        // The child manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        childManager = getChildFragmentManager();

        pagerAdapter = new DiscoverViewPageAdapter(
                childManager, pages, tabTitles);
        viewPager.setAdapter(pagerAdapter);
    }

    private void loadLinks() {
        DataSourceProxy.getInstance().getMyDiscover(new ResponseCallback() {
            @Override
            public void onComplete(Object response, String tag) {
                loadingView.hide();
                loadingView.setVisibility(View.GONE);
                // The response is cast without a check; the tabs are built from it on the UI
                // thread just below.
                linkList = (MyDiscoverLinkList) response;
                runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        setupTabs();
                    }
                });
            }

            @Override
            public void onError(AppException ex, String tag) {
                // The ViewPager stays hidden, and the failure text's retry click calls
                // onRetryClick.
                loadingView.showFailedWithText(getResources().getString(R.string.load_fail));
            }
        });
    }
}
