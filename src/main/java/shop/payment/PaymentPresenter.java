/*
 * Starts a payment for an order and shows the outcome in the UI. pay reads the order fields from a
 * map, and requestPayment sends them with the current account token through DataSourceProxy. The
 * callbacks post to a Handler, so the loading view, toasts and activity calls run on the Handler's
 * thread. A successful request opens the returned pay URL in WebActivity; an error reports failure
 * and finishes the activity.
 */
package shop.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.pay.PayResult;
import app.ui2.ToastUtil;

import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.SnPaymetns;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.LoadingView;

import com.redmagic.shop.R;

import java.util.Map;

public class PaymentPresenter {
    private Activity activity;
    private LoadingView loadingView;

    /**
     * Built with no Looper argument, so it uses the Looper of the thread that creates the
     * presenter; that thread must have one, normally the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // A what 1 message carries a PayResult, whose result string is broadcast under
            // action_pay_result for receivers to handle.
            case 1:
                loadingView.hide();

                PayResult payResult = (PayResult) msg.obj;
                String result = payResult.getResult();

                Intent intent = new Intent("action_pay_result");
                intent.putExtra("pay_result", result);
                activity.sendBroadcast(intent);
                break;
            // what 3 (error) tells the payment failed and closes the pay screen.
            case 3:
                loadingView.hide();
                ToastUtil.showXToast(R.string.pay_fail, Toast.LENGTH_SHORT);
                activity.finish();
                break;
            // what 2 (success) opens WebActivity with the order's pay URL.
            case 2:
                loadingView.hide();

                SnPaymetns snPaymetns = (SnPaymetns) msg.obj;
                Intent payIntent = new Intent(activity, WebActivity.class);
                payIntent.putExtra("load_url", snPaymetns.getPayurl());
                // When the page closes, its result returns to the host Activity's onActivityResult
                // with request code 0.
                activity.startActivityForResult(payIntent, 0);
                break;
            default:
                break;
            }
        }
    };

    public PaymentPresenter(Activity activity, LoadingView loadingView) {
        this.activity = activity;
        this.loadingView = loadingView;
    }

    private void requestPayment(String orderId, String paytype, String bankCode) {
        DataSourceProxy.getInstance().suningPay(new ResponseCallback() {

            @Override
            public void onComplete(Object responseObject, String moreParamsInfo) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = responseObject;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(AppException e, String moreParamsInfo) {
                // On error a freshly built SnPaymetns is sent with what 3, and no page is
                // opened.
                SnPaymetns snPaymetns = new SnPaymetns();
                Message msg = new Message();
                msg.what = 3;
                msg.obj = snPaymetns;
                handler.sendMessage(msg);
            }
        }, orderId, Account.INSTANCE.getTokenId(), bankCode, paytype);
    }

    public void pay(Map<String, String> map) {
        // Keys map as id to orderId, paymentCode to paytype and type to bankCode; a missing key
        // passes null.
        requestPayment(map.get("id"), map.get("paymentCode"), map.get("type"));
    }

}
