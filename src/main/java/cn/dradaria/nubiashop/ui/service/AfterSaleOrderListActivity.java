/*
 * Pages through the user's after-sale orders, ten at a time, in a pull-to-refresh list that loads
 * more when pulled up from the end. loadOrders requests the page at pageOffset. Its callback posts
 * what 0 with the page, or what 1 on error, to ListHandler, which calls handleOrderList or
 * showLoadError on the main thread. Whether the list is in the middle of a pull decides if a page
 * is appended to orderList or replaces it. Failed or empty pull-ups step pageOffset back by one
 * page. Each row opens a detail, edit or payment screen depending on that order's fields.
 */
package cn.dradaria.nubiashop.ui.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SelectPayActivity;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.AfterSaleOrderInfo;
import cn.dradaria.nubiashop.gson.AfterSaleOrderList;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;

public class AfterSaleOrderListActivity extends BaseFragmentActivity {

    private PullToRefreshListView listView;
    private ListHandler handler;
    /**
     * Holds the list the adapter reads. It stays null until the first non-empty page arrives and
     * is only ever replaced by a page with a non-null, non-empty list, so once set its getList()
     * is never null.
     */
    private AfterSaleOrderList orderList;
    /**
     * The number of orders per request, which is also the amount pageOffset moves by.
     */
    private int pageSize = 10;
    /**
     * The offset of the page to request. A pull-up advances it before loading. The retry click and
     * onNewIntent reset it to 0.
     */
    private int pageOffset = 0;
    private LoadingView loadingView;
    private OrderAdapter orderAdapter;

