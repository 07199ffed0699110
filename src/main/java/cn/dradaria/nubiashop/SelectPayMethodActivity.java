/*
 * Lets the user pick a payment method (online or cash on delivery) and a delivery time slot, then
 * writes both into the order data manager from SaleService. onCreate loads the manager and its
 * current payment code, and only when the manager holds a result with apk info does initViews wire
 * the buttons and disable options the order does not offer. updateSelectionState then highlights
 * the stored choices. One click listener serves every button: selection clicks only change the
 * local fields and swap the chose/normal backgrounds, and the confirm button writes the fields
 * back and finishes with result code 1.
 */
package cn.dradaria.nubiashop;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dradaria.nubiashop.controler.SaleService;
import cn.dradaria.nubiashop.model.OrderDataManager;
import cn.dradaria.nubiashop.utils.ResourceUtil;
import cn.dradaria.nubiashop.utils.LogUtils;

public class SelectPayMethodActivity extends BaseFragmentActivity {
    private Context context;
    private static final String TAG = "SelectPayMethodActivity";
    private OrderDataManager dataManager;
    private TextView payOnlineView = null;
    private TextView payOnDeliveryView = null;
    private TextView weekdayView = null;
    private TextView weekendView = null;
    private TextView allTimeView = null;

    /**
     * Payment code the confirm button writes; it starts as the manager's current code and a click
     * replaces it with "alipay" or "cod".
     */
    private String paymentMethod = null;
    /**
     * Delivery slot index: 0 is weekday, 1 is all time and 2 is weekend, the same mapping
     * updateSelectionState reads back.
     */
    private int shippingIndex = 0;

