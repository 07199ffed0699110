/*
 * Splits a list of exhibits into at most two pager pages, each a RecyclerView driven by a
 * HomeMenuAdapter1. setItems stores the list and notifies the pager. getCount reports two pages
 * once there are more than 10 items, and instantiateItem builds each page from a subList of that
 * list. The horizontal and compact flags pick the page layout, the layout manager and the
 * adapter's vertical mode. Their setters do not notify the pager, so they only affect pages built
 * afterwards.
 */
package cn.dradaria.nubiashop.view;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.adapter.HomeMenuAdapter1;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import app.ui2.OnItemClickListener;

public class HomeMenuPagerAdapter1 extends PagerAdapter {

	/**
	 * Held by reference, not copied, so each page shows a subList view of this same list.
	 */
	List<PhonePage.Exhibit> items = new ArrayList<>();
	OnItemClickListener listener;
	boolean horizontal = false;
	public boolean compact;

	public int getItemCount() {
		return items.size();
	}

	public PhonePage.Exhibit getItem(int i) {
		return items.get(i);
	}

	/**
	 * A null list becomes an empty one, so getCount and instantiateItem never see null.
	 */
	public void setItems(List<PhonePage.Exhibit> exhibits) {
		if (exhibits == null) {
			items = new ArrayList<>();
		} else {
			this.items = exhibits;
		}
		notifyDataSetChanged();
	}

	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		// instantiateItem returns the page's root view as its object, so that view can be removed
		// directly.
		container.removeView((View) object);
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	@Override
	public int getCount() {
		// Example: 13 items give 2 pages, while exactly 10 items give 1.
		if (items.size() > 10)
			return 2;
		else
			return 1;
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(@NonNull Object object) {
		// Pages are rebuilt on every data change so they never keep old sublists.
		return POSITION_NONE;
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int i) {
		View child;
		if (horizontal) {
			if (compact) {
				child = LayoutInflater.from(container.getContext()).inflate(R.layout.main_adapter_view_list1_p, null);
			} else {
				child = LayoutInflater.from(container.getContext()).inflate(R.layout.main_adapter_view_list1_n, null);
			}
		} else {
			child = LayoutInflater.from(container.getContext()).inflate(R.layout.main_adapter_view_list1, null);
		}
		RecyclerView rv = child.findViewById(R.id.rv);
		HomeMenuAdapter1 adapter = new HomeMenuAdapter1();
		adapter.setVertical(compact);
		List<PhonePage.Exhibit> subItems = null;
		// The first page holds at most 10 items, the second page the rest
		if (items == null || items.size() > 10) {
			// With 13 items, page 0 gets indices 0 to 9 and page 1 gets 10 to 12.
			if (i == 0) {
				subItems = items.subList(0, 10);
			} else {
				subItems = items.subList(10, items.size());
			}
		} else {
			// With 10 or fewer items getCount is 1, so only page 0 is asked for and it shows the
			// whole list.
			if (i == 0) {
				subItems = items.subList(0, items.size());
			} else {
				subItems = items.subList(10, items.size());
			}
		}

		adapter.setExhibits(subItems);
		// The listener in effect when the page is built is passed on; changing it later does not
		// reach pages that already exist.
		adapter.setListener(listener);
		RecyclerView.LayoutManager manager;
		// Compact horizontal pages and vertical pages use a 5-column grid, while plain horizontal
		// pages scroll as a single horizontal row.
		if (horizontal) {
			if (compact) {
				manager = new GridLayoutManager(container.getContext(), 5, LinearLayoutManager.VERTICAL, false);
			} else {
				DisplayUtils.getScreenWidthPx();
				manager = new LinearLayoutManager(container.getContext());
				((LinearLayoutManager) manager).setOrientation(LinearLayoutManager.HORIZONTAL);
			}
		} else
			manager = new GridLayoutManager(container.getContext(), 5, LinearLayoutManager.VERTICAL, false);
		rv.setLayoutManager(manager);
		// With nested scrolling off, the RecyclerView does not dispatch nested scrolls to an
		// enclosing scrolling parent.
		rv.setNestedScrollingEnabled(false);
		container.addView(child);
		rv.setAdapter(adapter);
		return child;
	}

}
