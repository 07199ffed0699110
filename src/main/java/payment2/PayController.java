/*
 * Runs a payment from an activity. setPaymentParams stores the order fields from the map and asks
 * DataSourceProxy for payment parameters. Its callback posts message 2 with the result, or 3 on
 * error, to resultHandler. The handler hides the loading view, then either starts JDPayAuthor with
 * the order id, merchant and sign data or shows a failure toast and finishes the activity. The
 * handler binds to the constructing thread's Looper, so the controller must be created on a Looper
 * thread such as the main thread.
 */
package payment2;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradaria.nubiashop.PayActivity;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.JDPaymentParam;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.LoadingView;

import com.jdpaysdk.author.JDPayAuthor;
import com.redmagic.shop.R;

import java.util.Map;

import app.ui2.ToastUtil;

public class PayController {
    private Activity activity;
    private LoadingView loadingView;
    /**
     * id, paymentCode and type are filled by setPaymentParams before the request starts.
     */
    String id = "";
    String paymentCode = "";
    String type = "";
    String extraData = "";

    public PayController(PayActivity activity, LoadingView loadingView) {
        this.activity = activity;
        this.loadingView = loadingView;
    }

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    loadingView.hide();
                    JDPaymentParam jdPaymentParam = (JDPaymentParam) msg.obj;
                    // Empty sign data counts as failure and sets RESULT_CANCELED before finishing;
                    // the error path in case 3 finishes without setting a result.
                    if (!TextUtils.isEmpty(jdPaymentParam.getSignData())) {
                        JDPayAuthor jm = new JDPayAuthor();
                        String orderId = jdPaymentParam.getOrderId();
                        String merchant = jdPaymentParam.getMerchant();
                        String sign_data = jdPaymentParam.getSignData();

                        // Hands off to the JDPayAuthor flow with the server-supplied order and
                        // merchant; the activity stays open.
                        jm.author(activity, orderId, merchant, "YOUR_JDPAY_APP_KEY", sign_data);
                    } else {
                        activity.setResult(Activity.RESULT_CANCELED);
                        ToastUtil.showXToast(R.string.pay_fail, Toast.LENGTH_SHORT);
                        activity.finish();
                    }

                    break;
                case 3:

                    loadingView.hide();
                    ToastUtil.showXToast(R.string.pay_fail, Toast.LENGTH_SHORT);
                    activity.finish();
                    break;

            }
        }
    };

    private void startPayment(String id, String paymentCode, String type, String exterData) {
        DataSourceProxy.getInstance().fetchJdPaymentParam(new ResponseCallback() {

            @Override
            public void onComplete(Object obj, String info) {
                // Posting to the handler moves the UI work onto the handler's thread, whichever
                // thread this callback runs on.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = obj;
                resultHandler.sendMessage(msg);
            }

            @Override
            public void onError(AppException implException, String info) {
                Message msg = new Message();
                msg.what = 3;
                resultHandler.sendMessage(msg);
            }
        }, id, paymentCode, type, exterData, null);
    }

    /**
     * A missing key leaves that field null, and it is sent to the request as is.
     */
    public void setPaymentParams(Map<String, String> data) {
        id = data.get("id");
        paymentCode = data.get("paymentCode");
        type = data.get("type");
        startPayment(id, paymentCode, type, extraData);
    }
}