    /**
     * Selection cases keep exactly one button in each group highlighted by giving it the chose
     * background and resetting the others; nothing reaches the data manager until confirm.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @TargetApi(16)
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.pay_online:
                    payOnlineView.setBackgroundResource(R.drawable.ns_button_chose);
                    payOnDeliveryView.setBackgroundResource(R.drawable.ns_button_normal);
                    paymentMethod = "alipay";
                    break;
                case R.id.payondelivery:
                    payOnDeliveryView.setBackgroundResource(R.drawable.ns_button_chose);
                    payOnlineView.setBackgroundResource(R.drawable.ns_button_normal);
                    paymentMethod = "cod";
                    break;
                case R.id.weekday:
                    shippingIndex = 0;
                    weekdayView.setBackgroundResource(R.drawable.ns_button_chose);
                    weekendView.setBackgroundResource(R.drawable.ns_button_normal);
                    allTimeView.setBackgroundResource(R.drawable.ns_button_normal);
                    break;
                case R.id.weekend:
                    // Weekend is index 2 and all time is index 1, so the index order differs from
                    // the case order here.
                    shippingIndex = 2;
                    weekdayView.setBackgroundResource(R.drawable.ns_button_normal);
                    weekendView.setBackgroundResource(R.drawable.ns_button_chose);
                    allTimeView.setBackgroundResource(R.drawable.ns_button_normal);
                    break;
                case R.id.all_time:
                    shippingIndex = 1;
                    weekdayView.setBackgroundResource(R.drawable.ns_button_normal);
                    weekendView.setBackgroundResource(R.drawable.ns_button_normal);
                    allTimeView.setBackgroundResource(R.drawable.ns_button_chose);
                    break;

                // Payment goes into the manager's param object while the slot index goes onto the
                // manager itself; the caller then receives result code 1.
                case R.id.confirm:
                    dataManager.getParam().setPayment(paymentMethod);
                    dataManager.setShippingIndex(shippingIndex);
                    setResult(1);
                    finish();
                    break;
                default:
                    break;

            }
            LogUtils.warnWithTag(TAG, "mShippingId:" + shippingIndex);

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is read before the layout is set because the payment code seeds
        // paymentMethod before any view exists.
        dataManager = SaleService.INSTANCE.getDataManager();
        paymentMethod = dataManager.getPaymentCode();
        setContentView(R.layout.select_pay_layout);
        // Without a result carrying apk info, the layout shows but no listener is attached and the
        // view fields stay null.
        if (dataManager != null && dataManager.getResult() != null
                && dataManager.getResult().getApkInfo() != null) {

            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        context = SelectPayMethodActivity.this;
        setTitle(getText(R.string.pay_and_deliver));
        payOnlineView = (TextView) findViewById(R.id.pay_online);
        payOnlineView.setOnClickListener(clickListener);

        payOnDeliveryView = (TextView) findViewById(R.id.payondelivery);
        payOnDeliveryView.setOnClickListener(clickListener);

        // Online payment stays visible but is disabled and grayed only when neither "alipay" nor
        // "wxapppay" is offered.
        if (!dataManager.hasPaymentCode("alipay") && !dataManager.hasPaymentCode("wxapppay")) {
            payOnlineView.setEnabled(false);
            payOnlineView.setTextColor(ResourceUtil.getColor(this, R.color.ark_color_gray));
        }

        // Unlike online payment, cash on delivery is removed from the layout entirely when "cod"
        // is not offered.
        if (!dataManager.hasPaymentCode("cod")) {
            payOnDeliveryView.setEnabled(false);
            payOnDeliveryView.setVisibility(View.GONE);
            payOnDeliveryView.setTextColor(ResourceUtil.getColor(this, R.color.ark_color_gray));
        }

        weekdayView = (TextView) findViewById(R.id.weekday);
        weekdayView.setOnClickListener(clickListener);

        weekendView = (TextView) findViewById(R.id.weekend);
        weekendView.setOnClickListener(clickListener);

        allTimeView = (TextView) findViewById(R.id.all_time);
        allTimeView.setOnClickListener(clickListener);

        Button confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(clickListener);

        // Must run after every view lookup above, since it sets backgrounds on all five selection
        // views.
        updateSelectionState();
    }

    private void updateSelectionState() {
        // The index is reloaded from the manager; a value outside 0 to 2 leaves the slot
        // backgrounds as the layout defines them.
        this.shippingIndex = dataManager.getShippingTimeIndex();
        switch (shippingIndex) {
            case 0:
                weekdayView.setBackgroundResource(R.drawable.ns_button_chose);
                weekendView.setBackgroundResource(R.drawable.ns_button_normal);
                allTimeView.setBackgroundResource(R.drawable.ns_button_normal);
                break;
            case 1:
                weekdayView.setBackgroundResource(R.drawable.ns_button_normal);
                weekendView.setBackgroundResource(R.drawable.ns_button_normal);
                allTimeView.setBackgroundResource(R.drawable.ns_button_chose);
                break;
            case 2:
                weekdayView.setBackgroundResource(R.drawable.ns_button_normal);
                weekendView.setBackgroundResource(R.drawable.ns_button_chose);
                allTimeView.setBackgroundResource(R.drawable.ns_button_normal);
                break;
            default:
                break;
        }

        // Both "wxapppay" and "alipay" highlight the single online button; an empty or other code
        // leaves both payment buttons as they are.
        String paymentCode = dataManager.getPaymentCode();
        if ((!TextUtils.isEmpty(paymentCode) && "wxapppay".equals(paymentCode)) ||
                (!TextUtils.isEmpty(paymentCode) && "alipay".equals(paymentCode))) {
            payOnlineView.setBackgroundResource(R.drawable.ns_button_chose);
            payOnDeliveryView.setBackgroundResource(R.drawable.ns_button_normal);
        } else if (!TextUtils.isEmpty(paymentCode) && "cod".equals(paymentCode)) {
            payOnDeliveryView.setBackgroundResource(R.drawable.ns_button_chose);
            payOnlineView.setBackgroundResource(R.drawable.ns_button_normal);
        }
    }
}
