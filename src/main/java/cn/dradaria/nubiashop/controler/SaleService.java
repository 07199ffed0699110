/*
 * Drives the purchase flow through the DataSourceProxy singleton: checkout, recalculating amounts
 * when credits, coupons or trade-ins change, and submitting normal, subsidy or deposit orders.
 * Every call except adding to the cart shares the one OrderDataManager held by the single enum
 * instance. A CreateOrderListener tagged with the operation type routes each reply. Checkout
 * stores the CheckoutOrder in the manager, an amount change copies the new figures into the
 * manager's parameters and result, and submission hands the OrderResult to the caller. The commit
 * methods read the order sign, address, payment, delivery, invoice and coupon fields from the
 * manager when they are called, so they send whatever values it holds at that moment.
 */
package cn.dradaria.nubiashop.controler;

import android.text.TextUtils;

import cn.dradaria.nubiashop.gson.CheckoutOrder;
import cn.dradaria.nubiashop.gson.CheckoutOrder.OrderAmount;
import cn.dradaria.nubiashop.model.ICreateOrderCallback;
import cn.dradaria.nubiashop.model.ICreateOrderCallback.CreateOrderOperationType;
import cn.dradaria.nubiashop.model.OrderDataManager;
import cn.dradaria.nubiashop.model.OrderResult;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;

public enum SaleService {
	/**
	 * Constant with an empty body; the enum serves as a process-wide holder for the shared order
	 * state.
	 */
	INSTANCE {
	};
	private static final String TAG = "SaleService";

	/**
	 * Static and independent of the order state; the proxy receives the caller's listener
	 * unchanged.
	 */
	public static void addMerchandiseToCart(ResponseCallback callback, String userId, String skuId) {
		DataSourceProxy.getInstance().addToCart(callback, userId, skuId);
	}

	/**
	 * Shared by every call on INSTANCE. Listeners read this field when a reply arrives, not when
	 * the request was sent, so a reply that lands after clearDate updates the new manager.
	 */
	private OrderDataManager mDataManager = new OrderDataManager();

	/**
	 * The reply is handled as CHANGE_ORDER_AMOUNT, which updates the manager only if a checkout
	 * result is already stored there.
	 */
	public void changeOrderAmount(ICreateOrderCallback cb, String xPlatformKey, String useCredit, String useCoupon,
			String recycleType, String spend) {
		DataSourceProxy.getInstance().checkAmount(
				new CreateOrderListener(cb, CreateOrderOperationType.CHANGE_ORDER_AMOUNT), xPlatformKey, useCredit,
				useCoupon, recycleType, spend);
	}

	/**
	 * Same reply handling as changeOrderAmount, with recycleId added to the request through
	 * checkAmountEvaluate.
	 */
	public void changeOrderAmountAndRecyId(ICreateOrderCallback cb, String xPlatformKey,String recycleId, String useCredit, String useCoupon,
			String recycleType, String spend) {
		LogUtils.warnWithTag(TAG, "changeOrderAmountAndRecyId start..:");
		DataSourceProxy.getInstance().checkAmountEvaluate(
				new CreateOrderListener(cb, CreateOrderOperationType.CHANGE_ORDER_AMOUNT), xPlatformKey, recycleId, useCredit,
				useCoupon, recycleType, spend);
	}
	
	/**
	 * Authorization is only tested for emptiness and is not sent. An empty value reports
	 * CHECKOUT_ORDER with code -1, and no request is made.
	 */
	public void checkGuobuoutOut(ICreateOrderCallback ICreateOrderCallback, int deviceCount, String recyleType,
			String Authorization, String spend, String usedCredits, String skuId) {
		if (TextUtils.isEmpty(Authorization)) {
			ICreateOrderCallback.onError(CreateOrderOperationType.CHECKOUT_ORDER, "您未登录", -1);
			return;
		}
		DataSourceProxy.getInstance().checkoutSubsidy(
				new CreateOrderListener(ICreateOrderCallback, CreateOrderOperationType.CHECKOUT_ORDER), deviceCount,
				recyleType, spend, usedCredits, skuId);

	}

	/**
	 * Same local login check as checkGuobuoutOut; the voucher is forwarded in addition.
	 */
	public void checkRecycle(ICreateOrderCallback ICreateOrderCallback, int deviceCount, String recyleType,
			String Authorization, String spend, String usedCredits, String voucher, String skuId) {
		if (TextUtils.isEmpty(Authorization)) {
			ICreateOrderCallback.onError(CreateOrderOperationType.CHECKOUT_ORDER, "您未登录", -1);
			return;
		}
		DataSourceProxy.getInstance().checkoutWithAccount(
				new CreateOrderListener(ICreateOrderCallback, CreateOrderOperationType.CHECKOUT_ORDER), deviceCount,
				recyleType, spend, usedCredits, voucher, skuId);
	}

