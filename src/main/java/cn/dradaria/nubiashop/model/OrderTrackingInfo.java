/*
 * Public fields carry the payment text, carrier, order serial and a list of RouteInfo entries;
 * callers read and write them directly.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class OrderTrackingInfo {
    public String mPayment;
    public String mCarrier;
    public String mOrderSn;
    public List<RouteInfo> mRouterList;

    /**
     * Quotes the three strings and prints the list through each RouteInfo's toString.
     */
    @Override
    public String toString() {
        return "OrderTrackingInfo{" +
                "mPayment='" + mPayment + '\'' +
                ", mCarrier='" + mCarrier + '\'' +
                ", mOrderSn='" + mOrderSn + '\'' +
                ", mRouterList=" + mRouterList +
                '}';
    }
}
