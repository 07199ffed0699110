/*
 * Category listener: onComplete passes an untyped Object with a description, and onError passes an
 * AppException with a message.
 */
package cn.dradaria.nubiashop.model;

import cn.dradaria.nubiashop.utils.AppException;

public interface ICategoryCallback {

    public void onComplete(Object obj, String desc);

    public void onError(AppException error, String msg);
}