	/**
	 * Basic checkout; the reply takes the CHECKOUT_ORDER path, which stores the CheckoutOrder in
	 * the manager.
	 */
	public void checkoutOut(ICreateOrderCallback ICreateOrderCallback, int deviceCount, String recyleType,
			String Authorization) {
		if (TextUtils.isEmpty(Authorization)) {
			ICreateOrderCallback.onError(CreateOrderOperationType.CHECKOUT_ORDER, "您未登录", -1);
			return;
		}
		DataSourceProxy.getInstance().checkout(
				new CreateOrderListener(ICreateOrderCallback, CreateOrderOperationType.CHECKOUT_ORDER), deviceCount,
				recyleType);
	}

	/**
	 * Replaces the shared manager with a fresh one, dropping the stored parameters and checkout
	 * result; the null assignment is overwritten at once.
	 */
	public void clearDate() {
		mDataManager = null;
		mDataManager = new OrderDataManager();
	}

	/**
	 * platformKey is only checked for emptiness; every other order field comes from the manager's
	 * parameters.
	 */
	public void commitOrder(ICreateOrderCallback callback, int pid, int count, String from,String platformKey, String captcha, String captchaKey) {
		if (TextUtils.isEmpty(platformKey)) {
			callback.onError(CreateOrderOperationType.SUBMIT_ORDER, "您未登录", -1);
			return;
		}
		String orderKey = mDataManager.getParam().getOrderSign();
		int shipAddrid = mDataManager.getParam().getShippingAddress();
		String payType = mDataManager.getParam().getPayment();
		String deliveryType = mDataManager.getParam().getShippingTime();
		// String concatenation converts the receipt code to text whatever its type, so a value of
		// 1 is sent as "1".
		String isInvoice = "" + mDataManager.getParam().getReceiptCode();
		String invoiceType = mDataManager.getParam().getReceiptType();
		String invoiceTitle = mDataManager.getParam().getReceiptTitle();
		String dutyParagraph = mDataManager.getParam().getTaxNumber();
		String couponSn = mDataManager.getParam().getCouponSn();
		DataSourceProxy.getInstance().submitOrder(
				new CreateOrderListener(callback, CreateOrderOperationType.SUBMIT_ORDER), 1, orderKey, shipAddrid,
				payType, deliveryType, isInvoice, invoiceType, invoiceTitle, dutyParagraph, pid, count, from, couponSn,
				captcha, captchaKey);
	}

	/**
	 * Same field gathering as commitOrder, plus PhoneNumber and verCode, sent through
	 * submitSubsidyOrder.
	 */
	public void commitOrderGuobu(ICreateOrderCallback callback, int pid, int count, String from, String Authorization,
			String captcha, String captchaKey, int PhoneNumber, String verCode) {
		if (TextUtils.isEmpty(Authorization)) {
			callback.onError(CreateOrderOperationType.SUBMIT_ORDER, "您未登录", -1);
			return;
		}
		String orderKey = mDataManager.getParam().getOrderSign();
		int shipAddrid = mDataManager.getParam().getShippingAddress();
		String payType = mDataManager.getParam().getPayment();
		String deliveryType = mDataManager.getParam().getShippingTime();
		String isInvoice = "" + mDataManager.getParam().getReceiptCode();
		String invoiceType = mDataManager.getParam().getReceiptType();
		String invoiceTitle = mDataManager.getParam().getReceiptTitle();
		String dutyParagraph = mDataManager.getParam().getTaxNumber();
		String couponSn = mDataManager.getParam().getCouponSn();
		DataSourceProxy.getInstance().submitSubsidyOrder(
				new CreateOrderListener(callback, CreateOrderOperationType.SUBMIT_ORDER), 1, orderKey, shipAddrid,
				payType, deliveryType, isInvoice, invoiceType, invoiceTitle, dutyParagraph, pid, count, from, couponSn,
				captcha, captchaKey, PhoneNumber, verCode);
	}

