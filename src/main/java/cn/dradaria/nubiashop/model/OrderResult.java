/*
 * Holds an order id and an order serial, both starting as empty strings, so the getters return ""
 * rather than null until a setter stores another value, null included.
 */
package cn.dradaria.nubiashop.model;

public class OrderResult {
    private String mOrderId = "";
    private String mOrderSn = "";

    public String getOrderId() {
        return mOrderId;
    }

    public String getOrderSn() {
        return mOrderSn;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public void setOrderSn(String orderSn) {
        mOrderSn = orderSn;
    }
}
