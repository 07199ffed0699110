/*
 * Pairs an int ret code with a CouponInfo payload; ret is 0 and data is null until they are set.
 */
package cn.dradaria.nubiashop.gson;

public class ReceiveCoupon {
    private CouponInfo data;
    private int ret;

    public CouponInfo getData() {
        return data;
    }

    public int getRet() {
        return ret;
    }

    public void setData(CouponInfo data) {
        this.data = data;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
