/*
 * Spec listener: results arrive as an untyped Object plus a description, and failures as an
 * AppException plus a message.
 */
package cn.dradaria.nubiashop.model;

import cn.dradaria.nubiashop.utils.AppException;

public interface ISpecCallback {

    public void onComplete(Object obj, String desc);

    public void onError(AppException error, String msg);
}
