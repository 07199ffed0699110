/*
 * Exposes browsing, order, coupon, address, spec and bean-count requests as methods on a single
 * enum instance. Each method forwards its arguments to the DataSourceProxy singleton together with
 * a response listener. Some methods pass the caller's ResponseCallback straight through. Others
 * wrap a typed callback in one of the private listener classes, which turn the generic
 * onComplete(Object, String) and onError(AppException, String) results into calls on that typed
 * interface. The three bean methods reject an empty authorization locally, reporting through
 * onGetError without making any request. The enum keeps no state between calls, so its methods can
 * be called in any order.
 */
package cn.dradaria.nubiashop.controler;

import android.text.TextUtils;

import cn.dradaria.nubiashop.gson.BeanCount;
import cn.dradaria.nubiashop.model.Address;
import cn.dradaria.nubiashop.model.CowBeans;
import cn.dradaria.nubiashop.model.IAddressCallback;
import cn.dradaria.nubiashop.model.IAddressCallback.AddressOperationType;
import cn.dradaria.nubiashop.model.ICartCallBack;
import cn.dradaria.nubiashop.model.ICategoryCallback;
import cn.dradaria.nubiashop.model.ICouponCallback;
import cn.dradaria.nubiashop.model.ICowBeansCallback;
import cn.dradaria.nubiashop.model.ICowBeansCallback.CowBeansOperationType;
import cn.dradaria.nubiashop.model.IOrderCallback;
import cn.dradaria.nubiashop.model.ISpecCallback;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.List;

/**
 * Enum with one constant, used as a process-wide singleton.
 */
public enum BrowseService {

	INSTANCE;

	/**
	 * Returns the same fixed message for every code, so bean errors reach the caller without the
	 * server's code or description.
	 */
	private static String getErrorDescription(int code) {
		return "积分操作异常";
	}

	public void applyRefunds(IOrderCallback callback, String orderSn, String reason) {
		DataSourceProxy.getInstance().applyRefund(new OrderListener(callback), orderSn, reason);
	}

	public void bindCoupon(ICouponCallback callback, String orderSn, String capture) {
		DataSourceProxy.getInstance().bindCoupon(new CouponListener(callback), orderSn, capture);
	}

	public void bindNBcode(ICouponCallback callback, String code) {
		DataSourceProxy.getInstance().bindNbCode(new CouponListener(callback), code);
	}

	public void drawOrderInfo(IOrderCallback cb, String orderId) {
		DataSourceProxy.getInstance().getDrawOrderInfo(new OrderListener(cb), orderId);
	}

	public void getAccessSpec(ISpecCallback callback, String modelNum, String softVersion) {
		DataSourceProxy.getInstance().getAccessSpec(new SpecListener(callback), modelNum, softVersion);
	}

	public void getAddressList(IAddressCallback callback, String userId) {
		DataSourceProxy.getInstance().getMemberAddresses(
				new AddressListener(callback, AddressOperationType.GET_ADDRESS_LIST), userId);
	}

	public void getCartInfo(final ICartCallBack callback, String userId) {
		ResponseCallback listener = new ResponseCallback() {

			@Override
			public void onComplete(Object object, String headerValue) {
				callback.onSuccess(headerValue, object);
			}

			@Override
			public void onError(AppException e, String headerValue) {
				callback.onError(headerValue, headerValue, e);
			}
		};
		DataSourceProxy.getInstance().getCartInfo(listener, userId);
	}

	/**
	 * The arguments are reordered for the proxy as pageIndex, pageSize, then type, so
	 * getCoupon(cb, 2, 20, 1) asks for page 1 of size 20 with type 2.
	 */
	public void getCoupon(ICouponCallback callback, int type, int pageSize, int pageIndex) {
		DataSourceProxy.getInstance().getCoupons(new CouponListener(callback), pageIndex, pageSize, type);
	}

	/**
	 * An empty or null authorization fails at once through onGetError, tagged GET_INSTRUCTIONS,
	 * with a fixed not-logged-in message, and no request is made.
	 */
	public void getCowBeanInstructions(ICowBeansCallback callback, String Authorization) {
		if (TextUtils.isEmpty(Authorization)) {
			callback.onGetError(CowBeansOperationType.GET_INSTRUCTIONS, "您没有登陆");
			return;
		}
		DataSourceProxy.getInstance().getCreditDesc(
				new CowBeansListener(callback, CowBeansOperationType.GET_INSTRUCTIONS), Authorization);
	}

	/**
	 * Same local login check as above, reported as GET_COUNT.
	 */
	public void getCowBeansCount(ICowBeansCallback callback, String Authorization) {
		if (TextUtils.isEmpty(Authorization)) {
			callback.onGetError(CowBeansOperationType.GET_COUNT, "您没有登陆");
			return;
		}
		DataSourceProxy.getInstance()
				.getBeans(new CowBeansListener(callback, CowBeansOperationType.GET_COUNT), Authorization);
	}

