package cn.dradaria.nubiashop.gson;

/**
 * The parameters the server issues for a JD Pay payment of one order.
 */
public class JDPaymentParam {
    private String orderId;
    private String merchant;
    private String signData;

    public String getOrderId() {
        return orderId;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getSignData() {
        return signData;
    }
}
