/*
 * Coupon listener: onComplete hands over an untyped Object and a description, and onError an
 * AppException and a message.
 */
package cn.dradaria.nubiashop.model;

import cn.dradaria.nubiashop.utils.AppException;

public interface ICouponCallback {

    public void onComplete(Object obj, String desc);

    public void onError(AppException error, String msg);
}
