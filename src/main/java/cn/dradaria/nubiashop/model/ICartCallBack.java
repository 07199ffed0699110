/*
 * Cart listener: success and error are keyed by a String type, errors add a message and an
 * AppException, and edit-list changes arrive separately.
 */
package cn.dradaria.nubiashop.model;

import cn.dradaria.nubiashop.utils.AppException;

public interface ICartCallBack {

    public void onSuccess(String type, Object arg);

    public void onError(String type, String msg, AppException e);
    
    public void onEditListChanged();
}