    private void initViews() {
        // Created before anything can trigger a load, so every callback has a handler to post to.
        handler = new ListHandler(getMainLooper(), this);
        listView = (PullToRefreshListView) findViewById(R.id.sale_order_list);
        loadingView = (LoadingView) findViewById(R.id.loading);
        // Resetting to 0 outside a pull makes the response replace the list instead of being
        // appended to it.
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.showLoading();
                pageOffset = 0;
                loadOrders();
            }
        });

        // Only the pull-up gesture is enabled, so onPullDownToRefresh below is never triggered and
        // stays empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When offline, the spinner ends at once and pageOffset is left unchanged, so the
                // next pull requests the same page.
                if (!CommonUtils.isNetworkConnected(AfterSaleOrderListActivity.this)) {
                    listView.onRefreshComplete();
                    ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                } else {
                    // Advanced before the request, for example from 0 to 10. handleOrderList or
                    // showLoadError step it back if the page comes back empty or fails.
                    pageOffset += pageSize;
                    loadOrders();
                }
            }
        });

        // Opens the add screen with no extras, unlike the edit click in the adapter, which passes
        // order_sn and edit_type.
        Button afterSaleOrder = (Button) findViewById(R.id.sale_order_btn);
        afterSaleOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AfterSaleOrderListActivity.this, AddAfterSaleOrderActivity.class);
                startActivity(intent);
            }
        });

        orderAdapter = new OrderAdapter(getLayoutInflater());
        listView.setAdapter(orderAdapter);

    }

    /**
     * Ends the pull spinner so the list can be pulled again. A failed pull-up steps the offset
     * back, so the next pull requests the same page again.
     */
    private void showLoadError() {
        // The pageOffset >= pageSize guard keeps the offset from going negative. For example, 20
        // becomes 10, but 0 stays 0.
        if (listView.isRefreshing() && pageOffset >= pageSize) {
            pageOffset = pageOffset - pageSize;
        }
        listView.onRefreshComplete();
        // The failed view is shown both for a failed first load and for a failed pull-up.
        loadingView.showFailedWithText(getString(R.string.load_fail));
    }

    private void loadOrders() {
        // The offset and page size are read when the call is made, so a pull-up sends the offset
        // it has just advanced.
        DataSourceProxy.getInstance().getAfterSaleOrders(new ResponseCallback() {
            @Override
            public void onComplete(Object data, String info) {
                Message message = handler.obtainMessage();
                message.what = 0;
                message.obj = (AfterSaleOrderList) data;
                handler.sendMessage(message);
            }

            @Override
            public void onError(AppException e, String info) {
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = e.getDescription();
                handler.sendMessage(message);
            }
        }, pageOffset, pageSize);
    }

    /**
     * isRefreshing tells a pull-up page, which is appended, from a full load, which replaces the
     * list. An empty pull-up page shows a toast and steps the offset back, e.g. 10 becomes 0.
     */
    private void handleOrderList(AfterSaleOrderList orderList) {
        if (listView.isRefreshing() && (orderList.getList() == null || orderList.getList().size() < 1)) {
            ToastUtil.showXToast(R.string.no_more_data, Toast.LENGTH_SHORT);
            listView.onRefreshComplete();
            if (pageOffset >= pageSize) {
                pageOffset = pageOffset - pageSize;
            }
        } else {
            // Only a non-empty page changes the data. A full reload that comes back empty keeps
            // the orders already held, and the check below then shows them instead of the empty
            // message.
            if (orderList != null && orderList.getList() != null && orderList.getList().size() > 0) {
                if (listView.isRefreshing()) {
                    // A pull-up page is appended to the held list in place. The adapter reads that
                    // same list, so the new rows appear after notifyDataSetChanged.
                    this.orderList.getList().addAll(orderList.getList());
                } else {
                    this.orderList = orderList;
                }
            }
            // Shows the no-order message when nothing is held. Otherwise it hides the loading view
            // to reveal the list.
            if (this.orderList == null || this.orderList.getList().size() < 1) {
                loadingView.showFailedMessageRes(R.string.no_order);
            } else {
                loadingView.hide();
            }
            listView.onRefreshComplete();
            // Called on the main thread, after orderList has changed, as the adapter requires.
            orderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.after_sale_order_layout);
        setTitle(R.string.after_sale_order);
        initViews();
        // The first load runs at offset 0 with no pull in progress, so the result replaces the
        // empty list.
        loadOrders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any pending result message, so no handler work runs after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Declared static with a weak reference, so a slow request does not keep a destroyed activity
     * alive.
     */
    private static class ListHandler extends Handler {
        WeakReference<AfterSaleOrderListActivity> activityRef;

        public ListHandler(Looper looper, AfterSaleOrderListActivity activity) {
            activityRef = new WeakReference<AfterSaleOrderListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AfterSaleOrderListActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // what 0 carries a page of orders. what 1 marks a failure; its error text is not read
            // here.
            switch (msg.what) {
                case 0:
                    activity.handleOrderList((AfterSaleOrderList) msg.obj);
                    break;
                case 1:
                    activity.showLoadError();
                default:
                    break;
            }
        }
    }

    /**
     * Reads the outer orderList on every call, so a replaced or appended list is picked up on the
     * next notifyDataSetChanged.
     */
    private class OrderAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public OrderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            if (orderList != null) {
                // getList() can be called safely here, because orderList is only ever set to a
                // response whose list is non-null.
                return orderList.getList().size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (orderList != null) {
                return orderList.getList().get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderItemHolder orderItemHolder = null;
            // Rows are recycled. The holder in the tag keeps the lookups from being repeated on
            // every bind.
            if (convertView == null) {
                orderItemHolder = new OrderItemHolder();
                convertView = inflater.inflate(R.layout.after_sale_order_item, null);
                orderItemHolder.orderId = (TextView) convertView.findViewById(R.id.order_id);
                orderItemHolder.orderStateView = (TextView) convertView.findViewById(R.id.order_state);
                orderItemHolder.serverName = (TextView) convertView.findViewById(R.id.server_name);
                orderItemHolder.serverPriceView = (TextView) convertView.findViewById(R.id.server_price);
                orderItemHolder.lookEditDetail = (TextView) convertView.findViewById(R.id.look_edit_detail);
                orderItemHolder.payOrder = (TextView) convertView.findViewById(R.id.pay_order);
                orderItemHolder.phoneImage = (ImageView) convertView.findViewById(R.id.phone_image);

                convertView.setTag(orderItemHolder);
            } else {
                orderItemHolder = (OrderItemHolder) convertView.getTag();
            }

            // Declared final so the click listeners below can capture it. Listeners are set again
            // on every bind, so a recycled row never keeps an earlier order's target.
            final AfterSaleOrderInfo info = orderList.getList().get(position);
            orderItemHolder.orderId.setText("订单号: " + info.getOrderSn());
            orderItemHolder.orderStateView.setText(info.getStatusDesc());
            orderItemHolder.serverName.setText(info.getInsuranceName());
            orderItemHolder.serverPriceView.setText(info.getOrderAmount());
            ImageCacheManager.getInstance().displayImage(info.getImage(), orderItemHolder.phoneImage, CommonUtils.getImageOptions(AppContext.getContext()), null);

            // An edittype of 0 opens the read-only detail screen. Any other value opens the add
            // screen in edit mode, with order_sn and edit_type.
            if (info.getEdittype() == 0) {
                orderItemHolder.lookEditDetail.setText("查看详情");
                orderItemHolder.lookEditDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AfterSaleOrderListActivity.this, AfterSaleOrderDetailActivity.class);
                        intent.putExtra("order_sn", info.getOrderSn());
                        startActivity(intent);
                    }
                });
            } else {
                orderItemHolder.lookEditDetail.setText("编辑");
                orderItemHolder.lookEditDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AfterSaleOrderListActivity.this, AddAfterSaleOrderActivity.class);
                        intent.putExtra("order_sn", info.getOrderSn());
                        intent.putExtra("edit_type", info.getEdittype());
                        // In this branch edittype is nonzero, so this extra is always true here.
                        intent.putExtra("after_sale_order_state", info.getEdittype() == 0 ? false : true);
                        startActivity(intent);
                    }
                });
            }

            // The pay button is shown only when a payment link exists. The link itself is not
            // passed on: SelectPayActivity receives the order number, the id as a string, order
            // type 3 and the pay amount.
            if (TextUtils.isEmpty(info.getPaymentLink())) {
                orderItemHolder.payOrder.setVisibility(View.GONE);
            } else {
                orderItemHolder.payOrder.setVisibility(View.VISIBLE);
                orderItemHolder.payOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AfterSaleOrderListActivity.this,SelectPayActivity.class);
                        intent.putExtra("order_sn", info.getOrderSn());
                        intent.putExtra("order_id", String.valueOf(info.getId()));
                        intent.putExtra("order_type", 3);
                        intent.putExtra("price", info.getPayAmount());
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Caches one row's views, so getView skips findViewById when it rebinds a recycled row.
     */
    private class OrderItemHolder {
        TextView orderId;
        TextView orderStateView;
        TextView serverName;
        TextView serverPriceView;
        TextView lookEditDetail;
        TextView payOrder;
        ImageView phoneImage;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reloads from the first page. Since no pull is in progress, the response replaces
        // the shown list.
        super.onNewIntent(intent);
        pageOffset = 0;
        loadOrders();
    }
}
