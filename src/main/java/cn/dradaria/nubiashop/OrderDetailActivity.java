/*
 * Shows one shop order and lets the user act on it. onCreate reads the order id from the first
 * non-empty of three intent extras and asks BrowseService for the order. Results come back through
 * orderCallback, which posts numbered messages to OrderHandler on the main looper; the handler
 * then drives the loading view and updateUI. updateUI stores the order in the shared order field
 * and fills the address, bill, price, product and trade-in sections. It also sets the two action
 * buttons' labels from the order and pay status codes. Clicks on those buttons are dispatched by
 * their current label, so cancel and confirm-receipt go through a dialog and report back through
 * the same callback and message codes.
 */
package cn.dradaria.nubiashop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter.CartRecommendAdapter;
import app.ui2.ToastUtil;

import cn.dradaria.nubiashop.adapter.OrderDetailAdapter;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.OnlineService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Address;
import cn.dradaria.nubiashop.model.IOrderCallback;
import cn.dradaria.nubiashop.model.Merchandise;
import cn.dradaria.nubiashop.model.Order;
import cn.dradaria.nubiashop.model.PriceShowItem;
import cn.dradaria.nubiashop.model.RecycleOrder;
import cn.dradaria.nubiashop.ui.account.LookLogisticsActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderDetailActivity extends BaseFragmentActivity {

    /**
     * Holds this activity itself; used for string lookups, the recommendation adapter and the
     * confirmation dialog.
     */
    protected Context context;

    protected TextView nameView;
    protected TextView addressView;
    protected TextView payMethodView;
    protected TextView shipView;
    // Bill info
    protected RelativeLayout billLayout;
    protected TextView billTypeView;
    protected TextView billPersonView;
    protected TextView billInfoView;
    protected TextView identifyNumberView;
    protected TextView downloadLinkView;

    protected TextView orderSnView;
    protected TextView orderStateView;
    protected TextView deliveryPeriodView;
    protected TextView createTimeView;

    protected TextView logisticsInfoView;
    protected TextView logisticsTimeView;

    /*******
     *recycle*
     *******/

    public RelativeLayout recycleHeadLayout;//旧机回收
    public RelativeLayout recycleCancelLayout;//已取消
    public RelativeLayout recycleCenterLayout;//有回收的时候
    public RelativeLayout recycleJiujiLayout;//预估价使用 <未发放的时候>

    public TextView recycleNameView;
    public TextView yuLabelView;
    public TextView yuPriceView;//预估价

    public TextView buLabelView;//补贴
    public TextView huanPriceView;//换机补贴

    public TextView recycleOrderNumView;//回收的订单号

    public TextView seeView;//查看

    public ImageView seeIcon;//查看的箭头

    public TextView resubmitView;// 再次提交

    /**
     * Set from the loaded order in updateUI. Until then it is empty, and openRecycleUrl ignores
     * empty URLs, so trade-in clicks before the data arrives do nothing.
     */
    public String recycleUrl = "";

    /*******
     *recycle*
     *******/

    protected LoadingView loadingView;

    protected LinearLayout buttonLayout;
    protected LinearLayout priceContainer;
    protected Button firstButton;
    protected Button secondButton;

    protected ListView recommendList;
    protected RelativeLayout logisticsLayout;
    protected RelativeLayout callServerLayout;
    protected RelativeLayout onlineServerLayout;
    protected RelativeLayout orderLayout;
    protected RelativeLayout rootLayout;

    /**
     * Null until updateUI runs for the first fetched order; the click handlers and the
     * confirmation dialog read it from here.
     */
    protected Order order;
    protected TextView phoneView;
    protected OnlineService onlineService;

    protected LayoutInflater inflater;
    /**
     * Filled in onCreate from the first non-empty of the extras order_id, order_sn and orderId;
     * reused for fetching and for the online service URL.
     */
    protected String orderId;

    /**
     * Only forwarded to the pay screen. onCreate replaces this empty default with whatever
     * getStringExtra returns, which is null when the extra is absent.
     */
    protected String uniqueCode = "";

    /**
     * Forwarded to the pay screen with uniqueCode; the same null replacement applies.
     */
    protected String itemId = "";

    public OrderDetailAdapter orderAdapter;
    public RecyclerView productRecycler;

    protected static final String TAG = OrderDetailActivity.class.getSimpleName();

    /**
     * initViews must run before requestData, because requestData calls loadingView.showLoading and
     * loadingView is only looked up in initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_layout);
        context = this;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();

        // Fallback chain for the id. An intent carrying only order_sn leaves order_id null, so the
        // second lookup supplies the value; orderId is tried last.
        orderId = getIntent().getStringExtra("order_id");
        if (TextUtils.isEmpty(orderId)) {
            orderId = getIntent().getStringExtra("order_sn");
        }
        if (TextUtils.isEmpty(orderId)) {
            orderId = getIntent().getStringExtra("orderId");
        }

        uniqueCode = getIntent().getStringExtra("unique_code");
        itemId = getIntent().getStringExtra("item_id");

        requestData();

        handler = new OrderHandler(getMainLooper(), this);
    }

    /**
     * Passing null removes every pending callback and message, so queued order results are not
     * handled after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Created in onCreate; every result from orderCallback and showErrorMessage is routed through
     * it to reach the main thread.
     */
    private OrderHandler handler;

    /**
     * Shared by the download link, both order buttons and the service and logistics rows. Views
     * are told apart by id, and the two order buttons also by their current text.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.download_link: {
                    // Shows a loading toast, then hands the bill download link to whatever app
                    // handles ACTION_VIEW for that URI.
                    ToastUtil.showXToast(R.string.loading, Toast.LENGTH_SHORT);
                    String linkUrl = order.getDownloadLink();
                    Uri uri = Uri.parse(linkUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    break;
                }
                // The first button's label is set in updateUI or showReceiveStatus to either
                // cancel or follow logistics. The checks compare against the same string
                // resources, so a label change there must be matched here.
                case R.id.btn_order_1: {
                    Button button = (Button) v;
                    if (button.getText().toString().equals(context.getString(R.string.order_cancel))) {
                        showConfirmDialog(button.getText().toString());
                    }
                    if (button.getText().toString().equals(context.getString(R.string.order_folow))) {// 查看物流
                        LogUtils.warnWithTag(TAG, "start LookLogisticsActivity.class");
                        Intent orderStatusIntent = new Intent();
                        orderStatusIntent.putExtra("order_sn", order.getOrderSn());
                        orderStatusIntent.setClass(AppContext.getContext(), LookLogisticsActivity.class);
                        startActivity(orderStatusIntent);
                    }
                    break;
                }

                // The second button carries either the pay label or the confirm-receipt label,
                // both set in updateUI or showReceiveStatus.
                case R.id.btn_order_2: {
                    Button button = (Button) v;
                    if (button.getText().toString()
                            .equals(context.getResources().getString(R.string.pay))) {
                        // Drops the click when CommonUtils reports a rapid repeat, so the pay
                        // screen is not opened twice.
                        if (CommonUtils.isFastDoubleClick()) {
                            return;
                        }
                        if (order != null) {
                            LogUtils.warnWithTag(TAG, "toOnlinePaymentActivityFromOrder");
                            // Opens the pay screen with this order's data and closes this detail
                            // screen behind it.
                            startPayActivity(order);
                            finish();
                        }
                    } else if (button.getText().toString().equals(context.getString(R.string.confirm_accept))) {// 确认收货

                        LogUtils.warnWithTag(TAG, "confirm accept");

                        // Receipt can only be confirmed when the shipping status equals 158. Any
                        // other value logs the status, shows the not-delivered toast and opens no
                        // dialog.
                        if (order.getOrdeShippingStatus() != 158) {
                            LogUtils.warnWithTag(TAG,
                                    "shipping status:" + order.getOrdeShippingStatus());
                            ToastUtil.showXToast(R.string.not_delivered, Toast.LENGTH_SHORT);
                            return;
                        }
                        showConfirmDialog(button.getText().toString());
                    }
                    break;
                }
                // Opens the dialer with a fixed number after recording an analytics event. A
                // failure from startActivity, such as no dialer being installed, is caught and
                // only printed.
                case R.id.call_server_layout:
                    try {
                        Intent intent4Call = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:5550100199"));
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("key_customer_service", "access_telephone_customer");
                        AnalyticsHelper.trackEvent(AppContext.getContext(), "customer_service",
                                map);
                        startActivity(intent4Call);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Fetches the online service entry first; the web page is opened from that
                // request's callback.
                case R.id.online_server_layout:
                    requestOnlineService();
                    break;
                // Only wired in updateUI, and only when logistics info is present, so order is
                // loaded by the time this runs.
                case R.id.logistics_layout:// 跳转物流信息页

                    Intent intent = new Intent();
                    intent.putExtra("order_sn", order.getOrderSn());
                    intent.setClass(AppContext.getContext(), LookLogisticsActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Turns result type strings into handler codes: get_order_info becomes 0 with the order as
     * payload, cancel_order becomes 2 and accept_order becomes 3. Any other type is only logged.
     */
    private IOrderCallback orderCallback = new IOrderCallback() {

        @Override
        public void onComplete(Object data, String type) {
            LogUtils.warnWithTag(TAG, "orderCallback oncomplete:" + type);
            if (type.equals("get_order_info")) {
                // obtainMessage takes a message from the pool already targeted at this handler;
                // msg.obj carries the fetched order to case 0.
                Message msg = handler.obtainMessage(0);
                msg.obj = data;
                handler.sendMessage(msg);
            } else if (type.equals("cancel_order")) {
                handler.sendEmptyMessage(2);
            } else if (type.equals("accept_order")) {
                handler.sendEmptyMessage(3);
            }

        }

        @Override
        public void onError(AppException exception, String type) {
            LogUtils.warnWithTag(TAG,
                    "orderCallback onError" + type + " exception:" + exception.getCode()
                            + " excetion:" + exception.getDescription());

            // Some error codes follow the same path as a result. For cancel_order, 10013 sends 2,
            // which closes the screen as a successful cancel does, and 10015 sends 4, which shows
            // the to-receive state.
            if (type.equals("cancel_order")) {
                if (exception.getCode() == 10013) {
                    handler.sendEmptyMessage(2);
                } else if (exception.getCode() == 10015) {
                    handler.sendEmptyMessage(4);
                } else {
                    showErrorMessage(exception.getDescription());
                }
            } else if (type.equals("accept_order")) {
                // For accept_order, code 10014 sends 3 and shows the finished state, as a
                // successful accept does. Every other error, including those on get_order_info,
                // goes to showErrorMessage.
                if (exception.getCode() == 10014) {
                    handler.sendEmptyMessage(3);
                } else {
                    showErrorMessage(exception.getDescription());
                }
            } else {
                showErrorMessage(exception.getDescription());
            }
        }
    };

    /**
     * Asks DataSourceProxy for the online service entry and opens its URL in WebActivity with this
     * order's id appended. If the callback's URL is null or empty, nothing is opened and no event
     * is tracked.
     */
    private void requestOnlineService() {
        DataSourceProxy dataSource = DataSourceProxy.getInstance();
        dataSource.getOnlineService(new ResponseCallback() {

            @Override
            public void onComplete(Object data, String type) {
                // Overwrites the shared onlineService field on every call before switching to the
                // UI thread, where the Runnable reads it.
                onlineService = (OnlineService) data;
                OrderDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onlineService != null
                                && !TextUtils.isEmpty(onlineService.getUrl())) {
                            String result = onlineService.getUrl() + "&id=" + orderId;
                            Intent intent = new Intent(OrderDetailActivity.this,
                                    WebActivity.class);
                            intent.putExtra("load_url", result);
                            startActivity(intent);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("online_service", "online_service");
                            AnalyticsHelper.trackEvent(AppContext.getContext(), "online_service",
                                    map);
                        }
                    }

                });
            }

            @Override
            public void onError(AppException exception, String type) {
                // Errors only produce a long toast of the exception's text; no page is opened.
                ToastUtil.showXToast(exception.toString(), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Looks up every view once and attaches the click listeners; it sets no order data, since the
     * order arrives later through the handler.
     */
    private void initViews() {
        setTitle(R.string.order_detail);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        orderLayout = (RelativeLayout) findViewById(R.id.order_layout);
        // Makes the order layout focusable in touch mode and gives it focus when the screen opens.
        orderLayout.setFocusable(true);
        orderLayout.setFocusableInTouchMode(true);
        orderLayout.requestFocus();

        orderSnView = (TextView) findViewById(R.id.order_sn);
        orderStateView = (TextView) findViewById(R.id.order_state);

        nameView = (TextView) findViewById(R.id.name);
        addressView = (TextView) findViewById(R.id.address);
        payMethodView = (TextView) findViewById(R.id.pay_method);

        deliveryPeriodView = (TextView) findViewById(R.id.delivery_period);
        shipView = (TextView) findViewById(R.id.ship);
        billLayout = (RelativeLayout) findViewById(R.id.bill_layout);
        callServerLayout = (RelativeLayout) findViewById(R.id.call_server_layout);
        callServerLayout.setOnClickListener(buttonClickListener);

        onlineServerLayout = (RelativeLayout) findViewById(R.id.online_server_layout);
        onlineServerLayout.setOnClickListener(buttonClickListener);

        billTypeView = (TextView) findViewById(R.id.bill_type);

        billPersonView = (TextView) findViewById(R.id.bill_persion);
        identifyNumberView = (TextView) findViewById(R.id.identify_number);
        billInfoView = (TextView) findViewById(R.id.bill_info);
        downloadLinkView = (TextView) findViewById(R.id.download_link);
        downloadLinkView.setOnClickListener(buttonClickListener);

        createTimeView = (TextView) findViewById(R.id.order_create_time);

        priceContainer = (LinearLayout) findViewById(R.id.price_show);

        phoneView = (TextView) findViewById(R.id.phone);

        loadingView = (LoadingView) findViewById(R.id.loading);
        // The loading view's retry action reruns the full order fetch.
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });

        firstButton = (Button) findViewById(R.id.btn_order_1);
        firstButton.setOnClickListener(buttonClickListener);
        secondButton = (Button) findViewById(R.id.btn_order_2);
        secondButton.setOnClickListener(buttonClickListener);
        buttonLayout = (LinearLayout) findViewById(R.id.btn_layout);
        logisticsLayout = (RelativeLayout) findViewById(R.id.logistics_layout);
        logisticsInfoView = (TextView) findViewById(R.id.logistics_info);
        logisticsTimeView = (TextView) findViewById(R.id.logistics_time);

        recommendList = (ListView) findViewById(R.id.order_recommend);
        // The recommendation list loads on its own when the screen is built and does not depend on
        // the fetched order.
        CartRecommendAdapter recommendAdapter = new CartRecommendAdapter(context);
        recommendAdapter.loadRecommendations();
        recommendList.setAdapter(recommendAdapter);

        productRecycler = (RecyclerView) findViewById(R.id.product_content);
        recycleHeadLayout = (RelativeLayout) findViewById(R.id.rl_recycleview_head);
        recycleCancelLayout = (RelativeLayout) findViewById(R.id.rl_recycleview_cancel);
        recycleCenterLayout = (RelativeLayout) findViewById(R.id.rl_recycleview_center);
        recycleJiujiLayout = (RelativeLayout) findViewById(R.id.rl_jiuji);
        recycleNameView = (TextView) findViewById(R.id.recy_name);
        yuLabelView = (TextView) findViewById(R.id.tv_re_yu);
        yuPriceView = (TextView) findViewById(R.id.recy_yu_price);
        buLabelView = (TextView) findViewById(R.id.tv_re_bu);
        huanPriceView = (TextView) findViewById(R.id.recy_huan_price);
        seeView = (TextView) findViewById(R.id.tv_ry_detail);

        recycleOrderNumView = (TextView) findViewById(R.id.recy_order_num);

        seeView = (TextView) findViewById(R.id.tv_see);
        seeIcon = (ImageView) findViewById(R.id.iv_see);

        resubmitView = (TextView) findViewById(R.id.tv_re_submit);

        // The resubmit text, the order number, the see text and its arrow all open the same
        // recycleUrl, which is only set once updateUI has seen a trade-in order.
        resubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecycleUrl(recycleUrl);
            }
        });

        recycleOrderNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecycleUrl(recycleUrl);
            }
        });

        seeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecycleUrl(recycleUrl);
            }
        });

        seeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecycleUrl(recycleUrl);
            }
        });
    }

    /**
     * Matches the title against the order_total string resource. A null or empty title is never
     * treated as the total row.
     */
    private boolean isTotalItem(String item) {
        return !TextUtils.isEmpty(item) && item.equals(getString(R.string.order_total));
    }

    /**
     * Rebuilds the price rows from scratch. An empty or null list hides the container and returns;
     * null entries are skipped. The total row uses its own layout and shows the payable label only
     * when status is 120. For example, titles "Subtotal" and the order-total text with status 120
     * give two rows, the second labelled as payable.
     */
    private void renderPriceItems(List<PriceShowItem> priceShowItems, int status) {
        if (priceShowItems == null || priceShowItems.size() == 0) {
            priceContainer.setVisibility(View.GONE);
            return;
        }
        // Clears rows from an earlier render so a refresh does not stack duplicates.
        this.priceContainer.removeAllViews();
        for (PriceShowItem priceShowItem : priceShowItems) {
            if (priceShowItem == null) {
                continue;
            }
            String showName = priceShowItem.getTitle();
            View priceyView = null;
            if (isTotalItem(showName)) {
                // Inflated with a null parent, so the row has no layout params until it is added
                // to the container.
                priceyView = inflater.inflate(R.layout.order_total_show, null);
                TextView payable = (TextView) priceyView.findViewById(R.id.price_showname);
                TextView priceTotalView = (TextView) priceyView.findViewById(R.id.price_value);
                payable.setText(status == 120 ? getString(R.string.tx_amount_payable) : "");
                bindPriceValue(priceShowItem, priceTotalView);
            } else {
                priceyView = inflater.inflate(R.layout.price_show, null);

                TextView priceNameView = (TextView) priceyView.findViewById(R.id.price_showname);
                TextView priceValueView = (TextView) priceyView.findViewById(R.id.price_value);
                // Rows whose title equals the use-score resource are shown with the
                // points-deduction label instead; every other title, null included, is shown as it
                // is.
                priceNameView.setText(
                        TextUtils.isEmpty(showName) || !showName
                                .equals(getString(R.string.tx_use_score)) ? priceShowItem
                                .getTitle() : getString(R.string.tx_points_deduction));
                bindPriceValue(priceShowItem, priceValueView);

            }
            // addView must come first: the container then gives the row its own LinearLayout
            // params, which the next lines cast and change. Read before the add, they would still
            // be null.
            priceContainer.addView(priceyView);
            // align each row to the right
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) priceyView
                    .getLayoutParams();
            params.gravity = Gravity.RIGHT;
        }
    }

    /**
     * Copies the order's payment, address and product data into extras for SelectPayActivity,
     * adding source "order" and the two ids taken from the intent.
     */
    private void startPayActivity(Order order) {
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
        // Only the first merchandise name is passed, and only when the list has at least one item.
        if (order.getMerchandiseList().size() > 0) {
            intent.putExtra("productName", ((Merchandise) order.getMerchandiseList().get(0)).getName());
        }
        intent.putExtra("PayTypeCode", order.getOrderPayCode());
        // Region and street are joined with no separator, the same way updateUI shows the address.
        intent.putExtra("address", address.getRegionName() + address.getAddress());
        intent.putExtra("price", order.getOrdeAmount());
        intent.putExtra("unique_code", uniqueCode);
        intent.putExtra("item_id", itemId);
        intent.putExtra("source", "order");
        startActivity(intent);
    }

    /**
     * Shows the spinner and fetches the order with the current account token; the result returns
     * through orderCallback and the handler's case 0 or 1.
     */
    private void requestData() {
        LogUtils.warnWithTag(TAG, "requestData");
        loadingView.showLoading();
        BrowseService.INSTANCE.getOrderInfo(orderCallback, orderId, Account.INSTANCE.getTokenId());
    }

    /**
     * Errors are posted as message 1 rather than shown directly, so the failed view is updated on
     * the main thread. A null text falls back to the generic failed view.
     */
    private void showErrorMessage(String errMsg) {

        Message msg = handler.obtainMessage(1);
        msg.obj = errMsg;
        handler.sendMessage(msg);
    }

    /**
     * Shows the item's raw value after passing it through CommonUtils.trimZeroSuffix.
     */
    private void bindPriceValue(PriceShowItem item, TextView view) {
        String price = item.getValue();
        view.setText(CommonUtils.trimZeroSuffix(price));
    }

    /**
     * Builds the confirmation dialog for either cancel or confirm receipt. Any other label is
     * logged and no dialog is shown. Confirming shows the spinner and calls the matching Order
     * method with orderCallback, whose result then reaches the handler as code 2, 3 or 4, or as an
     * error.
     */
    private void showConfirmDialog(final String buttonTxt) {
        View viewContent = LayoutInflater.from(context)
                .inflate(R.layout.remove_cartitem_layout, null);
        //相关内容填充并赋值
        if (buttonTxt.equals(context.getResources().getString(R.string.order_cancel))) {
            TextView msg = (TextView) viewContent.findViewById(R.id.message);
            msg.setText(R.string.confirm_cancel_order);
        } else if (buttonTxt.equals(context.getResources().getString(R.string.confirm_accept))) {
            TextView msg = (TextView) viewContent.findViewById(R.id.message);
            msg.setText(R.string.confirm_accept_order);
        } else {
            LogUtils.warnWithTag(TAG, " button text not equal return immediately:" + buttonTxt);
            return;
        }
        DialogPlus.newDialog(context).setContentHolder(
                new ViewHolder(viewContent)).setCancelable(true).setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {

            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {
                    case R.id.confirm:
                        loadingView.showLoading();
                        if (buttonTxt
                                .equals(context.getResources().getString(R.string.order_cancel))) {
                            LogUtils.warnWithTag(TAG, "mOrder.cancelOrder");
                            order.cancelOrder(orderCallback, order.getOrderSn(),
                                    Account.INSTANCE.getTokenId());
                        } else if (buttonTxt.equals(
                                context.getResources().getString(R.string.confirm_accept))) {
                            LogUtils.warnWithTag(TAG, "mOrder.acceptOrder");
                            order.acceptOrder(orderCallback, order.getOrderSn(),
                                    Account.INSTANCE.getTokenId());
                        }
                        break;

                    // The cancel button only falls through to dismiss.
                    case R.id.cancle:
                        break;

                    default:
                        // Clicks on any other view inside the dialog return early, so the dialog
                        // stays open.
                        return;
                }
                dialog.dismiss();

            }
        }).setFooter(R.layout.remove_cart_item_footer).create().show();

    }

    /**
     * Also used by the handler's case 3 after a confirmed receipt. It only changes the state text
     * and leaves the buttons as they are.
     */
    private void showFinishedStatus() {
        LogUtils.warnWithTag(TAG, "updateOrderStatusToFinish");
        orderStateView.setText(R.string.finished);
    }

    /**
     * Used for order status 121 or 122 and by the handler's case 4. It sets labels that the click
     * listener maps to follow logistics and confirm receipt.
     */
    private void showReceiveStatus() {
        LogUtils.warnWithTag(TAG, "updateOrderStatusToReceive");
        orderStateView.setText(R.string.to_receive);
        buttonLayout.setVisibility(View.VISIBLE);
        firstButton.setText(context.getResources().getString(R.string.order_folow));
        secondButton.setText(context.getResources().getString(R.string.confirm_accept));
    }

    /**
     * Renders a fetched order; a null order changes nothing. Both layouts are made visible again
     * because a prior error message hides orderLayout.
     */
    private void updateUI(Order order) {
        if (order == null) {
            return;
        }
        rootLayout.setVisibility(View.VISIBLE);
        orderLayout.setVisibility(View.VISIBLE);
        LogUtils.warnWithTag(TAG, "updateUI");
        this.order = order;

        String orderSn = order.getOrderSn();
        if (!TextUtils.isEmpty(orderSn)) {
            orderSnView.setText(orderSn);
        }

        nameView.setText(order.getAddress().getConsignee());
        addressView.setText(order.getAddress().getRegionName()
                + order.getAddress().getAddress());
        TextUtils.isEmpty(this.order.getDownloadLink());

        payMethodView.setText(order.getOrderPayName());
        deliveryPeriodView.setText(order.getShippingTime());

        shipView.setText(order.getShippingName());
        // The bill section is hidden only when needReceipt is "0"; any other value, null included,
        // leaves it as laid out.
        if ("0".equals(order.getNeedReceipt())) {
            billLayout.setVisibility(View.GONE);
        }
        billPersonView.setText(order.getReceiptTitle());
        billInfoView.setText(order.getReceiptContent());
        billTypeView.setText(order.getBillType());
        if (!TextUtils.isEmpty(order.getIdentifyNumber())) {
            identifyNumberView.setVisibility(View.VISIBLE);
            identifyNumberView.setText(order.getIdentifyNumber());
        }
        if (!TextUtils.isEmpty(order.getDownloadLink())) {
            downloadLinkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            downloadLinkView.setVisibility(View.VISIBLE);
        }
        phoneView.setText(order.getAddress().getMobile());
        LogUtils.warnWithTag(TAG, "order status:" + order.getOrderStatus());
        // The first matching branch wins. Status 125 shows finished with only the follow button.
        // Status 120 with pay status 130 depends on the pay code: "cod" gives to-receive with
        // follow and confirm, any other code gives to-pay with cancel and pay. Statuses 121 and
        // 122 show to-receive. Pay status 134, then pay status 135 with status 126 or 127, then
        // status 123 each hide the buttons. Anything else shows the unknown state.
        if (order.getOrderStatus() == 125) {
            showFinishedStatus();
            buttonLayout.setVisibility(View.VISIBLE);
            firstButton.setText(context.getResources().getString(R.string.order_folow));
            secondButton.setVisibility(View.GONE);
        } else if (order.getOrderStatus() == 120 && order.getOrderPayStatus() == 130) {
            boolean isCash = "cod".equals(order.getOrderPayCode());
            orderStateView.setText(context.getString(isCash ? R.string.to_receive : R.string.to_pay));
            buttonLayout.setVisibility(View.VISIBLE);
            firstButton
                    .setText(context.getResources().getString(isCash ? R.string.order_folow
                            : R.string.order_cancel));
            secondButton.setText(context.getResources().getString(isCash ? R.string.confirm_accept
                    : R.string.pay));
        } else if (order.getOrderStatus() == 121 || order.getOrderStatus() == 122) {
            showReceiveStatus();
        } else if (order.getOrderPayStatus() == 134) {
            buttonLayout.setVisibility(View.GONE);
            orderStateView.setText(context.getString(R.string.quiting));
        } else if (order.getOrderPayStatus() == 135
                && (order.getOrderStatus() == 126 || order.getOrderStatus() == 127)) {
            buttonLayout.setVisibility(View.GONE);
            orderStateView.setText(context.getString(R.string.quited));
        } else if (123 == order.getOrderStatus()) {//取消订单
            orderStateView.setText(context.getString(R.string.tx_transaction_canceled));
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.GONE);
            orderStateView.setText(context.getString(R.string.unknown_state));
        }

        // The order status is passed along because the total row shows its payable label only for
        // status 120.
        renderPriceItems(order.getPriceShowList(), order.getOrderStatus());

        String orderDetailTime = this.order.getOrderCreateTime();
        createTimeView.setText(orderDetailTime);
        // The logistics row and its click listener are set only when there is non-empty info text;
        // otherwise the row is hidden.
        if (order.getLogisticsInfo() != null && !TextUtils
                .isEmpty(order.getLogisticsInfo().getInfo())) {
            logisticsInfoView.setText(order.getLogisticsInfo().getInfo());
            logisticsTimeView.setText(order.getLogisticsInfo().getTime());
            logisticsLayout.setVisibility(View.VISIBLE);
            logisticsLayout.setOnClickListener(buttonClickListener);
        } else {
            logisticsLayout.setVisibility(View.GONE);
        }

        // The product list is only replaced when the order has items; an empty list keeps whatever
        // adapter was set before.
        if (order.getMerchandiseList() != null && order.getMerchandiseList().size() > 0) {
            showMerchandiseList(order.getMerchandiseList());
        }

        RecycleOrder recycleOrder = order.recycleOrder;
        // Without a trade-in record, all four trade-in sections are hidden and rendering ends
        // here.
        if (recycleOrder == null) {
            LogUtils.warnWithTag(TAG, "recycleOrder == nul");
            recycleHeadLayout.setVisibility(View.GONE);
            recycleCenterLayout.setVisibility(View.GONE);
            recycleJiujiLayout.setVisibility(View.GONE);
            recycleCancelLayout.setVisibility(View.GONE);
            return;
        }

        LogUtils.warnWithTag(TAG, "recycleOrder is:" + recycleOrder.toString());

        int status = recycleOrder.getStatus();

        // Stored for the four trade-in click targets wired in initViews.
        recycleUrl = order.getRecycle_order_url();

        LogUtils.warnWithTag(TAG, "status is:" + status);
        LogUtils.warnWithTag(TAG, "url is:" + recycleUrl);

        switch (status) {
            // Statuses 0 and 1 show the estimated price and reward together with the extra
            // estimated-price section.
            case 0:
            case 1:

                recycleNameView.setText(recycleOrder.getProduct_name());
                yuPriceView.setText("¥" + recycleOrder.getProduct_price());//预估价格
                huanPriceView.setText("¥" + recycleOrder.getRecycle_reward());//补贴价格
                recycleOrderNumView.setText(recycleOrder.getRecycle_order_sn());
                recycleHeadLayout.setVisibility(View.VISIBLE);
                recycleCenterLayout.setVisibility(View.VISIBLE);
                recycleJiujiLayout.setVisibility(View.VISIBLE);
                break;
            // Status 2 relabels both rows and shows the actual price and paid reward instead of
            // the estimates, and hides the extra section.
            case 2:
                recycleNameView.setText(recycleOrder.getProduct_name());
                yuLabelView.setText(getResources().getString(R.string.tx_recycle_chengjiao));
                yuPriceView.setText(
                        "¥" + recycleOrder.getActual_product_price()); //预估价格改为成交价格
                buLabelView.setText(getResources().getString(R.string.tx_recycle_shiji));
                huanPriceView.setText("¥" + recycleOrder.getActual_recycle_reward() + "(已发放)");
                recycleOrderNumView.setText(recycleOrder.getRecycle_order_sn());
                recycleHeadLayout.setVisibility(View.VISIBLE);
                recycleCenterLayout.setVisibility(View.VISIBLE);
                recycleJiujiLayout.setVisibility(View.GONE);
                break;
            // Any other status shows only the cancelled section; the return skips the line below,
            // which would hide it again.
            default:
                recycleHeadLayout.setVisibility(View.GONE);
                recycleCenterLayout.setVisibility(View.GONE);
                recycleJiujiLayout.setVisibility(View.GONE);
                recycleCancelLayout.setVisibility(View.VISIBLE);
                return;
        }
        recycleCancelLayout.setVisibility(View.GONE);

    }


    /**
     * Ignores null or empty URLs. Otherwise opens WebActivity with the URL and the isRecycle flag
     * set.
     */
    public void openRecycleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("load_url", url);
        intent.putExtra("isRecycle", true);
        startActivity(intent);
    }


    /**
     * Builds a new adapter and vertical layout manager on each call, so a refreshed order replaces
     * the list rather than adding to it.
     */
    public void showMerchandiseList(ArrayList<Merchandise> merchandiseList) {
        orderAdapter = new OrderDetailAdapter(this);
        orderAdapter.setMerchandises(merchandiseList);
        LinearLayoutManager _layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false);
        productRecycler.setLayoutManager(_layout);
        productRecycler.setAdapter(orderAdapter);
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * Static, holding the activity only through a weak reference, so queued messages do not keep a
     * closed screen in memory. Messages are ignored once the activity is collected or finishing.
     */
    private static class OrderHandler extends Handler {

        WeakReference<OrderDetailActivity> weakReference;

        public OrderHandler(Looper looper, OrderDetailActivity activity) {
            super(looper);
            weakReference = new WeakReference<OrderDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OrderDetailActivity activity = weakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            LogUtils.warnWithTag(TAG, "msg.what:" + msg.what);
            switch (msg.what) {
                // Code 0 carries the fetched Order from orderCallback.
                case 0:
                    activity.loadingView.hide();
                    activity.updateUI((Order) msg.obj);
                    break;
                // Code 1 comes from showErrorMessage and hides the order content behind the failed
                // view.
                case 1:
                    if (msg.obj == null) {
                        activity.loadingView.showFailedView();
                    } else {
                        activity.loadingView.showFailedWithText(msg.obj.toString());
                    }
                    activity.orderLayout.setVisibility(View.GONE);
                    break;
                // Code 2 follows a cancel, either a success or error 10013, and closes the screen.
                case 2:
                    activity.loadingView.hide();
                    activity.finish();
                    break;
                // Code 3 follows a confirmed receipt, either a success or error 10014.
                case 3:
                    activity.loadingView.hide();
                    activity.showFinishedStatus();
                    break;

                // Code 4 follows cancel error 10015 and switches the screen to the to-receive
                // state.
                case 4:
                    activity.loadingView.hide();
                    activity.showReceiveStatus();
                    break;

                default:
                    break;
            }

        }
    }
}
