/*
 * Shows the signed-in account's orders as a paged list, filtered by one of four tabs whose
 * orderType code (1 to 4) is sent to BrowseService.getOrderStatusByState. Every service result
 * comes back through orderCallback, which turns it into a message for ActivityHandler. The handler
 * then runs updateUI, reloads through requestData, or opens payment, all on the main looper. Rows
 * are drawn by OrderAdapter, and each row's button text decides what ItemClickListener does.
 * Cancel and accept go through showConfirmDialog first. The shared selectedPosition records which
 * row was last acted on, so later handler messages can update that row in place.
 */
package cn.dradaria.nubiashop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;


import app.ui2.ToastUtil;

import cn.dradaria.nubiashop.adapter.OrderDetailAdapter1;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.IOrderCallback;
import cn.dradaria.nubiashop.model.Merchandise;
import cn.dradaria.nubiashop.model.Order;
import cn.dradaria.nubiashop.ui.account.LookLogisticsActivity;
import cn.dradaria.nubiashop.ui.account.MyLookPrizeActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import com.orhanobut.dialogplus.DialogPlus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OrderListActivity extends BaseFragmentActivity implements OnClickListener {
	private static final String TAG = OrderListActivity.class.getSimpleName();
	private ActivityHandler handler;
	private ArrayList<Order> orders;
	private PullToRefreshListView listView;
    private OrderAdapter adapter;
	/**
	 * Rows asked for per request; pageIndex is 1-based and is reset to 1 on every tab switch,
	 * onStart and reload.
	 */
	private int pageSize = 10;
	private int pageIndex = 1;
	private TextView allOrderButton;
	private TextView pendingPaymentButton;
	private TextView pendingOrderButton;
	private TextView completeOrderButton;
	private View allOrderLine;
	private View pendingPaymentLine;
	private View pendingOrderLine;
	private View completeOrderLine;
	/**
	 * Tab filter: 1 pending payment, 2 pending order, 3 complete, 4 all. It is also sent to the
	 * server as a string.
	 */
	private int orderType;
	private LoadingView loadingView;
	private Context context;
	/**
	 * Index into orders of the row last clicked, or of the row whose product was tapped. Messages
	 * 3 and 4 change this row, so it must still match orders when they arrive.
	 */
	private int selectedPosition = -1;

	// Handler messages: 0 order list loaded, 1 error, 2 reload list,
	// 3 mark selected order finished, 4 cancel refused, 5 order info loaded
	private IOrderCallback orderCallback = new IOrderCallback() {

		// Maps each request code to a handler message. Posting to the handler moves the UI work
		// onto the main looper. A request code not listed here is dropped.
		@Override
		public void onComplete(Object data, String requestCode) {
		    LogUtils.warnWithTag(TAG, "orderCallback requestCode:"+requestCode);
			// The order page arrives as data and becomes message 0, which updateUI later casts to
			// ArrayList<Order>.
			if (requestCode.equals("get_order_status")) {
				Message message = handler.obtainMessage(0);
				message.obj = data;
				handler.sendMessage(message);
			}else if(requestCode.equals("cancel_order")){
			    handler.sendEmptyMessage(2);
			}else if(requestCode.equals("accept_order")){
			    // On the all-orders tab (orderType 4) the accepted row is marked finished in place
			    // (message 3). On every other tab the list is reloaded (message 2), because the
			    // order may no longer belong to the filtered tab.
			    handler.sendEmptyMessage(orderType == 4 ? 3 : 2);
			}else if(requestCode.equals("get_order_info")){
			    Message message = handler.obtainMessage(5);
                message.obj = data;
                handler.sendMessage(message);
			}
		}

		// Some server error codes count as a finished action rather than a failure. Every other
		// error, including unlisted codes for these requests, shows its description through
		// message 1.
		@Override
		public void onError(AppException exception, String requestCode) {
		    LogUtils.warnWithTag(TAG, " orderCallback onError:"+requestCode);
		    if(requestCode.equals("cancel_order")){
		        // Code 10013 on cancel is handled like a successful cancel: the current tab is
		        // reloaded.
		        if(exception.getCode() == 10013){
		            handler.sendEmptyMessage(2);
		            return;
		        }else if(exception.getCode() == 10015){
		            // Code 10015 means cancel was refused. On the pending-payment tab the list is
		            // reloaded; on any other tab message 4 shows a toast and marks the row as
		            // shipped (status 121).
		            handler.sendEmptyMessage(orderType == 1 ? 2 : 4);
                    return;
                }
		    }else if(requestCode.equals("accept_order")){
		        // Code 10014 on accept is handled exactly like a successful accept.
		        if(exception.getCode() == 10014){
		            handler.sendEmptyMessage(orderType == 4 ? 3 : 2);
		            return;
		        }
		    }
			
		    sendNetErrorMessage(exception.getDescription());
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so no callback result touches views after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void finish() {
		super.finish();
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onClick(View v) {
		// Clears the old tab's rows and shows the loading view before the new tab's first page
		// arrives. Because updateUI is not refreshing, that page replaces orders.
		orders.clear();
		pageIndex = 1;
		loadingView.showLoading();
		listView.setVisibility(View.GONE);
		// toggling stack-from-bottom resets the list to its top
		ListView refreshableView = listView.getRefreshableView();
		if (!refreshableView.isStackFromBottom()) {
			refreshableView.setStackFromBottom(true);
		}
		refreshableView.setStackFromBottom(false);
		// Resets all four tabs to black with no underline, then the switch highlights only the
		// clicked one.
		allOrderButton.setTextColor(Color.BLACK);
		allOrderLine.setVisibility(View.GONE);
		pendingPaymentButton.setTextColor(Color.BLACK);
		pendingPaymentLine.setVisibility(View.GONE);
		pendingOrderButton.setTextColor(Color.BLACK);
		pendingOrderLine.setVisibility(View.GONE);
		completeOrderButton.setTextColor(Color.BLACK);
		completeOrderLine.setVisibility(View.GONE);
		// Tab ids map to orderType: all_order 4, complete_order 3, pending_order 2,
		// pending_payment 1.
		switch (v.getId()) {
		case R.id.all_order:
			allOrderButton.setTextColor(Color.RED);
			allOrderLine.setVisibility(View.VISIBLE);
			orderType = 4;
			break;
		case R.id.complete_order:
			completeOrderButton.setTextColor(Color.RED);
			completeOrderLine.setVisibility(View.VISIBLE);
			orderType = 3;
			break;
		case R.id.pending_order:
			pendingOrderButton.setTextColor(Color.RED);
			pendingOrderLine.setVisibility(View.VISIBLE);
			orderType = 2;
			break;
		case R.id.pending_payment:
			pendingPaymentButton.setTextColor(Color.RED);
			pendingPaymentLine.setVisibility(View.VISIBLE);
			orderType = 1;
			break;
		default:
			return;
		}
		requestData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderlist_layout);
		context = this;
		setTitle(getResources().getText(R.string.all_order));
		// Must run before initTabs, which highlights the tab matching orderType.
		readTypeFromIntent(getIntent());
		initTabs();
		initListView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including a return from detail or payment screens, so the first
		// page is fetched again with whatever tab is current.
		loadingView.showLoading();
		pageIndex = 1;
		requestData();
	}

	private void readTypeFromIntent(Intent intent) {
		// With no "type" extra, the screen opens on the all-orders tab (4).
		orderType = intent.getIntExtra("type", 4);
	}

	private void initListView() {
		orders = new ArrayList<Order>();
		// The handler is created here, after initTabs, and before any requestData call that could
		// post to it.
		handler = new ActivityHandler(getMainLooper() , this);
		
		listView = (PullToRefreshListView) findViewById(R.id.order_list);
		
		// Only pulling up from the end triggers a load, which is why onPullDownToRefresh is empty.
		// While that pull is active, listView.isRefreshing() tells updateUI to append instead of
		// replace.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                boolean bNetworkConnected = CommonUtils.isNetworkConnected(context);
                if (bNetworkConnected) {
                    // Moves to the next page before requesting it. For example, after page 1 a
                    // pull asks for page 2 with 10 rows.
                    ++pageIndex;
                    requestData();
                }else{
                    LogUtils.verboseWithTag(TAG , "onPullUpToRefresh if offline!");
                    // Offline, the pull indicator is stopped at once and pageIndex is left
                    // unchanged, so the next pull asks for the same page.
                    listView.onRefreshComplete();
                    ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                }
            }
		    
		});
		
		adapter = new OrderAdapter(getLayoutInflater());
		listView.setAdapter(adapter);
				
		loadingView = (LoadingView) findViewById(R.id.loading);
		loadingView.setRefreshClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry from the failure view repeats the last request with the current tab and
				// pageIndex.
				boolean bNetworkConnected = CommonUtils.isNetworkConnected(context);
				if (bNetworkConnected) {
				    loadingView.showLoading();
					requestData();
				}else{
					ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
				}
			}

		});

	}
	
	private void sendNetErrorMessage(String des) {
        LogUtils.warnWithTag(TAG, " sendNetErrorMessage des:"+des);
        // Message 1 carries the description text; the handler hides the list and shows it, or a
        // generic failure view if it is null.
        Message message = handler.obtainMessage(1);
        message.obj = des;
        handler.sendMessage(message);
    }
	
	private void initTabs() {
	    LogUtils.warnWithTag(TAG, "");
		allOrderButton = (TextView) findViewById(R.id.all_order);
		allOrderButton.setOnClickListener(this);
		allOrderLine = findViewById(R.id.all_order_line);

		pendingPaymentButton = (TextView) findViewById(R.id.pending_payment);
		pendingPaymentButton.setOnClickListener(this);
		pendingPaymentLine = findViewById(R.id.pending_payment_line);

		pendingOrderButton = (TextView) findViewById(R.id.pending_order);
		pendingOrderButton.setOnClickListener(this);
		pendingOrderLine = findViewById(R.id.pending_order_line);

		completeOrderButton = (TextView) findViewById(R.id.complete_order);
		completeOrderButton.setOnClickListener(this);
		completeOrderLine = findViewById(R.id.complete_order_line);

		// Any orderType other than 1, 2 or 3 highlights the all-orders tab, but requestData only
		// sends a request for values 1 to 4.
		switch (orderType) {
		case 1:
			pendingPaymentButton.setTextColor(Color.RED);
			pendingPaymentLine.setVisibility(View.VISIBLE);
			break;
		case 2:
			pendingOrderButton.setTextColor(Color.RED);
			pendingOrderLine.setVisibility(View.VISIBLE);
			break;
		case 3:
			completeOrderButton.setTextColor(Color.RED);
			completeOrderLine.setVisibility(View.VISIBLE);
			break;
		default:
			allOrderButton.setTextColor(Color.RED);
			allOrderLine.setVisibility(View.VISIBLE);
			break;
		}
	}
	
    /**
     * Reads the activity's orders field on every call, so updateUI can swap in a new list object
     * and the adapter picks it up after notifyDataSetChanged.
     */
    private class OrderAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private OrderAdapter(LayoutInflater inflater) {
			// A null inflater is rejected here, before any row is inflated.
			if(inflater == null) throw new UnsupportedOperationException();
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			if (orders != null) {
				return orders.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (orders != null) {
				return orders.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
		    public TextView orderSnText;
		    public TextView stateText;
		    public LinearLayout productListLayout;
		    public TextView infoText;
		    public TextView dateText;
		    public LinearLayout buttonLayout;
		    public TextView button1;
		    public TextView button2;
		    RecyclerView productRecycler;
			public TextView tipsText;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
            // Rows are recycled. A new view gets its child views looked up once and stored as a
            // tag; a reused view takes them back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.new_order_item, null);
                viewHolder = new ViewHolder();
                viewHolder.button1 = (TextView) convertView.findViewById(R.id.btn_order_1);
                viewHolder.button2 = (TextView) convertView.findViewById(R.id.btn_order_2);
                viewHolder.orderSnText = (TextView) convertView.findViewById(R.id.order_sn);
                viewHolder.stateText = (TextView) convertView.findViewById(R.id.order_state);
                viewHolder.productListLayout = (LinearLayout) convertView.findViewById(R.id.product_list);
                viewHolder.infoText = (TextView) convertView.findViewById(R.id.order_info);
                viewHolder.dateText = (TextView) convertView.findViewById(R.id.order_date);
                viewHolder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.btn_layout);
                viewHolder.productRecycler = (RecyclerView) convertView.findViewById(R.id.product_content_rv);
                viewHolder.tipsText = (TextView) convertView.findViewById(R.id.tv_tips);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (orders == null) {
                return null;
            }
            Order order;
            // Any exception while binding is printed and the row is returned as bound so far. For
            // example, a non-numeric create time makes Long.parseLong throw after the other fields
            // are set.
            try {
                order = (Order) orders.get(position);
                bindOrder(position , order, viewHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }				
			return convertView;
		}

		/**
		 * Each bind attaches fresh listeners that capture this row's position, because a recycled
		 * view may have served another row before.
		 */
		private void bindOrder(final int position , Order order, ViewHolder viewHolder) {
			
			if(order == null){
			 return;
			}
			
			LogUtils.error("postion:" + position
                    + ",orderPaystatus:" + order.getOrderPayStatus()
                    + "orderStatus:" + order.getOrderStatus()
                    + ",orderDeliverStatus:" + order.getOrdeShippingStatus());
			
		    String orderSnText = String.format(context.getResources().getString(R.string.order_sn), order.getOrderSn());
			viewHolder.orderSnText.setText(orderSnText);
			// One listener serves the product area and both buttons; it tells them apart by view
			// id.
			ItemClickListener listener = new ItemClickListener(position);
			viewHolder.productListLayout.setOnClickListener(listener);
			viewHolder.button1.setOnClickListener(listener);
			viewHolder.button2.setOnClickListener(listener);
			// An empty listener on the product RecyclerView keeps taps there from doing anything;
			// product taps go through OrderDetailAdapter1's own callback.
			viewHolder.productRecycler.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
				}

			});

			bindStatus(order, viewHolder);
			// A new product adapter is built on every bind, but only when the order has at least
			// one merchandise entry.
			if (order.getMerchandiseList() != null && order.getMerchandiseList().size() > 0) {
				OrderDetailAdapter1 orderDetailAdapter1 = new OrderDetailAdapter1(OrderListActivity.this);
				orderDetailAdapter1.setMerchandises(order.getMerchandiseList());
				LinearLayoutManager linearLayoutManager = new LinearLayoutManager(OrderListActivity.this, LinearLayoutManager.VERTICAL, false);
				viewHolder.productRecycler.setLayoutManager(linearLayoutManager);
				viewHolder.productRecycler.setAdapter(orderDetailAdapter1);
				orderDetailAdapter1.listener = new OrderDetailAdapter1.OnProductClickListener() {
					@Override
					public void onProductClick(int id) {
						if (orders == null && orders.size() == 0) {
							return;
						}
						// find the order that contains the clicked product
						int flag = -1;
						// Searches from this row onward for the first order holding a product with
						// the tapped id. Because this row is checked first, it normally matches
						// itself.
						for (int i = position; i < orders.size(); i++) {
							Order order = orders.get(i);
							if (order == null) {
								continue;
							}
							ArrayList<Merchandise> merchIntefaces = order.getMerchandiseList();
							if (merchIntefaces != null && merchIntefaces.size() > 0){
								for (int j = 0; j < merchIntefaces.size(); j++) {
									Merchandise merchandise = merchIntefaces.get(j);
									if(merchandise == null){
										continue;
									}
									if (merchandise.getProductId() == id) {
										flag = i;
										break;
									}
								}
							}
							if (flag != -1){
								break;
							}
						}
						if (flag != -1) {
							Intent intent = new Intent();
							// Records the matched row as selected before opening the order's
							// detail screen.
							selectedPosition = flag;
							intent.putExtra("order_id", orders.get(flag).getOrderId());
							intent.setClass(AppContext.getContext(), OrderDetailActivity.class);
							startActivity(intent);
						}
					}
				};
				orderDetailAdapter1.notifyDataSetChanged();
			}

			viewHolder.infoText.setText(getString(R.string.search_price, CommonUtils.formatPrice(order.getOrdeAmount())));

			// getOrderCreateTime is a numeric string that is parsed to a long before it is
			// formatted.
			String dateText = CommonUtils.formatDateTime(Long.parseLong(order
					.getOrderCreateTime()));
			viewHolder.dateText.setText(dateText);
		}

		private void bindStatus(Order order, ViewHolder viewHolder) {
			// Recycled rows may have button2 hidden from an earlier finished order, so it is made
			// visible first and each branch hides it again if needed.
			viewHolder.button2.setVisibility(View.VISIBLE);
			// Branches are checked in order, so status 125 (finished) wins over any pay status.
			// For example, status 120 with pay status 131, and no other listed code, falls through
			// to unknown_state.
			if (order.getOrderStatus() == 125) {
				viewHolder.stateText.setText(context.getString(R.string.finished));
				viewHolder.buttonLayout.setVisibility(View.VISIBLE);
				viewHolder.button1.
						setText(context.getResources().getString(R.string.order_folow));
				viewHolder.button2.setVisibility(View.GONE);
			} else if (order.getOrderStatus() == 120
					&& order.getOrderPayStatus() == 130) {// 等待买家付款
			    // Cash-on-delivery orders awaiting payment get the same buttons as a shipped order
			    // (track and confirm receipt) instead of cancel and pay.
			    boolean isCod = "cod".equals(order.getOrderPayCode());
			    viewHolder.stateText.setText(context.getString(isCod?R.string.to_receive:R.string.to_pay));
			    viewHolder.buttonLayout.setVisibility(View.VISIBLE);
			    viewHolder.button1.setText(context.getResources().getString(isCod?R.string.order_folow:R.string.order_cancel));
			    viewHolder.button2.setText(context.getResources().getString(isCod?R.string.confirm_accept:R.string.pay_immediately));
			    viewHolder.tipsText.setVisibility(View.VISIBLE);
			    // Returns early so the tip text stays visible; every other branch reaches the line
			    // that hides it.
			    return;
			} else if (order.getOrderStatus() == 121
					|| order.getOrderStatus() == 122) {// 卖家已发货
				viewHolder.stateText.setText(context.getString(R.string.to_receive));
				viewHolder.buttonLayout.setVisibility(View.VISIBLE);
				viewHolder.button1.setText(context.getResources().getString(
								R.string.order_folow));
				viewHolder.button2.setText(context.getResources().getString(
								R.string.confirm_accept));
			} else if (order.getOrderPayStatus() == 134){//退款中
			    // A refunding order (pay status 134) shows no buttons.
			    viewHolder.buttonLayout.setVisibility(View.GONE);
                viewHolder.stateText.setText(context.getString(R.string.quiting));
			}else if (order.getOrderPayStatus() == 135 && (order.getOrderStatus() == 126 ||order.getOrderStatus() == 127)){
			    viewHolder.buttonLayout.setVisibility(View.GONE);
			    viewHolder.stateText.setText(context.getString(R.string.quited));
			}else if(123 == order.getOrderStatus()){
			    // Status 123 shows the canceled-transaction text with no buttons.
			    viewHolder.stateText.setText(context.getString(R.string.tx_transaction_canceled));
			    viewHolder.buttonLayout.setVisibility(View.GONE);
			}else {
				viewHolder.buttonLayout.setVisibility(View.GONE);
				viewHolder.stateText.setText(context.getString(R.string.unknown_state));
			}
			// Hides the tip for every branch except the unpaid one, which returned above.
			viewHolder.tipsText.setVisibility(View.GONE);
		}

	}

	/**
	 * The action is chosen from the button's current text, which bindStatus set, and not from the
	 * button id alone.
	 */
	private class ItemClickListener implements OnClickListener {
		private int position;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Set before the switch, so even a click that ends in return updates the selected row.
			selectedPosition = position;
			switch (v.getId()) {
			case R.id.product_list:
				intent.putExtra("order_id", orders.get(position).getOrderId());
				intent.setClass(AppContext.getContext(), OrderDetailActivity.class);
				break;
			case R.id.btn_order_1:
				TextView btn = (TextView) v;
				// The cancel text opens the confirm dialog. Since it does not equal the follow
				// text, the check below then returns without starting an activity.
				if (btn.getText().toString()
						.equals(context.getResources().getString(R.string.order_cancel))) {
					showConfirmDialog(btn.getText().toString(), position);
				}
				// The follow text opens the logistics screen for this order's sn; any other text
				// does nothing.
				if(btn.getText().toString().equals(context.getResources().getString(R.string.order_folow))){
							LogUtils.error("folow");
							intent.putExtra(
												"order_sn",
												orders.get(position).getOrderSn());
							intent.setClass(AppContext.getContext(),
									LookLogisticsActivity.class);
							LogUtils.warnWithTag(TAG, "onclick start LookLogisticsActivity");
						}else{
							return;
						}
				break;
			case R.id.btn_order_2:
				TextView btn1 = (TextView) v;
				if(btn1.getText().toString().equals(context.getResources().getString(R.string.pay_immediately))){
				    // Fast repeat taps are ignored, so the order-info request is not sent twice.
				    if(CommonUtils.isFastDoubleClick()){
	                    return;
	                }
					boolean bNetworkConnected = CommonUtils.isNetworkConnected(context);
					if (bNetworkConnected) {
					    // The loading view shown here is hidden when message 5 returns; message 5
					    // then opens payment with the fetched order.
					    loadingView.showLoading();
						if (position < orders.size()) {
						    BrowseService.INSTANCE.getOrderInfo(orderCallback,orders.get(position).getOrderId(), Account.INSTANCE.getTokenId());
		                }
						return;
					}else{
						ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
						return;
					}
				}else if(btn1.getText().toString().equals(context.getResources().getString(R.string.confirm_accept))){
					LogUtils.error("confirm accept");
					// The shipping-status check only runs when position is still inside orders;
					// otherwise the dialog is shown without it.
					if (position < orders.size()) {
					    // only orders with shipping status 158 can be confirmed
					    if(orders.get(position).getOrdeShippingStatus() == 158){
                            showConfirmDialog(btn1.getText().toString(), position);
                        }else{
                            ToastUtil.showXToast(R.string.not_delivered, Toast.LENGTH_SHORT);
                        }
                    }else{
                        showConfirmDialog(btn1.getText().toString(), position);
                    }
					return;
				} else  if(btn1.getText().toString().equals(context.getResources().getString(R.string.look_prize))) {
				    intent.putExtra("order_id", orders.get(position).getOrderId());
				    intent.setClass(AppContext.getContext(), MyLookPrizeActivity.class);
				} else {
					return;
				}
				break;
			default:
				return;
			}
			startActivity(intent);
		}
	}

	/**
	 * Shows a dialog only for the cancel or confirm-accept text; any other action returns without
	 * showing anything.
	 */
	private void showConfirmDialog(final String action , final int position) {
	    LayoutInflater inflater = LayoutInflater
				.from(context);
		View contentView;
			contentView = inflater.inflate(
				R.layout.remove_cartitem_layout, null);
		if (action.equals(context.getResources()
						.getString(R.string.order_cancel))) {
					TextView text = (TextView) contentView
							.findViewById(R.id.message);
					text.setText(R.string.confirm_cancel_order);
				}else if (action.equals(context.getResources()
						.getString(R.string.confirm_accept))) {
					TextView text = (TextView) contentView
							.findViewById(R.id.message);
					text.setText(R.string.confirm_accept_order);
		}else{
			return;
		}

	 // Cancel and confirm both dismiss the dialog. Any other view id returns early, so the dialog
	 // stays open.
	 DialogPlus.newDialog(context).
				setContentHolder(new com.orhanobut.dialogplus.ViewHolder(contentView)).
				setCancelable(true).
				setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
			@Override
			public void onClick(DialogPlus dialog,final View view) {
				switch (view.getId()) {
				case R.id.cancle:
					break;
				case R.id.confirm:
	                // The loading view stays up until the cancel or accept result arrives through
	                // orderCallback.
	                loadingView.showLoading();
				 if (action.equals(context.getResources().getString(R.string.order_cancel))) {
     				// The list may have been reloaded and shortened while the dialog was open, so
     				// the position is checked before use.
     				if (position < orders.size()) {
     				    orders.get(position).cancelOrder(orderCallback, orders.get(position).getOrderSn(),Account.INSTANCE.getTokenId());
                                                    }
					} else if (action.equals(context.getResources().getString(R.string.confirm_accept))) {
                        if (position < orders.size()) {
                            orders.get(position).acceptOrder(orderCallback, orders.get(position).getOrderSn(),Account.INSTANCE.getTokenId());
                        }
                    }
					break;
				default:
					return;
				}
				dialog.dismiss();
			}
		}).
				setFooter(R.layout.remove_cart_item_footer).
				create().show();
	}

	/**
	 * Uses what to pick the update: 0 applies a loaded page, 3 marks the selected row finished,
	 * and 4 marks it shipped after a refused cancel.
	 */
	private void updateUI(ArrayList<Order> arrayList , int what) {
	    LogUtils.warnWithTag(TAG, "updateUI command:"+what);
		switch (what) {
		case 0:
			if (arrayList != null && arrayList.size() > 0) {
			    // During a pull-up the page is appended. Otherwise the page replaces the list, and
			    // orders then refers to the received list object itself.
			    if(listView.isRefreshing()){
	                    orders.addAll(arrayList);
                        }else{
                            orders = arrayList;
				}
					LogUtils.warnWithTag(TAG, "arrayList size:"+arrayList.size());
				listView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}else{
			    // An empty page with no pull active empties the list. An empty page during a pull
			    // keeps the rows already shown.
			    if(!listView.isRefreshing()){
                    orders.clear();
                    listView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
			}
            // With no rows left, an empty-state message replaces the list; the text is
            // tab-specific unless the tab is all orders.
            if (orders == null || orders.size() < 1) {
                loadingView.showFailedMessageRes(orderType != 4 ? R.string.no_order_type:R.string.no_order);
                listView.setVisibility(View.GONE);
            }
            // An empty page during a pull means the last page has been passed, so a no-more-data
            // toast is shown.
            if(listView.isRefreshing()){
                if (arrayList == null || arrayList.size() < 1) {
                    ToastUtil.showXToast(R.string.no_more_data,
                                                     Toast.LENGTH_SHORT);
                                      }
            }
            
            // This must come after the isRefreshing checks above, because completing the refresh
            // ends the state they test.
            if(listView.isRefreshing())
            {
                listView.onRefreshComplete();
            }
			
			break;
			case 2:
			    if (orders == null) {
				    loadingView.showFailedView();
					listView.setVisibility(View.GONE);
					return;
				}
				if (selectedPosition < orders.size()) {
					orders.remove(selectedPosition);
				}
				if (orders.size() < 1) {
				    loadingView.showFailedMessageRes(orderType != 4 ? R.string.no_order_type:R.string.no_order);
					listView.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			case 3:
			    // Updates only the local copy of the selected row to status 125, so bindStatus
			    // shows it as finished without a reload.
			    orders.get(selectedPosition).setOrderStatus(125);
			    adapter.notifyDataSetChanged();
			    break;
			case 4:
			    ToastUtil.showXToast(context.getString(R.string.order_not_allow_cancel), Toast.LENGTH_SHORT);
			    // Setting status 121 makes the row render with the shipped-state buttons, which
			    // replace cancel and pay.
			    orders.get(selectedPosition).setOrderStatus(121);
			    adapter.notifyDataSetChanged();
			break;
		}

	}

	/**
	 * Requests the current tab and page with the account token; the result returns through
	 * orderCallback as get_order_status.
	 */
	public void requestData() {
	    LogUtils.warnWithTag(TAG, "requestData type:"+orderType);
		switch (orderType) {
		case 1:
		case 2:
		case 3:
		case 4:
			
		    BrowseService.INSTANCE.getOrderStatusByState(orderCallback, String.valueOf(orderType),pageIndex, pageSize, Account.INSTANCE.getTokenId());
			break;

		default:
			// Any orderType outside 1 to 4 sends nothing, so the loading view stays shown.
			return;
		}

		
	}

	/**
	 * Static with a weak reference, so queued messages do not keep a closed activity alive. Every
	 * message is handled on the main looper it was built with.
	 */
	private static class ActivityHandler extends Handler{
		
		WeakReference<OrderListActivity> activityRef;

		public ActivityHandler(Looper looper ,OrderListActivity activity) {
			super(looper);
			activityRef = new WeakReference<OrderListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OrderListActivity activity = activityRef.get();
			// Messages that arrive after the activity is collected or finishing are ignored.
			if(activity == null || activity.isFinishing()){
				return;
			}
			LogUtils.warnWithTag(TAG, "msg.what:"+msg.what);
			switch(msg.what){
			case 1:
			    // Message 1 replaces the list with a failure view that carries the error text when
			    // there is one.
			    activity.listView.setVisibility(View.GONE);
                if(msg.obj != null){
                    LogUtils.warnWithTag(TAG, "error msg:"+msg.obj.toString());
                    activity.loadingView.showFailedWithText(msg.obj.toString());
                }else{
                    activity.loadingView.showFailedView();
                }
			break;
			case 0:
			case 3:
			case 4:
			    // Hides the loading view and shows the list before updateUI, which may hide the
			    // list again if it ends up empty.
			    if(activity.loadingView.isLoading()) activity.loadingView.hide();
			    activity.listView.setVisibility(View.VISIBLE);
			    activity.updateUI((ArrayList<Order>)msg.obj, msg.what);
			break;
			case 2:
			    if(activity.loadingView.isLoading()) activity.loadingView.hide();
			    // A reload re-requests the current tab from page 1.
			    activity.pageIndex = 1;
			    activity.requestData();
                break;
			case 5:
			    if(activity.loadingView.isLoading()) activity.loadingView.hide();
			    // Message 5 carries the fetched order; if it is null, the loading view is hidden
			    // and nothing else happens.
			    Order order = (Order)msg.obj;
                if(order != null){
                    LogUtils.warnWithTag(TAG, "toOnlinePaymentActivityFromOrder");
                    CommonUtils.startSelectPay(activity, order);
                }
			break;
			}
			
			
		}
		
	}

}
