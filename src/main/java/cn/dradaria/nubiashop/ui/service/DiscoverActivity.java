/*
 * Shows a set of discover links as swipeable tabs. The links are fetched through DataSourceProxy
 * while a loading view covers the empty pager. On success, each link gets a DiscoverFragment
 * loaded with its URL, and its title becomes the tab label in a PagerSlidingTabStrip. On failure,
 * the loading view shows a failure text, and its refresh action starts the request again.
 */
package cn.dradaria.nubiashop.ui.service;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.MyDiscoverLinkList;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.DisplayUtils;
import cn.dradaria.nubiashop.view.LoadingView;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class DiscoverActivity extends BaseFragmentActivity {

	private MyDiscoverLinkList linkList;
	private String[] titles;
	private ViewPager viewPager;
	private List<Fragment> fragments;
	private DiscoverViewPageAdapter pagerAdapter;
	private LoadingView loadingView;
	private FragmentManager fragmentManager;
	private PagerSlidingTabStrip tabStrip;

	private DiscoverFragment discoverFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("\u53d1\u73b0");
		setContentView(R.layout.discover);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setVisibility(View.GONE);
		loadingView = (LoadingView) findViewById(R.id.dis_loading);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showLoading();
		// Restores the loading state before retrying, since a failure left the failure text
		// showing.
		loadingView.setRefreshClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingView.showLoading();
				loadLinks();
			}
		});
		loadLinks();
	}

	private void loadLinks() {
		DataSourceProxy.getInstance().getMyDiscover(new ResponseCallback() {

			@Override
			public void onError(AppException e, String msg) {
				loadingView.showFailedWithText(getResources().getString(R.string.load_fail));
				
			}

			@Override
			public void onComplete(Object responseObject, String msg) {
				// The loading view is hidden in the callback itself. Only the tab setup is posted
				// to the UI thread.
				loadingView.hide();
				loadingView.setVisibility(View.GONE);
				linkList = (MyDiscoverLinkList) responseObject;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setupTabs();
					}
				});
			}

		});
	}

	private void setupTabs() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// The pager must have its adapter before setViewPager, so the strip can read the page
		// titles.
		setupPages();
		tabStrip.setViewPager(viewPager);
	}

	
	private void setupPages() {
		viewPager.setVisibility(View.VISIBLE);
		// Keeping as many offscreen pages as there are links means each page is retained once
		// created. With 4 links, the limit is 4.
		viewPager.setOffscreenPageLimit(linkList.getLinks().size());
		fragments = new ArrayList<Fragment>();
		titles = new String[linkList.getLinks().size()];
		
		for (int i = 0; i < linkList.getLinks().size(); i++) {
			// The field is overwritten on each pass and ends up referring to the last page's
			// fragment.
			discoverFragment = new DiscoverFragment();
			titles[i] = linkList.getLinks().get(i).getTitle();
			discoverFragment.setUrl(linkList.getLinks().get(i).getLink());
			fragments.add(discoverFragment);
		}
		fragmentManager = getSupportFragmentManager();
		// Fragments and titles share indices, so tab i shows the title of the link whose URL page
		// i loads.
		pagerAdapter = new DiscoverViewPageAdapter(fragmentManager, fragments,titles);
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fragments != null) {
			fragments.clear();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		DisplayUtils.isTablet(DiscoverActivity.this);
		super.onConfigurationChanged(newConfig);
	}
}