	/**
	 * Same local login check, reported as GET_BEANSLIST; title comes before the paging values in
	 * the proxy call.
	 */
	public void getCowBeansList(ICowBeansCallback callback, int pageIndex, int pageSize, String title,
			String authorization) {
		if (TextUtils.isEmpty(authorization)) {
			callback.onGetError(CowBeansOperationType.GET_BEANSLIST, "您没有登陆");
			return;
		}
		DataSourceProxy.getInstance().getCreditType(
				new CowBeansListener(callback, CowBeansOperationType.GET_BEANSLIST), title, pageIndex,
				pageSize, authorization);
	}

	/**
	 * Passes the caller's ResponseCallback unchanged, so the caller receives the raw result object
	 * and must cast it itself.
	 */
	public void getDepositeReservationList(ResponseCallback callback, int pageIndex, int pageSize, String userId) {
		DataSourceProxy.getInstance().getDepositReservations(callback, pageIndex, pageSize, userId);
	}

	public void getEarnestOrder(IOrderCallback cb, String id, String orderSn, String type, String userId) {
		DataSourceProxy.getInstance().getEarnestOrder(new OrderListener(cb), id, orderSn, type, userId);
	}

	public void getFirstCategory(ICategoryCallback callback) {
		DataSourceProxy.getInstance().getClassification(new CategoryListener(callback));
	}

	public void getHotSearchTopics(ResponseCallback callback) {
		DataSourceProxy.getInstance().getHotSearch(callback);
	}

	public void getMemberSharePrize(ResponseCallback callback) {
		DataSourceProxy.getInstance().getMemberSharePrize(callback);
	}

	public void getMessage(ResponseCallback callback, int pageSize, int size, int memberUserId) {
		DataSourceProxy.getInstance().getMessages(callback, pageSize, size, memberUserId);
	}

	public void getNBcode(ICouponCallback cb, String userId, int pageIndex, int pageSize, String order) {
		DataSourceProxy.getInstance().getNbCode(new CouponListener(cb), userId, pageIndex, pageSize, order);
	}

	public void getNetChoicenessList(ResponseCallback callback) {
		DataSourceProxy.getInstance().getChoicenessList(callback);
	}

	public void getNetNewUesr(ResponseCallback callback) {
		DataSourceProxy.getInstance().getCardCheck(callback);
	}

	public void getNetflow(ICouponCallback callback, String userId, int pageIndex, int pageSize, String orderSn) {
		DataSourceProxy.getInstance().getNetflow(new CouponListener(callback), userId, pageIndex, pageSize, orderSn);
	}

	public void getNormalReservationList(ResponseCallback callback, int pageIndex, int pageSize, String userId) {
		DataSourceProxy.getInstance().getNormalReservations(callback, pageIndex, pageSize, userId);
	}

	public void getOrderInfo(IOrderCallback callback, String userId, String orderSn) {
		DataSourceProxy.getInstance().getOrderDetail(new OrderListener(callback), userId, orderSn);
	}

	public void getOrderList(IOrderCallback callback, int pageIndex, int pageSize, String userId) {
		DataSourceProxy.getInstance().getAllOrders(new OrderListener(callback), pageIndex, pageSize, userId);
	}

	public void getOrderLogisticsInfo(ResponseCallback callback, String orderSn) {
		DataSourceProxy.getInstance().getLogistics(callback, orderSn);
	}

	public void getOrderStatusByState(IOrderCallback callback, String userId, int pageIndex, int pageSize, String state) {
		DataSourceProxy.getInstance()
				.getOrderStatus(new OrderListener(callback), userId, pageIndex, pageSize, state);
	}

	public void getOrderTrackingInfo(ResponseCallback callback, String userId, String logistics) {
		DataSourceProxy.getInstance().followOrder(callback, userId, logistics);
	}

	public void getPhoneSpec(ISpecCallback callback, String deviceType) {
		DataSourceProxy.getInstance().getPhoneSpec(new SpecListener(callback), deviceType);
	}

	public void listSystemMsg(ResponseCallback callback, String userId, int pageIndex, int pageSize) {
		DataSourceProxy.getInstance().getSystemMessages(callback, userId, pageIndex, pageSize);
	}

	/**
	 * Uses the same proxy keyword search as searchDetialList(callback, words) and differs only in
	 * passing 10 rather than 0 as the first numeric argument.
	 */
	public void realTimeSearch(ResponseCallback callback, String searchWords) {
		DataSourceProxy.getInstance().getSearchResultByKeyword(callback, searchWords, 10, 0, 0);
	}

	public void searchDetialList(ResponseCallback callback, String searchWords) {
		DataSourceProxy.getInstance().getSearchResultByKeyword(callback, searchWords, 0, 0, 0);
	}

