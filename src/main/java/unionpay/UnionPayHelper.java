package unionpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.CreatePaymentParams;
import cn.dradaria.nubiashop.utils.AppException;

import com.redmagic.shop.R;
import com.unionpay.UPPayAssistEx;

import java.util.Map;

/**
 * UnionPay payment of an order: asks the shop server for the payment's transaction number (the
 * pay string of the payment params) and hands it to the UnionPay plug-in, which answers in the
 * activity's onActivityResult with the "pay_result" extra (success, fail or cancel). Without a
 * transaction number the payment fails at once and the activity closes.
 */
public class UnionPayHelper {

    /** Mode of the UnionPay plug-in for live payments. */
    private static final String MODE_RELEASE = "00";

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UnionPayHelper(Activity activity) {
        this.activity = activity;
    }

    /** params: "id" the order, "paymentCode" the UnionPay method, "type" the order type. */
    public void pay(Map<String, String> params) {
        DataSourceProxy.getInstance().createPaymentParams(new ResponseCallback() {
            @Override
            public void onComplete(final Object data, String requestCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String tn = data instanceof CreatePaymentParams
                                ? ((CreatePaymentParams) data).getPayString() : null;
                        startPlugin(tn);
                    }
                });
            }

            @Override
            public void onError(AppException e, String requestCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startPlugin(null);
                    }
                });
            }
        }, params.get("id"), params.get("paymentCode"), params.get("type"), null, null);
    }

    private void startPlugin(String tn) {
        if (activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(tn)) {
            activity.setResult(Activity.RESULT_CANCELED);
            ToastUtil.showXToast(R.string.pay_fail, Toast.LENGTH_SHORT);
            activity.finish();
            return;
        }
        UPPayAssistEx.startPay(activity, null, null, tn, MODE_RELEASE);
    }
}
