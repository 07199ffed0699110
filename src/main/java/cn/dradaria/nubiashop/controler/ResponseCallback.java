package cn.dradaria.nubiashop.controler;

import cn.dradaria.nubiashop.utils.AppException;

public interface ResponseCallback {

    void onComplete(Object result, String requestCode);

    void onError(AppException ex, String requestCode);
}
