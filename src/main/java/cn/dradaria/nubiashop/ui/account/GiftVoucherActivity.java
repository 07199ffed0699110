/*
 * Lists the user's gift vouchers page by page in a list that loads more on pull-up. loadVouchers
 * asks DataSourceProxy for pageSize items, starting at the number already held. Its callback wraps
 * the result, or the error description, in a Message for VoucherHandler, which was created on the
 * main thread in initViews. The handler then calls appendVouchers or showLoadError. appendVouchers
 * merges every page into the single vouchers list that VoucherAdapter reads. The adapter renders
 * each voucher with a collapsible exchange-description area whose open state is kept on the
 * GiftVoucher itself. initViews must run before loadVouchers because the handler, loading view and
 * list are created there.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.GiftVoucher;
import cn.dradaria.nubiashop.gson.GiftVoucherList;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;

public class GiftVoucherActivity extends BaseFragmentActivity {

	private LoadingView loadingView;
	private PullToRefreshListView voucherListView;
	private ListView listView;
	private LayoutInflater inflater;
	/**
	 * Page size for each request. The offset is derived from the vouchers already held.
	 */
	private int pageSize = 10;
	private GiftVoucherList vouchers;
	private VoucherAdapter voucherAdapter;
	private VoucherHandler voucherHandler;

	/**
	 * Worked example: with 20 vouchers held, the next call asks for 10 starting at 20. On the
	 * first call vouchers is null, so the offset is 0. The loading indicator is shown before every
	 * request, including pull-up loads.
	 */
	private void loadVouchers() {
		loadingView.showLoading();
		int offsize = 0;
		if (vouchers != null && vouchers.getList() != null) {
			offsize = vouchers.getList().size();
		}
		// results are handed to the UI thread: what 1 = loaded, what 2 = failed
		DataSourceProxy.getInstance().getGiftCoupons(
				new ResponseCallback() {

					@Override
					public void onComplete(Object date, String netInfo) {
						Message voucherMsg = voucherHandler.obtainMessage();
						voucherMsg.what = 1;
						// A null result is still sent as what 1, and the handler shows the empty
						// state for it when no vouchers are held.
						voucherMsg.obj = (GiftVoucherList) date;
						voucherHandler.sendMessage(voucherMsg);
					}

					@Override
					public void onError(AppException e, String netInfo) {
						Message voucherMsg = voucherHandler.obtainMessage();
						voucherMsg.what = 2;
						// The handler shows the failed view for a null description without a
						// toast.
						voucherMsg.obj = e.getDescription();
						voucherHandler.sendMessage(voucherMsg);
					}
				}, pageSize, offsize);
	}

	private void showLoadError(String errorInfo) {
		loadingView.showFailedView();
		voucherListView.onRefreshComplete();
		ToastUtil.showXToast(errorInfo, Toast.LENGTH_LONG);
	}

	/**
	 * d is never null here, because the handler routes null results elsewhere. The first page
	 * becomes the held list as-is, and each later page is appended to it.
	 */
	private void appendVouchers(GiftVoucherList d) {
		loadingView.hide();
		if (vouchers != null && vouchers.getList() != null) {
			vouchers.getList().addAll(d.getList());
		} else {
			vouchers = d;
		}
		// Only a pull-up load is refreshing at this point. The no-more-data toast checks the total
		// held count rather than the size of this page, so it shows only when nothing is held at
		// all.
		if (voucherListView.isRefreshing()) {
			voucherListView.onRefreshComplete();
			int size = 0;
			if (vouchers != null) {
				size = vouchers.getList().size();
			}
			if (size == 0) {
				ToastUtil.showXToast(R.string.no_more_data, Toast.LENGTH_SHORT);
			}
		}
		// With nothing held, the list is hidden and the loading view shows the no-voucher message.
		// Otherwise the adapter redraws from the merged list.
		if (vouchers == null || vouchers.getList().size() == 0) {
			voucherListView.setVisibility(View.GONE);
			loadingView.showFailedMessageRes(R.string.no_gift_voucher);
		} else {
			voucherListView.setVisibility(View.VISIBLE);
			voucherAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds the views of one item layout. It is stored as the row's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	private class VoucherViewHolder {
		private TextView priceView;
		private TextView nameView;
		private TextView timeView;
		private TextView numberView;
		private TextView copyView;
		private TextView detailView;
		private RelativeLayout detailItemLayout;
		private LinearLayout explainLayout;
		private ImageView arrowView;
		private CheckBox checkBox;
	}

	/**
	 * Reads the activity's vouchers field directly, so pages appended by appendVouchers appear
	 * after notifyDataSetChanged.
	 */
	private class VoucherAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (vouchers != null && vouchers.getList() != null) {
				return vouchers.getList().size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// The list view only asks for positions below getCount, and getCount is non-zero only
			// when the list exists.
			return vouchers.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final VoucherViewHolder vh;
			final GiftVoucher voucher;
			// A row is inflated only when there is none to reuse. A reused row carries its holder
			// in its tag.
			if (convertView == null) {
				vh = new VoucherViewHolder();
				convertView = inflater.inflate(R.layout.gift_voucher_item, null);
				vh.priceView = (TextView) convertView.findViewById(R.id.gift_price);
				vh.nameView = (TextView) convertView.findViewById(R.id.gift_name);
				vh.timeView = (TextView) convertView.findViewById(R.id.gift_time);
				vh.numberView  = (TextView) convertView.findViewById(R.id.gift_number);
				vh.copyView  = (TextView) convertView.findViewById(R.id.copy_number);
				vh.detailView = (TextView) convertView.findViewById(R.id.detail_info);
				vh.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
				vh.checkBox = (CheckBox) convertView.findViewById(R.id.check_up_down);
				vh.detailItemLayout = (RelativeLayout) convertView.findViewById(R.id.gift_detail_item);
				vh.explainLayout = (LinearLayout) convertView.findViewById(R.id.explain);
				convertView.setTag(vh);
			} else {
				vh = (VoucherViewHolder) convertView.getTag();
			}
			voucher = (GiftVoucher) getItem(position);
			vh.priceView.setText(voucher.getCouponValue());
			vh.nameView.setText(voucher.getDisplayName());
			vh.timeView.setText(voucher.getValidityDesc());
			vh.numberView.setText("编号：  " + voucher.getCouponSn());
			if (TextUtils.isEmpty(voucher.getExchangeDesc())) {
				// The listener left by an earlier binding of this reused row is removed, so
				// setChecked below cannot write into a different voucher.
				vh.checkBox.setOnCheckedChangeListener(null);
				vh.detailItemLayout.setVisibility(View.GONE);
			} else {
			    vh.detailView.setText(voucher.getExchangeDesc());
			    vh.detailItemLayout.setVisibility(View.VISIBLE);
			    vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The expanded state lives on the voucher rather than the view, so it
                        // survives row recycling. notifyDataSetChanged rebinds the row, and the
                        // block below then shows or hides the explanation.
                        voucher.setChecked(isChecked);
                        notifyDataSetChanged();
                    }
                });
			} 
			// The check box mirrors the stored state. The explanation and arrow are visible only
			// while the voucher is checked.
			vh.checkBox.setChecked(voucher.getChecked());
			if (voucher.getChecked()) {
			    vh.explainLayout.setVisibility(View.VISIBLE);
			    vh.arrowView.setVisibility(View.VISIBLE);
			}else {
			    vh.explainLayout.setVisibility(View.GONE);
			    vh.arrowView.setVisibility(View.GONE);
            }
			// The click listener is rebuilt on every bind so it captures the voucher at this
			// position, not the one the recycled row showed before.
			vh.copyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // Puts the coupon number on the system clipboard as plain text.
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", voucher.getCouponSn()));
                    ToastUtil.showXToast("已复制到剪切板:" + voucher.getCouponSn(), Toast.LENGTH_SHORT);
                }
            });
			return convertView;
		}
	}

	private void initViews() {
		voucherHandler = new VoucherHandler(this);
		loadingView = (LoadingView) findViewById(R.id.loading);
		inflater = LayoutInflater.from(this);
		voucherListView = (PullToRefreshListView)findViewById(R.id.lv_gift_voucher);
		// Only pulling from the end is enabled, which is why the pull-down callback does nothing
		// and only pull-up loads the next page.
		voucherListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView = voucherListView.getRefreshableView();
		voucherAdapter = new VoucherAdapter();
		listView.setAdapter(voucherAdapter);
		voucherListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// When offline, no request is sent; the refresh ends and a toast is shown.
				boolean hasConnected = CommonUtils.isNetworkConnected(GiftVoucherActivity.this);
				if (!hasConnected) {
					voucherListView.onRefreshComplete();
					ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
					return;
				}
				loadVouchers();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_voucher_activity);
		setTitle(getText(R.string.my_gift_voucher));
		initViews();
		loadVouchers();
	}

	/**
	 * Declared static with a WeakReference so queued messages do not keep the activity alive. Once
	 * the activity is collected, incoming messages are ignored.
	 */
	private static class VoucherHandler extends Handler {

		private WeakReference<GiftVoucherActivity> activityRef;

		public VoucherHandler(GiftVoucherActivity a) {
			activityRef = new WeakReference<GiftVoucherActivity>(a);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() == null) {
				return;
			}
			GiftVoucherActivity a = activityRef.get();
			switch (msg.what) {
			case 1:
				// A null result ends the refresh and leaves any vouchers already held visible,
				// hiding the loading view instead of showing the empty message.
				if (msg.obj == null) {
					a.voucherListView.onRefreshComplete();
					if (a.voucherAdapter.getCount() == 0) {
						a.loadingView.showFailedMessageRes(R.string.no_gift_voucher);
					} else {
						a.loadingView.hide();
					}
				} else {
					a.appendVouchers((GiftVoucherList) msg.obj);
				}
				break;
			case 2:
				if (msg.obj == null) {
					a.loadingView.showFailedView();
					a.voucherListView.onRefreshComplete();
					return;
				}
				a.showLoadError((String) msg.obj);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (voucherHandler != null) {
			// The null token removes every message and callback still queued, so none of them
			// reaches the views of a destroyed activity.
			voucherHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

}
