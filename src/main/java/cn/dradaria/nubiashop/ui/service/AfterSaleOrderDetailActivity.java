/*
 * Shows the details of one after-sale order, using the order number from the launching intent.
 * onCreate sets the layout, finds the views and then calls loadDetail. loadDetail requests the
 * order through the data source and posts the outcome to DetailHandler as what 0 (with the detail)
 * or what 1 (with an error text). The handler hides the loading view and fills every field, or
 * shows the failed view, whose retry click calls loadDetail again. The handler holds the activity
 * only through a weak reference, and its queue is cleared in onDestroy.
 */
package cn.dradaria.nubiashop.ui.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.AfterSaleOrderDetail;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.view.LoadingView;

import java.lang.ref.WeakReference;

public class AfterSaleOrderDetailActivity extends BaseFragmentActivity {

    /**
     * Replaced in onCreate by the "order_sn" extra, which is null if the extra is absent.
     * TextUtils.isEmpty treats null and "" alike, so in either case loadDetail sends no request.
     */
    private String orderSn = "";
    private DetailHandler handler;
    private ImageView screenPicture;
    private ImageView auxiliaryScreenPicture;
    private ImageView billPicture;
    private TextView orderNumber;
    private TextView orderTime;
    private TextView orderState;
    private TextView userName;
    private TextView phoneNumber;
    private TextView buyPhoneTime;
    private TextView paymentMethod;
    private TextView paymentTime;
    private TextView paymentState;
    private TextView machineShop;
    private TextView auditTime;
    private TextView auditTip;
    private TextView imei;
    private TextView guaranteeServices;
    private TextView serverPrice;
    private TextView phoneModel;
    private LoadingView loadingView;
    private LinearLayout detailLayout;

    private RelativeLayout auxiliaryScreenLayout;


    /**
     * Copies every field of the response into its view and loads the three images through the
     * shared image cache. The content layout is made visible last, because the error path hides
     * it.
     */
    private void bindDetail(AfterSaleOrderDetail orderDetail) {
        orderNumber.setText(orderDetail.getOrderSn());
        orderTime.setText(orderDetail.getAddTime());
        orderState.setText(orderDetail.getStatusDesc());
        userName.setText(orderDetail.getUsername());
        phoneNumber.setText(orderDetail.getMobile());
        buyPhoneTime.setText(orderDetail.getBuydate());
        paymentMethod.setText(orderDetail.getPaymentName());
        paymentTime.setText(orderDetail.getPayTime());
        paymentState.setText(orderDetail.getPaymentdesc());
        machineShop.setText(orderDetail.getBuysourcedesc());
        auditTime.setText(orderDetail.getCheckTime());
        auditTip.setText(orderDetail.getCheckRemark());
        imei.setText(orderDetail.getImei());
        guaranteeServices.setText(orderDetail.getInsuranceName());
        serverPrice.setText(orderDetail.getProductAmount());
        phoneModel.setText(orderDetail.getPhonemodel());
        ImageCacheManager.getInstance().displayImage(orderDetail.getPhoneImg(), screenPicture, CommonUtils.getImageOptions(AppContext.getContext()), null);
        // The back-image row is hidden when there is no URL and shown again otherwise. Without the
        // explicit VISIBLE, a row hidden once would stay hidden after a later successful bind.
        if (TextUtils.isEmpty(orderDetail.getPhoneBackImg())) {
            auxiliaryScreenLayout.setVisibility(View.GONE);
        } else {
            auxiliaryScreenLayout.setVisibility(View.VISIBLE);
            ImageCacheManager.getInstance().displayImage(orderDetail.getPhoneBackImg(), auxiliaryScreenPicture, CommonUtils.getImageOptions(AppContext.getContext()), null);
        }
        ImageCacheManager.getInstance().displayImage(orderDetail.getReceiptImg(), billPicture, CommonUtils.getImageOptions(AppContext.getContext()), null);
        detailLayout.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        // The handler is created before any request, so callbacks always have a target. It is
        // built on the main thread here in onCreate, so it handles messages on that thread.
        handler = new DetailHandler(getMainLooper(), this);
        detailLayout = (LinearLayout) findViewById(R.id.after_order_detail_layout);
        orderNumber = (TextView) findViewById(R.id.after_order_number);
        orderTime = (TextView) findViewById(R.id.after_order_time);
        orderState = (TextView) findViewById(R.id.after_order_state);
        userName = (TextView) findViewById(R.id.user_name);
        phoneNumber = (TextView) findViewById(R.id.phone_number);
        buyPhoneTime = (TextView) findViewById(R.id.buy_phone_time);
        paymentMethod = (TextView) findViewById(R.id.payment_method);
        paymentTime = (TextView) findViewById(R.id.payment_time);
        paymentState = (TextView) findViewById(R.id.payment_state);
        machineShop = (TextView) findViewById(R.id.machine_shop);
        auditTime = (TextView) findViewById(R.id.audit_time);
        auditTip = (TextView) findViewById(R.id.audit_tip);
        imei = (TextView) findViewById(R.id.imei);
        guaranteeServices = (TextView) findViewById(R.id.guarantee_services);
        serverPrice = (TextView) findViewById(R.id.server_price);
        phoneModel = (TextView) findViewById(R.id.phone_model);

        screenPicture = (ImageView) findViewById(R.id.screen_picture);
        auxiliaryScreenLayout = ((RelativeLayout) findViewById(R.id.rl_auxiliary_screen_picture));
        auxiliaryScreenPicture = (ImageView) findViewById(R.id.auxiliary_screen_picture);
        billPicture = (ImageView) findViewById(R.id.bill_picture);

        loadingView = (LoadingView) findViewById(R.id.loading);
        // The retry click reloads the same order number. loadDetail shows the loading state again
        // as well.
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.showLoading();
                loadDetail();
            }
        });
    }

    private void loadDetail() {
        // With no order number, no request is made and the views stay in their layout state.
        if (!TextUtils.isEmpty(orderSn)) {
            loadingView.showLoading();
            DataSourceProxy.getInstance().getAfterSaleOrderDetail(new ResponseCallback() {
                @Override
                public void onComplete(Object data, String info) {
                    // obtainMessage takes a pooled message already aimed at this handler. Sending
                    // it moves UI work off whatever thread the data source calls back on.
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = (AfterSaleOrderDetail) data;
                    handler.sendMessage(message);
                }

                @Override
                public void onError(AppException e, String info) {
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = e.getDescription();
                    handler.sendMessage(message);
                }
            }, orderSn);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.after_sale_order_detail);
        Intent intent = getIntent();
        // This extra is written by the list screen's "查看详情" click.
        orderSn = intent.getStringExtra("order_sn");
        setTitle(R.string.after_sale_order_detail);
        initViews();
        loadDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending result messages, so none is handled after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Declared static so it holds no hidden reference to the activity. The weak reference lets the
     * activity be collected while a request is still in flight.
     */
    private static class DetailHandler extends Handler {
        WeakReference<AfterSaleOrderDetailActivity> activityRef;

        public DetailHandler(Looper looper, AfterSaleOrderDetailActivity activity) {
            activityRef = new WeakReference<AfterSaleOrderDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AfterSaleOrderDetailActivity activity = activityRef.get();
            // The activity has already been collected, so the result is dropped.
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    // Success: hides the loading view, then fills the views.
                    activity.loadingView.hide();
                    activity.bindDetail((AfterSaleOrderDetail) msg.obj);
                    break;
                case 1:
                    // Error: shows the failed view with its retry and hides the content, so no
                    // stale or empty fields remain visible.
                    activity.loadingView.showFailedView();
                    activity.detailLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
