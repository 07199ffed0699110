/*
 * Minimal listener that reports either success or an error message.
 */
package cn.dradaria.nubiashop.model;

public interface INormalCallback {
    public void onError(String msg);

    public void onSuccess();
}
