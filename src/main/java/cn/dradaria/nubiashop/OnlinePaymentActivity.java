/*
 * Shows an order's details from intent extras and lets the user go on to SelectPayActivity to pay
 * online; cash-on-delivery orders hide the pay button. onCreate loads the delivery-time labels
 * before bindIntentData compares against them, and initViews must run before bindIntentData
 * because it fills those views. The pay button starts SelectPayActivity with request code 0, and a
 * result of 1 for that request is passed back to this activity's caller before it finishes.
 */
package cn.dradaria.nubiashop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;

import java.text.DecimalFormat;

public class OnlinePaymentActivity extends BaseFragmentActivity
        implements View.OnClickListener {
    private String orderSn;
    private String orderId;
    private TextView timeView;
    private TextView orderSnView;
    private TextView priceView;
    private TextView addressView;
    private TextView consigneeView;
    private TextView billView;
    private TextView payTypeView;
    /**
     * This is filled from R.array.shippingarray; entries 0, 1 and 2 are compared with the "Time"
     * extra.
     */
    private String[] deliveryTimes = null;
    private final String tag = OnlinePaymentActivity.class.getSimpleName();
    private String payType;
    private String payTypeCode;
    private TextView payTipsView;
    private float price;
    private String productName;
    private TextView phoneView;
    private Button payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.online_pay);
        deliveryTimes = AppContext.getAppResources()
                .getStringArray(R.array.shippingarray);
        setContentView(R.layout.payment_layout);
        initViews();
        bindIntentData();
    }

    private void bindIntentData() {
        Intent intent = getIntent();
        orderSn = intent.getStringExtra("order_sn");
        orderId = intent.getStringExtra("order_id");
        orderSnView.setText(orderSn);

        String consigneeName = intent.getStringExtra("Consignee");
        consigneeView.setText(consigneeName);
        String phoneStr = intent.getStringExtra("phone");
        phoneView.setText(phoneStr);

        String time = intent.getStringExtra("Time");
        LogUtils.error("time:" + time);
        String source = intent.getStringExtra("source");
        // With source "submit", the raw time becomes a localized label: entry 0 gives weekday,
        // entry 2 gives weekend, and entry 1, null or any other value gives all time. With
        // "order", the raw text is shown. Any other or empty source leaves the time view unset.
        if (!TextUtils.isEmpty(source)) {
            if ("submit".equals(source)) {
                if (time != null && time.equals(deliveryTimes[0])) {
                    timeView.setText(R.string.deliver_weekday);
                } else if (time != null && time.equals(deliveryTimes[2])) {
                    timeView.setText(R.string.deliver_weekend);
                } else if (time != null && time.equals(deliveryTimes[1])) {
                    timeView.setText(R.string.deliver_all_time);
                } else {
                    timeView.setText(R.string.deliver_all_time);
                }
            } else if ("order".equals(source)) {
                timeView.setText(time);
            }
        }
        String bill = intent.getStringExtra("Bill");
        billView.setText(bill);

        payType = intent.getStringExtra("PayType");
        payTypeCode = intent.getStringExtra("PayTypeCode");
        LogUtils.warnWithTag(tag, "configView mPayTypeCode:" + payTypeCode);
        String address = intent.getStringExtra("address");
        addressView.setText(address);

        // A missing price reads as 0 and shows as "0.00"; 12.5 becomes "12.50" before it is put
        // into the coupon_price string.
        price = intent.getFloatExtra("price", 0);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String p = decimalFormat.format(price);
        String priceText = String.format(getString(R.string.coupon_price), p);
        priceView.setText(String.valueOf(priceText));

        productName = intent.getStringExtra("productName");

        // Cash on delivery: no online payment button
        if ("cod".equals(payTypeCode)) {
            payButton.setVisibility(View.GONE);
            payTipsView.setText(R.string.pay_on_tips);
            this.setTitle(R.string.pay_on);
            payTypeView.setText(payType);
        } else {
            payTipsView.setText(R.string.plz_pay_in_24_hour);
            payTypeView.setText(R.string.pay_online);
        }
    }

    private void initViews() {
        orderSnView = (TextView) findViewById(R.id.order_sn);
        payTipsView = (TextView) findViewById(R.id.pay_on_tips);
        priceView = (TextView) findViewById(R.id.order_price);
        addressView = (TextView) findViewById(R.id.order_address);
        consigneeView = (TextView) findViewById(R.id.consignee);
        timeView = (TextView) findViewById(R.id.order_time);
        billView = (TextView) findViewById(R.id.bill);
        payTypeView = (TextView) findViewById(R.id.pay_type);
        phoneView = (TextView) findViewById(R.id.phone);
        payButton = (Button) findViewById(R.id.pay_button);
        payButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.warnWithTag(tag, "onActivityResult request:" + requestCode + " result:" + resultCode);
        // Only result 1 for request 0, the payment screen started below, closes this screen and
        // passes the result on.
        if (requestCode == 0 && resultCode == 1) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_button:
                // Repeated quick taps are ignored so that only one payment screen opens.
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(this, SelectPayActivity.class);
                intent.putExtra("PayType", payTypeCode);
                // When productName is missing, the same fallback string is sent as both name and
                // description.
                intent.putExtra("productName",
                        productName == null ? getString(R.string.no_infomation) : productName);
                intent.putExtra("product_desc",
                        productName == null ? getString(R.string.no_infomation) : productName);
                intent.putExtra("order_id", orderId);
                intent.putExtra("order_sn", orderSn);
                intent.putExtra("price", price);
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }
}
