/*
 * Shows one prize-draw order, fetched by its serial number, and lets the user follow its
 * logistics, confirm receipt, call support or open online support. onCreate reads the serial from
 * the intent and calls requestData, and BrowseService answers through orderCallback. That callback
 * may run off the UI thread, so it only turns each result or error code into a numbered message
 * for DetailHandler. DetailHandler runs on the main looper and calls bindOrderDetail,
 * showOrderFinished, showOrderToReceive, finish or the error view. The button labels set while
 * binding decide what clickListener does later, and orderDraw must be bound before any order
 * button or the logistics row can act.
 */
package cn.dradaria.nubiashop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.OnlineService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.IOrderCallback;
import cn.dradaria.nubiashop.model.Order;
import cn.dradaria.nubiashop.model.OrderDraw;
import cn.dradaria.nubiashop.model.Production;
import cn.dradaria.nubiashop.ui.account.LookLogisticsActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import app.ui2.ToastUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OrderDrawDetailActivity extends BaseFragmentActivity {
    protected static final String logTag = BaseFragmentActivity.class.getSimpleName();
    /**
     * Serial passed to drawOrderInfo. It comes from the "order_sn" extra, or from "orderSn" when
     * that one is empty.
     */
    protected String orderSn;
    private DetailHandler handler;
    /**
     * Stays null until bindOrderDetail gets a non-null order. The click paths read getDraw_sn from
     * it, and the logistics row only gets its listener after that point.
     */
    protected OrderDraw orderDraw;
    protected LoadingView loadingView;

    protected RelativeLayout parentLayout;
    protected RelativeLayout callServerLayout;
    protected RelativeLayout onlineServerLayout;
    protected OnlineService onlineService;
    protected Context context;
    protected TextView tvOrderSn;
    protected TextView tvCreateTime;
    protected TextView tvOrderState;
    protected TextView tvName;
    protected TextView tvAddress;
    protected TextView tvPayMethod;
    protected TextView tvPhone;
    protected Button btnFollow;
    protected Button btnConfirm;
    protected LinearLayout orderLayout;
    protected LinearLayout btnLayout;

    /**
     * Shared by both order buttons, the logistics row and the two service rows. Which action runs
     * depends on the view id and, for the order buttons, on their current label.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            // Service rows return straight away. btn_order_1 and the logistics row break out of
            // the switch to reach the shared LookLogisticsActivity launch below it.
            switch (v.getId()) {
                case R.id.online_server_layout:
                    openOnlineService();
                    return;
                case R.id.call_server_layout:
                    try {
                        // ACTION_DIAL only opens the dialer with the number filled in and places
                        // no call. Any exception, such as having no dialer app, is printed and the
                        // click is dropped.
                        Intent call = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:4000000000"));
                        Map<String, String> event = new HashMap<>();
                        event.put("key_customer_service", "access_telephone_customer");
                        AnalyticsHelper.trackEvent(AppContext.getContext(),
                                "customer_service", event);
                        startActivity(call);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case R.id.btn_order_1:
                    Button button = (Button) v;
                    // Only the order_folow label, set by showOrderToReceive or by the
                    // finished-status branch of bindOrderDetail, opens logistics. Any other label
                    // makes the click do nothing.
                    if (button.getText().toString()
                            .equals(context.getString(R.string.order_folow))) {
                        LogUtils.warnWithTag(logTag,"start LookLogisticsActivity.class");
                        intent = new Intent();
                    } else {
                        return;
                    }
                    break;
                case R.id.btn_order_2:
                    // btn_order_2 sends the accept request while it shows the confirm-accept
                    // label that showOrderToReceive gives it; the answer reaches orderCallback.
                    if (((Button) v).getText().toString()
                            .equals(context.getString(R.string.confirm_accept))) {
                        loadingView.showLoading();
                        new Order().acceptOrder(orderCallback, orderDraw.getDraw_sn(),
                                Account.INSTANCE.getTokenId());
                    }
                    return;
                case R.id.logistics_layout:
                    intent = new Intent();
                    break;
                default:
                    return;
            }
            // The draw serial of the bound order goes to LookLogisticsActivity under the
            // "order_sn" key.
            intent.putExtra("order_sn", orderDraw.getDraw_sn());
            intent.setClass(AppContext.getContext(), LookLogisticsActivity.class);
            startActivity(intent);
        }
    };

    protected void initViews() {
        setTitle(R.string.order_detail);
        parentLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        orderLayout = (LinearLayout) findViewById(R.id.order_layout);
        orderLayout.setFocusable(true);
        orderLayout.setFocusableInTouchMode(true);
        // The order layout takes focus as soon as the views are found.
        orderLayout.requestFocus();

        tvOrderSn = (TextView) findViewById(R.id.order_sn);
        tvOrderState = (TextView) findViewById(R.id.order_state);
        tvName = (TextView) findViewById(R.id.name);
        tvAddress = (TextView) findViewById(R.id.address);
        tvPayMethod = (TextView) findViewById(R.id.pay_method);
        TextView tvDeliveryPeriod = (TextView) findViewById(R.id.delivery_period);
        TextView tvShip = (TextView) findViewById(R.id.ship);
        callServerLayout = (RelativeLayout) findViewById(R.id.call_server_layout);
        callServerLayout.setOnClickListener(clickListener);
        onlineServerLayout = (RelativeLayout) findViewById(R.id.online_server_layout);
        onlineServerLayout.setOnClickListener(clickListener);
        TextView tvIdentifyNumber = (TextView) findViewById(R.id.identify_number);
        tvCreateTime = (TextView) findViewById(R.id.order_create_time);
        LinearLayout llProduct = (LinearLayout) findViewById(R.id.price_show);
        tvPhone = (TextView) findViewById(R.id.phone);
        loadingView = (LoadingView) findViewById(R.id.loading);
        // The retry view on the loading view simply repeats the detail request.
        loadingView.setRefreshClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestData();
            }
        });
        btnFollow = (Button) findViewById(R.id.btn_order_1);
        btnFollow.setOnClickListener(clickListener);
        btnConfirm = (Button) findViewById(R.id.btn_order_2);
        btnConfirm.setOnClickListener(clickListener);
        btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
        RelativeLayout rl_logistics = (RelativeLayout) findViewById(R.id.logistics_layout);
        TextView logisticsInfoTextView = (TextView) findViewById(R.id.logistics_info);
        TextView logisticsTimeTextView = (TextView) findViewById(R.id.logistics_time);

    }

    /**
     * Shows the loading view before the call. A result reported as "get_order_info" or an error
     * comes back through orderCallback, which hides or replaces the loading view through the
     * handler.
     */
    protected void requestData() {
        LogUtils.warnWithTag(logTag, "requestData");
        BrowseService browseService = BrowseService.INSTANCE;
        loadingView.showLoading();
        browseService.drawOrderInfo(orderCallback, orderSn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_draw_detail_layout);
        context = this;
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();
        // Falls back to the "orderSn" key when "order_sn" is missing or empty. If both are absent,
        // the request goes out with a null serial.
        orderSn = getIntent().getStringExtra("order_sn");
        if (TextUtils.isEmpty(orderSn)) {
            orderSn = getIntent().getStringExtra("orderSn");
        }
        String uniqueCode = getIntent().getStringExtra("unique_code");
        String itemId = getIntent().getStringExtra("item_id");
        // orderCallback posts through this handler, so it is created before the request is made.
        handler = new DetailHandler(getMainLooper(), this);
        requestData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so none are handled after the activity is gone. DetailHandler
        // also checks for a finishing or collected activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Maps each operation to a handler message: get_order_info to 0 with the order as obj,
     * cancel_order to 2 and accept_order to 3. Any other operation name is ignored.
     */
    protected IOrderCallback orderCallback = new IOrderCallback() {

        @Override
        public void onComplete(Object object, String operation) {
            LogUtils.warnWithTag(logTag, "orderCallback oncomplete:" + operation);
            if (operation.equals("get_order_info")) {
                Message msg = handler.obtainMessage(0); // what 为0 为进入详情
                msg.obj = object;
                handler.sendMessage(msg);
            } else if (operation.equals("cancel_order")) {
                handler.sendEmptyMessage(2);
            } else if (operation.equals("accept_order")) {
                handler.sendEmptyMessage(3);
            } else {
                return;
            }

        }

        @Override
        public void onError(AppException e, String operation) {
            LogUtils.warnWithTag(logTag, "orderCallback onError" + operation + " exception:"
                    + e.getCode() + " excetion:" + e.getDescription());
            // Some error codes count as an outcome, not a failure. For example, cancel_order with
            // 10013 posts 2 and closes the screen as on success. cancel_order with 10015 posts 4
            // and shows the to-receive state. accept_order with 10014 posts 3 and shows finished.
            // Every other case falls through to showError.
            if (operation.equals("cancel_order")) {

                if (e.getCode() == 10013) {
                    handler.sendEmptyMessage(2);
                    return;
                } else if (e.getCode() == 10015) {
                    handler.sendEmptyMessage(4);
                    return;
                }
            } else if (operation.equals("accept_order")) {
                if (e.getCode() == 10014) {
                    handler.sendEmptyMessage(3);
                    return;
                }
            }

            showError(e.getDescription());

        }

    };

    /**
     * Asks DataSourceProxy for the support entry, keeps it in onlineService, then switches to the
     * UI thread. A null result or an empty URL does nothing. A valid URL opens WebActivity with
     * "load_url" and logs an analytics event.
     */
    private void openOnlineService() {
        DataSourceProxy.getInstance().getOnlineService(new ResponseCallback() {

            @Override
            public void onComplete(Object object, String operation) {
                onlineService = (OnlineService) object;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (onlineService != null
                                && !TextUtils.isEmpty(onlineService.getUrl())) {
                            Intent intent = new Intent(OrderDrawDetailActivity.this,
                                    WebActivity.class);
                            intent.putExtra("load_url", onlineService.getUrl());
                            startActivity(intent);
                            Map<String, String> event = new HashMap<>();
                            event.put("online_service", "online_service");
                            AnalyticsHelper.trackEvent(AppContext.getContext(),
                                    "online_service", event);
                        }
                    }
                });
            }

            @Override
            public void onError(AppException e, String operation) {
                ToastUtil.showXToast(e.toString(), Toast.LENGTH_LONG);
            }
        });

    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a destroyed screen alive.
     * Every message is dropped once the activity is collected or finishing.
     */
    private static class DetailHandler extends Handler {
        WeakReference<OrderDrawDetailActivity> activityRef;

        public DetailHandler(Looper looper, OrderDrawDetailActivity activity) {
            super(looper);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OrderDrawDetailActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            LogUtils.warnWithTag(logTag, "msg.what:" + msg.what);
            switch (msg.what) {
                // Loading is hidden before binding. A null order therefore leaves the screen with
                // nothing shown, because bindOrderDetail returns at once.
                case 0:
                    activity.loadingView.hide();
                    activity.bindOrderDetail((OrderDraw) msg.obj);
                    break;
                // Message 1 comes from showError. A null obj gives the generic failed view,
                // otherwise the text is shown, and in both cases the order layout is hidden.
                case 1:
                    if (msg.obj == null) {
                        activity.loadingView.showFailedView();
                    } else {
                        activity.loadingView.showFailedWithText(msg.obj.toString());
                    }
                    activity.orderLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    activity.loadingView.hide();
                    activity.finish();
                    break;
                case 3:
                    activity.loadingView.hide();
                    activity.showOrderFinished();
                    break;
                case 4:
                    activity.loadingView.hide();
                    activity.showOrderToReceive();
                    break;

            }
        }

    }

    /**
     * Always goes through the handler, so error UI runs on the main looper even when the callback
     * came from another thread.
     */
    private void showError(String msg) {
        Message errorMessage = handler.obtainMessage(1);
        errorMessage.obj = msg;
        handler.sendMessage(errorMessage);
    }

    private void showOrderFinished() {
        LogUtils.warnWithTag(logTag, "updateOrderStatusToFinish");
        tvOrderState.setText(R.string.finished);
    }

    /**
     * Sets the two labels that clickListener compares against: order_folow opens logistics and
     * confirm_accept sends the accept request.
     */
    private void showOrderToReceive() {
        LogUtils.warnWithTag(logTag, "updateOrderStatusToReceive");
        tvOrderState.setText(R.string.to_receive);
        btnLayout.setVisibility(View.VISIBLE);
        btnFollow.setText(context.getResources().getString(R.string.order_folow));
        btnConfirm.setText(context.getResources().getString(R.string.confirm_accept));
    }

    /**
     * Fills every field from the order and keeps it in orderDraw for later clicks.
     */
    private void bindOrderDetail(OrderDraw orderDraw) {
        if (orderDraw == null) {
            return;
        }
        parentLayout.setVisibility(View.VISIBLE);
        orderLayout.setVisibility(View.VISIBLE);
        LogUtils.warnWithTag(logTag, "updateUI");
        this.orderDraw = orderDraw;
        findViewById(R.id.logistics_layout).setOnClickListener(clickListener);
        String orderSnMsg = String
                .format(context.getResources().getString(R.string.order_sn),
                        orderDraw.getDraw_sn());
        tvOrderSn.setText(orderSnMsg);
        tvName.setText(orderDraw.getConsignee());
        tvAddress.setText(orderDraw.getRegion_name() + orderDraw.getAddress());
        tvPayMethod.setText(orderDraw.getPay_name());
        tvPhone.setText(orderDraw.getMobile());


        // Status 125 shows only the follow button, and 121 or 122 shows both buttons. Any other
        // status hides the button row.
        if (orderDraw.getOrder_status() == 125) { // 表示已经完成
            showOrderFinished();
            btnLayout.setVisibility(View.VISIBLE);
            btnFollow.setText(context.getResources().getString(R.string.order_folow));
            btnConfirm.setVisibility(View.GONE);
        } else if (orderDraw.getOrder_status() == 121
                || orderDraw.getOrder_status() == 122) {
            showOrderToReceive();
        } else {
            btnLayout.setVisibility(View.GONE);
        }
        // Runs after the status branches, so the win-status text replaces the label that
        // showOrderFinished or showOrderToReceive set just before.
        tvOrderState.setText(orderDraw.getWin_status_value());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // add_time is multiplied by 1000 to become milliseconds for Date. For example, 60 becomes
        // 60000 ms. The long literal keeps the product out of int overflow.
        String time = df.format(new Date(orderDraw.getAdd_time() * 1000L));

        tvCreateTime.setText(time);
        showProductList(this.orderDraw);
    }

    /**
     * Both flags are passed through unchanged. The only caller passes false for both.
     */
    private Production buildProduction(OrderDraw.ProductsBean productsBean, boolean hasParent,
                                       boolean isShowEnsurance) {

        Production production = new Production();
        production.setProductName(productsBean.getProduct_name());
        // The price string is parsed as a float, so a null or non-numeric price throws here and
        // nothing in this class catches it.
        production.setPrice(Float.parseFloat(productsBean.getPrice()));
        production.setFeature(productsBean.getSpec_info());
        production.setImageId(productsBean.getImage_url());
        production.setNumber(productsBean.getNum());
        production.setHasParent(hasParent);
        production.setShowEnsurance(isShowEnsurance);
        return production;
    }

    /**
     * Replaces any fragment already in product_content inside one transaction, so a second bind
     * does not stack a second list.
     */
    private void showProductList(OrderDraw orderDraw) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentById(R.id.product_content);
        if (fragment != null) {
            ft.remove(fragment);
        }
        ArrayList<Production> list = new ArrayList<Production>();
        // A null product list yields an empty list, not a skipped fragment.
        if (orderDraw.getProducts() != null) {
            for (int i = 0; i < orderDraw.getProducts().size(); i++) {
                list.add(buildProduction((OrderDraw.ProductsBean) orderDraw.getProducts().get(i), false, false));
            }
        }
        // Returning here leaves the transaction uncommitted, so the old fragment is not removed
        // either.
        if (isFinishing()) {
            return;
        }
        fragment = new ProductListFragment();
        Bundle bundle = new Bundle();
        // toArray gives an Object[], which is passed as a Serializable under "productList".
        bundle.putSerializable("productList", list.toArray());
        bundle.putBoolean("need_padding", true);
        fragment.setArguments(bundle);
        ft.add(R.id.product_content, fragment);
        // commitAllowingStateLoss lets a late network result add the fragment even after the state
        // has been saved, where commit would throw.
        ft.commitAllowingStateLoss();
    }

}
