/*
 * Shows second-level regions in an alphabetical list with a letter sidebar, and returns the tapped
 * region's name to the caller. Loading runs on a shared worker thread that reads the regions,
 * sorts them by pinyin and signals the handler: message 1 builds the adapter and message 2 shows
 * the failure view, whose refresh click loads again. The adapter, the row clicks and the sidebar
 * all read the regions field, and the sidebar does nothing until the adapter exists.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.ui2.RegionIndexer;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.Region;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.SingleThreadRunner;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.NubiaCharacterListView;

import database.RegionDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectCityActivity extends BaseFragmentActivity implements
		NubiaCharacterListView.OnTouchingLetterChangedListener {
	private NubiaCharacterListView characterList;
	private LayoutInflater inflater;
	private List<Region> regions = new ArrayList<Region>();
	private ListView listView;
	private LoadingView loadingView;
	private RegionAdapter regionAdapter;

	/**
	 * Created with the activity on the main thread, so its messages may touch views; message 1
	 * means the list is ready and message 2 means nothing was loaded.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadingView.hide();
				// Built only here, after the data arrives, so the indexer is given the sorted
				// list.
				regionAdapter = new RegionAdapter(listView.getHeaderViewsCount());
				listView.setAdapter(regionAdapter);
				LogUtils.infoWithTag("zpy", "region mAdapter->"
						+ regionAdapter.getCount());
				break;
			case 2:
				loadingView.showFailedView();
			}

		}

	};

	private void loadRegions() {
		loadingView.showLoading();
		// Empties the current list before the worker replaces the field with a freshly read one.
		if (regions != null) {
			regions.clear();
		}
		try {
			SingleThreadRunner.getInstance().post(new Runnable() {

				@Override
				public void run() {
					regions = RegionDatabase.getSecondLevelRegions();
					// A null or empty result counts as failure; otherwise the list is sorted by
					// pinyin into the alphabetical order the sidebar jumps by.
					if (regions != null && regions.size() > 0) {
						Collections.sort(regions, new Comparator<Region>() {

							@Override
							public int compare(Region o1, Region o2) {
								return o1.getPingYin().compareTo(o2.getPingYin());
							}
						});
						messageHandler.sendEmptyMessage(1);
					} else {
						messageHandler.sendEmptyMessage(2);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchingLetterChanged(String letter) {
		LogUtils.infoWithTag("zpy", "onTouchingLetterChanged->" + letter);
		if (letter != null && regionAdapter != null) {
			Object[] sections = regionAdapter.getSections();
			if (sections != null) {
				LogUtils.infoWithTag("zpy", "onTouchingLetterChanged section");
				for (int i = 0, length = sections.length; i < length; i++) {
					LogUtils.infoWithTag("zpy", "onTouchingLetterChanged section");
					// Picks the first section that the touched letter ends with, so letter "C"
					// matches section "C"; the section index becomes a list position, used for
					// both the smooth scroll and the immediate jump.
					if (letter.endsWith((String) sections[i])) {
						int pos = regionAdapter.getPositionForSection(i);
						listView.smoothScrollToPosition(pos);
						listView.setSelection(pos);
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.service_region_list);
		setTitle(R.string.select_all_city);
		inflater = LayoutInflater.from(this);

		characterList = (NubiaCharacterListView) findViewById(R.id.character_list);
		loadingView = (LoadingView) findViewById(R.id.loading);
		listView = (ListView) findViewById(R.id.listView);
		characterList.setOnTouchingLetterChangedListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("result_select_city", regions.get(position)
						.getRegionName());
				// Returns result code 3 with the region name under result_select_city; the clicked
				// position indexes regions directly.
				setResult(3, intent);
				finish();

			}
		});

		loadingView.setRefreshClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadRegions();
			}
		});

		loadRegions();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending load result so the handler does not update views after the activity is
		// gone.
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
		}
	}
	
	private class RegionAdapter extends BaseAdapter implements SectionIndexer {
		private RegionIndexer indexer;
		private int headerCount;

		public RegionAdapter(int headerCount) {
			this.headerCount = headerCount;
			// Sections are the 26 Latin capitals, and the indexer is also given the list's header
			// count.
			indexer = new RegionIndexer(regions, "ABCDEFGHIJKLMNOPQRSTUVWXYZ", headerCount);
		}

		@Override
		public int getCount() {
			return regions == null ? 0 : regions.size();
		}

		@Override
		public Object getItem(int i) {
			return regions == null ? null : regions.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Without an indexer, these three methods fall back to position 0, section -1 and a single
		 * blank section.
		 */
		@Override
		public int getPositionForSection(int sectionIndex) {
			return (indexer != null) ? indexer.getPositionForSection(sectionIndex) : 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return (indexer != null) ? indexer
					.getSectionForPosition(position) : -1;
		}

		@Override
		public Object[] getSections() {
			return (indexer != null) ? indexer.getSections()
					: new String[] { " " };
		}

		class ViewHolder {
			TextView nameView;
		}

		public View getView(int position, View view, ViewGroup viewgroup) {
			ViewHolder holder = null;
			// Only a new row is inflated and given a holder; a recycled row reuses the holder
			// stored in its tag.
			if (view == null) {
				view = inflater.inflate(R.layout.region_list_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) view.findViewById(R.id.region_name);
				view.setTag(holder);
			}
			holder = (ViewHolder) view.getTag();
			Region region = regions.get(position);
			holder.nameView.setText(region.getRegionName());

			return view;
		}
	}

}
