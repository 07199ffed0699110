package cn.dradaria.nubiashop.controler;

import cn.dradaria.nubiashop.utils.AppException;

public interface ResponseCallback {

    void onComplete(Object result, String requestCode);

    void onError(AppException ex, String requestCode);

    /** Told when the request starts; most callers ignore it. */
    default void onStart(String requestCode) {
    }

    /** Told how far a request has come, from 0 to 1; most callers ignore it. */
    default void onProgress(float progress, String requestCode) {
    }
}
