/*
 * Single notification method that takes no data and returns nothing.
 */
package cn.dradaria.nubiashop.model;

public interface IUpdateCouponCallback {
    public void onUpdate();
}
