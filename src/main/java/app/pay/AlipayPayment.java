/*
 * Starts an Alipay payment for an order and reports the outcome as a broadcast. startPayment asks
 * the data source to create the payment, using the Huabei installment channel when that option is
 * enabled. The response callback posts to a handler: success sends message 2, which runs PayTask
 * on a new thread and returns its raw result as message 1. Error sends message 3, which becomes
 * message 1 with no result. Message 1 is parsed by PayResult and broadcast.
 */
package app.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.endpoint.ShopEndpoints;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.AliPaymetns;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.AppException;

import com.alipay.sdk.app.PayTask;

public class AlipayPayment {

	/**
	 * Used both to create the PayTask and to send the result broadcast.
	 */
	private Activity activity;

	public AlipayPayment(Activity activity, int resultFor) {
		this.activity = activity;
		ShopEndpoints.getCallbackBaseUrl();
	}

	/**
	 * Message codes: 1 is the pay result, 2 is payment data from onComplete, and 3 is the error
	 * from onError, which reports a pay result with no status.
	 */
	private Handler handler = new Handler() {
		// The handler is created in a field initializer, so it runs on the looper of the thread
		// that constructs this object.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1: { // 处理返回结果的message
				String result = (String) msg.obj;
				PayResult payResult = new PayResult(result);
				result = payResult.getResult();
				// Receivers get the parsed result under the extra "pay_result".
				Intent intent = new Intent("action_pay_result");
				intent.putExtra("pay_result", result);
				activity.sendBroadcast(intent);
			}
				break;
			case 2: {
				AliPaymetns p = (AliPaymetns) msg.obj;
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						PayTask alipay = new PayTask(activity);
						// PayTask.pay blocks, so it runs on its own thread, and the result is
						// posted back as message 1 for broadcasting.
						String result = alipay.pay(p.getAlipayurl(), true);
						handler.obtainMessage(1, result).sendToTarget();
					}
				};

				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}
				break;
			case 3: {
				// The payment could not be created: no pay string to launch, so this is reported
				// as a failed pay result.
				handler.obtainMessage(1, null).sendToTarget();
			}
				break;
			default:
				break;
			}
		};
	};

	public void pay(String orderId, String orderCode, String studyStage, String studySubject, float payAmount, boolean enableHuabei,
			int peroids, int couponId, int couponType) {

		startPayment(orderId, orderCode, enableHuabei, peroids, couponType);
	}

	private void startPayment(String orderId, String orderCode, boolean enableHuabei, int peroids, int couponId) {

		// Without Huabei, no installment payload is sent and the channel stays "alipay".
		String hbFenqi = null;
		String channel = "alipay";
		if (enableHuabei) {
			// For example, with peroids 6 this yields {"hbfenqi":"6"} and channel "alipayhb".
			hbFenqi = "{\"hbfenqi\":\"" + String.valueOf(peroids) + "\"}";
			channel = "alipayhb";
		}

		DataSourceProxy.getInstance().createAlipayPayment(new ResponseCallback() {
			
			@Override
			public void onError(AppException e, String statusCode) {

				Message msg = new Message();
				// Message 3 handling ignores obj, so the empty AliPaymetns object carries nothing.
				msg.what = 3;
				AliPaymetns p = new AliPaymetns();
				msg.obj = p;
				handler.sendMessage(msg);
			}

			@Override
			public void onComplete(Object data, String statusCode) {
				Message msg = new Message();
				msg.what = 2;
				// The handler casts this data to AliPaymetns, so onComplete must deliver that
				// type.
				msg.obj = data;
				handler.sendMessage(msg);
			}

		}, Account.INSTANCE.getTokenId(), orderId, orderCode, hbFenqi, channel, couponId);
	}
	
}
