/*
 * Shows a list of medal receive records from a MedalInfoList, or a "no record" label when there is
 * no data or the list is empty. newInstance puts the data into the arguments bundle, and onCreate
 * reads it back into medalInfo. onCreateView builds the root view once, or reuses it, and calls
 * refreshView to choose which widget is visible and attach a new RecordAdapter. RecordAdapter
 * reads the fragment's medalInfo field on every call, so updateData only swaps that field and
 * tells the adapter to redraw. updateData needs onCreateView to have run first, because it uses
 * the views and the adapter.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.MedalInfoList;
import cn.dradaria.nubiashop.gson.MedalPictureItem;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

public class MedalRecordFragmet extends Fragment {
	/**
	 * Taken from the activity in onCreate; RecordAdapter uses it to inflate each row.
	 */
	private LayoutInflater inflater;
	private View rootView;
	private TextView noRecordView;
	private ListView recordList;
	private RecordAdapter adapter;
	private MedalInfoList medalInfo;
	/**
	 * The key "data_key" must match the one onCreate reads back; arguments are kept by the
	 * framework, so the data is there again when the fragment is re-created.
	 */
	public static final MedalRecordFragmet newInstance(MedalInfoList medalInfo) {
		MedalRecordFragmet f = new MedalRecordFragmet();
		Bundle bdl = new Bundle();
		bdl.putSerializable("data_key", medalInfo);
		f.setArguments(bdl);
		return f;
	}

	private void refreshView() {
		// Null data, null logs and an empty log list all count as "no records", which matches
		// getCount returning 0 in the first two cases.
		if (medalInfo == null || medalInfo.getReceiveLogs() == null || medalInfo.getReceiveLogs().size() == 0) {
			noRecordView.setVisibility(View.VISIBLE);
			recordList.setVisibility(View.GONE);
		} else {
			noRecordView.setVisibility(View.GONE);
			recordList.setVisibility(View.VISIBLE);
		}
		// A fresh adapter is attached on every call, so a reused root view shows the current
		// medalInfo rather than a stale adapter's view of it.
		adapter = new RecordAdapter();
		recordList.setAdapter(adapter);

	}

	private View createView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.medal_record_layout, container, false);
		recordList = (ListView) view.findViewById(R.id.model_record);
		noRecordView = (TextView) view.findViewById(R.id.no_record);
		return view;
	}

	public void updateData(MedalInfoList medalInfo) {
		this.medalInfo = medalInfo;
		if (medalInfo == null || medalInfo.getReceiveLogs() == null || medalInfo.getReceiveLogs().size() == 0) {
			noRecordView.setVisibility(View.VISIBLE);
			recordList.setVisibility(View.GONE);
		} else {
			noRecordView.setVisibility(View.GONE);
			recordList.setVisibility(View.VISIBLE);
		}
		// The adapter is only created in refreshView, so this line needs onCreateView to have run;
		// invalidating makes the list rebuild every row from the new field.
		adapter.notifyDataSetInvalidated();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(getActivity());
		medalInfo = (MedalInfoList) getArguments().getSerializable("data_key");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across onCreateView calls; a View can have only one parent, so one
		// still attached to an old container is detached before it is returned again.
		if (rootView != null) {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		} else {
			rootView = createView(inflater, container);
		}
		refreshView();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		if (rootView != null) {
			ViewGroup View = (ViewGroup) rootView.getParent();
			View.removeView(rootView);
		}
		super.onDestroyView();
	}

	private class RecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// A null log list gives 0 rows, so getView below is never called without logs.
			return medalInfo == null || medalInfo.getReceiveLogs() == null ? 0 : medalInfo.getReceiveLogs().size();
		}

		@Override
		public Object getItem(int position) {
			return medalInfo != null && medalInfo.getReceiveLogs() != null ? medalInfo.getReceiveLogs().get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			MedalRecordViewHolder viewHodler;
			if (convertView == null) {
				viewHodler = new MedalRecordViewHolder();
				convertView = inflater.inflate(R.layout.medal_record_adapter, null);
				viewHodler.picture = (ImageView) convertView.findViewById(R.id.medal_phone_picture);
				viewHodler.name = (TextView) convertView.findViewById(R.id.medal_phone_name);
				viewHodler.imei = (TextView) convertView.findViewById(R.id.medal_phone_imei);
				viewHodler.meid = (TextView) convertView.findViewById(R.id.medal_phone_meid);
				viewHodler.time = (TextView) convertView.findViewById(R.id.medal_phone_time);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (MedalRecordViewHolder) convertView.getTag();
			}

			// Shows the lit image of every medal whose id equals the log's medalId. If none
			// matches, the row's image is left empty.
			viewHodler.picture.setImageDrawable(null);
			for (MedalPictureItem medal : medalInfo.getMedals()) {
				if (medal.getId().equals(medalInfo.getReceiveLogs().get(position).getMedalId())) {
					ImageCacheManager.getInstance().displayImage(medal.getImageLight(), viewHodler.picture,
							CommonUtils.getImageOptions(AppContext.getContext()));
				}
			}

			// The IMEI is passed to CommonUtils.maskString with the range 7–11, and the MEID below
			// with 6–10, before either is shown.
			String imei = CommonUtils.maskString(7, 11, medalInfo.getReceiveLogs().get(position).getImei());
			String meid = CommonUtils.maskString(6, 10, medalInfo.getReceiveLogs().get(position).getMeid());

			viewHodler.name.setText(medalInfo.getReceiveLogs().get(position).getMedalName());
			viewHodler.imei.setText(imei);
			viewHodler.meid.setText(meid);
			// addTime is parsed with Long.valueOf, so a non-numeric value throws
			// NumberFormatException while the row is being built.
			viewHodler.time.setText(CommonUtils
					.formatDateTime(Long.valueOf(medalInfo.getReceiveLogs().get(position).getAddTime())));
			return convertView;
		}

	}

	/**
	 * 
	 * 内部类
	 *
	 */
	private class MedalRecordViewHolder {
		/**
		 * Stored in the row's tag so that recycled rows skip the findViewById lookups.
		 */
		private ImageView picture;
		private TextView name;
		private TextView imei;
		private TextView meid;
		private TextView time;
	}
}
