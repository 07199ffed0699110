/*
 * Reports either a remaining-day count or an error message for a token check.
 */
package cn.dradaria.nubiashop.model;

public interface ICheckTokenCallback {
    public void onRemainingDay(int remainingDay);

    public void onError(String msg);
}
