/*
 * Implements ResponseCallback with completion and error handlers that ignore their arguments,
 * discarding any result.
 */
package cn.dradaria.nubiashop;

import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.utils.AppException;

class EmptyBrowseCallback implements ResponseCallback {
    @Override
    public void onComplete(Object data, String method) {

    }

    @Override
    public void onError(AppException exception, String method) {

    }

}
