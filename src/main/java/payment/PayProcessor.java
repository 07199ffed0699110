/*
 * Runs one payment for a PayActivity. startPay reads order fields from a map and asks
 * DataSourceProxy for payment parameters. Both the success and the error callbacks post a message
 * to handler. The handler hides the loading view, then either launches the payment with the
 * returned pay string under tag "pay", or marks the activity canceled and finishes it. The outcome
 * returns through onPayResult, which shows a toast and either broadcasts success or sets a
 * canceled result.
 */
package payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import payhandler.NewIntentHandler;
import payhandler.PayCallback;

import cn.dradaria.nubiashop.PayActivity;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.CreatePaymentParams;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.LoadingView;

import com.redmagic.shop.R;

import java.util.Map;

import app.ui2.ToastUtil;

public class PayProcessor implements PayCallback {

    /**
     * The respCode value that means success, which is also sent as the pay_result extra.
     */
    public static String SUCCESS_CODE = "1000";
    public static String PAY_TYPE = "cmb";

    private static String CANCEL_CODE = "2000";

    private Activity activity;
    private String orderId = "";
    private String orderType= "";
    private LoadingView loadingView;
    /**
     * A Handler built without a Looper uses the looper of the thread that constructs PayProcessor,
     * so handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 2 carries the server's parameters, and message 3 carries an empty
                // CreatePaymentParams built by onError. Both go through the same check.
                case 2:
                case 3:
                    loadingView.hide();
                    CreatePaymentParams paymentParams = (CreatePaymentParams) msg.obj;
                    if (!TextUtils.isEmpty(paymentParams.getPayString())) {
                        // The "pay" tag passed here is the one onPayResult looks for. A non-empty
                        // returned string is shown as a toast.
                        String result = NewIntentHandler.launchPay(activity, paymentParams.getPayString(), activity.getClass(), "pay");
                        if (!TextUtils.isEmpty(result)) {
                            ToastUtil.showXToast(result, Toast.LENGTH_SHORT);
                        }
                    } else {
                        // Without a pay string, the activity is closed with RESULT_CANCELED.
                        activity.setResult(Activity.RESULT_CANCELED);
                        ToastUtil.showXToast(R.string.pay_fail, Toast.LENGTH_SHORT);
                        // A launched payment keeps the activity open: its answer comes back to it.
                        activity.finish();
                    }
                    break;
                default:
                    loadingView.hide();
                    break;
            }
        }
    };

    public PayProcessor(PayActivity payActivity, LoadingView loadingView) {
        activity = payActivity;
        this.loadingView = loadingView;
    }

    /**
     * The order type is passed as payType and protocolType as the extra param.
     */
    private void requestPaymentParams(String orderId, String payCode, String payType, String param) {
        DataSourceProxy.getInstance().createPaymentParams(new ResponseCallback() {

            @Override
            public void onComplete(Object data, String tag) {
                Message msg = new Message();
                msg.what = 2;
                // This cast throws if data is not a CreatePaymentParams.
                msg.obj = (CreatePaymentParams) data;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(AppException data, String tag) {
                Message msg = new Message();
                msg.what = 3;
                // An empty params object is sent so that the handler follows the same
                // hide-and-check path as a success.
                CreatePaymentParams paymentParams = new CreatePaymentParams();
                msg.obj = paymentParams;
                handler.sendMessage(msg);
            }
        }, orderId, payCode, payType, param, null);
    }

    @Override
    public void onPayResult(String tag, Map<String, String> resultMap) {
        // Results under any other tag are ignored.
        if ("pay".equals(tag)) {
            String code = resultMap.get("respCode");
            if (SUCCESS_CODE.equals(code)) {
                Toast.makeText(activity, "支付成功！", Toast.LENGTH_LONG).show();
                // Success is announced to other components by an action_pay_result broadcast that
                // carries the code and PAY_TYPE.
                Intent intent = new Intent("action_pay_result");
                intent.putExtra("pay_result", code);
                intent.putExtra("pay_type", PAY_TYPE);
                activity.sendBroadcast(intent);
            } else if (CANCEL_CODE.equals(code)) {
                Toast.makeText(activity, "支付取消！", Toast.LENGTH_LONG).show();
                activity.setResult(Activity.RESULT_CANCELED);
                ToastUtil.showXToast(R.string.pay_fail, Toast.LENGTH_SHORT);
            } else {
                Toast.makeText(activity, "支付失败！", Toast.LENGTH_LONG).show();
                activity.setResult(Activity.RESULT_CANCELED);
                ToastUtil.showXToast(R.string.pay_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    public void startPay(Map<String, String> params) {
        // Missing map keys give null values, which are passed on as they are.
        orderId = params.get("id");
        orderType = params.get("order_type");
        String paymentCode = params.get("paymentCode");
        String protocolType = params.get("protocolType");
        requestPaymentParams(orderId, paymentCode, orderType, protocolType);
    }
}
