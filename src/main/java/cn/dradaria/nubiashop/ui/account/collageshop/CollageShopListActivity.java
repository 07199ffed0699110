/*
 * Lists the user's group-buy orders under three tabs (all, pending payment, complete) and lets the
 * user open an order, pay for it or invite friends to join. onCreate reads the starting tab from
 * the intent, registers a receiver for share-success broadcasts and builds the tabs and list, then
 * onStart loads page 1. Every DataSourceProxy callback posts a message to CollageShopHandler,
 * which runs on the main looper and then updates the list, shows errors, opens the share dialog or
 * starts payment. Pulling up loads the next page, and updateList appends it. An item click stores
 * its row in selectedPosition, and navigateToPayment reads that row later when the order info
 * arrives.
 */
package cn.dradaria.nubiashop.ui.account.collageshop;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.OrderDetailActivity;
import cn.dradaria.nubiashop.OrderDrawDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SelectPayActivity;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.CollageShopDetail;
import cn.dradaria.nubiashop.gson.CollageShopList;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Address;
import cn.dradaria.nubiashop.model.Order;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import share.BaseShare;
import share.ShareInfo;
import share.SinaShare;

import app.ui2.ShareDialog;
import app.ui2.ToastUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class CollageShopListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final static String TAG = CollageShopListActivity.class.getSimpleName();
    /**
     * 每一页加载的条目数
     */
    private int pageSize = 10;
    /**
     * 页码
     */
    private int page = 1;
    /**
     * Saved page number for each tab; onClick copies the chosen tab's value into page before it
     * requests data.
     */
    private int allOrderPage = 1;
    private int pendingPaymentPage = 1;
    private int completeOrderPage = 1;
    private View allOrderLine;
    private View pendingPaymentLine;
    private View completeOrderLine;
    private TextView allOrderText;
    private TextView pendingPaymentText;
    private TextView completeOrderText;
    /**
     * Pull-up only (PULL_FROM_END). Its refreshing state tells updateList and the handler whether
     * a response is a next page to append or a fresh first page.
     */
    private PullToRefreshListView listView;
    private CollageAdapter adapter;
    /**
     * 全部：0，待支付：1，已完成：2
     */
    private int orderType = 0;
    /**
     * Backing data for the adapter. initViews starts it as an empty list, a first-page response
     * replaces it, and later pages are appended to it.
     */
    private CollageShopList orderList;
    /**
     * Set to this in onCreate before initViews runs, because the pull and retry listeners use it
     * for network checks.
     */
    private Context context;
    private CollageShopHandler handler;
    /**
     * 当前点击item位置
     */
    private int selectedPosition = -1;
    private LoadingView loadingView;

    /**
     * Latest detail from requestCollageDetail. showShareDialog does nothing while it is null, and
     * the success dialog's continue button reuses it to share again.
     */
    private CollageShopDetail shopDetail;

    /**
     * 分享微信、微博成功后，会发送广播；如果收到该广播的话，显示分享成功对话框
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.warnWithTag(TAG, "onReceive:" + action);

            // Both action strings must match the ones added to the filter in initFromIntent, or
            // this branch is never reached.
            if ("weixin_share_success".equals(action) || "sina_share_successe".equals(action)) {
                showShareSuccessDialog();
            }
        }

    };

    /**
     * Builds a new full-screen dialog on each call. Close only dismisses it, and the continue
     * button reopens the share dialog with the same shopDetail before dismissing.
     */
    private void showShareSuccessDialog() {
        final Dialog dialog = new Dialog(CollageShopListActivity.this, R.style.FullDialog);
        View v = LayoutInflater.from(CollageShopListActivity.this).inflate(R.layout.dialog_share_success, null);
        ImageView close = (ImageView) v.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button zjmg = (Button) v.findViewById(R.id.to_continue);

        zjmg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
                dialog.dismiss();
            }
        });
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * 请求拼团详情，用于邀请好友分享
     */
    private void requestCollageDetail(int position) {
        // Reads the row when the click happens. The answer goes through the handler as
        // MSG_COLLAGE_DETAIL_CALLBACK so showShareDialog runs on the main looper. On error only a
        // toast appears, and only when the error has a description.
        final CollageShopList.Datas items = orderList.getDatas().get(position);
        DataSourceProxy.getInstance().getCollageOrderDetail(new ResponseCallback() {
            @Override
            public void onComplete(Object data, String requestCode) {
                Message msg = handler.obtainMessage(MSG_COLLAGE_DETAIL_CALLBACK);
                msg.obj = data;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(AppException error, String requestCode) {
                if (!TextUtils.isEmpty(error.getDescription()))
                    ToastUtil.showXToast(error.getDescription(), Toast.LENGTH_SHORT);
            }
        }, items.getUniqueCode(), items.getItemId() + "");
    }

    private void initFromIntent(Intent intent) {
        // Defaults to the all tab (0) when the intent carries no type. This must run before
        // initTabs, which highlights the tab named by this value.
        orderType = intent.getIntExtra("type", 0);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("weixin_share_success");
        intentFilter.addAction("sina_share_successe");
        // Registered here and unregistered in onDestroy, so the receiver is active for the whole
        // life of the activity.
        registerReceiver(shareReceiver, intentFilter);
    }

    private void initViews() {
        orderList = new CollageShopList();
        // Uses the main looper so every handled message touches views on the UI thread, whichever
        // thread the callback arrives on.
        handler = new CollageShopHandler(getMainLooper(), this);
        listView = (PullToRefreshListView) findViewById(R.id.order_list);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!CommonUtils.isNetworkConnected(context)) {
                    LogUtils.verboseWithTag(TAG, "onPullUpToRefresh if offline!");
                    ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    // No request is sent on this path, so the pull animation has to be ended here.
                    listView.onRefreshComplete();
                    return;
                }
                // The page is advanced before the request. MSG_NETERROR steps it back if the load
                // fails during the pull, so a retry asks for the same page again.
                page++;
                requestData();
            }
        });
        adapter = new CollageAdapter(getLayoutInflater());
        listView.setAdapter(adapter);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CommonUtils.isNetworkConnected(context)) {
                    ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    return;
                }
                loadingView.showLoading();
                // A retry starts over at page 1. Because no pull is running, updateList replaces
                // the list instead of appending to it.
                page = 1;
                requestData();
            }
        });
    }

    /**
     * 拼团订单跳转支付页面
     */
    private void payCollage(CollageShopList.Datas datas) {
        Intent intent = new Intent();
        intent.setClass(this, SelectPayActivity.class);
        intent.putExtra("order_sn", datas.getOrderSn());
        // Falls back to 0 when the price text cannot be parsed, e.g. null or "12.5元". The toast
        // warns the user, but the payment screen still opens.
        float price = 0;
        try {
            price = Float.parseFloat(datas.getPrice());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showXToast("价格数据异常", Toast.LENGTH_SHORT);
        }
        intent.putExtra("price", price);

        intent.putExtra("order_type", datas.getPayType());
        startActivity(intent);
    }

    /**
     * 未支付的单(待支付单) 跳转支付页面
     */
    private void navigateToPayment(Order order) {
        // Reached only through MSG_GET_ORDER_INFO after getOrderDetail. The unique code and item
        // id come from the row stored in selectedPosition by the last item click, not from the
        // order.
        Intent intent = new Intent();
        intent.setClass(this, SelectPayActivity.class);

        intent.putExtra("order_sn", order.getOrderSn());
        intent.putExtra("order_id", order.getOrderId());

        Address address = order.getAddress();
        intent.putExtra("Consignee", order.getAddress().getConsignee());
        intent.putExtra("Time", order.getShippingTime());
        intent.putExtra("Bill", order.getReceiptTitle());
        intent.putExtra("PayType", order.getOrderPayName());
        intent.putExtra("phone", address.getMobile());
        // The product name is sent only when the order has at least one merchandise entry.
        if (order.getMerchandiseList().size() > 0)
            intent.putExtra("productName", order.getMerchandiseList().get(0).getName());
        intent.putExtra("PayTypeCode", order.getOrderPayCode());
        // Region name and street address are joined with no separator.
        intent.putExtra("address", address.getRegionName() + address.getAddress());
        intent.putExtra("price", order.getOrdeAmount());
        intent.putExtra("unique_code", orderList.getDatas().get(selectedPosition).getUniqueCode());
        intent.putExtra("item_id", orderList.getDatas().get(selectedPosition).getItemId() + "");
        intent.putExtra("source", "order");
        startActivity(intent);
    }

    private ResponseCallback orderCallback = new ResponseCallback() {
        @Override
        public void onComplete(Object data, String requestCode) {
            LogUtils.warnWithTag(TAG, "orderCallback requestCode:" + requestCode);
            // The list request and the order-info requests share this callback, so it routes by
            // request code. A code not named here is dropped without a message.
            if (requestCode.equals("collage_shop_order_list")) {
                Message msg = handler.obtainMessage(MSG_GETCOLLAGELIST);
                msg.obj = data;
                handler.sendMessage(msg);
            } else if (requestCode.equals("get_order_info") || requestCode.equals("request_draw_order_info")) {
                Message msg = handler.obtainMessage(MSG_GET_ORDER_INFO);
                msg.obj = data;
                handler.sendMessage(msg);
            }

        }

        @Override
        public void onError(AppException error, String requestCode) {
            LogUtils.warnWithTag(TAG, " orderCallback onError:" + requestCode);
            // Every failure of any request using this callback becomes MSG_NETERROR, which hides
            // the list and shows the failure view.
            sendNetErrorMessage(error.getDescription());
        }
    };

    private void sendNetErrorMessage(String des) {
        LogUtils.warnWithTag(TAG, " sendNetErrorMessage des:" + des);
        Message msg = handler.obtainMessage(MSG_NETERROR);
        msg.obj = des;
        handler.sendMessage(msg);
    }

    private void initTabs() {
        LogUtils.warnWithTag(TAG, "");
        allOrderText = (TextView) findViewById(R.id.all_order);
        allOrderText.setOnClickListener(this);
        allOrderLine = findViewById(R.id.all_order_line);
        pendingPaymentText = (TextView) findViewById(R.id.pending_payment);
        pendingPaymentText.setOnClickListener(this);
        pendingPaymentLine = findViewById(R.id.pending_payment_line);
        completeOrderText = (TextView) findViewById(R.id.complete_order);
        completeOrderText.setOnClickListener(this);
        completeOrderLine = findViewById(R.id.complete_order_line);
        View lineView = null;
        // Highlights the tab named by orderType. Values outside 0–2 fall back to the all tab, so
        // lineView is never null when it is shown below.
        switch (orderType) {
            case 0:
                allOrderText.setTextColor(Color.RED);
                lineView = allOrderLine;
                break;
            case 1:
                pendingPaymentText.setTextColor(Color.RED);
                lineView = pendingPaymentLine;
                break;
            case 2:
                completeOrderText.setTextColor(Color.RED);
                lineView = completeOrderLine;
                break;
            default:
                allOrderText.setTextColor(Color.RED);
                lineView = allOrderLine;
                break;
        }
        lineView.setVisibility(View.VISIBLE);
    }

    /**
     * Message codes that the callbacks post and CollageShopHandler switches on.
     */
    private static final int MSG_GETCOLLAGELIST = 0;
    private static final int MSG_NETERROR = 1;
    private static final int MSG_COLLAGE_DETAIL_CALLBACK = 2;
    private static final int MSG_GET_ORDER_INFO = 5;

    /**
     * Holds the activity weakly so queued messages do not keep it in memory. Messages are ignored
     * once the activity is gone or finishing.
     */
    private static class CollageShopHandler extends Handler {

        WeakReference<CollageShopListActivity> activityRef;

        public CollageShopHandler(Looper looper, CollageShopListActivity activity) {
            super(looper);
            activityRef = new WeakReference<CollageShopListActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            CollageShopListActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            LogUtils.warnWithTag(TAG, "msg.what:" + msg.what);
            switch (msg.what) {
                case MSG_GETCOLLAGELIST:
                    // The first-page load shows the loading view, so it is hidden here before the
                    // rows are bound.
                    if (activity.loadingView.isLoading())
                        activity.loadingView.hide();
                    activity.listView.setVisibility(View.VISIBLE);
                    activity.updateList((CollageShopList) msg.obj);
                    break;
                case MSG_NETERROR:
                    activity.listView.setVisibility(View.GONE);
                    // A failed pull-up rolls the page back by one, e.g. page 3 back to 2, so the
                    // next pull requests page 3 again.
                    if (activity.listView.isRefreshing()) {
                        activity.page--;
                        activity.listView.onRefreshComplete();
                    }
                    if (msg.obj != null) {
                        LogUtils.warnWithTag(TAG, "error msg:" + msg.obj.toString());
                        activity.loadingView.showFailedWithText(msg.obj.toString());
                    } else
                        activity.loadingView.showFailedView();
                    break;
                case MSG_COLLAGE_DETAIL_CALLBACK:
                    // Stores the detail before showing the dialog, so the success dialog's
                    // continue button can rebuild the same share dialog.
                    activity.shopDetail = (CollageShopDetail) msg.obj;
                    activity.showShareDialog();
                    break;
                case MSG_GET_ORDER_INFO:
                    if (activity.loadingView.isLoading())
                        activity.loadingView.hide();
                    Order order = (Order) msg.obj;
                    // A null order starts no payment; the loading view has already been hidden
                    // above.
                    if (order == null) {
                        return;
                    }
                    LogUtils.warnWithTag(TAG, "toOnlinePaymentActivityFromOrder");
                    activity.navigateToPayment(order);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the share content from shopDetail and opens ShareDialog. A completed share shows the
     * success dialog, a failure shows a toast, and a cancel does nothing.
     */
    private void showShareDialog() {
        if (shopDetail == null) {
            return;
        }

        String title = shopDetail.getName();

        ShareInfo shareInfo = new ShareInfo(title, shopDetail.getImageId(), shopDetail.getShareContent(), shopDetail.getLicenseResultUrl());
        BaseShare.ShareListener shareListener = new BaseShare.ShareListener() {
            @Override
            public void onError() {
                //分享失败
                ToastUtil.showXToast(R.string.share_fail, Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete() {
                showShareSuccessDialog();
            }
        };

        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

        // GMT keeps the formatter from adding a local offset, so a count of seconds prints as
        // hours, minutes and seconds: 3725 s becomes 3725000 ms, shown as 01:02:05.
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String finalTip = "人满发货，人不满退款 " + format.format(shopDetail.getRemainingTime() * 1000L) + " 后结束";

        // A remaining count of 0 still reads as one person missing. Otherwise the count is shown
        // as it is, e.g. 3 gives 仅差 3 人.
        String titleTip = shopDetail.getRemainingNum() == 0l ? "仅差 1 人，赶紧邀请小伙伴来拼团吧" : "仅差 " +
                +shopDetail.getRemainingNum() + " 人，赶紧邀请小伙伴来拼团吧";
        new ShareDialog(this, "拼团中", titleTip, finalTip, shareInfo, shareListener);
    }

    /**
     * Merges a response into orderList. While a pull-up runs, the new rows are appended; otherwise
     * the response object replaces the list.
     */
    private void updateList(CollageShopList list) {
        if (list != null && list.getDatas().size() > 0) {
            if (listView.isRefreshing()) {
                orderList.getDatas().addAll(list.getDatas());
            } else
                orderList = list;
            LogUtils.warnWithTag(TAG, "arrayList size:" + list.getDatas().size());
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            // An empty first page clears the old rows. An empty pull-up page leaves them in place
            // and only leads to the no-more-data toast below.
            if (!listView.isRefreshing()) {
                orderList.getDatas().clear();
                listView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }

        // With no rows left, the loading view shows one message for the all tab and a different
        // one for a filtered tab, and the list is hidden.
        if (orderList == null || orderList.getDatas().size() < 1) {
            loadingView.showFailedMessageRes(orderType == 0 ? R.string
                    .no_order : R.string.no_order_type);
            listView.setVisibility(View.GONE);
        }
        if (listView.isRefreshing() && (list == null || list.getDatas().size() < 1)) {
            ToastUtil.showXToast(R.string.no_more_data, Toast.LENGTH_SHORT);
        }
        // The refresh is completed last so that isRefreshing still reads true for the checks
        // above.
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
    }

    private class CollageAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        /**
         * @param inflater LayoutInflater
         */
        private CollageAdapter(LayoutInflater inflater) {
            // Fails at construction when no inflater is passed.
            if (inflater == null) {
                throw new UnsupportedOperationException();
            }
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // Returns zero for a null or empty data list, so the list stays blank until the first
            // response arrives.
            if (orderList.getDatas() != null && orderList.getDatas().size() > 0) {
                return orderList.getDatas().size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (orderList.getDatas() != null && orderList.getDatas().size() > 0) {
                return orderList.getDatas().get(position);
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
            ViewHolder holder;
            // Only new rows are inflated and have their views looked up into a ViewHolder;
            // recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_collage_order_item, null);
                holder = new ViewHolder();
                holder.orderButton1 = (Button) convertView.findViewById(R.id.btn_order_1);
                holder.orderButton2 = (Button) convertView.findViewById(R.id.btn_order_2);
                holder.orderSnText = (TextView) convertView.findViewById(R.id.order_sn);
                holder.stateText = (TextView) convertView.findViewById(R.id.order_state);
                holder.productLayout = (RelativeLayout) convertView.findViewById(R.id.product_list);
                holder.phoneImage = (ImageView) convertView.findViewById(R.id.phone_image);
                holder.phoneName = (TextView) convertView.findViewById(R.id.phone_name);
                holder.phonePrice = (TextView) convertView.findViewById(R.id.phone_price);
                holder.phoneNum = (TextView) convertView.findViewById(R.id.phone_num);
                holder.phoneTip = (TextView) convertView.findViewById(R.id.phone_tip);
                holder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.btn_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (orderList == null) {
                return null;
            }
            // A binding error is printed and the row is returned as it is, so one bad item does
            // not stop the rest of the list from drawing.
            try {
                bindItem(position, orderList.getDatas().get(position), holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private void bindItem(int position, CollageShopList.Datas item, ViewHolder holder) {
            if (item == null) {
                return;
            }
            // The order_sn resource is a format string that receives the order number.
            String orderSn = String.format(context.getResources().getString(R.string.order_sn), item
                    .getOrderSn());
            holder.orderSnText.setText(orderSn);
            holder.phonePrice.setText("¥" + item.getPrice());
            holder.phoneNum.setText("x" + item.getNum());
            ImageCacheManager.getInstance().displayImage(item.getImage(), holder.phoneImage, CommonUtils.getImageOptions(AppContext.getContext()));

            holder.phoneName.setText(item.getName());
            holder.phoneTip.setText(item.getSpecInfo());

            // One listener is made per bind, carrying this row's position for the product area and
            // both buttons.
            OrderItemClickListener listener = new OrderItemClickListener(position);
            holder.productLayout.setOnClickListener(listener);
            holder.orderButton1.setOnClickListener(listener);
            holder.orderButton2.setOnClickListener(listener);

            bindStatus(item, holder);

        }

        /**
         * Status sets the label and the buttons: 1 shows only pay, 2 shows detail and invite, 3
         * hides both, and 4 and 5 show only detail.
         */
        private void bindStatus(CollageShopList.Datas data, ViewHolder holder) {
            if (data.getStatus() == 1) {//待支付
                holder.stateText.setText("待支付");
                holder.orderButton1.setVisibility(View.GONE);
                holder.orderButton2.setVisibility(View.VISIBLE);
                holder.orderButton2.setText(context.getResources().getString(R.string.pay_immediately));
            } else if (data.getStatus() == 2) {//待成团
                holder.stateText.setText("待成团");
                holder.orderButton1.setVisibility(View.VISIBLE);
                holder.orderButton1.setText(context.getResources().getString(R.string.collage_shop_order_detail));
                holder.orderButton2.setVisibility(View.VISIBLE);
                holder.orderButton2.setText(context.getResources().getString(R.string.invite_friends));
            } else if (data.getStatus() == 3) {//已取消
                holder.stateText.setText("已取消");
                holder.orderButton1.setVisibility(View.GONE);
                holder.orderButton1.setText(context.getResources().getString(R.string.collage_shop_order_detail));
                holder.orderButton2.setVisibility(View.GONE);
            } else if (data.getStatus() == 4) {//已成团
                holder.stateText.setText("已成团");
                holder.orderButton1.setVisibility(View.VISIBLE);
                holder.orderButton1.setText(context.getResources().getString(R.string.collage_shop_order_detail));
                holder.orderButton2.setVisibility(View.GONE);
            } else if (data.getStatus() == 5) {//已失效
                holder.stateText.setText("已失效");
                holder.orderButton1.setVisibility(View.VISIBLE);
                holder.orderButton1.setText(context.getResources().getString(R.string.collage_shop_order_detail));
                holder.orderButton2.setVisibility(View.GONE);
            }

            // An end tag hides both buttons, whatever the status.
            if (data.isEnd_tag()) {
                holder.orderButton1.setVisibility(View.GONE);
                holder.orderButton2.setVisibility(View.GONE);
            }

            // The button row collapses when neither button is visible, e.g. for a cancelled order.
            if (holder.orderButton1.getVisibility() == View.VISIBLE || holder.orderButton2.getVisibility() == View.VISIBLE)
                holder.buttonLayout.setVisibility(View.VISIBLE);
            else
                holder.buttonLayout.setVisibility(View.GONE);
        }

        private class ViewHolder {
            public Button orderButton1, orderButton2;

            public TextView orderSnText;
            public TextView stateText;
            public RelativeLayout productLayout;
            public ImageView phoneImage;
            public TextView phoneName;
            public TextView phoneTip;
            public TextView phonePrice;
            public TextView phoneNum;
            public LinearLayout buttonLayout;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is passed to the Sina SSO handler, and only when the share
        // instance and its handler both exist.
        if (requestCode == 32973) {
            LogUtils.infoWithTag("Share", "onActivityResult weibo");
            if (SinaShare.getInstance() != null) {
                if (SinaShare.getInstance().getSsoHandler() != null) {
                    SinaShare.getInstance().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
                }
            }

        }
    }

    /**
     * request Data
     */
    public void requestData() {
        LogUtils.warnWithTag(TAG, "requestData type:" + orderType);
        // Types outside 0–2 send no request and leave the loading view as it is.
        if (orderType == 0 || orderType == 1 ||
                orderType == 2)
            DataSourceProxy.getInstance().getCollageOrders(orderCallback, orderType, page, pageSize);
    }


    @Override
    public void onClick(View view) {
        // A tab tap, even on the tab already shown, clears the current rows and shows loading
        // before the new request.
        orderList.getDatas().clear();
        loadingView.showLoading();
        listView.setVisibility(View.GONE);

        ListView refreshableView = listView.getRefreshableView();
        // Ends with stack-from-bottom off, whatever it was before.
        if (!refreshableView.isStackFromBottom())
            refreshableView.setStackFromBottom(true);
        refreshableView.setStackFromBottom(false);

        int viewID = view.getId();

        allOrderText.setTextColor(Color.BLACK);
        allOrderLine.setVisibility(View.GONE);
        pendingPaymentText.setTextColor(Color.BLACK);
        pendingPaymentLine.setVisibility(View.GONE);
        completeOrderText.setTextColor(Color.BLACK);
        completeOrderLine.setVisibility(View.GONE);

        switch (viewID) {
            case R.id.all_order:
                allOrderText.setTextColor(Color.RED);
                allOrderLine.setVisibility(View.VISIBLE);
                orderType = 0;
                // Restores the tab's stored page instead of resetting to 1.
                page = allOrderPage;
                break;
            case R.id.pending_payment:
                pendingPaymentText.setTextColor(Color.RED);
                pendingPaymentLine.setVisibility(View.VISIBLE);
                orderType = 1;
                page = pendingPaymentPage;
                break;
            case R.id.complete_order:
                completeOrderText.setTextColor(Color.RED);
                completeOrderLine.setVisibility(View.VISIBLE);
                orderType = 2;
                page = completeOrderPage;
                break;
            default:
                return;
        }
        requestData();
    }

    private class OrderItemClickListener implements View.OnClickListener {
        private int position;

        public OrderItemClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // Stored for navigateToPayment, which runs later when the order info for this row
            // arrives.
            selectedPosition = position;
            final CollageShopList.Datas datas = orderList.getDatas().get(position);
            Intent intent;
            switch (v.getId()) {
                case R.id.product_list://点击进入详情
                    // Orders of group type 2 open the draw detail screen; all other types open the
                    // regular order detail.
                    if(datas.getGroupType() == 2){
                        intent = new Intent(CollageShopListActivity.this, OrderDrawDetailActivity.class);
                    } else {
                        intent = new Intent(CollageShopListActivity.this, OrderDetailActivity.class);
                    }
                    intent.putExtra("unique_code", orderList.getDatas().get(position).getUniqueCode());
                    intent.putExtra("item_id", orderList.getDatas().get(position).getItemId() + "");
                    intent.putExtra("order_sn", orderList.getDatas().get(position).getOrderSn());
                    startActivity(intent);
                    break;
                case R.id.btn_order_1:
                    // Pending-payment and cancelled rows ignore the detail button.
                    if (datas.getStatus() == 1)
                        return;
                    //已取消
                    if (datas.getStatus() == 3)
                        return;

                    intent = new Intent(CollageShopListActivity.this, MyCollageShopDetailActivity.class);
                    intent.putExtra("unique_code", orderList.getDatas().get(position).getUniqueCode());
                    intent.putExtra("item_id", orderList.getDatas().get(position).getItemId() + "");
                    intent.putExtra("order_sn", orderList.getDatas().get(position).getOrderSn());
                    startActivity(intent);
                    break;
                case R.id.btn_order_2:
                    // 选择支付
                    if (datas.getStatus() == 1) {
                        // A fast repeat tap is dropped so the payment request is not sent twice.
                        if (CommonUtils.isFastDoubleClick())
                            return;
                        if (CommonUtils.isNetworkConnected(context)) {
                            loadingView.showLoading();
                            // Draw orders are checked first and go straight to payCollage on
                            // success. Other orders fetch their order info through orderCallback,
                            // which leads to navigateToPayment.
                            if(datas.getGroupType() == 2){
                                DataSourceProxy.getInstance().checkDrawOrder(new ResponseCallback() {
                                    @Override
                                    public void onComplete(Object data, String requestCode) {
                                        payCollage(datas);
                                    }

                                    @Override
                                    public void onError(AppException error, String requestCode) {
                                        // The loading view is hidden here only on failure.
                                        if (loadingView.isLoading())
                                            loadingView.hide();
                                        ToastUtil.showXToast(error.getDescription(), Toast.LENGTH_LONG);
                                    }
                                }, datas.getOrderSn());
                            } else {
                                DataSourceProxy.getInstance().getOrderDetail(orderCallback, "" + datas.getOrderSn(), Account.INSTANCE.getTokenId());
                            }


                        } else {
                            ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                        }
                        return;
                    }
                    // 邀请好友
                    if (orderList.getDatas().get(position).getStatus() == 2) {
                        if (CommonUtils.isFastDoubleClick())
                            return;
                        requestCollageDetail(position);
                        return;
                    }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_shop_list_layout);
        // Set before initViews, whose listeners read it for network checks.
        context = this;
        setTitle(getResources().getText(R.string.my_collage_shop));
        // Must precede initTabs, because orderType from the intent decides which tab starts
        // highlighted.
        initFromIntent(getIntent());
        initTabs();
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none run after destroy, then unregisters the receiver
        // registered in initFromIntent.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(shareReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads page 1 each time the screen becomes visible, e.g. after returning from payment
        // or a detail screen, so order statuses are refetched.
        loadingView.showLoading();
        page = 1;
        requestData();
    }

}