	/**
	 * Same field gathering, adding the recycle id, score, contact phone and real name for
	 * submitDepositOrder.
	 */
	public void commitOrderRecycle(ICreateOrderCallback callback, int pid, int count, String from,
			String Authorization, String captcha, String captchaKey, String recycleId, String score,
			String contactPhone, String realName) {
		if (TextUtils.isEmpty(Authorization)) {
			callback.onError(CreateOrderOperationType.SUBMIT_ORDER, "您未登录", -1);
			return;
		}
		String orderKey = mDataManager.getParam().getOrderSign();
		int shipAddrid = mDataManager.getParam().getShippingAddress();
		String payType = mDataManager.getParam().getPayment();
		String deliveryType = mDataManager.getParam().getShippingTime();
		String isInvoice = "" + mDataManager.getParam().getReceiptCode();
		String invoiceType = mDataManager.getParam().getReceiptType();
		String invoiceTitle = mDataManager.getParam().getReceiptTitle();
		String dutyParagraph = mDataManager.getParam().getTaxNumber();
		String couponSn = mDataManager.getParam().getCouponSn();
		DataSourceProxy.getInstance().submitDepositOrder(
				new CreateOrderListener(callback, CreateOrderOperationType.SUBMIT_ORDER), 1, orderKey, shipAddrid,
				payType, deliveryType, isInvoice, invoiceType, invoiceTitle, dutyParagraph, pid, count, from, couponSn,
				captcha, captchaKey, recycleId, score, contactPhone, realName);
	}

	/**
	 * Returns the live manager, so callers can fill in the parameters that later commit calls
	 * read; after clearDate, a reference returned earlier no longer matches the field.
	 */
	public OrderDataManager getDataManager() {
		return mDataManager;
	}

	/**
	 * Each request gets a new listener; the operation type chosen by the calling method decides
	 * how the reply object is cast and stored.
	 */
	private class CreateOrderListener implements ResponseCallback {
		private ICreateOrderCallback callback;
		private CreateOrderOperationType operationType;

		private CreateOrderListener(ICreateOrderCallback callback, CreateOrderOperationType operationType) {
			this.callback = callback;
			this.operationType = operationType;
		}

		/**
		 * Fallback text for each operation, used only when the server error has no description;
		 * any other type gets a generic server-error message.
		 */
		private String getErrorMessage(CreateOrderOperationType lastOperationType) {
			if (lastOperationType == CreateOrderOperationType.SUBMIT_ORDER) {
				return "提交订单异常,请稍后重试!";
			} else if (lastOperationType == CreateOrderOperationType.CHECKOUT_ORDER) {
				return "获取结算信息异常";
			} else if (lastOperationType == CreateOrderOperationType.CHANGE_ORDER_AMOUNT) {
				return "确认优惠券异常";
			}
			return "服务器异常";
		}

		@Override
		public void onComplete(Object object, String headerValue) {
			// Checkout replaces the stored result before notifying, so onCheckoutSuccess can read
			// it from the manager.
			if (operationType == CreateOrderOperationType.CHECKOUT_ORDER) {
				CheckoutOrder result = (CheckoutOrder) object;
				mDataManager.setResult(result);
				if (callback != null) {
					callback.onCheckoutSuccess();
				}
			} else if (operationType == CreateOrderOperationType.CHANGE_ORDER_AMOUNT) {
				OrderAmount ordAmount = (OrderAmount) object;
				// The updates apply only if a checkout result exists and the reply is non-null;
				// onPriceShowChange fires either way, so the screen may refresh with unchanged
				// figures.
				if (mDataManager != null && mDataManager.getResult() != null && ordAmount != null) {
					mDataManager.getParam().setUserCredit(ordAmount.getMaxCanUseCreditNum());
					mDataManager.getParam().setCreditAmount(ordAmount.getCreditAmount());
					mDataManager.getParam().setVoucher(ordAmount.getRecyleAmount());
					mDataManager.getParam().setCouponAmount(ordAmount.getCouponAmount());
					mDataManager.getParam().setOrderAmount(ordAmount.getOrderAmount());
					mDataManager.getParam().setDiscountAmount(ordAmount.getDiscountAmount());
					// The displayed price lives in the checkout result rather than in the
					// parameters, which is why a stored result is required.
					mDataManager.getResult().getApkInfo().getApkOrderAmountInfo().setPriceShow(ordAmount.getPriceShow());
				}
				if (callback != null) {
					callback.onPriceShowChange();
				}
			} else if (operationType == CreateOrderOperationType.SUBMIT_ORDER) {
				OrderResult result = (OrderResult) object;
				if (callback != null) {
					callback.onSubmitSuccess(result);
				}
			}
		}

		@Override
		public void onError(AppException e, String headerValue) {
			// A null exception is ignored entirely, including the log line.
			if (e != null) {
				int code = e.getCode();
				String des = e.getDescription();
				LogUtils.debugWithTag(TAG, "onError->Code:" + code + " Description:" + des);
				if (callback != null) {
					// The server's description wins. For example, a SUBMIT_ORDER failure with no
					// description shows the submit retry message together with the original code.
					if (des == null) {
						des = getErrorMessage(operationType);
					}
					callback.onError(operationType, des, code);
				}
			}
		}
	}
}
