/*
 * Runs the payment for one order and sends the user on once the payment settles. onCreate reads
 * the order from the launching intent through parseIntent, then startPay hands it to the helper
 * that matches payType. Results come back three ways: the "action_pay_result" broadcast,
 * onActivityResult, and the weixin prepay callback, which reports through PayHandler. Each success
 * path calls finishPayFlow, which sends analytics and opens the next screen. All paths share the
 * order fields, the loadingView that several of them show and hide, and the paused flag.
 */
package cn.dradaria.nubiashop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import app.pay.AlipayPayment;
import payhandler.NewIntentHandler;
import payment.PayProcessor;
import cn.dradaria.nubiashop.controler.ApiParams;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.JDPaymentResult;
import cn.dradaria.nubiashop.gson.OrderLuckDrwa;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.collageshop.MyCollageShopDetailActivity;
import cn.dradaria.nubiashop.ui.homepage.SearchActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import payment2.PayController;
import shop.payment.PaymentPresenter;
import app.ui2.ToastUtil;
import unionpay.UnionPayHelper;
import shop.WxPayHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PayActivity extends BaseFragmentActivity {

    private static final String TAG = "PayActivity";

    /**
     * Never null after parseIntent, because a missing extra becomes an empty string. It is sent as
     * "id" to the payment helpers and to the lucky-draw lookup.
     */
    private String orderId;

    private String orderSn;

    /**
     * Chooses the branch in startPay and how payResultReceiver reads result codes. A value that
     * startPay does not match, including null, takes the weixin prepay path.
     */
    private String payType;

    private String productName;

    private String productDesc;

    /**
     * Is 0 when the extra is absent, and only the alipay and alipayhb branches pass it on.
     */
    private float price;

    private int orderType;

    /**
     * Like hbCount and hbDue, this is only forwarded to AlipayPayment.pay. They default to false
     * and 0.
     */
    private boolean isSupport;

    private int hbCount;

    private int hbDue;

    /**
     * Created in onCreate before startPay runs, because the weixin prepay callback sends to it.
     * onDestroy removes anything still queued.
     */
    private PayHandler payHandler;

    /**
     * Set in onPause and reset only in onCreate, so any resume after a pause finishes the activity
     * (see onResume).
     */
    private boolean paused;

    /**
     * Filled by the lucky-draw callback in finishPayFlow and read in the UI-thread runnable that
     * follows.
     */
    private OrderLuckDrwa orderLuckDraw;

    /**
     * The three helpers are built in onCreate with loadingView. startPay returns early for their
     * branches and leaves the loader showing.
     */
    private PaymentPresenter snPayHelper;

    private PayProcessor cmbPayHelper;

    private PayController jdPayHelper;

    private LoadingView loadingView;

    /**
     * parseIntent overwrites this and itemId, so either can become null. finishPayFlow uses
     * TextUtils.isEmpty, which treats null and empty alike.
     */
    private String uniqueCode = "";

    private String itemId = "";

    /**
     * Runs on the main looper and holds the activity only through a WeakReference, so queued
     * messages do not keep a closed activity alive. Code 1 shows pay_fail, 2 hides loadingView and
     * 3 shows pay_already.
     */
    private static class PayHandler extends Handler {

        WeakReference<PayActivity> activityRef;

        public PayHandler(Looper looper, PayActivity activity) {
            super(looper);
            activityRef = new WeakReference<PayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message once the activity is gone or finishing, so loadingView is not
            // touched after the screen closes.
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    ToastUtil.showXToast(R.string.pay_fail, Toast.LENGTH_SHORT);
                    break;
                case 2:
                    activityRef.get().loadingView.hide();
                    break;
                case 3:
                    ToastUtil.showXToast(R.string.pay_already, Toast.LENGTH_SHORT);
                    break;
            }
        }
    }

    /**
     * Copies the order description from the intent into fields. Number and boolean extras fall
     * back to 0 or false, and string extras other than orderId stay null when absent.
     */
    private void parseIntent(Intent intent) {
        this.payType = intent.getStringExtra("PayType");
        this.productName = intent.getStringExtra("productName");
        this.productDesc = intent.getStringExtra("product_desc");
        this.orderId = intent.getStringExtra("order_id");
        if (orderId == null) {
            orderId = "";
        }
        this.orderSn = intent.getStringExtra("order_sn");
        this.price = intent.getFloatExtra("price", 0f);
        this.orderType = intent.getIntExtra("order_type", 0);
        this.isSupport = intent.getBooleanExtra("is_support", false);
        this.hbCount = intent.getIntExtra("hb_cnt", 0);
        this.hbDue = intent.getIntExtra("hb_due", 0);
        this.uniqueCode = getIntent().getStringExtra("unique_code");
        this.itemId = getIntent().getStringExtra("item_id");

    }

    /**
     * 上报支付成功事件
     */
    private void reportPaySuccess() {
        // Builds one map and sends it as both pay_success and evt_order_status_change, so both
        // events carry the same order keys.
        HashMap<String, String> hash = new HashMap<String, String>();
        // 将search_name存起来给到支付成功的时候上报
        if (AppManager.getInstance().hasActivity(SearchActivity.class)) {
            hash.put("search_name", CommonUtils.cachedSource);
        }
        hash.put("pay_type", payType);
        hash.put("order_id", orderId);
        hash.put("order_sn", orderSn);
        hash.put("order_type", "" + orderType);

        hash.put("attr_order_sn", orderSn);
        hash.put("attr_order_id", orderId);
        // Fixed status codes for a successful payment. The error path in finishPayFlow sends its
        // own pair.
        hash.put("attr_order_status", "125");
        hash.put("attr_payment_status", "131");
        hash.put("attr_view", AnalyticsHelper.getCurrentPageName());

        AnalyticsHelper.trackEvent(getApplicationContext(), "pay_success", hash);
        AnalyticsHelper.trackEvent(getApplicationContext(), "evt_order_status_change", hash);

    }

    /**
     * Success paths set result 1 and return, because finishPayFlow closes the activity itself.
     * Every other path sets RESULT_CANCELED, shows a toast and reaches finish() at the bottom.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_pay_result".equals(action)) {
                String resultCode = intent.getStringExtra("pay_result");
                // This local hides the field of the same name. The broadcast's pay_type drives the
                // PayProcessor check, while PayActivity.this.payType picks the alipay branch.
                String payType = intent.getStringExtra("pay_type");
                LogUtils.warnWithTag(TAG, "alipay failure:" + resultCode);
                // For alipay and alipayhb, code 9000 is success and 8000 shows pay_result_confirm.
                // Any other code, including a missing one, shows pay_fail.
                if ("alipay".equals(PayActivity.this.payType) || "alipayhb".equals(PayActivity.this.payType)) {
                    if (TextUtils.equals(resultCode, "9000")) {
                        LogUtils.warnWithTag(TAG, "alipay success");
                        PayActivity.this.setResult(1);
                        finishPayFlow();
                        return;
                    } else if (TextUtils.equals(resultCode, "8000")) {
                        LogUtils.warnWithTag(TAG, "alipay failre 8000");
                        PayActivity.this.setResult(RESULT_CANCELED);
                        ToastUtil.showXToast(R.string.pay_result_confirm, Toast.LENGTH_SHORT);
                    } else {
                        PayActivity.this.setResult(RESULT_CANCELED);
                        ToastUtil.showXToast(R.string.pay_fail, Toast.LENGTH_SHORT);
                    }
                } else {
                    // A broadcast tagged PayProcessor.PAY_TYPE that carries SUCCESS_CODE succeeds
                    // and sends its own pay_success event with pay_type fixed to cmblifepay. A
                    // different code falls through to the generic check below.
                    if (PayProcessor.PAY_TYPE.equals(payType)) {
                        if (PayProcessor.SUCCESS_CODE.equals(resultCode)) {
                            PayActivity.this.setResult(1);
                            finishPayFlow();
                            HashMap<String, String> hash = new HashMap<String, String>();
                            // 将search_name存起来给到支付成功的时候上报
                            if (AppManager.getInstance().hasActivity(SearchActivity.class)) {
                                hash.put("search_name", CommonUtils.cachedSource);
                            }
                            hash.put("pay_type", "cmblifepay");
                            AnalyticsHelper.trackEvent(AppContext.getContext(), "pay_success", hash);
                            return;
                        }
                    }
                    // For the remaining types, only the code "0" counts as success.
                    if (TextUtils.equals(resultCode, "0")) {
                        PayActivity.this.setResult(1);
                        finishPayFlow();
                        return;
                    } else {
                        PayActivity.this.setResult(RESULT_CANCELED);
                        ToastUtil.showXToast(R.string.pay_fail, Toast.LENGTH_SHORT);
                    }
                }
                finish();
            }
        }
    };

    /**
     * Shows the loader, then dispatches on payType. The alipay, alipayhb and unionpay branches
     * start their helper and reach the hide at the end. The cmblifepay, snpay, jdpay and weixin
     * branches return early and leave the loader visible.
     */
    private void startPay() {
        loadingView.showLoading();
        LogUtils.warnWithTag(TAG, "pay mPaytype:" + payType);
        if ("alipay".equals(payType)) {
            AlipayPayment payment = new AlipayPayment(this, orderType);
            payment.pay(orderSn, orderId, productName, productDesc, price, isSupport, hbCount, hbDue, orderType);
        } else if ("alipayhb".equals(payType)) {
            AlipayPayment payment = new AlipayPayment(this, orderType);
            payment.pay(orderSn, orderId, productName, productDesc, price, isSupport, hbCount, hbDue, orderType);
        } else if ("unionpayapp".equals(payType)) {
            Map<String, String> rsaInfo = new HashMap<String, String>();
            rsaInfo.put("id", orderId);
            rsaInfo.put("paymentCode", "unionpayapp");
            rsaInfo.put("type", orderType + "");
            UnionPayHelper payHelper = new UnionPayHelper(this);
            payHelper.pay(rsaInfo);
        } else if (!TextUtils.isEmpty(payType) && payType.startsWith("unionpayquick")) {
            Map<String, String> rsaInfo = new HashMap<String, String>();
            rsaInfo.put("id", orderId);
            rsaInfo.put("paymentCode", payType);
            rsaInfo.put("type", orderType + "");
            UnionPayHelper payHelper = new UnionPayHelper(this);
            payHelper.pay(rsaInfo);
        } else if ("cmblifepay".equals(payType)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("order_type", orderType + "");
            params.put("id", orderId);
            params.put("paymentCode", "cmblifepay");
            params.put("protocolType", "pay");
            cmbPayHelper.startPay(params);
            return;
        } else if ("snpay".equals(payType)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", orderId);
            params.put("paymentCode", "snpay");
            // Order type 2 is sent as "0". Any other value is sent unchanged, so 1 stays "1".
            params.put("type", orderType == 2 ? "0" : String.valueOf(orderType));
            snPayHelper.pay(params);
            return;
        } else if ("jdpay".equals(payType)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", orderId);
            params.put("paymentCode", "jdpay");
            params.put("type", String.valueOf(orderType));
            // This branch only hands its parameters to PayController. onActivityResult reads a
            // jdpay_Result extra when resultCode is 1024.
            jdPayHelper.setPaymentParams(params);
            return;
        } else {
            // Catches every other payType, including null. If the weixin app is not installed, it
            // shows a toast and closes instead of requesting prepay data.
            AppContext appContext = (AppContext) getApplicationContext();
            if (!appContext.getWxApi().isWXAppInstalled()) {
                ToastUtil.showXToast(appContext.getResources().getString(R.string.weixin_uninstalled), Toast.LENGTH_SHORT);
                finish();
                return;
            }
            // get prepay info for weixin
            requestPrepayInfo(orderId, orderSn);
            return;
        }
        loadingView.hide();

    }

    /**
     * 跳转到恭喜页面
     */
    private void finishPayFlow() {
        // Takes one of two routes. Unless both uniqueCode and itemId are set, it reports success
        // and asks DataSourceProxy for the order's lucky draw. Otherwise it opens
        // MyCollageShopDetailActivity with both values at once. Every route ends by finishing the
        // activity.
        if (TextUtils.isEmpty(uniqueCode) || TextUtils.isEmpty(itemId)) {
            reportPaySuccess();
            loadingView.showLoading();
            DataSourceProxy.getInstance().getOrderLuckDraw(new ResponseCallback() {
                @Override
                public void onComplete(Object params, String msg) {
                    // The result is stored in the field, and all view and navigation work goes
                    // through runOnUiThread, so that work runs on the UI thread whichever thread
                    // delivers the callback.
                    orderLuckDraw = (OrderLuckDrwa) params;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.hide();
                            // A null result opens PaySuccessActivity with order_type. A result
                            // with a non-empty URL opens WebActivity, any other result opens
                            // PaySuccessActivity, and both of those then send
                            // order_reward_success.
                            if (orderLuckDraw == null) {
                                Intent intent = new Intent(PayActivity.this, PaySuccessActivity.class);
                                intent.putExtra("order_type", orderType);
                                startActivity(intent);
                                if (!isFinishing()) {
                                    finish();
                                }
                                return;
                            }
                            String openUrl = orderLuckDraw.getUrl();
                            if (!TextUtils.isEmpty(openUrl)) {
                                Intent intent = new Intent(PayActivity.this, WebActivity.class);
                                intent.putExtra("load_url", openUrl);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(PayActivity.this, PaySuccessActivity.class);
                                intent.putExtra("order_type", orderType);
                                startActivity(intent);
                            }

                            HashMap<String, String> hash = new HashMap<String, String>();
                            hash.put("pay_type", payType);
                            hash.put("order_id", orderId);
                            hash.put("order_sn", orderSn);
                            hash.put("order_type", orderType + "");
                            AnalyticsHelper.trackEvent(AppContext.getContext(), "order_reward_success", hash);

                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    });
                }

                @Override
                public void onError(AppException exception, String errorMsg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed lookup still opens PaySuccessActivity, but without
                            // order_type. It sends a status pair that differs from
                            // reportPaySuccess.
                            loadingView.hide();
                            HashMap<String, String> hash = new HashMap<String, String>();
                            hash.put("attr_order_sn", orderSn);
                            hash.put("attr_order_id", orderId);
                            hash.put("attr_order_status", "123");
                            hash.put("attr_payment_status", "132");
                            hash.put("attr_view", AnalyticsHelper.getCurrentPageName());
                            AnalyticsHelper.trackEvent(getApplicationContext(), "evt_order_status_change", hash);

                            startActivity(new Intent(PayActivity.this, PaySuccessActivity.class));
                            if (!isFinishing()) {
                                finish();
                            }
                        }

                    });
                }
            }, orderId);
        } else {
            Intent intent = new Intent(this, MyCollageShopDetailActivity.class);
            intent.putExtra("unique_code", uniqueCode);
            intent.putExtra("item_id", itemId);
            startActivity(intent);
            finish();
        }
    }

    // 1 获取微信weixin prepay ID:
    private void requestPrepayInfo(final String orderId, final String orderSn) {

        // On success the returned ApiParams go to WxPayHelper and message 2 hides the loader. On
        // error, code 10012 selects message 3 and any other code message 1. Then the loader is
        // hidden and finish is posted.
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onComplete(Object params, String msg) {
                LogUtils.warnWithTag(TAG, "requestPrepayInfo onComplete HANDLE_LOADING_SUCC");
                WxPayHelper wxPayHelper = new WxPayHelper(PayActivity.this);
                wxPayHelper.pay((ApiParams) params);
                // Sending through payHandler runs the hide on the main looper, whatever thread
                // calls back.
                payHandler.sendEmptyMessage(2);
            }

            @Override
            public void onError(AppException exception, String errorMsg) {
                LogUtils.warnWithTag(TAG, "onError exception.getCode()" + exception.getCode());
                if (exception.getCode() == 10012) {
                    // 订单已经支付
                    payHandler.sendEmptyMessage(3);
                } else {
                    payHandler.sendEmptyMessage(1);
                }
                payHandler.sendEmptyMessage(2);
                // The finish runnable is queued on the same handler after the messages, so the
                // toast and the hide are handled before isFinishing turns true.
                payHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!PayActivity.this.isFinishing()) {
                            PayActivity.this.finish();
                        }
                    }
                });
            }
        };
        // The request carries Account's current token and the orderType read from the intent.
        DataSourceProxy.getInstance().createWxPayment(callback, orderId, orderSn, Account.INSTANCE.getTokenId(), orderType);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.verboseWithTag(TAG, "Pay return ");
        // A null data returns before any result is set or finish is called.
        if (data == null) {
            return;
        }

        Bundle extras = data.getExtras();

        String result = extras.getString("pay_result");
        LogUtils.verboseWithTag(TAG, "Pay return data = " + result);
        // A pay_result of "success" in any letter case, such as "SUCCESS", is success. Otherwise
        // resultCode 1024 decodes the jdpay_Result JSON, where only the status JDP_PAY_SUCCESS
        // counts. Everything else shows pay_fail.
        if (TextUtils.isEmpty(result) || !"success".equalsIgnoreCase(result)) {
            /*
             * 如果支付是京东支付 京东的返回码
             */
            if (1024 == resultCode) {
                String jsonResult = data.getStringExtra("jdpay_Result");
                JDPaymentResult r = AppContext.getGson().fromJson(jsonResult, JDPaymentResult.class);
                if ("JDP_PAY_SUCCESS".equals(r.getPayStatus())) {
                    setResult(1);
                    finishPayFlow();
                } else {
                    setResult(RESULT_CANCELED);
                    ToastUtil.showXToast(R.string.pay_fail, Toast.LENGTH_SHORT);
                }
            } else {
                setResult(RESULT_CANCELED);
                ToastUtil.showXToast(R.string.pay_fail, Toast.LENGTH_SHORT);
            }
        } else {
            setResult(1);
            finishPayFlow();
        }

        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity);
        // The receiver is registered before startPay, so a result broadcast sent during payment
        // finds it. On API 33 and later it is registered as not exported, so broadcasts from other
        // apps do not reach it.
        IntentFilter filter = new IntentFilter("action_pay_result");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }
        loadingView = (LoadingView) findViewById(R.id.loading);
        // Built before startPay, which uses them in the snpay, cmblifepay and jdpay branches.
        snPayHelper = new PaymentPresenter(this, loadingView);
        cmbPayHelper = new PayProcessor(this, loadingView);
        jdPayHelper = new PayController(this, loadingView);
        parseIntent(getIntent());
        payHandler = new PayHandler(getMainLooper(), this);
        paused = false;
        startPay();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Clearing the handler also drops a queued finish
        // runnable.
        unregisterReceiver(payResultReceiver);
        payHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Passes each new intent for this activity, together with cmbPayHelper, to
            // NewIntentHandler. Any exception becomes a long toast instead of a crash.
            NewIntentHandler.handleIntent(cmbPayHelper, intent);
        } catch (Exception e) {
            Toast.makeText(this, "[支付]发生异常", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any return to the foreground after a pause closes the screen, for example when the user
        // comes back from another app without a result being delivered.
        if (paused && !isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
