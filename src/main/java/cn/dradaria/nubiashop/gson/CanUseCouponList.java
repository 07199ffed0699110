/*
 * Wraps the coupon product list, stored under the JSON key rows and exposed through getList and
 * setList; it is null until filled.
 */
package cn.dradaria.nubiashop.gson;

import java.util.ArrayList;

/**
 * 可以使用该优惠券的产品信息的集合
 *
 */
public class CanUseCouponList {
    private ArrayList<CanUseCouponInfo> rows;

    public ArrayList<CanUseCouponInfo> getList() {
        return rows;
    }

    public void setList(ArrayList<CanUseCouponInfo> canUseCouponInfo) {
        this.rows = canUseCouponInfo;
    }

}
