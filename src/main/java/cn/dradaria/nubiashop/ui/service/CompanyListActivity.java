/*
 * Lists the service centers of one province, with the province id and name read from the starting
 * intent's extras. The data callback replaces the shared companies list and posts message 1 on
 * success or 2 on failure to a handler. The handler then updates the loading view, the province
 * header and the list. Tapping a row opens ServiceCenterDetailActivity with that center attached
 * as a Parcelable. The loading view's refresh action repeats the request.
 */
package cn.dradaria.nubiashop.ui.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.model.ServiceCenter;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.LoadingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: CompanyListActivity
 * @Description: 服务中心列表
 */
public class CompanyListActivity extends BaseFragmentActivity {
	private TextView provinceView;
	private ListView companyListView;
	private List<ServiceCenter> companies = new ArrayList<ServiceCenter>();
	private String provinceId;
	private String provinceName;
	private CompanyAdapter adapter;
	private LoadingView loadingView;
	private LayoutInflater inflater;
	private Handler handler;

	/**
	 * Holds the activity only weakly, so queued messages do not keep it alive. onDestroy also
	 * drops every pending message.
	 */
	private static class CompanyHandler extends Handler {
		WeakReference<CompanyListActivity> activityRef;

		public CompanyHandler(CompanyListActivity activity) {
			activityRef = new WeakReference<CompanyListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				activityRef.get().loadingView.hide();
				// An empty but successful result shows the empty-list text instead of the header.
				if (activityRef.get().companies.size() > 0) {
					activityRef.get().provinceView.setVisibility(View.VISIBLE);
					activityRef.get().provinceView
							.setText(activityRef.get().provinceName);
					// The header and its divider line stay hidden until at least one center has
					// loaded.
					activityRef.get().findViewById(R.id.line)
							.setVisibility(View.VISIBLE);
					activityRef.get().adapter.notifyDataSetChanged();
				} else {
					activityRef.get().loadingView
							.showFailedMessageRes(R.string.company_list_emppty);
				}
				break;
			case 2:
				activityRef.get().loadingView.showFailedView();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_list);
		setTitle(R.string.company_list);
		provinceView = (TextView) findViewById(R.id.province);
		companyListView = (ListView) findViewById(R.id.company_list);
		loadingView = (LoadingView) findViewById(R.id.loading);
		provinceId = getIntent().getStringExtra("provinceId");
		provinceName = getIntent().getStringExtra("province");
		inflater = LayoutInflater.from(this);
		adapter = new CompanyAdapter();
		companyListView.setAdapter(adapter);
		// Must exist before loadCompanies runs, because its callbacks post to this handler.
		handler = new CompanyHandler(this);
		companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				Intent intent = new Intent(CompanyListActivity.this,
						ServiceCenterDetailActivity.class);
				// Relies on ServiceCenter implementing Parcelable; otherwise the cast throws a
				// ClassCastException.
				intent.putExtra("service_center_detail", (Parcelable) companies.get(index));
				startActivity(intent);

			}
		});
		loadCompanies();
		loadingView.setRefreshClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadCompanies();
			}
		});
	}

	private void loadCompanies() {
		loadingView.showLoading();
		ResponseCallback callback = new ResponseCallback() {

			@Override
			public void onError(AppException e, String msg) {
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onComplete(Object responseObject, String msg) {
				if (responseObject != null) {
					// Clearing first makes a retry replace the list rather than append to it.
					companies.clear();
					companies.addAll((List<ServiceCenter>) responseObject);
					handler.sendEmptyMessage(1);
				} else {
					// A null response is handled like an error and shows the failed view.
					handler.sendEmptyMessage(2);
				}

			}
		};
		DataSourceProxy.getInstance().getServiceCenters(callback, provinceId);
	}

	private class CompanyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return companies == null ? 0 : companies.size();
		}

		@Override
		public Object getItem(int index) {
			return companies == null ? null : companies.get(index);
		}

		@Override
		public long getItemId(int index) {
			// Uses the position as the id.
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// Inflates and attaches a ViewHolder only for new rows. Recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.service_center_item,
						null);
				ViewHolder holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.service_center_name);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.service_time);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			ServiceCenter company = companies.get(index);
			holder.nameView.setText(company.getAgency());
			// Fills the working_time format string with the center's working hours.
			holder.timeView.setText(String.format(CompanyListActivity.this
					.getResources().getString(R.string.working_time), company
					.getWorkingTime()));
			return convertView;
		}

	}

	private class ViewHolder {
		TextView nameView;
		TextView timeView;
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Passing null removes every pending callback and message, so handleMessage cannot run
			// after the activity is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

}