	/**
	 * Overload that hands every filter and paging value to searchNormalProducts in the same order;
	 * maxPrice is a long while minPrice is an int.
	 */
	public void searchDetialList(ResponseCallback callback, String searchWords, int pageIndex, int newProductNumPage,
			int brandNumPage, long maxPrice, int orderBy, String fvp, int minPrice, int categoryId) {
		DataSourceProxy.getInstance().searchNormalProducts(callback, searchWords, pageIndex, newProductNumPage,
				brandNumPage, maxPrice, orderBy, fvp, minPrice, categoryId);
	}

	/**
	 * Turns a generic response into IAddressCallback calls, choosing the branch by the operation
	 * type fixed at construction rather than by headerValue.
	 */
	private class AddressListener implements ResponseCallback {
		private IAddressCallback callback;
		private AddressOperationType type;

		private AddressListener(IAddressCallback callback, AddressOperationType type) {
			this.callback = callback;
			this.type = type;
		}

		@Override
		public void onComplete(Object object, String headerValue) {
			// The object is cast unchecked: a list operation expects a List of Address, an info
			// operation expects a single Address, and any other type is ignored on success.
			if (type == AddressOperationType.GET_ADDRESS_LIST) {
				List<Address> addresses = (List<Address>) object;
				callback.onAddressListCallback(addresses);
			} else if (type == AddressOperationType.GET_ADDRESS_INFO) {
				Address address = (Address) object;
				callback.onAddressInfoCallback(address);
			}
		}

		@Override
		public void onError(AppException e, String headerValue) {
			// The error text comes from Address.getErrorDescription using both the response code
			// and the operation type, and it is reported under that type.
			int code = e.getCode();
			String desc = Address.getErrorDescription(code, type);
			callback.onError(type, desc);
		}
	};

	/**
	 * Forwards both outcomes unchanged, so the callback passed to getFirstCategory must not be
	 * null.
	 */
	private class CategoryListener implements ResponseCallback {
		private ICategoryCallback callback;

		public CategoryListener(ICategoryCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onComplete(Object object, String headerValue) {
			callback.onComplete(object, headerValue);
		}

		@Override
		public void onError(AppException e, String headerValue) {
			callback.onError(e, headerValue);
		}
	};

	/**
	 * Success is dispatched on the headerValue string of the response; the stored operation type
	 * is used only when reporting errors.
	 */
	private class CowBeansListener implements ResponseCallback {
		private ICowBeansCallback callback;
		private CowBeansOperationType type;

		private CowBeansListener(ICowBeansCallback callback, CowBeansOperationType type) {
			this.callback = callback;
			this.type = type;
		}

		@Override
		public void onComplete(Object object, String headerValue) {
			// A null callback drops the result silently.
			if (callback == null) {
				return;
			}
			// Each known header selects the cast and the callback: get_beans maps to a BeanCount,
			// get_beans_type to CowBeans, and get_beans_dection to a String; any other header is
			// ignored.
			if ("get_beans".equals(headerValue)) {
				BeanCount beanCount = (BeanCount) object;
				callback.onBeansCount(beanCount);
			} else if ("get_beans_type".equals(headerValue)) {
				CowBeans beans = (CowBeans) object;
				callback.onBeansList(beans);
			} else if ("get_beans_dection".equals(headerValue)) {
				callback.onBeansInstructions((String) object);
			}
		}

		@Override
		public void onError(AppException e, String headerValue) {
			// getErrorDescription ignores the code, so every failure shows the same message,
			// tagged only with the operation type.
			int responseCode = e.getCode();
			callback.onGetError(type, getErrorDescription(responseCode));
		}
	};

	/**
	 * Pass-through that tolerates null: with a null callback, both outcomes are discarded.
	 */
	private class CouponListener implements ResponseCallback {
		private ICouponCallback callback;

		public CouponListener(ICouponCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onComplete(Object object, String headerValue) {
			if (callback != null) {
				callback.onComplete(object, headerValue);
			}
		}

		@Override
		public void onError(AppException e, String headerValue) {
			if (callback != null) {
				callback.onError(e, headerValue);
			}
		}
	};

	/**
	 * Same null-tolerant pass-through as CouponListener, typed for IOrderCallback.
	 */
	private class OrderListener implements ResponseCallback {
		private IOrderCallback callback;

		public OrderListener(IOrderCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onComplete(Object object, String headerValue) {
			if (callback != null) {
				callback.onComplete(object, headerValue);
			}
		}

		@Override
		public void onError(AppException e, String headerValue) {
			if (callback != null) {
				callback.onError(e, headerValue);
			}
		}
	};

	/**
	 * Forwards both outcomes unchanged with no null check, so getAccessSpec and getPhoneSpec need
	 * a non-null callback.
	 */
	private class SpecListener implements ResponseCallback {
		private ISpecCallback callback;

		public SpecListener(ISpecCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onComplete(Object object, String headerValue) {
			callback.onComplete(object, headerValue);
		}

		@Override
		public void onError(AppException e, String headerValue) {
			callback.onError(e, headerValue);
		}
	};
}
