/*
 * Order listener: onComplete gives an untyped Object with a description string, and onError an
 * AppException with a message.
 */
package cn.dradaria.nubiashop.model;

import cn.dradaria.nubiashop.utils.AppException;

public interface IOrderCallback {

    public void onComplete(Object obj, String desc);

    public void onError(AppException error, String msg);
}
