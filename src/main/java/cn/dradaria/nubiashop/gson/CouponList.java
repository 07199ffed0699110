package cn.dradaria.nubiashop.gson;

import java.util.List;

/**
 * The coupons of an activity.
 */
public class CouponList {
    private List<CouponInfo> coupons;

    public List<CouponInfo> getCoupons() {
        return coupons;
    }
}
